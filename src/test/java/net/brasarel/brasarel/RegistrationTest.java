/*
 * Drives account registration, sign-up, e-mail verification, profile sync, password change and
 * country choice against the Backend test server. The flows start from A_Start and chain through
 * A_Signup and A_Verification by building each next activity from the Intent its predecessor
 * started. Server replies arrive asynchronously, so register, waitForNext and waitForError poll
 * the main looper with short sleeps until an activity starts or a dialog other than the progress
 * dialog appears. Results are checked in the server's account map, its request log, shared
 * preferences, the app's tables and its files.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * nanoTime makes each test's e-mail distinct, so accounts left on the Backend server by
	 * earlier tests never collide.
	 */
	private String sEmail = "ann" + System.nanoTime() + "@example.org";
	private SharedPreferences pref;

	@Before
	public void startBackend() {
		Backend.start();
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void clearGlobals() {
		// Clears the static user and profile data that GlobalResources and UseMyUtility keep
		// between tests.
		UseMyUtility.ClearResources();
	}

	/** J2 then J3: an unknown e-mail is answered "Account Reference Missing", which opens A_Signup; signing up there gives the account id and opens A_Verification. */
	@Test
	public void registerUnknownEmailThenSignUp() {
		// Only the requests sent after this point are compared, because the log already holds
		// earlier tests' traffic.
		int iSent = Backend.log().size();
		Intent next = signUp();
		assertEquals(List.of("POST svc.example/web/ir.aspx app=register", "POST svc.example/web/ir.aspx app=signup"), Backend.log().subList(iSent, iSent + 2)); // the password goes in the body
		assertEquals(A_Verification.class.getName(), next.getComponent().getClassName());
		Map<String, String> acct = Backend.account(sEmail);
		assertEquals(acct.get("ai"), pref.getString("AcctID", null));
		assertEquals("Ann Lee", acct.get("GN"));
		assertEquals("F", acct.get("GG"));
		assertEquals("United States", acct.get("GY"));
		assertEquals("+1.5551234567", acct.get("phone"));
	}

	/** J4: a wrong code shows the server's message; the mailed code stores the profile and opens the wizard. */
	@Test
	public void verifyWithMailedCode() {
		A_Verification verify = Robolectric.buildActivity(A_Verification.class, signUp()).setup().get();
		assertEquals(sEmail, ((TextView) verify.findViewById(R.id.lbl_verify_email)).getText().toString());
		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText("000");
		verify.findViewById(R.id.btn_verify_continue).performClick();
		assertEquals("Invalid verification code", waitForError());

		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText(Backend.mailedCode(sEmail));
		verify.findViewById(R.id.btn_verify_continue).performClick();
		assertEquals(A_Wiz_AboutMe.class.getName(), waitForNext(verify).getComponent().getClassName());
		assertEquals("Ann Lee", row("Human", "GN"));
		// The device id is the account id prefixed with "D".
		assertEquals("D" + Backend.account(sEmail).get("ai"), pref.getString("DeviceID", null));
		assertEquals("1", Backend.account(sEmail).get("verified"));
		assertTrue(Backend.log().contains("POST svc.example/web/ir.aspx app=verify"));
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("HPlan.htm").length() > 0);
		assertTrue(read("WPlan.htm").contains("<img src=\"" + GlobalResources.r_sFilePathHeader + "plan.png\">")); // its image URL has capitals
	}

	/** A profile sync (Settings, or a push) posts the stored e-mail and password, stores the server's profile and logs none of it. */
	@Test
	public void syncPostsCredentialsAndLogsNoProfile() {
		signUpAndVerify();
		Backend.account(sEmail).put("GN", "Ann Silva");
		// Removing Display_UI lets the loop below detect the end of the sync, since the sync
		// writes "done" there when it finishes.
		pref.edit().remove("Display_UI").commit();
		int iSent = Backend.log().size();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Console output is captured so the test can prove the profile never reaches the log;
		// finally always restores the real stream even if the sync throws.
		System.setOut(new PrintStream(printed, true));
		try {
			new SyncData(RuntimeEnvironment.getApplication());
			for (int i = 0; i < 300 && !"done".equals(pref.getString("Display_UI", null)); i++) sleep();
		} finally {
			System.setOut(out);
		}
		assertEquals("Ann Silva", row("Human", "GN"));
		// The sync posts as app=register, the same request a new install sends.
		assertEquals("POST svc.example/web/ir.aspx app=register", Backend.log().get(iSent));
		assertFalse(printed.toString().contains("Ann Silva"));
	}

	/** J2: on a fresh install, register with the account's e-mail and password brings back its stored profile. */
	@Test
	public void registerExistingAccountReturnsStoredProfile() {
		signUpAndVerify();
		Backend.account(sEmail).put("N0", "Bob Lee"); // a contact stored since (app=update)
		Backend.account(sEmail).put("P0", "+1.5550001111");

		// Clearing preferences, the database, the stored files and the static data together
		// reproduces a fresh install, so the profile can only come back from the server.
		pref.edit().clear().commit(); // fresh install
		RuntimeEnvironment.getApplication().deleteDatabase("BrasaRelDB");
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) file.delete();
		UseMyUtility.ClearResources();
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		// A wrong password ends on an error dialog, so register returns null instead of an Intent.
		assertNull(register(start, "wrong", "5551234567"));
		assertEquals("Incorrect login credentials", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Intent next = register(start, "secret", "5551234567");
		assertEquals(A_Wiz_AboutMe.class.getName(), next.getComponent().getClassName());
		assertEquals("Ann Lee", row("Human", "GN"));
		assertEquals("secret", row("Human", "GW"));
		assertEquals("Bob Lee|+1.5550001111", value("Select ename || '|' || ephone from EContacts"));
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("icewall.png").length() > 0);
	}

	/**
	 * J2-J4 with J28: an e-mail and password holding "+" and "&" reach the server as typed through sign-up and
	 * verification; a changed password is kept by the server, and a new install registers with it.
	 */
	@Test
	public void signUpWithPlusAndAmpersandThenChangePasswordAndRegisterAgain() {
		// The "+" in the e-mail and the "&" and "+" in the password must reach the server
		// unchanged, not be taken as encoding characters.
		sEmail = "ann+" + System.nanoTime() + "@example.org";
		A_Verification verify = Robolectric.buildActivity(A_Verification.class, signUp("Ak&9+x")).setup().get();
		assertEquals("Ak&9+x", Backend.account(sEmail).get("pwd"));
		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText(Backend.mailedCode(sEmail));
		verify.findViewById(R.id.btn_verify_continue).performClick();
		assertEquals(A_Wiz_AboutMe.class.getName(), waitForNext(verify).getComponent().getClassName());

		A_Sticker change = Robolectric.buildActivity(A_Sticker.class, new Intent().putExtra("From", 4)).setup().get();
		((EditText) change.findViewById(R.id.txtNewPassword)).setText("Ipe#Amarelo&7");
		change.findViewById(R.id.btn_cp_Save).performClick();
		// Saving runs against the server, so the test polls until the activity finishes, up to 300
		// rounds of 20 ms.
		for (int i = 0; i < 300 && !change.isFinishing(); i++) { idle(); sleep(); }
		// Result code 1 is what A_Sticker returns after a successful save.
		assertEquals(1, shadowOf(change).getResultCode());
		assertEquals("Ipe#Amarelo&7", Backend.account(sEmail).get("pwd"));

		pref.edit().clear().commit(); // fresh install
		RuntimeEnvironment.getApplication().deleteDatabase("BrasaRelDB");
		UseMyUtility.ClearResources();
		Intent next = register(Robolectric.buildActivity(A_Start.class).setup().get(), "Ipe#Amarelo&7", "5551234567");
		assertEquals(A_Wiz_AboutMe.class.getName(), next.getComponent().getClassName());
		assertEquals("Ipe#Amarelo&7", row("Human", "GW"));
	}

	/** J5: the country field of the start form opens LA_Country; picking India sets country, code and emergency number. */
	@Test
	public void pickCountryFromStartForm() {
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		start.findViewById(R.id.txtCountry).performClick();
		Intent pick = shadowOf(start).getNextStartedActivity();
		assertEquals(LA_Country.class.getName(), pick.getComponent().getClassName());

		shadowOf((TelephonyManager) start.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(""); // no number on the SIM
		LA_Country countries = Robolectric.buildActivity(LA_Country.class, pick).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.countrylist);
		assertEquals("United States", list.getAdapter().getItem(list.getCheckedItemPosition()).toString());
		int iIndia = 0;
		while (!"India".equals(list.getAdapter().getItem(iIndia).toString())) iIndia++;
		list.performItemClick(null, iIndia, iIndia);
		assertTrue(countries.isFinishing());

		// A_Start is expected to fill the fields even though the result is RESULT_CANCELED with no
		// data Intent.
		shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("India", ((EditText) start.findViewById(R.id.txtCountry)).getText().toString());
		assertEquals("+91", ((EditText) start.findViewById(R.id.txtCountryCode)).getText().toString());
		assertEquals("India", pref.getString("Country", null));
		assertEquals("112", pref.getString("ECall", null));
		assertEquals(new GetCountryData().ReadCountryID("India"), GetCountryData.rc_iCCID);
	}

	/** A_Start's own check: US, UK and India numbers must have 10 digits. */
	@Test
	public void shortPhoneNumberIsRefused() {
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		fillStartForm(start, "secret", "55512");
		start.findViewById(R.id.btn_start_continue).performClick();
		assertEquals("Please check phone number\n(10 digit expected)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A page the server does not have reads as empty; a cut-off reply is a failure, a cause reply (elements without attributes) a success; offline is no network. */
	@Test
	public void missingPageAndCutOffReplyReadAsFailures() {
		assertEquals("", new GetHttpConnection().GetServerResponse("http://svc.example/web/rsrc/missing.htm"));
		// A reply cut off in the middle of an attribute fails the check, while a complete reply
		// whose elements have no attributes passes.
		assertFalse(new XMLParsing().ChkXMLResult("<ice stat=\"ok\"><ref ai=\"1"));
		assertTrue(new XMLParsing().ChkXMLResult("<ice stat=\"ok\"><CauseData><ref CauseID=\"2\"/></CauseData></ice>"));
		// Clearing the active network makes ChkNetwork report offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(UseMyUtility.ChkNetwork(RuntimeEnvironment.getApplication())); // offline
	}

	/** Fills the start form, confirms the e-mail, agrees to the disclaimer; returns the started activity, or null after an error. */
	private Intent register(A_Start start, String sPwd, String sPhone) {
		fillStartForm(start, sPwd, sPhone);
		start.findViewById(R.id.btn_start_continue).performClick();
		// The first dialog shows the e-mail to confirm, and the positive button leads on to the
		// disclaimer.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sEmail, ((TextView) shadowOf(confirm).getView().findViewById(R.id.lbl_chk_email)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the disclaimer dialog be shown before it is fetched as the latest dialog.
		idle();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("BrasaRel: Disclaimers", shadowOf(disclaimer).getTitle().toString());
		disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300; i++) {
			idle();
			Intent next = shadowOf(start).getNextStartedActivity();
			if (next != null) return next;
			// While the progress dialog is still the latest one the request is pending; any other
			// dialog is an error, so null is returned.
			if (!(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)) return null;
			sleep();
		}
		// About six seconds (300 rounds of 20 ms) without a new activity or an error dialog fails
		// the test.
		throw new AssertionError("no answer");
	}

	private void fillStartForm(A_Start start, String sPwd, String sPhone) {
		((EditText) start.findViewById(R.id.txtEmail)).setText(sEmail);
		((EditText) start.findViewById(R.id.txtPassword)).setText(sPwd);
		((EditText) start.findViewById(R.id.txtPhoneNumber)).setText(sPhone);
	}

	/** Registers a new e-mail from the start form, which opens A_Signup; signs up Ann Lee there; returns the activity it starts. */
	private Intent signUp() {
		return signUp("secret");
	}

	private Intent signUp(String sPwd) {
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		Intent intent = register(start, sPwd, "5551234567");
		assertEquals(A_Signup.class.getName(), intent.getComponent().getClassName());
		A_Signup signup = Robolectric.buildActivity(A_Signup.class, intent).setup().get();
		assertEquals(sEmail, ((TextView) signup.findViewById(R.id.lbl_signup_email)).getText().toString());
		((EditText) signup.findViewById(R.id.txtFName)).setText("Ann");
		((EditText) signup.findViewById(R.id.txtLName)).setText("Lee");
		// RadioButtonF selects the value "F" that the server stores under GG.
		signup.findViewById(R.id.RadioButtonF).performClick();
		signup.findViewById(R.id.btn_signup_continue).performClick();
		return waitForNext(signup);
	}

	private void signUpAndVerify() {
		A_Verification verify = Robolectric.buildActivity(A_Verification.class, signUp()).setup().get();
		((EditText) verify.findViewById(R.id.txtVerifyCode)).setText(Backend.mailedCode(sEmail));
		verify.findViewById(R.id.btn_verify_continue).performClick();
		waitForNext(verify);
	}

	/**
	 * Polls up to 300 times, idling the main looper and sleeping 20 ms between rounds, and returns
	 * the first Intent the activity starts.
	 */
	private static Intent waitForNext(Activity activity) {
		for (int i = 0; i < 300; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			sleep();
		}
		throw new AssertionError("no activity started");
	}

	private static String waitForError() {
		for (int i = 0; i < 300; i++) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The first dialog that is not the progress dialog is the error, and its message is
			// returned.
			if (!(dialog instanceof ProgressDialog)) return shadowOf(dialog).getMessage().toString();
			sleep();
		}
		throw new AssertionError("no error shown");
	}

	private static String read(String sFile) {
		try {
			// The file is read from the app's files directory, which is where GetFileStreamPath
			// places downloaded pages.
			return new String(java.nio.file.Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(sFile).toPath()));
		} catch (java.io.IOException ex) {
			throw new AssertionError(ex);
		}
	}

	private static String row(String sTable, String sKey) {
		// Looks up one key-value row; value returns null when no row exists, which the tests use
		// to prove a key was removed.
		return value("Select sValue from " + sTable + " where sKey='" + sKey + "'");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}
}
