package net.brasarel.brasarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** J9-J13, J22: the home tabs, the Emergency card, the Contacts and Sponsor tabs, over the rows a registration stores. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Application app;
	/**
	 * Holds every controller that launch creates, for closeScreens. Tests also index it: 0 is the
	 * launcher and 1 the home tabs whenever home() ran first.
	 */
	final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void registeredProfile() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// GlobalResources is static, so anything an earlier test left there is cleared before
		// seeding.
		UseMyUtility.ClearResources();
		GlobalResources.r_iPushNotification = 0;
		// The shadow SmsManager outlives a test; clearing it lets the SMS tests wait for the first
		// non-null message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		new DB_Create_BrasaRelDB(app).DBCreate();
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		db.Add2Table("Human", "GN", "Ann Lee");
		// This is the app password the Contacts tab checks before showing business contacts; later
		// tests type "secret" to pass.
		db.Add2Table("Human", "GW", "secret");
		db.Add2Table("Insurance", "IN", "Blue Shield");
		db.Add2Table("Insurance", "IR", "123");
		db.Add2Table("Health", "HT", "O+");
		db.Add2Table("Health", "HP", "H");
		db.Add2Table("Health", "HD", "Type 2");
		db.Add2Table("Health", "HA", "Peanuts");
		db.Add2Table("Health", "HM", "Insulin");
		db.Add2Table("Health", "HH", "Appendectomy 2001");
		db.Add2Table("Sponsor", "SN", "BrasaRel");
		db.Add2Table("Sponsor", "SL", "http://app-service.example/web/rsrc/about.htm");
		db.Add2Table("General", "DI", "D1001");
		// The first contact has "1" as its fourth argument and the second "0"; the SMS tests
		// expect only the first number to be texted.
		db.Add2EContacts("Bob Lee", "Brother", "+1.5551234", "1", "United States", "0");
		db.Add2EContacts("Cy Roe", "Friend", "+1.5559876", "0", "United States", "0");
		db.AddCallContacts("Security desk", "Work", "5550001", "31 12 2099");
		// Two entries in one section: the first has no page, and the second names air2.html, which
		// is written to the files folder below. One entry therefore dials and the other opens a
		// page.
		db.AddEssentialNumbers("1", "Airlines", "Air One", "a.png", "5552222", null, "31 12 2099");
		db.AddEssentialNumbers("1", "Airlines", "Air Two", "a.png", "5553333", "air2.html", "31 12 2099");
		db.CloseDB();
		try (FileOutputStream out = app.openFileOutput("air2.html", 0)) { out.write("<p>Air Two desk</p>".getBytes()); }
		// Copies a drawable into the files folder under the name the UserImg preference gives, so
		// the card has a photo to enlarge.
		try (InputStream in = app.getResources().openRawResource(R.drawable.userhead); FileOutputStream out = app.openFileOutput("brasarel_user.png", 0)) { in.transferTo(out); }
		// Display_UI done lets the launcher go straight to the home tabs, and ECall gives the
		// single number the first Contacts row dials.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Display_UI", "done").putString("Country", "United States")
			.putString("ECall", "911").putString("UserImg", "brasarel_user.png").commit();
	}

	/** Closes the screens a test opened, which stops their polling timers. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// A controller whose activity is already past these states may throw; the exception is
			// ignored so the remaining screens still close.
			try { screen.pause().stop().destroy(); } catch (RuntimeException alreadyClosed) { }
		}
	}

	<T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen comes back in
		// the foreground.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen;
	}

	/** The launcher routes a finished profile to the home tabs. */
	ActivityController<T_BrasaRelHome> home() {
		// A_Start is launched only for the intent it starts next. That intent, not one built here,
		// opens the tabs, so the launcher's routing is exercised too.
		A_Start start = launch(A_Start.class, null).get();
		return launch(T_BrasaRelHome.class, shadowOf(start).getNextStartedActivity());
	}

	/**
	 * Starts the activity of a home tab with the intent the tab holds (Robolectric's TabHost records a
	 * tab's intent instead of starting it), after the Emergency tab that TabHost starts at its first addTab.
	 */
	<T extends Activity> T tab(String tag, Class<T> cls) {
		ShadowTabHost tabs = Shadow.extract(home().get().findViewById(android.R.id.tabhost));
		Activity first = launch(LA_GeneralInfo.class, intentOf(tabs, "H")).get();
		// For H the card already launched is returned, so it is never created twice. For any other
		// tag, screens ends up as launcher, tabs, card, then the requested screen.
		return tag.equals("H") ? cls.cast(first) : launch(cls, intentOf(tabs, tag)).get();
	}

	static Intent intentOf(ShadowTabHost tabs, String tag) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(tag))).getContentAsIntent();
	}

	<T extends Activity> T next(Activity from, Class<T> cls) {
		// The class is checked before the screen is built, so a wrong target fails with a clear
		// message.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return launch(cls, i).get();
	}

	static void click(ListActivity a, int position) {
		ListView list = a.getListView();
		// performItemClick needs a row view, and a fresh one from the adapter serves. Idling the
		// main looper then runs what the click posted, such as dialogs and started activities.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Answers Yes to the latest alert and returns what it asked. */
	static String yes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String sAsked = shadowOf(d).getMessage().toString();
		// The positive button is Yes on these confirmation alerts; idling runs whatever it posts.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sAsked;
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertCall(Activity from, String action, String number) {
		// getNextStartedActivity consumes the intent, so consecutive calls check consecutive
		// starts.
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(action, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	static void waitIdle(long ms) throws InterruptedException {
		// The real sleep lets background threads and timers run; idle then drains what they posted
		// to the UI looper.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j9_homeOpensOnSponsorMovesToEmergencyAndPollsBadges() throws Exception {
		ActivityController<T_BrasaRelHome> ctl = home();
		T_BrasaRelHome home = ctl.get();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		ShadowTabHost shadowTabs = Shadow.extract(tabs);
		String[] sLabels = {"Emergency", "Contacts", "Tools", "Sponsor"};
		String[] sTags = {"H", "E", "C", "S"};
		for (int i = 0; i < 4; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowTabs.getSpecByTag(sTags[i]));
			assertEquals(sLabels[i], spec.getIndicatorLabel());
			assertNotNull(spec.getIndicatorIcon());
		}
		assertEquals(3, tabs.getCurrentTab());
		// Up to 100 rounds of 100 ms, about 10 s, are allowed for the automatic move to Emergency.
		for (int i = 0; i < 100 && tabs.getCurrentTab() != 0; i++) waitIdle(100); // the 3 s move
		assertEquals(0, tabs.getCurrentTab());

		// a screen opened over the tabs and closed again; then an info push arrives
		ctl.pause().stop().restart().start().resume();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Badge", "4").commit();
		// 1 marks a pending push. The poll sets it to 2 once the info badge shows as the red line
		// under id hline_tabs2, which may take up to 15 s.
		GlobalResources.r_iPushNotification = 1;
		for (int i = 0; i < 150 && GlobalResources.r_iPushNotification != 2; i++) waitIdle(100); // the 5 s poll
		assertEquals(Color.RED, ((ColorDrawable) home.findViewById(R.id.hline_tabs2).getBackground()).getColor());
		assertEquals(2, GlobalResources.r_iPushNotification);

		// With InfoViewed set and the alert screen opened, a later poll must turn the line back to
		// dark grey.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("InfoViewed", true).commit();
		launch(LA_NotifyAlerts.class, null); // the alert is viewed
		for (int i = 0; i < 150 && ((ColorDrawable) home.findViewById(R.id.hline_tabs2).getBackground()).getColor() != Color.DKGRAY; i++) waitIdle(100);
		assertEquals(Color.DKGRAY, ((ColorDrawable) home.findViewById(R.id.hline_tabs2).getBackground()).getColor());
	}

	/** The home tabs and the screens in them, paused (a screen over them) and resumed, poll the pushes again. */
	@Test
	public void homeAndTabsPollPushesAgainAfterAPause() throws Exception {
		ShadowTabHost tabs = Shadow.extract(home().get().findViewById(android.R.id.tabhost));
		launch(LA_GeneralInfo.class, intentOf(tabs, "H"));
		launch(LA_Contacts.class, intentOf(tabs, "E"));
		launch(A_Sponsor.class, intentOf(tabs, "S"));
		String[] sBadges = {"4", "6", "6", "6"}; // info on the home tabs, a sync on each tab
		// Indexes 1 to 4 are the home tabs, card, contacts and sponsor, with index 0 the launcher.
		// All are paused first so only the screen resumed in each round polls.
		for (int s = 1; s < 5; s++) screens.get(s).pause();
		for (int s = 1; s < 5; s++) {
			screens.get(s).resume();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Badge", sBadges[s - 1]).commit();
			GlobalResources.r_iPushNotification = 1;
			// Waits up to 8 s while the push is still 1. The value left shows which screen handled
			// it: 2 for the home tabs, 3 for a tab screen.
			for (int i = 0; i < 80 && GlobalResources.r_iPushNotification == 1; i++) waitIdle(100);
			assertEquals(screens.get(s).get().getClass().getName(), s == 1 ? 2 : 3, GlobalResources.r_iPushNotification);
			screens.get(s).pause();
		}
	}

	@Test
	public void j30_infoPushWhileClosedOpensTheToolsTab() throws Exception {
		GlobalResources.r_iShowTabIn3Sec = 2; // C2DMReceiver, for an info push while the app is not running
		TabHost tabs = (TabHost) home().get().findViewById(android.R.id.tabhost);
		// Tab index 2 is Tools.
		for (int i = 0; i < 100 && tabs.getCurrentTab() != 2; i++) waitIdle(100);
		// Reset before the assertion so a failing run does not leave the flag set for later tests.
		GlobalResources.r_iShowTabIn3Sec = 0;
		assertEquals(2, tabs.getCurrentTab());
	}

	@Test
	public void j10_emergencyCardShowsProfileAndOpensAllergiesMedicationsHistory() {
		LA_GeneralInfo card = tab("H", LA_GeneralInfo.class);
		assertEquals("Ann Lee", text(card, R.id.lblename));
		// Insurance name and number share one line: the name is cut to its first word, followed by
		// # and the number.
		assertEquals("Blue #123", text(card, R.id.lblemail));
		// Blood type, the pressure note and the diabetic entry each become a bullet line;
		// allergies, medications and history are not in this label.
		assertEquals("\u2022 Blood Type: O+\n(High blood pressure)\n\u2022 Diabetic: Type 2\n", text(card, R.id.lbl_general_info));

		// The user picture swaps the card layout for the full-size image, and Done brings the card
		// layout back.
		card.findViewById(R.id.Pre_sicon).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.ALayout_GeneralUI).getVisibility());
		assertNotNull(((ImageView) card.findViewById(R.id.imgUser_Full)).getDrawable());
		card.findViewById(R.id.btn_Done_FullImg).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.RLayout_GeneralUI).getVisibility());

		Class<?>[] screens = {A_Allergies.class, A_Medications.class, A_History.class};
		int[] labels = {R.id.lbl_allergy_info, R.id.lbl_medi_info, R.id.lbl_history_info};
		String[] stored = {"Peanuts", "Insulin", "Appendectomy 2001"};
		// Rows 0 to 2 open the allergies, medications and history screens, each showing its stored
		// text under the same name line.
		for (int i = 0; i < 3; i++) {
			click(card, i);
			Activity screen = next(card, screens[i].asSubclass(Activity.class));
			assertEquals(stored[i], text(screen, labels[i]));
			assertEquals("Ann Lee", text(screen, R.id.lblename));
		}
	}

	@Test
	public void j11_contactsDialEmergencyAndContactsAndBusinessContactsAfterPassword() {
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		// With a single emergency number there are six rows: dial, notification, the two contacts,
		// business contacts and essential numbers.
		assertEquals(6, contacts.getListView().getAdapter().getCount());

		click(contacts, 0);
		// The emergency number uses ACTION_DIAL, which only fills in the dialler, while a contact
		// uses ACTION_CALL.
		assertEquals("Dial 911 now?", yes());
		assertCall(contacts, Intent.ACTION_DIAL, "911");

		click(contacts, 2);
		assertEquals("Call Bob Lee?", yes());
		assertCall(contacts, Intent.ACTION_CALL, "+1.5551234");

		// Row 4 asks for the app password first; "secret" matches the GW row seeded above.
		click(contacts, 4);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText("secret");
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		// The test delivers the window focus the screen regains after the dialog, and the next
		// screen is expected to start only after it.
		contacts.onWindowFocusChanged(true);
		LA_CustomContact business = next(contacts, LA_CustomContact.class);
		click(business, 0);
		assertEquals("Call Security desk?", yes());
		assertCall(business, Intent.ACTION_CALL, "5550001");
	}

	@Test
	public void j11_countryWithoutOneEmergencyNumberDialsAmbulanceFirePolice() {
		// Without ECall, the ambulance, fire and police numbers each get their own row in that
		// order, which moves the first contact from row 2 to row 4.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ECall").putString("EACall", "107").putString("EFCall", "100").putString("EPCall", "101").commit();
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		String[] sNumbers = {"107", "100", "101"};
		for (int i = 0; i < 3; i++) {
			click(contacts, i);
			assertEquals("Dial " + sNumbers[i] + " now?", yes());
			assertCall(contacts, Intent.ACTION_DIAL, sNumbers[i]);
		}
		click(contacts, 4);
		assertEquals("Call Bob Lee?", yes());

		// A fresh Contacts tab reads the preferences again; with ambulance gone, the first row
		// dials fire.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("EACall").commit(); // fire and police only
		click(tab("E", LA_Contacts.class), 0);
		assertEquals("Dial 100 now?", yes());
	}

	@Test
	public void j11_forgotPasswordOnTheContactsTabIsMailed() throws Exception {
		Backend.start();
		// Signs the account up on the test server with the password secret, so there is a password
		// to mail.
		new GetHttpConnection().GetServerResponse(GlobalResources.r_sRegisterUrl + "?app=signup&a=home@example.org&x=secret&p=5551234567");
		// The address is put both in the UEmail preference and in the GE row before the tab is
		// built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UEmail", "home@example.org").commit();
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		db.Add2Table("Human", "GE", "home@example.org");
		db.CloseDB();
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		click(contacts, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.lblfrgPassword).performClick();
		contacts.onWindowFocusChanged(true);
		assertEquals("Send Password to\nhome@example.org", yes());
		// The request runs off the UI thread, so up to 5 s are allowed for the server's log to
		// show the mail line.
		for (int i = 0; i < 50 && !Backend.log().contains("mail to home@example.org: your BrasaRel password is secret"); i++) waitIdle(100);
		assertTrue(Backend.log().contains("mail to home@example.org: your BrasaRel password is secret"));
		for (int i = 0; i < 50 && !message().startsWith("Password has been sent"); i++) waitIdle(100);
		assertEquals("Password has been sent to home@example.org", message());
		// With the server out of reach the user is told so
		String sPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			click(contacts, 4);
			ShadowDialog.getLatestDialog().findViewById(R.id.lblfrgPassword).performClick();
			contacts.onWindowFocusChanged(true);
			yes();
			// Waits while the latest alert is still the confirmation, that is, until the error
			// alert replaces it.
			for (int i = 0; i < 50 && message().startsWith("Send Password"); i++) waitIdle(100);
			assertEquals("Unable to reach BrasaRel.net", message());
		} finally {
			System.setProperty("http.proxyPort", sPort);
		}
	}

	@Test
	public void contactsRefuseBusinessContactsOnWrongPassword() {
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		click(contacts, 4);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText("guess");
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		contacts.onWindowFocusChanged(true);
		// A wrong password gives a toast, and no screen is started.
		assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	public void j12_notificationTextsTheSmsContactsWithLocationOrTheTestText() throws Exception {
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		click(contacts, 1);
		// Ticking the test box switches the dialog to the test text.
		ShadowDialog.getLatestDialog().findViewById(R.id.ChkTestSMS).performClick();
		ShadowDialog.getLatestDialog().cancel(); // a test ticked, then given up: the next alert is a real one
		click(contacts, 1);
		Dialog sms = ShadowDialog.getLatestDialog();
		assertEquals("Ann Lee is in a state of emergency. (Includes time and location reference) ", text(sms.getWindow().getDecorView(), R.id.lblmsg_data));
		// A GPS fix reported before Yes is what puts From: 40.5, -73.25 at the end of the text.
		Location fix = new Location("gps");
		fix.setLatitude(40.5);
		fix.setLongitude(-73.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		sms.findViewById(R.id.btnDialog_Yes).performClick();
		contacts.onWindowFocusChanged(true);
		ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
		// The send runs on another thread, so up to 5 s are allowed.
		for (int i = 0; i < 50 && smsManager.getLastSentTextMessageParams() == null; i++) waitIdle(100);
		assertEquals("+1.5551234", smsManager.getLastSentTextMessageParams().getDestinationAddress());
		String sSent = smsManager.getLastSentTextMessageParams().getText();
		// After the dialog text comes Reported with a three-letter month, two-digit day,
		// four-digit year and 12-hour time, then the fix.
		assertTrue(sSent, sSent.matches("\\[BrasaRel\\] Ann Lee is in a state of emergency\\. \\(Includes time and location reference\\) "
				+ "Reported [A-Z][a-z]{2} \\d{2}, \\d{4} \\d{2}:\\d{2} [AP]M From: 40\\.5, -73\\.25"));

		// Cleared so the check below sees only the test message. That message is checked without
		// waiting, so its send completes before the click returns.
		smsManager.clearLastSentTextMessageParams();
		click(contacts, 1);
		sms = ShadowDialog.getLatestDialog();
		sms.findViewById(R.id.ChkTestSMS).performClick();
		assertTrue(text(sms.getWindow().getDecorView(), R.id.lblmsg_data).startsWith("Ann Lee is using BrasaRel"));
		sms.findViewById(R.id.btnDialog_Yes).performClick();
		contacts.onWindowFocusChanged(true);
		assertEquals("+1.5551234", smsManager.getLastSentTextMessageParams().getDestinationAddress());
		// The [ICEtest] tag is one of the header kinds SMSReceiver stores on the receiving phone.
		assertTrue(smsManager.getLastSentTextMessageParams().getText().startsWith("[ICEtest] Ann Lee is using BrasaRel"));
	}

	@Test
	public void notificationWithNoContactMarkedForSmsOpensTheInfoPage() {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// The returned cursor is closed at once; with esms 0 on every contact, nobody is left to
		// text.
		db.ExecRawQuery("UPDATE EContacts SET esms='0'").close();
		db.CloseDB();
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		click(contacts, 1);
		Intent info = shadowOf(contacts).getNextStartedActivity();
		assertEquals(A_DisplayHtml.class.getName(), info.getComponent().getClassName());
		assertEquals(6, info.getIntExtra("KeyiHtmlFor", 0));
	}

	@Test
	public void j13_essentialNumbersOpenTheEntryPageOrDial() {
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		// Row 5 is the essential-numbers section list.
		click(contacts, 5);
		LA_EssentialNum sections = next(contacts, LA_EssentialNum.class);
		assertEquals("Airlines", ((Communique) sections.getListView().getAdapter().getItem(0)).getOption());
		click(sections, 0);
		LA_EssentialEntry entries = next(sections, LA_EssentialEntry.class);
		assertEquals(2, entries.getListView().getAdapter().getCount());

		// An entry with a page opens A_MissingHtml titled after it, and its Call button calls the
		// entry's number. An entry without a page asks first and then calls directly.
		click(entries, 1);
		A_MissingHtml page = next(entries, A_MissingHtml.class);
		assertEquals("BrasaRel: Air Two", page.getTitle().toString());
		assertEquals("Call", text(page, R.id.btnCallHotline));
		page.findViewById(R.id.btnCallHotline).performClick();
		assertCall(page, Intent.ACTION_CALL, "5553333");

		click(entries, 0);
		assertEquals("Call Air One now?", yes());
		assertCall(entries, Intent.ACTION_CALL, "5552222");
	}

	@Test
	public void emergencySmsWithoutGpsFixCarriesTheCellTowerLocation() throws Exception {
		Backend.start();
		GsmCellLocation cell = new GsmCellLocation();
		// A GSM cell and no GPS fix; with the test server running, the text ends in a map link
		// marked approx.
		cell.setLacAndCid(120, 3201);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		assertTrue(sendAlert().endsWith(" http://app.example/loc.asp?lat=40.712776&lng=-74.005974&t=approx"));
	}

	@Test
	public void emergencySmsWithoutGpsFixOrGsmCellIsSentWithoutLocation() throws Exception {
		assertTrue(sendAlert().matches("\\[BrasaRel\\] .* Reported .* [AP]M "));
	}

	/** Sends the emergency alert from the Contacts tab and returns the text that went out. */
	String sendAlert() throws InterruptedException {
		LA_Contacts contacts = tab("E", LA_Contacts.class);
		click(contacts, 1);
		// Yes with the test box unticked sends the real alert.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog_Yes).performClick();
		contacts.onWindowFocusChanged(true);
		ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 50 && smsManager.getLastSentTextMessageParams() == null; i++) waitIdle(100);
		return smsManager.getLastSentTextMessageParams().getText();
	}

	@Test
	public void contactRowShowsTheTagUnderTheName() {
		RelativeAdapterView row = new RelativeAdapterView(app, new EContactsRes(12, "Bob Lee", "Brother"));
		// Measured at exactly 480 px wide and at most 800 px high, then laid out, so the children
		// have real positions.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// Child 2 is the tag. Its top must lie inside the row, so it is placed under the name
		// rather than outside the row.
		TextView tag = (TextView) row.getChildAt(2);
		assertEquals("Brother", tag.getText().toString());
		assertTrue(tag.getTop() + " of " + row.getHeight(), tag.getTop() < row.getHeight());
	}

	@Test
	public void j22_sponsorTabOpensAboutStickerPageVideoAndForwardMail() throws Exception {
		Backend.start();
		A_Sponsor sponsor = tab("S", A_Sponsor.class);
		// The info button opens the SL link seeded in the Sponsor table.
		sponsor.findViewById(R.id.btn_info_4_later).performClick();
		assertEquals("http://app-service.example/web/rsrc/about.htm", next(sponsor, A_WebUrl.class).getIntent().getStringExtra("sWebUrl"));

		sponsor.findViewById(R.id.btn_get_sticker_4_later).performClick();
		String sShop = next(sponsor, A_WebUrl.class).getIntent().getStringExtra("sWebUrl");
		// The shop URL is built like A_Sticker's: the device ID from the DI row, then the phone
		// number. The number varies, so only the ends are checked.
		assertTrue(sShop, sShop.startsWith("http://svc.example/web/is_home.aspx?d=D1001&p=") && sShop.endsWith("&b=s"));

		sponsor.findViewById(R.id.btn_fwd_later).performClick();
		assertNull(shadowOf(sponsor).peekNextStartedActivity());	// the page is fetched off the UI thread
		for (int i = 0; i < 50 && shadowOf(sponsor).peekNextStartedActivity() == null; i++) waitIdle(100);
		Intent mail = shadowOf(sponsor).getNextStartedActivity();
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Best solution to save your life, for free", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I use BrasaRel for my emergency profile."));

		// The video button first reports to the server, which records a video post with the device
		// ID, then opens A_VdoView.
		sponsor.findViewById(R.id.btn_vdo_4_later).performClick();
		for (int i = 0; i < 50 && shadowOf(sponsor).peekNextStartedActivity() == null; i++) waitIdle(100);
		A_VdoView video = next(sponsor, A_VdoView.class);
		assertEquals("http://app-service.example/web/rsrc/Video/4Phone.mp4", video.getIntent().getStringExtra("VdoUrl"));
		assertEquals("D1001", Backend.last("video").get("d"));
	}

	@Test
	public void j22_sponsorTabShowsThePlugMessageVideoAndLink() throws Exception {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// A PLUG row carrying an image, a page link and a video is what the Sponsor tab shows in
		// place of the default sponsor.
		db.Add2ICEInfo_Alerts(7, "PLUG", 0, "http://svc.example/web/rsrc/plug.png", "Flu shots", "Free flu shots", "http://svc.example/web/rsrc/flu.htm",
				"null", "null", "http://svc.example/web/rsrc/Video/flu.mp4", "null", "null", "01 01 2020", "31 12 2099", 1);
		db.CloseDB();
		try (FileOutputStream out = app.openFileOutput("plug.png", 0)) {	// a 3x2 image
			out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP438AAQQxwFgBf0gj7joAKVQAAAABJRU5ErkJggg=="));
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PlugViewed", true).commit(); // stored by Token_Update
		A_Sponsor sponsor = tab("S", A_Sponsor.class);
		assertEquals(3, ((BitmapDrawable) ((ImageView) sponsor.findViewById(R.id.sponsor_img)).getDrawable()).getBitmap().getWidth());
		// Opening the tab clears PlugViewed, and the home tabs' Sponsor line turns red until a
		// later poll greys it again.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PlugViewed", true));
		View plugLine = screens.get(1).get().findViewById(R.id.hline_tabs3); // the home tabs' line under Sponsor
		assertEquals(Color.RED, ((ColorDrawable) plugLine.getBackground()).getColor());
		for (int i = 0; i < 150 && ((ColorDrawable) plugLine.getBackground()).getColor() != Color.DKGRAY; i++) waitIdle(100);
		assertEquals(Color.DKGRAY, ((ColorDrawable) plugLine.getBackground()).getColor());

		sponsor.findViewById(R.id.btn_vdo_4_later).performClick();
		assertEquals("http://svc.example/web/rsrc/Video/flu.mp4", next(sponsor, A_VdoView.class).getIntent().getStringExtra("VdoUrl"));

		sponsor.findViewById(R.id.btn_info_4_later).performClick();
		// With a plug, the info button offers a list, and item 0 opens its page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://svc.example/web/rsrc/flu.htm", next(sponsor, A_WebUrl.class).getIntent().getStringExtra("sWebUrl"));
	}

	@Test
	public void j22_sponsorPlugEventTakesItsDatesAndTheMoreListThenOffersWhatIsLeft() {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// DtStart is read month first, so its first field becomes GregorianCalendar's zero-based
		// month, hence the 9 expected below.
		db.Add2ICEInfo_Alerts(8, "PLUG", 0, "null", "Flu shots", "Free flu shots", "http://svc.example/web/rsrc/flu.htm", "null", "null", "null",
				"<vCal><ref EventName=\"Flu shots\"/><ref DtStart=\"10/05/2030 09:00:00\"/><ref DtEnd=\"10/05/2030 11:30:00\"/></vCal>", "null", "01 01 2020", "31 12 2099", 1);
		db.CloseDB();
		A_Sponsor sponsor = tab("S", A_Sponsor.class);
		sponsor.findViewById(R.id.btn_info_4_later).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// Add to My Calender
		ContentValues event = shadowOf(sponsor.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(new GregorianCalendar(2030, 9, 5, 9, 0).getTimeInMillis(), (long) event.getAsLong("dtstart"));
		// 09:00 to 11:30 is 150 minutes, so dtend minus dtstart must be 150 × 60000 ms.
		assertEquals(150 * 60000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
		assertEquals(TimeZone.getDefault().getID(), event.getAsString("eventTimezone"));

		sponsor.findViewById(R.id.btn_info_4_later).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		// Once the event is added, the list offers only what is left, the web page.
		assertEquals(1, more.getListView().getAdapter().getCount());
		shadowOf(more).clickOnItem(0);
		assertEquals("http://svc.example/web/rsrc/flu.htm", next(sponsor, A_WebUrl.class).getIntent().getStringExtra("sWebUrl"));
	}
}
