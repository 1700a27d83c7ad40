/*
 * Drives the profile wizard screens end to end under Robolectric. Each test builds real
 * activities, types into their views and clicks their buttons, then checks both the local
 * BrasaRelDB tables and the account that Backend holds after uploads. Setup resets the static
 * globals, runs A_Start once so the databases exist, and signs up and verifies a new account
 * through the same HTTP post the app uses. Moving between screens means reading the intent the
 * current activity started from its shadow and building that activity with launch. Results return
 * through receiveResult, and background uploads are awaited by waitForNext, which pumps the main
 * looper until the screen finishes.
 */
package net.brasarel.brasarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, dialogs, preferences and
 * SQLite files work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private final String sEmail = "ann" + System.nanoTime() + "@example.org";
	/**
	 * The default preferences of the Robolectric application: tests write the keys the screens
	 * read and assert on the keys the screens write.
	 */
	private SharedPreferences pref;

	@Before
	public void registeredUser() {
		// A new process: the app's globals and the screens' static wizard mode as at first load
		UseMyUtility.ClearResources();
		// iFrom is a static field on each screen, so a value left by another test would carry into
		// this one; all eight screens get 1 back before any of them loads.
		A_Wiz_AboutMe.iFrom = A_Wiz_MyContactInfo.iFrom = A_Wiz_GenHealth.iFrom = A_Wiz_Chronic.iFrom = 1;
		A_Wiz_Allergies.iFrom = A_Wiz_Medications.iFrom = A_Wiz_History.iFrom = A_Wiz_EContacts.iFrom = 1;
		// The launcher's first start creates BrasaRelDB and CountryDB
		Robolectric.buildActivity(A_Start.class).setup();
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A verified account on the backend replacement, and the secure profile on
		Backend.start();
		// Sign-up and verify use GetHttpConnection.HttpPost, the same path the screens upload
		// through, so Backend ends up holding the account with password pw.
		post("app=signup&a=" + sEmail + "&x=pw&fn=Ann&ln=Lee");
		// Verify needs the ai value Backend assigned at sign-up and the code it recorded as
		// mailed, so it can only follow the sign-up post.
		post("app=verify&a=" + sEmail + "&x=pw&ai=" + Backend.account(sEmail).get("ai") + "&rc=" + Backend.mailedCode(sEmail));
		// commit writes synchronously, so every screen launched afterwards reads these credentials
		// and the secure-profile flag.
		pref.edit().putString("UEmail", sEmail).putString("UPwd", "pw").putBoolean("BrasaRel_Secure_Profile", true).commit();
	}

	@After
	public void clearGlobals() {
		// Clears the globals again so flags such as r_bWizard_Changes or r_sTempCountry set by
		// this test cannot leak into the next setup.
		UseMyUtility.ClearResources();
	}

	/** J6: the launcher resumes the wizard at About Me; each Next stores its step, Done at the next step uploads them. */
	@Test
	public void wizardAboutMeAndContactInfo() throws IOException {
		// After the setup dialog's OK is clicked, the Wizard_Setup key is expected to be gone; the
		// status value decides which screen A_Start resumes.
		pref.edit().putString("Display_UI", "wizard").putString("BrasaRel_Wiz_Status", "WT").putString("Wizard_Setup", "1").commit();
		// A_Start does not show a screen itself here; next launches the intent it started, which
		// must be About Me for this status.
		Activity about = next(Robolectric.buildActivity(A_Start.class).setup().get());
		assertEquals(A_Wiz_AboutMe.class, about.getClass());
		Dialog setup = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) setup.findViewById(R.id.lbl_wiz_setup)).getText().toString().contains("This wizard will help"));
		click(setup.findViewById(R.id.btn_setup_ok));
		assertNull(pref.getString("Wizard_Setup", null));

		// Two checkboxes are ticked and a third is left alone, so after Next the keys AA and HF
		// read 1 and AV has no row.
		click(about.findViewById(R.id.Chk_HAid));
		click(about.findViewById(R.id.Chk_Donor));
		type(about, R.id.txtInsurance_Name, "Acme Health");
		type(about, R.id.txtInsurance_Ref, "AH-1234");
		// Photo from the gallery
		click(about.findViewById(R.id.ImgUser));
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// The result carries the images URI from Gallery.photo(); the screen copies the picture to
		// brasarel_user.PNG in its files directory and records that name in UserImg.
		shadowOf(about).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Gallery.photo()));
		assertEquals("brasarel_user.PNG", pref.getString("UserImg", null));
		assertTrue(new File(about.getFilesDir(), "brasarel_user.PNG").length() > 0);
		click(about.findViewById(R.id.btn_aboutme_next));
		// value reads BrasaRelDB directly, so these checks prove that Next saved locally before
		// any upload happened.
		assertEquals("1", value("Health", "AA"));
		assertEquals("1", value("Health", "HF"));
		assertNull(value("Health", "AV"));
		assertEquals("Acme Health", value("Insurance", "IN"));
		assertEquals("AH-1234", value("Insurance", "IR"));

		// The status must change to WI as soon as the contact screen opens, before anything is
		// typed.
		Activity info = next(about);
		assertEquals("WI", pref.getString("BrasaRel_Wiz_Status", null));
		type(info, R.id.txtAddress1, "12 Main St");
		type(info, R.id.txtCity, "Springfield");
		type(info, R.id.txtState, "IL");
		type(info, R.id.txtZip, "62701");
		type(info, R.id.txtHomePhone, "2175550100");
		// Country through the country list
		click(info.findViewById(R.id.txt_myconinfo_country));
		Intent pick = shadowOf(info).getNextStartedActivity();
		Activity countries = launch(pick);
		ListView list = (ListView) countries.findViewById(R.id.countrylist);
		// Finds Canada's position in the adapter instead of fixing an index, because the order
		// comes from CountryDB; the loop assumes Canada is in the list.
		int canada = 0;
		while (!"Canada".equals(list.getAdapter().getItem(canada).toString())) canada++;
		list.performItemClick(null, canada, canada);
		// The country list finishes itself after the click, and its pick comes back only as
		// RESULT_CANCELED with no data, so the country reaches this screen through shared globals.
		assertTrue(countries.isFinishing());
		shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Canada", ((EditText) info.findViewById(R.id.txt_myconinfo_country)).getText().toString());

		click(info.findViewById(R.id.btn_mycontactinfo_next));
		assertEquals("12 Main St", value("Human", "A1"));
		assertEquals("Springfield", value("Human", "GC"));
		assertEquals("IL", value("Human", "GS"));
		assertEquals("62701", value("Human", "GZ"));
		assertEquals("Canada", value("Human", "GY"));
		assertEquals("2175550100", value("Human", "GH"));

		// Exit the wizard at the next step: with the secure profile, what both steps stored reaches the account
		Activity health = next(info);
		// General Health's Done asks for confirmation first; the positive button starts the
		// upload, idle runs the posted work, and a please-note dialog must then be dismissed
		// before T_BrasaRelHome starts.
		click(health.findViewById(R.id.btn_gen_health_done));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_please_note_ok));
		assertEquals(T_BrasaRelHome.class.getName(), waitForNext(health).getComponent().getClassName());
		// UStatus becomes D once the upload has succeeded.
		assertEquals("D", pref.getString("UStatus", null));
		Map<String, String> acct = Backend.account(sEmail);
		// The fields are joined with slashes so one assertion shows all five; AV, which had no
		// local row, reaches the account as 0.
		assertEquals("1/1/0/Acme Health/AH-1234", acct.get("AA") + "/" + acct.get("HF") + "/" + acct.get("AV") + "/" + acct.get("IN") + "/" + acct.get("IR"));
		assertEquals("12 Main St/Springfield/IL/62701/Canada", acct.get("A1") + "/" + acct.get("GC") + "/" + acct.get("GS") + "/" + acct.get("GZ") + "/" + acct.get("GY"));
		assertEquals("2175550100", acct.get("GH"));
		// assertArrayEquals compares raw bytes, so any lossy conversion of the PNG on the way up
		// fails here.
		assertArrayEquals(Files.readAllBytes(Gallery.file().toPath()), Backend.photo(sEmail));
	}

	/** A_Benefits activates the profile of a password holding '&', '+' and '%': the form sends it whole. */
	@Test
	public void benefitsActivatesWithSpecialPassword() {
		// Backend and the device get the same password, so activation can only fail if the
		// characters change in transit.
		Backend.account(sEmail).put("pwd", "p&w+1%");
		// With the secure profile off, A_Benefits has a profile to activate.
		pref.edit().putString("UPwd", "p&w+1%").putBoolean("BrasaRel_Secure_Profile", false).commit();
		Activity benefits = launch(new Intent(RuntimeEnvironment.getApplication(), A_Benefits.class).putExtra("bFromSettings", true));
		((CheckBox) benefits.findViewById(R.id.ChkProfile)).setChecked(true);
		click(benefits.findViewById(R.id.btn_web_benefits_continue));
		waitForNext(benefits);
		// Expects result code 1 on the screen and ap set to 1 on the account.
		assertEquals(1, shadowOf(benefits).getResultCode());
		assertEquals("1", Backend.account(sEmail).get("ap"));
	}

	/** Contact info in edit mode: a phone and another country; Done sends the phone once, after that country's code. */
	@Test
	public void contactInfoPhoneTakesCountryCode() {
		// iFrom 2 opens the screen outside the wizard flow, the way LA_EditProfile launches every
		// row.
		Activity info = launch(new Intent(RuntimeEnvironment.getApplication(), A_Wiz_MyContactInfo.class).putExtra("iFrom", 2));
		// Before any change the default country shows +1.
		assertEquals("+1", ((TextView) info.findViewById(R.id.lblCountryCode4Home)).getText().toString());
		type(info, R.id.txtHomePhone, "2075550100");
		click(info.findViewById(R.id.txt_myconinfo_country));
		// The code is stored without a plus sign and the screen adds it, as the +44 label below
		// shows.
		GlobalResources.r_sTempCountry = "United Kingdom";    // LA_Country's pick
		GlobalResources.r_sTempCCode = "44";
		// The intent started for LA_Country is returned without being launched, so the screen can
		// only read the two globals set above.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("+44", ((TextView) info.findViewById(R.id.lblCountryCode4Work)).getText().toString());
		click(info.findViewById(R.id.btn_mycontactinfo_done));
		waitForNext(info);
		Map<String, String> acct = Backend.account(sEmail);
		// The phone goes up as plus sign, code, a dot, then the digits, so +44.2075550100; exact
		// equality rules out a repeated number.
		assertEquals("United Kingdom/+44.2075550100", acct.get("GY") + "/" + acct.get("GH"));
	}

	/** About Me in edit mode: a photo picked through a document provider, which gives no file path, is set and uploaded. */
	@Test
	public void photoFromDocumentProvider() throws IOException {
		Activity about = launch(new Intent(RuntimeEnvironment.getApplication(), A_Wiz_AboutMe.class).putExtra("iFrom", 2));
		click(about.findViewById(R.id.ImgUser));
		// Called only for its side effects: it writes the PNG and registers a stream supplier for
		// the document URI as well as the images one.
		Gallery.photo();
		// For this document URI the provider's query returns a display name and no _data path, so
		// the screen can get the bytes only from the stream.
		shadowOf(about).receiveResult(shadowOf(about).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/document/1")));
		assertEquals("brasarel_user.PNG", pref.getString("UserImg", null));
		click(about.findViewById(R.id.btn_aboutme_done));
		waitForNext(about);
		assertArrayEquals(Files.readAllBytes(Gallery.file().toPath()), Backend.photo(sEmail));
	}

	/** J7: the health steps, from General Health (as the launcher resumes it) to History. */
	@Test
	public void wizardHealthSteps() {
		// With status WG, A_Start resumes at General Health.
		pref.edit().putString("Display_UI", "wizard").putString("BrasaRel_Wiz_Status", "WG").commit();
		Activity health = next(Robolectric.buildActivity(A_Start.class).setup().get());
		assertEquals(A_Wiz_GenHealth.class, health.getClass());
		Spinner spin = (Spinner) health.findViewById(R.id.Spinner_BType);
		// Spinner position 3 gives blood type B+, as asserted below; idle runs the pending
		// selection callback before Next reads the spinner.
		spin.setSelection(3);
		idle();
		click(health.findViewById(R.id.RadioButton_BP_High));
		click(health.findViewById(R.id.btn_gen_health_next));
		assertEquals("B+", value("Health", "HT"));
		assertEquals("H", value("Health", "HP"));

		Activity chronic = next(health);
		type(chronic, R.id.txt_chronic_diabetes, "Type 2");
		type(chronic, R.id.txt_chronic_Asthma, "Mild");
		click(chronic.findViewById(R.id.btn_chronic_next));
		Activity allergies = next(chronic);
		type(allergies, R.id.txt_allergies, "Penicillin");
		click(allergies.findViewById(R.id.btn_allergies_next));
		Activity meds = next(allergies);
		type(meds, R.id.txt_medications, "Metformin 500mg x 2 daily");
		click(meds.findViewById(R.id.btn_medication_next));
		Activity history = next(meds);
		// After the four steps since General Health, the status must read WH.
		assertEquals("WH", pref.getString("BrasaRel_Wiz_Status", null));
		type(history, R.id.txt_health_history, "06/2008 - Knee replacement");
		click(history.findViewById(R.id.btn_history_next));
		Activity contacts = next(history);
		assertEquals(A_Wiz_EContacts.class, contacts.getClass());

		assertEquals("Type 2", value("Health", "HD"));
		assertEquals("Mild", value("Health", "HC"));
		// A field left empty leaves no row, so value returns null.
		assertNull(value("Health", "HE"));
		assertEquals("Penicillin", value("Health", "HA"));
		assertEquals("Metformin 500mg x 2 daily", value("Health", "HM"));
		assertEquals("06/2008 - Knee replacement", value("Health", "HH"));

		// Done with no emergency contacts ends the wizard: the whole profile reaches the account
		click(contacts.findViewById(R.id.btn_econ_done));
		// Unlike General Health, this Done shows no confirmation and goes straight to the
		// please-note dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_please_note_ok));
		assertEquals(T_BrasaRelHome.class.getName(), waitForNext(contacts).getComponent().getClassName());
		Map<String, String> acct = Backend.account(sEmail);
		assertEquals("B+/H/Type 2/Mild", acct.get("HT") + "/" + acct.get("HP") + "/" + acct.get("HD") + "/" + acct.get("HC"));
		assertEquals("Penicillin/Metformin 500mg x 2 daily", acct.get("HA") + "/" + acct.get("HM"));
		assertEquals("06/2008 - Knee replacement", acct.get("HH"));
	}

	/** J8: emergency contacts added, edited and deleted; Done ends the wizard at the home tabs. */
	@Test
	public void wizardEmergencyContacts() {
		// The list shows seven slots even when no contacts are stored.
		Activity contacts = launch(new Intent(RuntimeEnvironment.getApplication(), A_Wiz_EContacts.class).putExtra("iFrom", 1));
		ListView list = ((A_Wiz_EContacts) contacts).getListView();
		assertEquals(7, list.getAdapter().getCount());

		saveContact(contacts, 0, "Bob Smith", true);
		// The phone is stored as +1 plus a dot plus the digits; the Mobile radio gives egender M
		// and the SMS box gives esms 1.
		assertEquals(1, count("select * from EContacts where ename='Bob Smith' and erelation='Friend' and ephone='+1.5551234567' and esms='1' and egender='M'"));

		// Edit Bob: the form shows his row; a new phone and no SMS are saved in place
		Activity bob = openSlot(contacts, 0);
		assertEquals("Bob Smith", ((EditText) bob.findViewById(R.id.txt_econtacts_name)).getText().toString());
		type(bob, R.id.txt_econtacts_phone, "5559876543");
		click(bob.findViewById(R.id.Chk_econtacts_Notify));
		click(bob.findViewById(R.id.btn_contact_detail_save));
		back(contacts, bob);
		// The count of 1 also shows the edit replaced Bob's row instead of adding a second one.
		assertEquals(1, count("select * from EContacts where ename='Bob Smith' and ephone='+1.5559876543' and esms='0'"));

		// Delete Bob, then the first slot adds a new contact again
		bob = openSlot(contacts, 0);
		click(bob.findViewById(R.id.btn_contact_detail_delete));
		// Delete asks for confirmation; idle lets the positive button's work run before the form
		// is handed back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		back(contacts, bob);
		// The table is empty after the delete, so slot 0 is free for a new contact.
		assertEquals(0, count("select * from EContacts"));
		saveContact(contacts, 0, "Carol Jones", false);
		assertEquals(1, count("select * from EContacts where ename='Carol Jones' and esms='0' and egender='L'"));
		// After back, the adapter has reloaded, so its first item is Carol's record.
		assertEquals("Carol Jones", ((Custom_EContactsRes) list.getAdapter().getItem(0)).getContactName());

		click(contacts.findViewById(R.id.btn_econ_done));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_please_note_ok));
		assertEquals(T_BrasaRelHome.class.getName(), waitForNext(contacts).getComponent().getClassName());
		assertEquals("D", pref.getString("UStatus", null));
		Map<String, String> acct = Backend.account(sEmail);
		// Indexed keys carry the first contact; country United States and code +1 are the form's
		// defaults, and Landline gives T0 L.
		assertEquals("Carol Jones/Friend/+1.5551234567/0/United States/L",
				acct.get("N0") + "/" + acct.get("R0") + "/" + acct.get("P0") + "/" + acct.get("S0") + "/" + acct.get("C0") + "/" + acct.get("T0"));
		// No N1 key, so the deleted Bob was never sent as a second contact.
		assertNull(acct.get("N1"));
	}

	/** Clear (Yes) on the contact list, then a contact added: Done uploads it. */
	@Test
	public void contactAddedAfterClearIsUploaded() {
		Activity contacts = launch(new Intent(RuntimeEnvironment.getApplication(), A_Wiz_EContacts.class).putExtra("iFrom", 1));
		click(contacts.findViewById(R.id.btn_econ_clear));
		// Clear also asks for confirmation; a contact added after it must still reach the account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		saveContact(contacts, 0, "Dora Diaz", false);
		click(contacts.findViewById(R.id.btn_econ_done));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_please_note_ok));
		waitForNext(contacts);
		assertEquals("Dora Diaz", Backend.account(sEmail).get("N0"));
	}

	/** J24: Settings, Edit Profile: each row opens its screen in edit mode; Allergies' Done saves, uploads and returns. */
	@Test
	public void editProfileAllergies() {
		Activity menu = launch(new Intent(RuntimeEnvironment.getApplication(), LA_EditProfile.class));
		// Rows 1 to 8 map to screens[row - 1], and each one must start its screen with iFrom 2.
		ListView rows = ((LA_EditProfile) menu).getListView();
		Class<?>[] screens = {A_Wiz_AboutMe.class, A_Wiz_MyContactInfo.class, A_Wiz_GenHealth.class, A_Wiz_Chronic.class,
				A_Wiz_Allergies.class, A_Wiz_Medications.class, A_Wiz_History.class, A_Wiz_EContacts.class};
		Activity allergies = null;
		for (int row = 1; row <= 8; row++) {
			rows.performItemClick(null, row, row);
			Intent edit = shadowOf(menu).getNextStartedActivity();
			// Class name and iFrom are joined so a failure shows both at once.
			assertEquals(screens[row - 1].getName() + " 2", edit.getComponent().getClassName() + " " + edit.getIntExtra("iFrom", 0));
			Activity screen = launch(edit);
			// Keeps the fifth screen, Allergies, for the save below.
			if (row == 5) allergies = screen;
		}
		// In edit mode Next is hidden and only Done remains.
		assertFalse(allergies.findViewById(R.id.btn_allergies_next).isShown());
		type(allergies, R.id.txt_allergies, "Peanuts");
		click(allergies.findViewById(R.id.btn_allergies_done));
		// In edit mode Done starts nothing, so the screen just finishes and waitForNext returns
		// null.
		assertNull(waitForNext(allergies));
		assertEquals("Peanuts", value("Health", "HA"));
		assertEquals("Peanuts", Backend.account(sEmail).get("HA"));
		// The emergency card's allergy page shows it
		Activity card = Robolectric.buildActivity(A_Allergies.class).setup().get();
		assertEquals("Peanuts", ((TextView) card.findViewById(R.id.lbl_allergy_info)).getText().toString());
	}

	/** The contact form's check: a contact without a phone number is refused and not stored. */
	@Test
	public void contactWithoutPhoneIsRefused() {
		// Index 0 opens the form for the first slot without going through the contact list.
		Activity form = launch(new Intent(RuntimeEnvironment.getApplication(), A_Wiz_EContact_Details.class).putExtra("Index", 0));
		type(form, R.id.txt_econtacts_name, "Dan");
		type(form, R.id.txt_econtacts_relation, "Friend");
		click(form.findViewById(R.id.RadioButtonMobile));
		click(form.findViewById(R.id.btn_contact_detail_save));
		// The refusal shows as an alert and the form stays open with nothing written to EContacts.
		assertEquals("Please provide Phone!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals(0, count("select * from EContacts"));
	}

	// The wizard screens after About Me, and their Done buttons
	private static final Class<?>[] SCREENS = {A_Wiz_MyContactInfo.class, A_Wiz_GenHealth.class, A_Wiz_Chronic.class,
			A_Wiz_Allergies.class, A_Wiz_Medications.class, A_Wiz_History.class, A_Wiz_EContacts.class};
	/**
	 * DONE runs in the same order as SCREENS, so DONE[i] is the Done button of SCREENS[i].
	 */
	private static final int[] DONE = {R.id.btn_mycontactinfo_done, R.id.btn_gen_health_done, R.id.btn_chronic_done,
			R.id.btn_allergies_done, R.id.btn_medication_done, R.id.btn_history_done, R.id.btn_econ_done};

	/** Done in the wizard with the secure profile off: each screen saves locally and moves on to the home tabs. */
	@Test
	public void wizardDoneWithoutSecureProfileGoesHome() {
		pref.edit().putBoolean("BrasaRel_Secure_Profile", false).commit();
		// i = -1 stands for About Me, which is not in SCREENS; the loop stops before EContacts, so
		// About Me and six screens are covered.
		for (int i = -1; i < SCREENS.length - 1; i++) {
			// Set before each launch so every Done sees pending changes and goes through the full
			// save path.
			GlobalResources.r_bWizard_Changes = true;
			Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), i < 0 ? A_Wiz_AboutMe.class : SCREENS[i]).putExtra("iFrom", 1));
			if (i < 0) click(screen.findViewById(R.id.Chk_Donor));    // About Me reads only its own changes
			click(screen.findViewById(i < 0 ? R.id.btn_aboutme_done : DONE[i]));
			// Confirmation, idle for the local save, then the please-note dialog, after which home
			// must already be started.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_please_note_ok));
			Intent home = shadowOf(screen).getNextStartedActivity();
			// The screen's simple name is the message, so a failure names the screen that did not
			// go home.
			assertEquals(screen.getClass().getSimpleName(), T_BrasaRelHome.class.getName(), home == null ? null : home.getComponent().getClassName());
		}
	}

	/** A post the server refuses (the password was changed elsewhere): each screen keeps the change flag, A_Benefits does not activate. */
	@Test
	public void refusedUploadKeepsChanges() {
		// UPwd no longer matches Backend's pw, so every post from the screens is refused.
		pref.edit().putString("UPwd", "old").commit();
		// All seven screens in edit mode; each must still finish, but with r_bWizard_Changes left
		// true.
		for (int i = 0; i < SCREENS.length; i++) {
			GlobalResources.r_bWizard_Changes = true;
			Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), SCREENS[i]).putExtra("iFrom", 2));
			click(screen.findViewById(DONE[i]));
			waitForNext(screen);
			assertTrue(SCREENS[i].getSimpleName(), GlobalResources.r_bWizard_Changes);
		}
		// The secure profile is turned off so A_Benefits attempts activation with the same wrong
		// password.
		pref.edit().putBoolean("BrasaRel_Secure_Profile", false).commit();
		Activity benefits = launch(new Intent(RuntimeEnvironment.getApplication(), A_Benefits.class).putExtra("bFromSettings", true));
		((CheckBox) benefits.findViewById(R.id.ChkProfile)).setChecked(true);
		click(benefits.findViewById(R.id.btn_web_benefits_continue));
		waitForNext(benefits);
		// A refused activation gives RESULT_CANCELED and leaves the secure-profile flag false.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(benefits).getResultCode());
		assertFalse(pref.getBoolean("BrasaRel_Secure_Profile", true));
	}

	/** The gallery's media store: one picture, its file in column 1 and its bytes in the content; as a document (content://gallery/document/1), its name in column 1. */
	public static class Gallery extends ContentProvider {
		/**
		 * The picture lives in the cache directory, where both photo and the provider's query rows
		 * refer to it.
		 */
		static File file() {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		}
		/**
		 * Writes a new PNG, registers the provider and its streams, and returns the images URI the
		 * gallery picker would hand back.
		 */
		static Uri photo() {
			byte[] bytes;
			try (FileOutputStream out = new FileOutputStream(file())) {
				// Seed 1 gives the same 32 by 32 pixels on every run, and the 1024 ints serve
				// directly as ARGB colours.
				int[] noise = new java.util.Random(1).ints(32 * 32).toArray();	// all byte values, those Cp1252 leaves undefined too
				// PNG is lossless, so the file keeps every pixel and the quality argument has no
				// effect.
				Bitmap.createBitmap(noise, 32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The bytes are read once and captured, so each supplier call yields a fresh
				// stream over identical content.
				bytes = Files.readAllBytes(file().toPath());
			} catch (IOException ex) {
				throw new AssertionError(ex);
			}
			// Registers the provider under the authority gallery, which matches both content URIs
			// used here.
			Robolectric.buildContentProvider(Gallery.class).create("gallery");
			// Robolectric's content resolver reads a provider's stream only through a registered supplier
			for (String kind : new String[] {"images", "document"})
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.parse("content://gallery/" + kind + "/1"), () -> new ByteArrayInputStream(bytes));
			return Uri.parse("content://gallery/images/1");
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The path prefix picks the columns: document URIs get an id and display name, images
			// URIs get an id and a file path.
			boolean doc = uri.getPath().startsWith("/document");
			MatrixCursor c = new MatrixCursor(doc ? new String[] {"document_id", "_display_name"} : new String[] {"_id", "_data"});
			// Always a single row with id 1, holding the file's name or its full path.
			c.addRow(new Object[] {1, doc ? file().getName() : file().getPath()});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	// Opens the given slot of the contact list, fills the form and saves it
	private void saveContact(Activity contacts, int slot, String name, boolean mobileWithSms) {
		// The form opens with +1 as its default code, checked before anything is typed.
		Activity form = openSlot(contacts, slot);
		assertEquals("+1", ((EditText) form.findViewById(R.id.txt_econtacts_ccid)).getText().toString());
		type(form, R.id.txt_econtacts_name, name);
		click(form.findViewById(R.id.txt_econtacts_relation));
		// Item 9 of the relation picker is the one that gives Friend, as the next assertion
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 9, 9);
		idle();
		assertEquals("Friend", ((EditText) form.findViewById(R.id.txt_econtacts_relation)).getText().toString());
		type(form, R.id.txt_econtacts_phone, "5551234567");
		click(form.findViewById(mobileWithSms ? R.id.RadioButtonMobile : R.id.RadioButtonLandline));
		if (mobileWithSms) click(form.findViewById(R.id.Chk_econtacts_Notify));
		click(form.findViewById(R.id.btn_contact_detail_save));
		// Save must have finished the form; back then delivers its result so the list reloads.
		back(contacts, form);
	}

	private Activity openSlot(Activity contacts, int slot) {
		((A_Wiz_EContacts) contacts).getListView().performItemClick(null, slot, slot);
		return next(contacts);
	}

	// Hands the finished form's result back to the contact list, which shows the stored contacts again
	private void back(Activity contacts, Activity form) {
		assertTrue(form.isFinishing());
		// The form's own intent is the one the list started, which receiveResult uses to match the
		// request; the form's result code is passed on as is.
		shadowOf(contacts).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
	}

	// Waits for the upload thread to post back and the screen to close; returns what it started
	private static Intent waitForNext(Activity a) {
		// Up to 100 rounds of idle plus 50 ms, about five seconds, for the upload thread to post
		// its result to the main looper.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			idle();
			try { Thread.sleep(50); } catch (InterruptedException ex) { throw new AssertionError(ex); }
		}
		assertTrue(a.isFinishing());
		// Returns null when the screen finished without starting another activity.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void post(String sData) {
		// Posts the form-encoded data to the registration URL that the app uses.
		new GetHttpConnection().HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(sData));
	}

	private static Activity next(Activity from) {
		// Fails with a NullPointerException in launch if the activity started nothing.
		return launch(shadowOf(from).getNextStartedActivity());
	}

	private static Activity launch(Intent i) {
		try {
			// Loads the class named in the intent and runs create, start and resume with that
			// intent, so extras such as iFrom reach onCreate.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(android.view.View v) {
		// Idling after each click runs the work the click posted before the next check.
		v.performClick();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including runnables posted from background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SQLiteDatabase db() {
		// Opened read-only on each call so checks see what the screens have committed without
		// holding the database open between steps.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("BrasaRelDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private static String value(String table, String key) {
		// The key is bound as a parameter; the table name is concatenated and comes only from
		// constants in these tests.
		try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("select svalue from " + table + " where skey=?", new String[] {key})) {
			// Takes the first matching row, or null when the key was never stored.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static int count(String sql) {
		try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, null)) {
			// Counts the rows the query returns; callers pass the whole SELECT with literal
			// values.
			return c.getCount();
		}
	}
}
