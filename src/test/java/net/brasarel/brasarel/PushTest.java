/*
 * Exercises the push-message receiver, the notification alert screens and the SMS command receiver
 * end to end under Robolectric. Each test seeds state through shared preferences, the app database
 * or the Backend test server, then fires the same broadcast the platform would deliver and idles
 * the main looper so the receiver runs before the assertions. The helpers Push and ReceiveSms
 * build those broadcasts, StorePassword seeds the password the SMS commands are checked against,
 * and LockedHomeShowsTurnOn follows the home screen into the lock screen. Static GlobalResources
 * fields outlive a test, so clearGlobals resets them after each one.
 */
package net.brasarel.brasarel;

import static net.brasarel.brasarel.TestDB.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J30 push messages, J31 notification alerts, J32 SMS commands. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private SharedPreferences pref;

	/**
	 * Rebuilds the app tables before every test, so the rows and files written here always start
	 * from a freshly created database.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		new DB_Create_BrasaRelDB(app).DBCreate();
	}

	/**
	 * GlobalResources holds static fields that persist between tests in the same JVM; clearing
	 * them here keeps one test's lock flag, user data or tab timer from leaking into the next.
	 */
	@After
	public void clearGlobals() {
		UseMyUtility.ClearResources();
		GlobalResources.r_iShowTabIn3Sec = 0;
	}

	/**
	 * J30: the C2DM registration broadcast stores the id that tu.aspx requests send; for a verified secure profile an info
	 * push (badge 4) runs tu.aspx, stores the server's alert, downloads its page (shown when the alert opens) and confirms it.
	 */
	@Test
	public void infoPushStoresAlertFromServer() {
		// The info push calls the Backend server, so it must be running before the account is
		// created and the push is sent.
		Backend.start();
		String sEmail = "push" + System.nanoTime() + "@example.org";
		// Sign-up reads the e-mail, password, phone and country from these preferences, so they
		// have to be written before A_Signup is built.
		pref.edit().putString("UEmail", sEmail).putString("UPwd", "secret").putString("UPhone", "+1.5551234567").putString("Country", "United States").commit();
		A_Signup signup = Robolectric.buildActivity(A_Signup.class).setup().get();
		((EditText) signup.findViewById(R.id.txtFName)).setText("Ann");
		((EditText) signup.findViewById(R.id.txtLName)).setText("Lee");
		signup.findViewById(R.id.btn_signup_continue).performClick();
		// WaitForNext is needed because the sign-up reply is not ready when performClick returns;
		// the Intent it yields carries what A_Verification needs.
		A_Verification verify = Robolectric.buildActivity(A_Verification.class, WaitForNext(signup)).setup().get();
		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText(Backend.mailedCode(sEmail));
		((CheckBox) verify.findViewById(R.id.ChkProfile)).setChecked(true);
		verify.findViewById(R.id.btn_verify_continue).performClick();
		WaitForNext(verify);
		// The category has to match the package name or the receiver does not match the broadcast;
		// the registration id sent here is the token later checked on the server account.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("net.brasarel.brasarel").putExtra("registration_id", "APA91-reg-2"));

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("APA91-reg-2", pref.getString("C2DM_RegID", null));

		// Badge "4" is the info push; no "msg" extra is sent because the alert text comes back
		// from tu.aspx.
		Push("4", null);
		assertEquals("Flood watch", value("SELECT AName FROM ICEinfo_Alert"));
		assertEquals("501", value("SELECT AId FROM ICEinfo_Alert"));
		assertEquals("18005550166", value("SELECT APhone FROM ICEinfo_Alert"));
		assertTrue(value("SELECT AVCal FROM ICEinfo_Alert").contains("Sandbag pick-up"));
		assertTrue(pref.getBoolean("InfoViewed", false));
		// The server received the registration id stored earlier, so the tu.aspx request is tied
		// to this device's token, and it records alert 501 as confirmed.
		assertEquals("APA91-reg-2", Backend.account(sEmail).get("token"));
		assertEquals("501", Backend.account(sEmail).get("alerts"));
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
		assertEquals("BrasaRel Notification", shadowOf(note).getContentText().toString());

		LA_NotifyAlerts list = Robolectric.buildActivity(LA_NotifyAlerts.class).setup().get();
		// Position 0 is always the profile's preferences page, which is why the downloaded alert
		// is clicked at position 1.
		assertEquals("Preferences", ((Communique) list.getListAdapter().getItem(0)).getOption()); // the profile's OPT page
		shadowOf(list.getListView()).performItemClick(1);
		A_RefMessage alert = Robolectric.buildActivity(A_RefMessage.class, shadowOf(list).getNextStartedActivity()).setup().get();
		WebView page = alert.findViewById(R.id.refmsg_webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("A flood watch is in effect"));	// the downloaded page
		// The page's image reference must be rewritten to the local file path header, and the
		// image itself must be saved under files, as the next line checks.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + GlobalResources.r_sFilePathHeader + "plan.png\">"));	// with its image
		assertTrue(app.getFileStreamPath("plan.png").length() > 0);
	}

	/** J30: a note push (badge 2) while the app is not running shows a notification; A_Start then routes to A_TurnOn with the note. */
	@Test
	public void notePushRoutesThroughStartToTurnOn() {
		// Only the flag is set, with no account or server; the note push works from the broadcast
		// extras alone.
		pref.edit().putBoolean("BrasaRel_Secure_Profile", true).commit();
		Push("2", "Phone lost - call Ann");
		assertEquals("2", pref.getString("Badge", null));
		assertEquals("Phone lost - call Ann", pref.getString("NoteMsg", null));
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
		assertEquals("Disable BrasaRel", shadowOf(note).getContentText().toString());
		// The notification's PendingIntent is unwrapped to the Intent that a tap would start, so
		// the test can launch A_Start with it as the platform would.
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(A_Start.class.getName(), tap.getComponent().getClassName());

		A_Start start = Robolectric.buildActivity(A_Start.class, tap).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(A_TurnOn.class.getName(), next.getComponent().getClassName());
		// The badge travels as a string in the push and in preferences but reaches A_TurnOn as an
		// int extra.
		assertEquals(2, next.getIntExtra("Badge", 0));
	}

	/** J30: a wipe push (badge 1) does nothing without the secure profile, and removes the user's data with it. */
	@Test
	public void killPushWipesOnlyASecureProfile() {
		StorePassword("secret9");
		pref.edit().putString("Display_UI", "done").commit();
		// First push without BrasaRel_Secure_Profile: the stored password and Display_UI must stay
		// untouched.
		Push("1", null);
		assertEquals("secret9", value("Select sValue from Human Where sKey='GW'"));
		assertEquals("done", pref.getString("Display_UI", null));

		pref.edit().putBoolean("BrasaRel_Secure_Profile", true).commit();
		Push("1", null);
		assertNull(value("Select sValue from Human Where sKey='GW'"));
		// After a wipe Display_UI is reset to "start" and the secure flag key is removed
		// altogether, not just set to false.
		assertEquals("start", pref.getString("Display_UI", null));
		assertFalse(pref.contains("BrasaRel_Secure_Profile"));
	}

	/** J31: Tools -> Notification Alerts lists the preferences page and the stored INFO alert; the alert opens in A_RefMessage with call, video and the More actions. */
	@Test
	public void alertsListOpensAlertWithItsActions() {
		// The vCal and vCard bodies carry this XML declaration in front, as the stored alert
		// fields do.
		String sHdr = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// Fields that are absent are passed as the literal string "null", not Java null; the
		// screen treats that text as no value, so it must be kept exactly.
		db.Add2ICEInfo_Alerts(41, "INFO", 0, "null", "Storm warning", "Shelter in place until 6 pm.", "http://svc.example/storm.htm", "5551230000", "null",
				"http://svc.example/storm.mp4", sHdr + "<vCal><ref EventName=\"Shelter drill\"/><ref DtStart=\"07/04/2025 09:00:00\"/><ref DtEnd=\"07/04/2025 10:30:00\"/><ref Location=\"Town hall\"/></vCal>",
				sHdr + "<vCard><ref FirstName=\"Ann\"/><ref LastName=\"Lee\"/><ref PhCell=\"5550001111\"/></vCard>", null, null, 0);
		db.CloseDB();

		// MyPrefUrl is the page the Preferences row opens in LocalBrowser, checked a few lines
		// below.
		pref.edit().putString("MyPrefUrl", "http://webhost.example/prefs.htm").commit();

		LA_NotifyAlerts list = Robolectric.buildActivity(LA_NotifyAlerts.class).setup().get();
		assertEquals("Preferences", ((Communique) list.getListAdapter().getItem(0)).getOption());
		assertEquals("Storm warning", ((Communique) list.getListAdapter().getItem(1)).getOption());
		shadowOf(list.getListView()).performItemClick(0);
		Intent prefs = shadowOf(list).getNextStartedActivity();
		LocalBrowser browser = Robolectric.buildActivity(LocalBrowser.class, prefs).setup().get();
		WebView page = browser.findViewById(R.id.web_view);
		assertEquals("http://webhost.example/prefs.htm", shadowOf(page).getLastLoadedUrl());
		// The Update button injects the device id into the page's callJS, so it is set just before
		// the click.
		GlobalResources.r_sDeviceID = "dev-77";
		browser.findViewById(R.id.btn_web_buy).performClick();		// Update
		assertEquals("javascript:callJS('dev-77')", shadowOf(page).getLastLoadedUrl());
		browser.findViewById(R.id.btn_web_call).performClick();		// Cancel
		assertTrue(browser.isFinishing());
		shadowOf(list.getListView()).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(A_RefMessage.class.getName(), open.getComponent().getClassName());

		A_RefMessage alert = Robolectric.buildActivity(A_RefMessage.class, open).setup().get();
		assertEquals("BrasaRel: Storm warning", alert.getTitle().toString());
		assertEquals("Shelter in place until 6 pm.", ((TextView) alert.findViewById(R.id.txtCauseDesc)).getText().toString());
		alert.findViewById(R.id.btnCall_RM).performClick();
		Intent call = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551230000", call.getDataString());
		alert.findViewById(R.id.btnVdo_RM).performClick();
		assertEquals("http://svc.example/storm.mp4", shadowOf(alert).getNextStartedActivity().getStringExtra("VdoUrl"));

		alert.findViewById(R.id.btninfo_RM).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		// The More dialog has exactly three entries: 0 adds to the calendar, 1 adds to contacts, 2
		// opens More Information.
		assertEquals(3, more.getListView().getAdapter().getCount());
		shadowOf(more).clickOnItem(2);				// More Information
		Intent web = shadowOf(alert).getNextStartedActivity();
		assertEquals(A_WebUrl.class.getName(), web.getComponent().getClassName());
		assertEquals("http://svc.example/storm.htm", web.getStringExtra("sWebUrl"));

		// The calendar and contacts inserts go through this resolver, and its shadow records them
		// in order: index 0 is the event, 1 the contact person and 2 the phone.
		ContentResolver cr = alert.getContentResolver();
		shadowOf(more).clickOnItem(0);				// Add to My Calender
		assertEquals("Event Added", ShadowToast.getTextOfLatestToast());
		ContentValues event = shadowOf(cr).getInsertStatements().get(0).getContentValues();
		assertEquals("Shelter drill", event.getAsString("title"));
		assertEquals("Town hall", event.getAsString("eventLocation"));
		// DtStart 09:00:00 and DtEnd 10:30:00 give 90 minutes, which is 90 * 60000 = 5,400,000 ms
		// between dtend and dtstart.
		assertEquals(90 * 60000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
		assertEquals(java.util.TimeZone.getDefault().getID(), event.getAsString("eventTimezone"));
		// After a successful insert the stored vCal is replaced by the text "null", so the
		// calendar entry is offered only once.
		assertEquals("null", value("SELECT AVCal FROM ICEinfo_Alert"));	// offered once

		shadowOf(cr).setCursor(new BaseCursor() {		// the contacts provider's new person row, its id in column _id
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			// Any column other than _id maps to index 1, whose getString returns the display name.
			public int getColumnIndex(String sName) { return "_id".equals(sName) ? 0 : 1; }
			public String getString(int i) { return i == 0 ? "9" : "Ann Lee"; }
			public void close() { }
		});
		shadowOf(more).clickOnItem(1);				// Add To Contacts
		assertEquals("Contact Added", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann Lee", shadowOf(cr).getInsertStatements().get(1).getContentValues().getAsString("name"));
		assertEquals("5550001111", shadowOf(cr).getInsertStatements().get(2).getContentValues().getAsString("number"));
		// The phone row links to the person through the id "9" that the cursor returned for the
		// new contact.
		assertEquals("9", shadowOf(cr).getInsertStatements().get(2).getContentValues().getAsString("person"));
	}

	/** J31: an alert's page keeps its non-ASCII text; a calendar entry the calendar cannot take (a malformed date) stays offered. */
	@Test
	public void alertPageKeepsItsTextAndAFailedCalendarEntryStays() throws Exception {
		// The page file is written as UTF-8, so the screen has to read it as UTF-8 for the
		// accented and dash characters to come through unchanged.
		try (FileOutputStream out = app.openFileOutput("aviso.htm", 0)) { out.write("<p>\u00c9vacuez \u2013 caf\u00e9</p>".getBytes(StandardCharsets.UTF_8)); }
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		long id = db.Add2ICEInfo_Alerts(42, "INFO", 0, "null", "Aviso", "http://svc.example/aviso.htm", "null", "null", "null", "null",
				"<vCal><ref EventName=\"Drill\"/><ref DtStart=\"July 4\"/><ref DtEnd=\"July 4\"/></vCal>", "null", null, null, 0);
		db.CloseDB();
		// ID is the row id that Add2ICEInfo_Alerts returned, narrowed to int because the screen
		// reads an int extra.
		A_RefMessage alert = Robolectric.buildActivity(A_RefMessage.class, new Intent().putExtra("ID", (int) id).putExtra("Name", "Aviso")).setup().get();
		assertTrue(shadowOf((WebView) alert.findViewById(R.id.refmsg_webview)).getLastLoadDataWithBaseURL().data.contains("\u00c9vacuez \u2013 caf\u00e9"));
		alert.findViewById(R.id.btninfo_RM).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// Add to My Calender
		// The DtStart and DtEnd values cannot be parsed as dates, so the insert fails and the vCal
		// stays stored rather than being cleared to "null".
		assertTrue(value("SELECT AVCal FROM ICEinfo_Alert").contains("Drill"));
	}

	/** J32: "ICElock <password>" from a contact locks the app when the home screen next starts; A_TurnOn's password turns it on for good. */
	@Test
	public void iceLockSmsWithPasswordLocksAppUntilTurnedOn() {
		StorePassword("secret9");
		ReceiveSms("+15551234567", "ICElock secret9");
		// A valid command is stored as its keyword, GlobalResources.sSeprator and the password;
		// the sender is stored separately under SMSFrom.
		assertEquals("ICElock" + GlobalResources.sSeprator + "secret9", value("Select sValue from General Where sKey='ICESMS'"));
		assertEquals("+15551234567", value("Select sValue from General Where sKey='SMSFrom'"));

		A_TurnOn turnOn = LockedHomeShowsTurnOn();
		GlobalResources.r_sUPwd = "secret9"; // read from Human by the Emergency tab, which the TabHost starts at its first addTab
		turnOn.findViewById(R.id.btn_TOff_unlock).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText("secret9");
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		turnOn.onWindowFocusChanged(true); // the window gets focus back when the dialog closes
		assertEquals(T_BrasaRelHome.class.getName(), shadowOf(turnOn).getNextStartedActivity().getComponent().getClassName());
		// Unlocking with the right password removes the stored ICESMS row, which is why a new home
		// start no longer locks.
		assertNull(value("Select sValue from General Where sKey='ICESMS'"));
		T_BrasaRelHome home = Robolectric.buildActivity(T_BrasaRelHome.class).create().get();
		assertFalse(GlobalResources.r_bBrasaRelLock);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** J32: the text of "ICEnote <password> <text>" shows on the lock screen. */
	@Test
	public void iceNoteSmsShowsItsText() {
		StorePassword("secret9");
		ReceiveSms("+15551234567", "ICEnote secret9 Phone lost, call Bob");
		// The note is the text after the keyword and the password, with the separating space
		// removed.
		assertEquals("Phone lost, call Bob", ((TextView) LockedHomeShowsTurnOn().findViewById(R.id.lbl_locknote)).getText().toString());
	}

	/** J31: a contact's "[BrasaRel]" emergency SMS opens A_EAlert at the next home start: report line, the sender to call, the location on a map. */
	@Test
	public void emergencySmsOpensAlertWithSenderAndLocation() {
		// This text is 135 characters, so ReceiveSms splits it over (135 + 69) / 70 = 2 PDUs and
		// the receiver has to join the parts.
		ReceiveSms("+15551234567", "[BrasaRel] Ann Lee is in a state of emergency. (Includes time and location reference) Reported Dec 15, 2026 02:09 AM From: 40.5, -73.25");
		T_BrasaRelHome home = Robolectric.buildActivity(T_BrasaRelHome.class).create().get();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(A_EAlert.class.getName(), open.getComponent().getClassName());
		A_EAlert alert = Robolectric.buildActivity(A_EAlert.class, open).setup().get();
		assertEquals("BrasaRel: Emergency for Ann Lee", alert.getTitle().toString());
		assertEquals("Reported Dec 15, 2026 02:09 AM", ((TextView) alert.findViewById(R.id.lbl_ealert_Msg2)).getText().toString());
		alert.findViewById(R.id.btn_ealert_call).performClick();
		assertEquals("tel:+15551234567", shadowOf(alert).getNextStartedActivity().getDataString());
		alert.findViewById(R.id.btn_ealert_location).performClick();
		// The location after "From:" is kept as written, spaces included, and opens at zoom 10.
		assertEquals("geo:40.5, -73.25?z=10", shadowOf(alert).getNextStartedActivity().getDataString());
	}

	@Test
	public void iceLockSmsWithWrongPasswordDoesNotLock() {
		StorePassword("secret9");
		// The password does not match the stored one, so the home screen must start nothing and
		// leave the lock flag false.
		ReceiveSms("+15551234567", "ICElock guess1");
		T_BrasaRelHome home = Robolectric.buildActivity(T_BrasaRelHome.class).create().get();
		assertFalse(GlobalResources.r_bBrasaRelLock);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** An ordinary text is not a command: nothing is stored. */
	@Test
	public void otherSmsIsIgnored() {
		// The keyword appears in the middle of the text rather than at its start, so the text is
		// not treated as a command.
		ReceiveSms("+15551234567", "see you at ICElock tonight");
		assertNull(value("Select sValue from General Where sKey='ICESMS'"));
	}

	// ---- helpers

	private static A_TurnOn LockedHomeShowsTurnOn() {
		// Building only to create is enough, because T_BrasaRelHome reads the stored command and
		// starts A_TurnOn from there.
		T_BrasaRelHome home = Robolectric.buildActivity(T_BrasaRelHome.class).create().get();
		assertTrue(GlobalResources.r_bBrasaRelLock);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(A_TurnOn.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(A_TurnOn.class, next).setup().get();
	}

	/**
	 * Polls up to 300 times with a 20 ms sleep, about six seconds, idling the main looper each
	 * time so posted work runs; the sleep gives work outside the main looper time to finish.
	 */
	private static Intent WaitForNext(Activity activity) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		throw new AssertionError("no activity started");
	}

	/** The C2DM message broadcast the platform delivers, with the extras the server sends. */
	private void Push(String sBadge, String sMsg) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("net.brasarel.brasarel").putExtra("badge", sBadge);
		// The msg extra is left out altogether when sMsg is null, so the receiver sees it missing
		// rather than empty.
		if (sMsg != null) push.putExtra("msg", sMsg);
		app.sendBroadcast(push);
		// Idling runs the receiver's main-looper work before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void StorePassword(String sPwd) {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// Password stored under key GW of the Human table, where the SMS command check and the
		// wipe test read it.
		db.Add2Table("Human", "GW", sPwd);
		db.CloseDB();
	}

	/** Broadcasts SMS_RECEIVED as the platform does: GSM SMS-DELIVER PDUs (UCS-2 text, 70 characters each) in extra "pdus". */
	private void ReceiveSms(String sFrom, String sText) {
		// Ceiling division by 70 characters per PDU: 15 characters give (15 + 69) / 70 = 1 PDU,
		// and 71 characters give 2.
		Object[] pdus = new Object[(sText.length() + 69) / 70];
		for (int p = 0; p < pdus.length; p++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			String sDigits = sFrom.replace("+", "");
			pdu.write(0);						// no SMSC
			pdu.write(0x04);					// SMS-DELIVER
			// The address length counts digits, not bytes, so the count is taken before any F is
			// added for padding.
			pdu.write(sDigits.length());
			pdu.write(0x91);					// international number
			// Numbers are written as swapped semi-octets, so an odd digit count is padded with F;
			// for example the pair "12" is written as the byte 0x21.
			String sBcd = sDigits.length() % 2 == 1 ? sDigits + "F" : sDigits;
			for (int i = 0; i < sBcd.length(); i += 2) pdu.write(Integer.parseInt("" + sBcd.charAt(i + 1) + sBcd.charAt(i), 16));
			pdu.write(0);						// PID
			pdu.write(0x08);					// UCS-2
			pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
			// UTF-16BE takes two bytes per character, so a 70-character chunk fills the 140-byte
			// user-data limit.
			byte[] ud = sText.substring(p * 70, Math.min(sText.length(), p * 70 + 70)).getBytes(StandardCharsets.UTF_16BE);
			pdu.write(ud.length);
			pdu.write(ud, 0, ud.length);
			pdus[p] = pdu.toByteArray();
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		// The format extra tells the receiver to decode the PDUs as 3GPP (GSM) messages.
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
