/*
 * Drives the app's settings screens end to end under Robolectric. Before each test a registered
 * user is written into the two databases and the default preferences. Each test then opens
 * LA_Settings through the Tools tab's password dialog, clicks a row, and follows the started
 * intents. Robolectric records started intents instead of launching them, so helpers such as
 * clickRow, tab and nextStart build each next activity from its intent, in the order a user would
 * move. Server calls go through Backend, whose accounts and request log the tests read. Uploads
 * and downloads are awaited by polling with sleeps and main-looper idles.
 */
package net.brasarel.brasarel;

import static net.brasarel.brasarel.TestDB.exec;
import static net.brasarel.brasarel.TestDB.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings rows (J23, J25-J29), each from LA_Settings as the Tools tab opens it after the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The registered user's address, written both as the "UEmail" preference and as the Human "GE"
	 * row; serverAccount signs it up so uploads and refreshes find a matching account.
	 */
	private static final String EMAIL = "ann.settings@example.org";
	/**
	 * Set anew by registeredUser before every test: the Robolectric application context, and its
	 * default preferences in pref.
	 */
	private Context cx;
	private SharedPreferences pref;

	/** A registered user, as registration leaves the databases and preferences. */
	@Before
	public void registeredUser() {
		// Both databases are created before anything opens them, because the DB_Open calls below
		// and every screen built later read the tables these create calls make.
		cx = RuntimeEnvironment.getApplication();
		new DB_Create_CountryDB(cx).createDataBase();
		new DB_Create_BrasaRelDB(cx).DBCreate();
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// GN and GE are the name and address, and GW holds the same password as "UPwd";
		// changePassword later counts GW rows and the refresh test checks that GN survives.
		db.Add2Table("Human", "GN", "Ann Lee");
		db.Add2Table("Human", "GE", EMAIL);
		db.Add2Table("Human", "GW", "secret");
		db.Add2Table("Health", "HT", "O+");
		// One emergency contact whose name, SMS flag and phone the refresh test expects to come
		// back after the local rows are deleted.
		db.Add2EContacts("Bob", "Brother", "1.5550001111", "1", "United States", "1");
		db.CloseDB();
		pref = PreferenceManager.getDefaultSharedPreferences(cx);
		// "ECall" 911 is what A_Set_Country shows first; "Display_UI" "done" is the registered
		// state, as opposed to the "start" value that personal-data removal leaves behind.
		pref.edit().putString("Display_UI", "done").putString("UEmail", EMAIL).putString("UPwd", "secret")
				.putString("UPhone", "5550009999").putString("DeviceID", "dev-1").putString("Country", "United States")
				.putString("ECall", "911").commit();
		// At the home tabs' start the Emergency tab (LA_GeneralInfo) reads it from Human; Robolectric's TabHost starts no tab activity
		GlobalResources.r_sUPwd = "secret";
	}

	/**
	 * Runs after every test so the static GlobalResources values a test set, such as passwords and
	 * call numbers, go through UseMyUtility.ClearResources before the next registeredUser.
	 */
	@After
	public void clearGlobals() {
		UseMyUtility.ClearResources();
	}

	/** J23: row 0 activates the profile (A_Benefits uploads it all), then reads "Refresh", which downloads it back. */
	@Test
	public void activateThenRefreshProfile() throws Exception {
		// Must run before the upload, or A_Benefits would post to an account the server does not
		// have.
		serverAccount(EMAIL);
		LA_Settings settings = openSettings();
		// This label means the profile is not yet on the server; after a result of 1 LA_Settings
		// relabels the row to "Refresh".
		assertEquals("Activate Profile on BrasaRel.net", row(settings, 0));
		Intent activate = clickRow(settings, 0, A_Benefits.class);
		activate(activate);
		assertTrue(pref.getBoolean("BrasaRel_Secure_Profile", false));
		// The dk=all entry is the whole-profile upload; the asserts that follow check that the
		// contact, its SMS flag and the Health HT row reached the account under the keys shown.
		assertTrue(Backend.log().contains("update " + EMAIL + " dk=all"));
		assertEquals("Bob", Backend.account(EMAIL).get("N0"));
		assertEquals("1", Backend.account(EMAIL).get("S0"));
		assertEquals("O+", Backend.account(EMAIL).get("HT"));
		assertEquals("1", Backend.account(EMAIL).get("ap"));
		// Result 1 is what activate just asserted A_Benefits returns, so LA_Settings handles it as
		// a successful activation.
		shadowOf(settings).receiveResult(activate, 1, null);
		assertEquals("Refresh from BrasaRel.net", row(settings, 0));

		// The local contact and health rows are deleted so the asserts below can only pass if the
		// refresh really downloads them.
		exec("Delete from EContacts");
		exec("Delete from Health");
		clickRow(settings, 0, null);
		// The download finishes off the main thread: the loop waits up to 200 × 50 ms = 10 s,
		// idling the main looper so posted results run, until EContacts has a row again.
		for (int i = 0; i < 200 && rows("Select * from EContacts") == 0; i++) { Thread.sleep(50); idle(); }
		assertEquals(1, rows("Select * from EContacts where ename='Bob' and esms='1' and ephone='1.5550001111'"));
		assertEquals(1, rows("Select * from Health where sKey='HT' and sValue='O+'"));
		// Human was never deleted; this checks the refresh kept the name rather than wiping it.
		assertEquals(1, rows("Select * from Human where sKey='GN' and sValue='Ann Lee'"));
	}

	/** J25: pick Brazil through LA_Country, keep one emergency number, save: prefs, CountryDB and globals. */
	@Test
	public void setCountryWithOneEmergencyNumber() {
		LA_Settings settings = openSettings();
		// Row 2 opens A_Set_Country, whose emergency field starts from the "ECall" preference.
		A_Set_Country set = Robolectric.buildActivity(A_Set_Country.class, clickRow(settings, 2, A_Set_Country.class)).setup().get();
		assertEquals("911", text(set, R.id.txt_es_number));

		// Tapping the country field starts LA_Country, which has to be built from the recorded
		// intent.
		set.findViewById(R.id.txt_es_country).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		LA_Country countries = Robolectric.buildActivity(LA_Country.class, pick).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.countrylist);
		int iBrazil = 0;
		while (!"Brazil".equals(list.getAdapter().getItem(iBrazil).toString())) iBrazil++;
		// The loop above finds Brazil by the adapter items' text, so its index does not depend on
		// the list's order.
		list.performItemClick(null, iBrazil, iBrazil);
		// The result is delivered as cancelled with no data, yet the fields then show Brazil, so
		// the pick reaches A_Set_Country outside the result intent and the callback only reloads
		// the fields.
		shadowOf(set).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Brazil", text(set, R.id.txt_es_country));
		assertEquals("192", text(set, R.id.txt_Ambulance_number));
		assertEquals("190", text(set, R.id.txt_es_number));

		((EditText) set.findViewById(R.id.txt_es_number)).setText("199");
		// Saves with 199 in place of Brazil's default 190; the asserts check that the preference,
		// the CountryDB "Cemer" column and the global all take the edited value.
		set.findViewById(R.id.btn_sel_country_save).performClick();
		assertTrue(set.isFinishing());
		assertEquals("Brazil", pref.getString("Country", null));
		assertEquals("199", pref.getString("ECall", null));
		assertEquals("199", countryColumn("Cemer", "Brazil"));
		assertEquals("199", GlobalResources.r_sECallNumber);
	}

	/** J25, other branch: untick the single number; ambulance, fire and police replace ECall. */
	@Test
	public void setCountryWithSeparateNumbers() {
		// Same way in as the test above, but without picking a country, so every field keeps the
		// 911 from the preferences.
		A_Set_Country set = Robolectric.buildActivity(A_Set_Country.class, clickRow(openSettings(), 2, A_Set_Country.class)).setup().get();
		((CheckBox) set.findViewById(1)).setChecked(false); // A_Set_Country renumbers Chk_es_Emergency to 1
		// Unticking the single-number box enables the separate fields, here shown by the fire
		// field.
		assertTrue(set.findViewById(R.id.txt_fire_number).isEnabled());
		set.findViewById(R.id.btn_sel_country_save).performClick();
		assertTrue(set.isFinishing());
		// Saving with the box unticked removes "ECall" and writes the ambulance, fire and police
		// preferences from the fields, each still 911.
		assertNull(pref.getString("ECall", null));
		assertEquals("911", pref.getString("EACall", null));
		assertEquals("911", pref.getString("EFCall", null));
		assertEquals("911", pref.getString("EPCall", null));
		// nextStart follows the launcher to the home tabs; tab "E" is LA_Contacts, whose list
		// starts with call entries built from the separate numbers.
		Activity contacts = tab((TabActivity) nextStart(), "E"); // the home tabs read the numbers again
		assertEquals("Call Ambulance", ((EContactsRes) ((LA_Contacts) contacts).getListAdapter().getItem(0)).sConName);
		assertEquals("Call Police", ((EContactsRes) ((LA_Contacts) contacts).getListAdapter().getItem(2)).sConName);
	}

	/** J25: a refused one-digit number, then a save of the separate numbers: the call globals follow the preferences each time. */
	@Test
	public void setCountryGlobalsAfterRefusedAndSeparateSave() {
		A_Set_Country set = Robolectric.buildActivity(A_Set_Country.class, clickRow(openSettings(), 2, A_Set_Country.class)).setup().get();
		((EditText) set.findViewById(R.id.txt_es_number)).setText("9");
		// "9" is refused with an alert and nothing is saved, so the global keeps the 911 from the
		// preferences.
		set.findViewById(R.id.btn_sel_country_save).performClick();
		assertEquals("Emergency number required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("911", GlobalResources.r_sECallNumber);
		((CheckBox) set.findViewById(1)).setChecked(false); // A_Set_Country renumbers Chk_es_Emergency to 1
		// The second save, with the box now unticked, succeeds: the single-number global becomes
		// null like the removed preference, and r_sAmbuCall takes the ambulance value.
		set.findViewById(R.id.btn_sel_country_save).performClick();
		assertNull(GlobalResources.r_sECallNumber);
		assertEquals("911", GlobalResources.r_sAmbuCall);
	}

	/** J26: Disable BrasaRel locally; the next start shows A_TurnOn, whose password turns the app back on. */
	@Test
	public void disableLocallyThenTurnOnWithPassword() {
		LA_Settings settings = openSettings();
		// Row 3 opens T_BrasaRel_Lock; tab "L" is its local-lock screen.
		T_BrasaRel_Lock lock = Robolectric.buildActivity(T_BrasaRel_Lock.class, clickRow(settings, 3, T_BrasaRel_Lock.class)).setup().get();
		Activity local = tab(lock, "L");
		local.findViewById(R.id.btn_ll_DICE).performClick();
		yes();
		// An ICEOFF row in General is what marks the app as off; A_TurnOn later removes it.
		assertEquals(1, generalRows("ICEOFF"));
		assertTrue(local.isFinishing());
		// LA_Settings acts on regaining focus, and after the app is switched off it finishes
		// itself instead of showing the list again.
		settings.onWindowFocusChanged(true);
		assertTrue(settings.isFinishing());

		// With ICEOFF present, the launcher's routing now stops at A_TurnOn instead of the home
		// tabs.
		A_TurnOn turnOn = nextStartShows(A_TurnOn.class);
		turnOn.findViewById(R.id.btn_TOff_unlock).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText("secret");
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		turnOn.onWindowFocusChanged(true); // the window gets focus back when the dialog closes
		// The right password starts the home tabs and deletes ICEOFF, so a fresh start reaches
		// T_BrasaRelHome again.
		assertEquals(T_BrasaRelHome.class.getName(), shadowOf(turnOn).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, generalRows("ICEOFF"));
		assertEquals(T_BrasaRelHome.class, nextStart().getClass());
	}

	/** A_TurnOn's check: a wrong password is refused and the app stays off. */
	@Test
	public void turnOnRefusesWrongPassword() {
		// ICEOFF is written directly, giving the switched-off state without going through the lock
		// screen.
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		db.Add2Table("General", "ICEOFF", "1");
		db.CloseDB();
		A_TurnOn turnOn = nextStartShows(A_TurnOn.class);
		turnOn.findViewById(R.id.btn_TOff_unlock).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText("Secret");
		// "Secret" differs from the stored password only in case, so this also shows the check is
		// case-sensitive.
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		turnOn.onWindowFocusChanged(true);
		assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
		// No activity is started, so the user stays on A_TurnOn and ICEOFF is still there.
		assertNull(shadowOf(turnOn).getNextStartedActivity());
		assertEquals(1, generalRows("ICEOFF"));
	}

	/** J27: Remove Personal Data locally wipes tables, files and preferences; the app starts at registration. */
	@Test
	public void removePersonalDataLocally() throws Exception {
		// A file in the app's storage gives the removal something to delete besides tables and
		// preferences.
		UseMyUtility.CreateTextFile("<ice/>", "SrvResponse.xml");
		LA_Settings settings = openSettings();
		T_BrasaRel_Kill kill = Robolectric.buildActivity(T_BrasaRel_Kill.class, clickRow(settings, 4, T_BrasaRel_Kill.class)).setup().get();
		Activity local = tab(kill, "L");
		local.findViewById(R.id.btn_lk_Remove).performClick();
		yes();
		assertEquals(0, rows("Select * from Human"));
		assertEquals(0, rows("Select * from EContacts"));
		assertFalse(UseMyUtility.ChkFileExists("SrvResponse.xml"));
		// The password and address preferences are removed and "Display_UI" goes back to "start",
		// which sends the launcher to registration.
		assertNull(pref.getString("UPwd", null));
		assertNull(pref.getString("UEmail", null));
		assertEquals("start", pref.getString("Display_UI", null));
		assertTrue(local.isFinishing());
		settings.onWindowFocusChanged(true);
		assertTrue(settings.isFinishing());

		Activity start = nextStart();
		assertEquals(A_Start.class, start.getClass());
		assertEquals(View.VISIBLE, start.findViewById(R.id.btn_start_continue).getVisibility());
		// The registration screen's address field is empty, so nothing of the removed user is
		// shown again.
		assertEquals("", text(start, R.id.txtEmail));
	}

	/** J26/J27 remote tabs: with the profile not on BrasaRel.net they offer activation through A_Benefits. */
	@Test
	public void remoteTabsOfferActivation() {
		T_BrasaRel_Lock lock = Robolectric.buildActivity(T_BrasaRel_Lock.class, clickRow(openSettings(), 3, T_BrasaRel_Lock.class)).setup().get();
		Activity remote = tab(lock, "R");
		// The remote layout is shown because "BrasaRel_Secure_Profile" is still false.
		assertEquals(View.VISIBLE, remote.findViewById(R.id.LinearLayout4RemoteLock).getVisibility());
		remote.findViewById(R.id.btn_RL_Activate).performClick();
		Intent benefits = shadowOf(remote).getNextStartedActivity();
		assertEquals(A_Benefits.class.getName(), benefits.getComponent().getClassName());
		// The remote tab marks its A_Benefits intent as coming from settings.
		assertTrue(benefits.getBooleanExtra("bFromSettings", false));
		shadowOf(remote).receiveResult(benefits, 1, null);
		// After a result of 1 the activate button is hidden.
		assertEquals(View.INVISIBLE, remote.findViewById(R.id.btn_RL_Activate).getVisibility());

		// With the profile flag set, the remote kill tab hides its activation layout;
		// T_BrasaRel_Kill is built directly, since only the preference decides this.
		pref.edit().putBoolean("BrasaRel_Secure_Profile", true).commit();
		Activity remoteKill = tab(Robolectric.buildActivity(T_BrasaRel_Kill.class).setup().get(), "R");
		assertEquals(View.GONE, remoteKill.findViewById(R.id.LinearLayout4RemoteKill).getVisibility());
	}

	/** A_Benefits' check: Continue with the box unticked returns result 0 and activates nothing. */
	@Test
	public void benefitsWithBoxUntickedDoesNotActivate() {
		LA_Settings settings = openSettings();
		A_Benefits benefits = Robolectric.buildActivity(A_Benefits.class, clickRow(settings, 0, A_Benefits.class)).setup().get();
		assertEquals(View.VISIBLE, benefits.findViewById(R.id.tblChkProfile).getVisibility());
		benefits.findViewById(R.id.btn_web_benefits_continue).performClick();
		assertTrue(benefits.isFinishing());
		// Result 0 without the box ticked, and the profile flag stays unset, so nothing is
		// uploaded.
		assertEquals(0, shadowOf(benefits).getResultCode());
		assertFalse(pref.getBoolean("BrasaRel_Secure_Profile", false));
	}

	/** J28: row 5 opens A_Sticker (From 4) for result 7; an empty password is refused; Save changes it on the server and everywhere it is read, and the next upload is accepted. */
	@Test
	public void changePassword() throws Exception {
		// A second address, because serverAccount creates each account only once per JVM; changing
		// the password of the shared one would break the other server tests.
		String sEmail = "ann.newpwd@example.org";
		serverAccount(sEmail);
		pref.edit().putString("UEmail", sEmail).commit();
		LA_Settings settings = openSettings();
		Intent change = clickRow(settings, 5, A_Sticker.class);
		// A_Sticker serves several screens; "From" 4 selects the password-change mode, and the
		// result code 7 is passed on to LA_Settings below.
		assertEquals(4, change.getIntExtra("From", 0));
		A_Sticker sticker = Robolectric.buildActivity(A_Sticker.class, change).setup().get();
		// An empty new password is refused with an alert before anything is sent.
		sticker.findViewById(R.id.btn_cp_Save).performClick();
		assertEquals("Need login credentials", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) sticker.findViewById(R.id.txtNewPassword)).setText("n3w&Secret+");
		// The log size before Save marks the first request this Save sends, which the assert below
		// reads by index.
		int iSent = Backend.log().size();
		sticker.findViewById(R.id.btn_cp_Save).performClick();
		// Waits up to 10 s for the upload, idling the main looper, until A_Sticker finishes.
		for (int i = 0; i < 200 && !sticker.isFinishing(); i++) { Thread.sleep(50); idle(); }
		assertEquals("n3w&Secret+", Backend.account(sEmail).get("pwd"));
		assertEquals("POST svc.example/web/ir.aspx app=update", Backend.log().get(iSent));	// the passwords are posted, not in the URL
		// Robolectric does not return results itself, so A_Sticker's code is handed to
		// LA_Settings, which shows the alert and updates the stored password.
		shadowOf(settings).receiveResult(change, shadowOf(sticker).getResultCode(), null);
		assertEquals("Password changed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("n3w&Secret+", pref.getString("UPwd", null));
		assertEquals("n3w&Secret+", GlobalResources.r_sUPwd);
		// Reading Human again still gives the new password, and a single GW row shows it was
		// updated in place rather than added again.
		new ReadGeneralInfo().GetUserPerInfo(); // what the Emergency tab reads from Human
		assertEquals("n3w&Secret+", GlobalResources.r_sUPwd);
		assertEquals(1, rows("Select * from Human where sKey='GW'"));

		// A full upload after the change is accepted by the server under the new password.
		activate(clickRow(settings, 0, A_Benefits.class));
		assertTrue(Backend.log().contains("update " + sEmail + " dk=all"));
		// Null means the Tools dialog refused the old password and started nothing.
		assertNull(openSettings("secret"));
		assertEquals(LA_Settings.class, openSettings("n3w&Secret+").getClass());
	}

	/** J29: row 6 sets the stored icewall.png as wallpaper. */
	@Test
	public void setWallpaper() throws Exception {
		// A 32 × 48 bitmap written as icewall.png in the app's files path; its unusual size lets
		// the asserts tell it apart from any other wallpaper.
		Bitmap wall = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(GlobalResources.r_sFilesPath + "icewall.png");
		wall.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		LA_Settings settings = openSettings();
		// Row 6 starts no activity, so no screen is checked; it asks with an alert instead.
		clickRow(settings, 6, null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set BrasaRel Wallpaper?", shadowOf(ask).getMessage().toString());
		yes();
		// Robolectric's WallpaperManager shadow keeps the bitmap that was set, so its size shows
		// the stored file was used.
		Bitmap set = shadowOf(WallpaperManager.getInstance(cx)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(32, set.getWidth());
		assertEquals(48, set.getHeight());
	}

	// ---- helpers

	private static LA_Settings openSettings() {
		// Uses the password registeredUser stored; callers that expect a refusal use the overload.
		return (LA_Settings) openSettings("secret");
	}

	/** The Tools tab's "Edit Settings" row asks for the password, then opens LA_Settings (null if refused). */
	private static Activity openSettings(String sPwd) {
		// The "Edit Settings" row is found by its option text, so it works in any list order.
		LA_Tools tools = Robolectric.buildActivity(LA_Tools.class).setup().get();
		ListView list = tools.getListView();
		int iRow = 0;
		while (!"Edit Settings".equals(((Communique) list.getAdapter().getItem(iRow)).getOption())) iRow++;
		list.performItemClick(null, iRow, iRow);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText(sPwd);
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		// The dialog's Continue only checks the password; the Tools tab starts LA_Settings once it
		// regains focus.
		tools.onWindowFocusChanged(true); // the window gets focus back when the dialog closes
		Intent next = shadowOf(tools).getNextStartedActivity();
		// A refused password leaves no started intent, so the caller gets null; otherwise the
		// screen the intent names is built.
		return next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	/** Clicks a row of the list and returns the intent it started, checked against the expected screen. */
	private static Intent clickRow(LA_Settings settings, int iRow, Class<?> expected) {
		ListView list = settings.getListView();
		// A real row view is passed because the click handler may read it, and idle runs what the
		// click posted before the intent is read.
		list.performItemClick(list.getAdapter().getView(iRow, null, list), iRow, iRow);
		idle();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// With expected null nothing is checked and the result may be null, as for rows that only
		// show a dialog.
		if (expected != null) assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The user signed up and verified on the backend replacement with password "secret" (once per JVM). */
	private static void serverAccount(String sEmail) {
		// Backend keeps its accounts for the whole JVM, so an account made by an earlier test is
		// reused as is.
		Backend.start();
		if (Backend.account(sEmail) != null) return;
		server("app=signup&a=" + sEmail + "&x=secret&p=5550009999&fn=Ann&ln=Lee");
		// Verification needs the account's "ai" value and the code Backend recorded as mailed at
		// sign-up.
		server("app=verify&a=" + sEmail + "&x=secret&ai=" + Backend.account(sEmail).get("ai") + "&rc=" + Backend.mailedCode(sEmail));
	}

	/** A_Benefits with its box ticked uploads the whole profile (dk=all) and returns result 1. */
	private static void activate(Intent activate) throws InterruptedException {
		// Ticking the box is what makes Continue upload; untick it and the result is 0, as
		// benefitsWithBoxUntickedDoesNotActivate shows.
		A_Benefits benefits = Robolectric.buildActivity(A_Benefits.class, activate).setup().get();
		((CheckBox) benefits.findViewById(R.id.ChkProfile)).setChecked(true);
		benefits.findViewById(R.id.btn_web_benefits_continue).performClick();
		// Waits up to 10 s for the upload to finish and A_Benefits to close.
		for (int i = 0; i < 200 && !benefits.isFinishing(); i++) { Thread.sleep(50); idle(); }
		assertEquals(1, shadowOf(benefits).getResultCode());
	}

	private static String server(String sQuery) {
		// Sends a query to the registration address through the app's own HTTP class, so the
		// request reaches the same Backend the app talks to.
		return new GetHttpConnection().GetServerResponse(GlobalResources.r_sRegisterUrl + "?" + sQuery);
	}

	private static String row(LA_Settings settings, int iRow) {
		// The row's visible label, read from the Communique item behind it.
		return ((Communique) settings.getListAdapter().getItem(iRow)).getOption();
	}

	/** Robolectric's TabHost starts no tab activities: start the one the tab's spec names, as the TabHost would. */
	private static Activity tab(TabActivity host, String sTag) {
		// Tabs can be added either to getTabHost() or to a TabHost in the activity's own layout,
		// so the second lookup covers the other case.
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(sTag); // tabs added to getTabHost()
		if (spec == null) spec = shadowOf((TabHost) host.findViewById(android.R.id.tabhost)).getSpecByTag(sTag); // to a layout's own
		Intent content = shadowOf(spec).getContentAsIntent();
		// The tab's content intent names its activity, which is built here as the TabHost would
		// start it.
		return Robolectric.buildActivity(activityClass(content), content).setup().get();
	}

	/** Starts the launcher again and follows its routing (A_Start, then the home tabs) to the screen it shows. */
	private static Activity nextStart() {
		// The loop ends when no intent was started or the intent names no component, and returns
		// the last screen built.
		Activity current = Robolectric.buildActivity(A_Start.class).setup().get();
		Intent next;
		while ((next = shadowOf(current).getNextStartedActivity()) != null && next.getComponent() != null) {
			current = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T nextStartShows(Class<T> expected) {
		Activity shown = nextStart();
		// The unchecked cast below holds because this assert already compared the class.
		assertEquals(expected, shown.getClass());
		return (T) shown;
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// An unknown class becomes an AssertionError, so a bad intent fails the test instead
			// of forcing callers to handle a checked exception.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
	}

	private static void yes() {
		// Presses the latest alert's positive button, then idles so the work the answer posts has
		// run before the caller's asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static int generalRows(String sKey) {
		// Counts General rows with the given key, as ICEOFF is counted.
		return rows("Select * from General where sKey='" + sKey + "'");
	}

	private static String countryColumn(String sColumn, String sCountry) {
		DB_Open_CountryDB db = new DB_Open_CountryDB();
		db.OpenDB();
		// Reads one column of the Country row for the given name, the way saved numbers are
		// checked in CountryDB.
		Cursor c = db.ExecRawQuery("Select " + sColumn + " from Country where Cname='" + sCountry + "'");
		String s = c.getString(0);
		c.close();
		db.CloseDB();
		return s;
	}

	static void idle() {
		// Runs everything posted to the main looper, which is where results from background work
		// and dialog clicks take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
