/*
 * Drives the Tools tab and the screens reachable from it, against a registered user that the
 * @Before method writes into BrasaRelDB and the default preferences. Tests move as a user would:
 * tools() starts the launcher and the home tabs, row() clicks a labelled list entry and returns
 * the intent it started, and open() builds the activity that intent names and checks its class.
 * Requests go either to Backend or to a local HttpServer that fakeServer routes all HTTP through
 * via proxy properties. waitFor polls while draining the main looper so replies from background
 * threads can post their dialogs and toasts.
 */
package net.brasarel.brasarel;

import static net.brasarel.brasarel.TestDB.exec;
import static net.brasarel.brasarel.TestDB.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** J14-J21: the Tools tab and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * The application context, set before each test.
	 */
	private Context cx;
	private HttpServer fake;

	/** A registered US user, as registration leaves the databases and preferences. */
	@Before
	public void registeredUser() {
		cx = RuntimeEnvironment.getApplication();
		// Resets UseMyUtility's shared resources before seeding, and the @After method does so
		// again, so each test starts from the same state.
		UseMyUtility.ClearResources();
		// Creates the tables the Add2Table calls below fill.
		new DB_Create_BrasaRelDB(cx).DBCreate();
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// GE and GW hold the same e-mail and password as the preferences below; DI is the device
		// id that later shows up as d in requests, and SF is what About shows as the edition.
		db.Add2Table("Human", "GN", "Ann Lee");
		db.Add2Table("Human", "GE", "tools@example.org");
		db.Add2Table("Human", "GW", "secret");
		db.Add2Table("General", "DI", "dev-7");
		db.Add2Table("Sponsor", "SN", "BrasaRel");
		db.Add2Table("Sponsor", "SF", "BrasaRel");
		db.CloseDB();
		// Display_UI "done" makes A_Start forward to the home tabs, which tools() relies on; ECall
		// is the number the CPR page dials and the tip note names.
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putString("Display_UI", "done").putString("UEmail", "tools@example.org")
				.putString("UPwd", "secret").putString("Country", "United States").putString("ECall", "911").commit();
		// This line number appears as the p parameter in the sticker and wallet card pages' URLs.
		shadowOf((TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550009999");
	}

	@After
	public void clearGlobals() {
		UseMyUtility.ClearResources();
		// fakeServer took over HTTP through the proxy properties, so Backend is started again once
		// the fake one stops.
		if (fake != null) {
			fake.stop(0);
			Backend.start();
		}
	}

	/** J14: every row opens its screen; Edit Settings asks the password first. */
	@Test
	public void toolsRowsOpenTheirScreens() {
		// Each open() both builds the started activity and asserts its class, so a row leading to
		// the wrong screen fails there.
		LA_Tools tools = tools();
		assertEquals(A_Community.class, open(row(tools, "Your Community"), A_Community.class).getClass());
		open(row(tools, "Emergency Planning"), LA_EPlans.class);
		open(row(tools, "Accessories"), LA_Accessories.class);
		// This row's target is only checked by class name, without building it.
		assertEquals(LA_NotifyAlerts.class.getName(), row(tools, "Notification Alerts").getComponent().getClassName());
		// Tell-A-Friend and About both open A_Sticker and are told apart by the From extra: 3 and
		// 1.
		assertEquals(3, open(row(tools, "Tell-A-Friend"), A_Sticker.class).getIntent().getIntExtra("From", 0));
		assertEquals(1, open(row(tools, "About BrasaRel"), A_Sticker.class).getIntent().getIntExtra("From", 0));

		// Edit Settings starts nothing at first; it shows the password dialog that password() then
		// fills.
		assertNull(row(tools, "Edit Settings"));
		// The stored password is lowercase, so one differing only in case must be refused and
		// start nothing.
		password(tools, "Secret");
		assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tools).getNextStartedActivity());
		settings(tools);
	}

	/** J16 checks: with a type but no text or photo Submit sends nothing; without a type it asks for one. */
	@Test
	public void tipWithoutTextOrTypeIsNotSent() {
		// The type comes back as a picker result carrying sTipType, fed in by hand because
		// Robolectric does not pass results between activities.
		A_ReportTip tip = Robolectric.buildActivity(A_ReportTip.class).setup().get();
		tip.findViewById(R.id.txt_RTip_Type).performClick();
		shadowOf(tip).receiveResult(shadowOf(tip).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sTipType", "Theft"));
		tip.findViewById(R.id.btn_RTip_Submit).performClick();
		// A dialog field still null shows Submit started no send.
		assertNull(tip.dialog);

		tip = Robolectric.buildActivity(A_ReportTip.class).setup().get();
		((EditText) tip.findViewById(R.id.txtTipComment)).setText("Suspicious van");
		tip.findViewById(R.id.btn_RTip_Submit).performClick();
		// With text but no type, Submit shows an alert instead of sending.
		assertEquals("Identify the type of tip.", message());
		assertNull(tip.dialog);
	}

	/** J14: "Forgot password?" in the password dialog asks to send it, and the server mails it (app=forgot). */
	@Test
	public void forgotPasswordIsMailed() throws Exception {
		// The account must exist on Backend for the password mail to be sent.
		serverAccount();
		LA_Tools tools = tools();
		row(tools, "Edit Settings");
		// The dialog's forgot-password label is clicked instead of its continue button.
		ShadowDialog.getLatestDialog().findViewById(R.id.lblfrgPassword).performClick();
		tools.onWindowFocusChanged(true);
		// The confirmation names the stored e-mail; yes() accepts it and starts the request.
		assertEquals("Send Password to\ntools@example.org", yes());
		waitFor(() -> "Password has been sent to tools@example.org".equals(message()));
		// Backend logs the mail it would send; the entry carries the stored password.
		assertTrue(Backend.log().contains("mail to tools@example.org: your BrasaRel password is secret"));
	}

	/** J14: a forgot-password request that fails is reported, from Tools and from Turn On. */
	@Test
	public void forgotPasswordFailureIsShown() throws Exception {
		// Every request now gets a 500 with no body.
		fakeServer(500, "");
		// The tab is built on its own, outside the home tabs, which is enough for the password
		// dialog.
		LA_Tools tools = Robolectric.buildActivity(LA_Tools.class).setup().get();
		row(tools, "Edit Settings");
		ShadowDialog.getLatestDialog().findViewById(R.id.lblfrgPassword).performClick();
		tools.onWindowFocusChanged(true);
		yes();
		waitFor(() -> "Unable to reach BrasaRel.net".equals(message()));

		// The same dialog, reached from the Turn On screen's unlock button, must report the
		// failure the same way.
		A_TurnOn turnOn = Robolectric.buildActivity(A_TurnOn.class).setup().get();
		turnOn.findViewById(R.id.btn_TOff_unlock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lblfrgPassword).performClick();
		turnOn.onWindowFocusChanged(true);
		yes();
		waitFor(() -> "Unable to reach BrasaRel.net".equals(message()));
	}

	/** J14: a sync push that the started Tools tab's poll hands to its handler is taken up (its progress dialog shows). */
	@Test
	public void syncPushReachesTools() {
		LA_Tools tools = Robolectric.buildActivity(LA_Tools.class).setup().get();
		// Sending the message directly skips the poll itself; idle() below then runs the handler
		// on the main looper.
		tools.PushNotification_Handler.sendEmptyMessage(LA_Tools.SYNC_BADGE); // as the poll does for badge 6
		idle();
		// After handling, the push kind stored globally is 3 and a ProgressDialog is the latest
		// dialog.
		assertEquals(3, GlobalResources.r_iPushNotification);
		assertEquals(ProgressDialog.class, ShadowDialog.getLatestDialog().getClass());
	}

	/** J15: Your Community shows no level until Update downloads the threat-level image; Report Tip opens J16. */
	@Test
	public void communityThreatLevelUpdate() throws Exception {
		// The update downloads from Backend, so it must be running before the community screen
		// opens.
		Backend.start();
		A_Community community = open(row(tools(), "Your Community"), A_Community.class);
		assertEquals("", text(community, R.id.txtlastupdate));
		community.findViewById(R.id.btnNTLUpdate).performClick();
		// The text fills in only after the background download, and the saved file must match the
		// backend's copy byte for byte.
		waitFor(() -> text(community, R.id.txtlastupdate).startsWith("Last updated: "));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend-data/files/current_new.gif")),
				Files.readAllBytes(Paths.get(GlobalResources.r_sFilesPath, "current_new.gif")));
		community.findViewById(R.id.btnReportTip).performClick();
		assertEquals(A_ReportTip.class.getName(), shadowOf(community).getNextStartedActivity().getComponent().getClassName());
	}

	/** J16: a typed, located, anonymous tip from Your Community reaches rt.aspx and is thanked for. */
	@Test
	public void reportTipReachesServer() throws Exception {
		Backend.start();
		LocationManager lm = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched on for the screen's location updates and the fix simulated below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		A_Community community = open(row(tools(), "Your Community"), A_Community.class);
		community.findViewById(R.id.btnReportTip).performClick();
		A_ReportTip tip = open(shadowOf(community).getNextStartedActivity(), A_ReportTip.class);
		// The first alert on the tip screen is the emergency note naming the ECall number; yes()
		// dismisses it with its positive button.
		assertTrue(yes().startsWith("If this is an emergency, please click on Emergency to call 911."));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-74.25);
		// The fix reaches the screen's listener, and its coordinates come back in the l field as
		// latitude, longitude.
		shadowOf(lm).simulateLocation(fix);
		idle();

		tip.findViewById(R.id.txt_RTip_Type).performClick();
		Intent pick = shadowOf(tip).getNextStartedActivity();
		LA_TipType types = open(pick, LA_TipType.class);
		ListView lv = types.getListView();
		lv.performItemClick(lv.getAdapter().getView(23, null, lv), 23, 23); // Workplace Violence asks for the workplace
		// Confirming the workplace dialog makes the picker set its result, which is then handed
		// back to the tip screen by hand.
		AlertDialog workplace = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) workplace.findViewById(R.id.txt_RTip_OrgName)).setText("Baker & Lowe Freight");
		workplace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(tip).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("Workplace Violence: Baker & Lowe Freight", ((EditText) tip.findViewById(R.id.txt_RTip_Type)).getText().toString());
		((EditText) tip.findViewById(R.id.txtTipComment)).setText("Shots heard at 5th & Main");
		// Checking Anonymous lowers the shown location quality and makes the request carry a=1.
		tip.findViewById(R.id.Chk_RTip_Anonymous).performClick();
		assertEquals(" (Not Good)", text(tip, R.id.lbl_RTip_Quality));
		tip.findViewById(R.id.btn_RTip_Submit).performClick();

		waitFor(() -> "Thank you for reporting a tip.".equals(message()));
		// Backend.last gives the fields of the latest tip request: m is the comment, r the type
		// with the app's name in front, l the location, a anonymous, s the test flag, d the device
		// id.
		Map<String, String> sent = Backend.last("tip");
		assertEquals("Shots heard at 5th & Main", sent.get("m"));
		assertEquals("BrasaRel: Workplace Violence: Baker & Lowe Freight", sent.get("r"));
		assertEquals("40.5, -74.25", sent.get("l"));
		assertEquals("1", sent.get("a"));
		assertEquals("0", sent.get("s"));
		assertEquals("dev-7", sent.get("d"));
		// Confirming the thank-you alert finishes the tip screen.
		yes();
		assertTrue(tip.isFinishing());
	}

	/** J16: a test tip with a picked photo: rt.aspx gets the photo's bytes back from the app's escaping, and the tip is marked as a test. */
	@Test
	public void testTipWithPhoto() throws Exception {
		Backend.start();
		// A real PNG in the cache dir, at the path the Photos provider returns for the picked
		// image.
		File photo = new File(cx.getCacheDir(), "tip.png");
		Bitmap picture = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// Registers Photos under the "media" authority so the content URI below resolves to it.
		Robolectric.buildContentProvider(Photos.class).create("media");
		A_ReportTip tip = Robolectric.buildActivity(A_ReportTip.class).setup().get();
		tip.findViewById(R.id.Img_RTip_Photo).performClick();
		Intent pick = shadowOf(tip).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(tip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		tip.findViewById(R.id.txt_RTip_Type).performClick();
		shadowOf(tip).receiveResult(shadowOf(tip).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sTipType", "Arson-Fire"));
		((EditText) tip.findViewById(R.id.txtTipComment)).setText("Smoke behind the school");
		// Checking the test box asks for confirmation first, which yes() gives.
		tip.findViewById(R.id.Chk_RTip_TestMsg).performClick();
		assertEquals("This tip will not be reported to authorities. Continue?", yes());
		tip.findViewById(R.id.btn_RTip_Submit).performClick();

		waitFor(() -> "Thank you for reporting a tip.".equals(message()));
		Map<String, String> sent = Backend.last("tip");
		// Backend reports the decoded photo's size, so a match means the app's escaping carried
		// every byte of the file.
		assertEquals(photo.length() + " bytes", sent.get("i"));
		assertEquals("PNG", sent.get("t"));
		// A test tip is flagged s=1 and its title is replaced by a fixed test title instead of the
		// chosen type.
		assertEquals("1", sent.get("s"));
		assertEquals("Test: Report-A-Tip", sent.get("r"));
		assertEquals("dev-7", sent.get("d")); // read from the database while the global is unset
	}

	/** J16: a tip the server never gets is reported as not sent. */
	@Test
	public void tipNotSentIsReported() throws Exception {
		// Every request fails with 500, so the screen must show its unreachable message.
		fakeServer(500, "");
		A_ReportTip tip = Robolectric.buildActivity(A_ReportTip.class).setup().get();
		tip.findViewById(R.id.txt_RTip_Type).performClick();
		shadowOf(tip).receiveResult(shadowOf(tip).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sTipType", "Theft"));
		((EditText) tip.findViewById(R.id.txtTipComment)).setText("Suspicious van");
		tip.findViewById(R.id.btn_RTip_Submit).performClick();
		waitFor(() -> "Unable to reach BrasaRel.net".equals(message()));
	}

	/** J16: the note closed with Back leaves location on (as its box shows); closing the screen before a fix stops GPS updates. */
	@Test
	public void tipScreenLocationWithoutFix() {
		ActivityController<A_ReportTip> screen = Robolectric.buildActivity(A_ReportTip.class).setup();
		// The emergency note is cancelled, as Back would, instead of confirmed.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(" (Good)", text(screen.get(), R.id.lbl_RTip_Quality));
		LocationManager lm = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
		// Exactly one location listener is registered while the screen lives.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// Destroying the screen before any fix must remove that listener.
		screen.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/** The media store answering the photo pick: one image, its file path in column 1. */
	public static class Photos extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection: every query gets the same single row, id 5
		 * with the photo's path in _data.
		 */
		@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor images = new MatrixCursor(new String[] { "_id", "_data" });
			images.addRow(new Object[] { 5, new File(getContext().getCacheDir(), "tip.png").getPath() });
			return images;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes change nothing: insert gives null and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	/** J17: Emergency Planning's pages: first aid, disaster, plans (downloaded or default), preparedness, FEMA. */
	@Test
	public void emergencyPlanningPages() throws Exception {
		// The downloaded home plan, with a non-ASCII character so its text must survive as UTF-8;
		// the PH row's URL ends in the same file name.
		try (FileOutputStream out = cx.openFileOutput("HPlan.htm", 0)) { out.write("<p>Meet at the café</p>".getBytes("UTF-8")); }
		exec("Insert into General(sKey, sValue) values('PH', 'http://svc.example/web/rsrc/HPlan.htm')");
		LA_EPlans plans = open(row(tools(), "Emergency Planning"), LA_EPlans.class);

		LA_FirstAid firstAid = open(row(plans, "First Aid"), LA_FirstAid.class);
		// page() also asserts that an asset page exists in the app's assets.
		assertEquals("file:///android_asset/FA5.htm", page(open(row(firstAid, "Prevent Choking"), A_DisplayHtml.class)));
		open(row(firstAid, "CPR: Cardio Pulmonary Resuscitation"), A_CPR_Html.class);
		LA_Disaster disaster = open(row(plans, "Disaster Recovery"), LA_Disaster.class);
		assertEquals("file:///android_asset/flood.htm", page(open(row(disaster, "Flood Survival"), A_DisplayHtml.class)));
		A_DisplayHtml home = open(row(plans, "Home Emergency Plan"), A_DisplayHtml.class);
		// The home plan is loaded as data rather than by URL, so its content is compared instead.
		assertEquals("<p>Meet at the café</p>", shadowOf(home.wv).getLastLoadDataWithBaseURL().data);
		assertEquals("file:///android_asset/workplan.htm", page(open(row(plans, "Work Emergency Plan"), A_DisplayHtml.class)));
		LA_Preparedness prep = open(row(plans, "Emergency Preparedness"), LA_Preparedness.class);
		assertEquals("file:///android_asset/getakit.htm", page(open(row(prep, "Get A Kit"), A_DisplayHtml.class)));
		A_WebUrl fema = open(row(plans, "Federal Disaster Aid"), A_WebUrl.class);
		WebView femaView = (WebView) fema.findViewById(R.id.web_view);
		assertEquals("http://m.fema.gov/", shadowOf(femaView).getLastLoadedUrl());
		// Calling the client's override as a tap would; the view then loads the tapped URL itself.
		shadowOf(femaView).getWebViewClient().shouldOverrideUrlLoading(femaView, "http://m.fema.gov/apply"); // a tapped link
		assertEquals("http://m.fema.gov/apply", shadowOf(femaView).getLastLoadedUrl());
	}

	/** J17: the CPR page plays the rhythm until Stop, and Call dials the emergency number. */
	@Test
	public void cprPageRhythmAndCall() {
		// Gives every media source a 60-second length so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		LA_FirstAid firstAid = open(row(open(row(tools(), "Emergency Planning"), LA_EPlans.class), "First Aid"), LA_FirstAid.class);
		A_CPR_Html cpr = open(row(firstAid, "CPR: Cardio Pulmonary Resuscitation"), A_CPR_Html.class);
		assertEquals("file:///android_asset/FA1.htm", page(cpr.wv));

		cpr.btnStart.performClick();
		assertTrue(cpr.mp.isPlaying());
		assertEquals(View.VISIBLE, cpr.btnStop.getVisibility());
		// Stop pauses the player rather than stopping it, and the Start and Stop buttons swap
		// visibility.
		cpr.btnStop.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(cpr.mp).getState());
		assertEquals(View.VISIBLE, cpr.btnStart.getVisibility());

		cpr.findViewById(R.id.btn_CPR_Call).performClick();
		// The call needs confirming first; once confirmed, an ACTION_CALL intent to the ECall
		// number is started.
		assertEquals("Dial 911 now?", yes());
		Intent call = shadowOf(cpr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:911", call.getDataString());
	}

	/** J17: closing the CPR page stops the rhythm and frees its player. */
	@Test
	public void cprRhythmEndsWithThePage() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<A_CPR_Html> page = Robolectric.buildActivity(A_CPR_Html.class).setup();
		page.get().btnStart.performClick();
		android.media.MediaPlayer mp = page.get().mp;
		// Pausing, stopping and destroying the page must release the player, leaving it in END.
		page.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	/** J18: Accessories from the replacement's profile (sticker row, the Wallet Card, a section): the card's Get It Now opens its
	 * order page; the section's entry → its shop page with Buy (the purchase page) and Call. */
	@Test
	public void accessoriesEntryBuyAndCall() throws Exception {
		// The accessories list comes from the verified profile's reply, parsed into the databases.
		verifiedProfile();
		LA_Accessories acc = open(row(tools(), "Accessories"), LA_Accessories.class);
		A_Sticker sticker = open(row(acc, "BrasaRel Sticker"), A_Sticker.class);
		// The device id is read back because serverAccount replaced the seeded one with Backend's.
		String sDevice = value("Select sValue from General where sKey='DI'");
		// The sticker URL carries device id d, line number p and b=s for the sticker.
		assertEquals("http://svc.example/web/is_home.aspx?d=" + sDevice + "&p=5550009999&b=s", page(sticker.findViewById(R.id.web_view)));

		A_WebUrl card = open(row(acc, "BrasaRel Wallet Card"), A_WebUrl.class);
		assertEquals("http://svc.example/web/rsrc/walletcard.htm", page(card.findViewById(R.id.web_view)));
		card.findViewById(R.id.btn_web_buy).performClick();
		A_Sticker order = open(shadowOf(card).getNextStartedActivity(), A_Sticker.class);
		// The order page is fetched for real from Backend and must hold the card's heading.
		assertTrue(new GetHttpConnection().GetServerResponse(page(order.findViewById(R.id.web_view))).contains("<h3>BrasaRel Wallet Card</h3>"));
		LA_Accessories_Entries entries = open(row(acc, "Safety kits"), LA_Accessories_Entries.class);
		A_WebUrl shop = open(row(entries, "First aid kit"), A_WebUrl.class);
		assertEquals("http://svc.example/web/rsrc/firstaidkit.htm", page(shop.findViewById(R.id.web_view)));
		Button buy = (Button) shop.findViewById(R.id.btn_web_buy);
		// The shop page's Buy button is labelled Get It Now and opens the purchase page in
		// A_Sticker.
		assertEquals("Get It Now", buy.getText().toString());
		buy.performClick();
		A_Sticker purchase = open(shadowOf(shop).getNextStartedActivity(), A_Sticker.class);
		assertEquals("http://shop.example/web/rsrc/plus/workinprogress.htm", page(purchase.findViewById(R.id.web_view)));
		shop.findViewById(R.id.btn_web_call).performClick();
		// Call dials the shop's number.
		assertEquals("tel:18005550122", shadowOf(shop).getNextStartedActivity().getDataString());
	}

	/** J18: the Sticker/Card tabs: the sticker purchase page and the wallet card builder. */
	@Test
	public void stickerAndWalletCardTabs() {
		T_BrasaRel_Sticker_Card tabs = open(row(tools(), "BrasaRel Sticker/Card"), T_BrasaRel_Sticker_Card.class);
		// Here DI is still the seeded value, since this test calls no serverAccount.
		assertEquals("http://svc.example/web/is_home.aspx?d=dev-7&p=5550009999&b=s", page(tab(tabs, "S").findViewById(R.id.web_view)));
		Activity card = tab(tabs, "C");
		card.findViewById(R.id.btn_get_wcard).performClick();
		A_WebUrl builder = open(shadowOf(card).getNextStartedActivity(), A_WebUrl.class);
		// The card builder uses the same URL as the sticker page but with b=c.
		assertEquals("http://svc.example/web/is_home.aspx?d=dev-7&p=5550009999&b=c", page(builder.findViewById(R.id.web_view)));
	}

	/** J19: About shows version and edition (and opens the disclaimer); Tell-A-Friend composes an e-mail. */
	@Test
	public void aboutAndTellAFriend() {
		// About reads the edition from Sponsor's SF value, so changing it here must show up on the
		// screen.
		exec("Update Sponsor set sValue='Acme Health' where sKey='SF'");
		LA_Tools tools = tools();
		A_Sticker about = open(row(tools, "About BrasaRel"), A_Sticker.class);
		assertEquals("1.0", text(about, R.id.txt_version_name));
		assertEquals("Acme Health", text(about, R.id.txt_edition_name));
		about.findViewById(R.id.btn_about_dis).performClick();
		assertEquals("file:///android_asset/disclaimer.htm", page(open(shadowOf(about).getNextStartedActivity(), A_DisplayHtml.class)));

		A_Sticker tell = open(row(tools, "Tell-A-Friend"), A_Sticker.class);
		tell.findViewById(R.id.btn_tell_email).performClick();
		Intent email = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		// The e-mail text ends with the stored user name from the Human table.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ann Lee"));
	}

	/** J20: My Cause → a cause's page: donate by SMS short code or through mx.aspx, call, info; Cause List (Settings) adds a cause through cs.aspx. */
	@Test
	public void causesDonateAndAdd() throws Exception {
		serverAccount();
		causes();
		LA_Tools tools = tools();
		LA_MyCause mine = open(row(tools, "My Cause"), LA_MyCause.class);
		A_MyCauseView cause = open(row(mine, "Community Disaster Fund"), A_MyCauseView.class);
		assertEquals("Helps families rebuild after floods and fires.", text(cause, R.id.txtCauseDesc));
		cause.btnDonate.performClick();
		// Item 0 is the contribution with a short code; it sends the keyword by SMS with no server
		// request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Donate $10", by SMS
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("90999", sms.getDestinationAddress());
		assertEquals("FUND", sms.getText());
		cause.btnDonate.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Donate $25", through the server
		// The dialog field turns null once the server donation's reply has been handled.
		waitFor(() -> cause.dialog == null);
		assertEquals("Thank you for your generosity.", ShadowToast.getTextOfLatestToast());
		assertEquals("$25", Backend.last("donate").get("amount"));
		// The donation request names the account by its e-mail in a.
		assertEquals("tools@example.org", Backend.last("donate").get("a"));
		cause.btnCall.performClick();
		assertEquals("tel:18005550133", shadowOf(cause).getNextStartedActivity().getDataString());
		cause.btnInfo.performClick();
		assertEquals("http://svc.example/web/rsrc/cause1.htm", shadowOf(cause).getNextStartedActivity().getDataString());

		// Cause List sits under Settings, so it is reached through the password.
		LA_PCauesList list = open(row(settings(tools), "Cause List"), LA_PCauesList.class);
		// For a cause not yet chosen the context menu's item is "Add to My Cause".
		assertEquals("Add to My Cause", longPress(list, "Animal Rescue League"));
		// The dialog closes once the cs.aspx reply has been stored.
		waitFor(() -> !list.dialog.isShowing());
		// The reply fills in the cause's description, contribution keyword and image, and marks it
		// chosen.
		assertEquals("1", value("Select bselstatus from MyCause where causeid=2"));
		assertEquals("Shelters pets lost in disasters.", value("Select cdesc from MyCause where causeid=2"));
		assertEquals("PETS", value("Select ckeyword from MyCauseContri where cid=2"));
		assertTrue(UseMyUtility.ChkFileExists(value("Select cimage from MyCause where causeid=2")));
		// The server account now holds two causes.
		assertEquals("2", Backend.account("tools@example.org").get("causes"));
		// My Cause reloads its list when it regains focus.
		mine.onWindowFocusChanged(true);
		assertEquals(2, mine.getListAdapter().getCount());
	}

	/** J20: a server donation whose request fails closes the progress dialog and says so. */
	@Test
	public void causeDonationFailureIsShown() throws Exception {
		causes();
		LA_MyCause mine = open(row(tools(), "My Cause"), LA_MyCause.class);
		A_MyCauseView cause = open(row(mine, "Community Disaster Fund"), A_MyCauseView.class);
		// The fake server starts after the screens open, so only the donation request meets it.
		fakeServer(500, "");
		cause.btnDonate.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Donate $25", through the server
		waitFor(() -> cause.dialog == null);
		assertEquals("Unable to reach BrasaRel.net", ShadowToast.getTextOfLatestToast());
	}

	/** J20: a cause reply with several causes, one without contributions, stores each cause's own contributions. */
	@Test
	public void causeReplyWithSeveralCauses() throws Exception {
		causes();
		LA_PCauesList list = open(row(settings(tools()), "Cause List"), LA_PCauesList.class);
		// Three causes in one reply, the middle one without a Contribution: each keyword must land
		// under its own cid.
		fakeServer(200, "<ice stat=\"ok\"><CauseData><ref CauseID=\"2\"/><Contribution><ref CSCode=\"90998\"/><ref CKeyWord=\"PETS\"/></Contribution></CauseData>"
				+ "<CauseData><ref CauseID=\"3\"/></CauseData><CauseData><ref CauseID=\"4\"/><Contribution><ref CSCode=\"90997\"/><ref CKeyWord=\"BLOOD\"/></Contribution></CauseData></ice>");
		longPress(list, "Animal Rescue League");
		waitFor(() -> !list.dialog.isShowing());
		// group_concat joins every keyword for the cid, so a contribution stored under the wrong
		// cause would show up here.
		assertEquals("PETS", value("Select group_concat(ckeyword) from MyCauseContri where cid=2"));
		assertEquals("BLOOD", value("Select group_concat(ckeyword) from MyCauseContri where cid=4"));
	}

	/** J20 check: removing a chosen cause unselects it, drops its donations and image, and My Cause no longer lists it. */
	@Test
	public void causeRemoved() throws Exception {
		serverAccount();
		causes();
		// Cause 3 is made chosen with a contribution and an image file, and Backend is told the
		// same through cs.aspx with s=1, so removal has both sides to undo.
		exec("Update MyCause set bselstatus='1', cimage='cause3.png' where causeid=3");
		exec("INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(3, '90997', 'BLOOD', '$10', '0', 'null')");
		Files.copy(Paths.get("stubs/backend-data/files/cause3.png"), Paths.get(GlobalResources.r_sFilesPath, "cause3.png"));
		new URL("http://svc.example/web/cs.aspx?c=3&s=1&d=" + value("Select sValue from General where sKey='DI'")).openStream().close(); // chosen earlier
		LA_PCauesList list = open(row(settings(tools()), "Cause List"), LA_PCauesList.class);
		// For a chosen cause the menu item is "Remove from My Cause".
		assertEquals("Remove from My Cause", longPress(list, "Blood Donors Network"));
		waitFor(() -> !list.dialog.isShowing());
		assertEquals("0", value("Select bselstatus from MyCause where causeid=3"));
		// Null here means no contribution rows are left for cause 3.
		assertNull(value("Select ckeyword from MyCauseContri where cid=3"));
		assertFalse(UseMyUtility.ChkFileExists("cause3.png"));
		assertFalse(Backend.account("tools@example.org").get("causes").contains("3"));
		// A freshly built My Cause lists only cause 1.
		LA_MyCause mine = Robolectric.buildActivity(LA_MyCause.class).setup().get();
		assertEquals(1, mine.getListAdapter().getCount());
	}

	/** J21: Business Continuity Plans (after the password) lists the sponsor's pages and shows the downloaded one. */
	@Test
	public void businessContinuityPages() throws Exception {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		// The communique's URL ends in the file name written below, whose content the page shows.
		db.AddCommunique("Acme continuity plan", "http://svc.example/web/rsrc/bcp1.htm", "31 12 2099");
		db.CloseDB();
		try (FileOutputStream out = cx.openFileOutput("bcp1.htm", 0)) { out.write("<p>Work from the Dallas office</p>".getBytes()); }
		LA_Tools tools = tools();
		// The row starts nothing until the password is given.
		assertNull(row(tools, "Business Continuity Plans"));
		password(tools, "secret");
		// The right password starts the communique list directly from the Tools tab.
		LA_CustomCommunique pages = open(shadowOf(tools).getNextStartedActivity(), LA_CustomCommunique.class);
		A_DisplayHtml page = open(row(pages, "Acme continuity plan"), A_DisplayHtml.class);
		assertEquals("<p>Work from the Dallas office</p>", shadowOf(page.wv).getLastLoadDataWithBaseURL().data);
	}

	// ---- helpers

	/** The Tools tab as the app opens it: launcher → home tabs (whose first tab loads the profile) → tab "C". */
	private static LA_Tools tools() {
		// With Display_UI "done", A_Start starts T_BrasaRelHome.
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		T_BrasaRelHome home = open(shadowOf(start).getNextStartedActivity(), T_BrasaRelHome.class);
		// Tab H is built before C and its activity discarded; only tab C is returned.
		tab(home, "H");
		return (LA_Tools) tab(home, "C");
	}

	/** Robolectric's TabHost starts no tab activities: start the one the tab's spec names, as the TabHost would
	 * (the spec sits on the layout's TabHost or, without one, on the TabActivity's own). */
	private static Activity tab(TabActivity host, String sTag) {
		TabHost.TabSpec spec = shadowOf((TabHost) host.findViewById(android.R.id.tabhost)).getSpecByTag(sTag);
		Intent content = shadowOf(spec != null ? spec : shadowOf(host.getTabHost()).getSpecByTag(sTag)).getContentAsIntent();
		// open() only asserts an Activity here, leaving the cast to the caller.
		return open(content, Activity.class);
	}

	/** Clicks the list row with this label and returns the intent it started (null if none). */
	private static Intent row(ListActivity list, String sLabel) {
		// Rows match on Communique.getOption, so every adapter item must be a Communique, and the
		// first match wins.
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (sLabel.equals(((Communique) lv.getAdapter().getItem(i)).getOption())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				// idle() lets work the click posted run before the started intent is taken; the
				// intent is null when the row showed a dialog instead.
				idle();
				return shadowOf(list).getNextStartedActivity();
			}
		}
		// A missing label fails the test rather than returning null, so a null from row() always
		// means a click that started nothing.
		throw new AssertionError("no row " + sLabel);
	}

	/**
	 * Loads the intent's class by name, asserts it is the expected type, and builds it with that
	 * same intent so its extras reach getIntent(); the assertion covers the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent, Class<T> expected) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			assertTrue(cls.getName(), expected.isAssignableFrom(cls));
			return (T) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Types into the password dialog (CustomizeDialog), continues, and gives the window focus back as Android does. */
	private static void password(LA_Tools tools, String sPwd) {
		// The latest dialog must be the password dialog that the preceding row click opened.
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.txt_dialog_pwd)).setText(sPwd);
		pwd.findViewById(R.id.btn_fp_continue).performClick();
		tools.onWindowFocusChanged(true);
	}

	/** The URL a screen's WebView was told to load; an asset page must exist in the app. */
	private static String page(Activity a) {
		// Only for A_DisplayHtml screens; any other activity fails the cast.
		return page(((A_DisplayHtml) a).wv);
	}

	private static String page(View webView) {
		String sUrl = shadowOf((WebView) webView).getLastLoadedUrl();
		// substring(22) drops the 22-character asset prefix, leaving the path inside assets.
		if (sUrl.startsWith("file:///android_asset/")) {
			try {
				// Opening the asset is the existence check; any failure becomes an assertion
				// naming the URL.
				RuntimeEnvironment.getApplication().getAssets().open(sUrl.substring(22)).close();
			} catch (Exception ex) {
				throw new AssertionError("missing asset " + sUrl);
			}
		}
		return sUrl;
	}

	/**
	 * Confirms the latest alert with its positive button, runs what that posts, and returns the
	 * message read before the click.
	 */
	private static String yes() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String sMessage = shadowOf(ask).getMessage().toString();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return sMessage;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The causes registration stores: the sponsor's, chosen, with an SMS and a server donation, and two the user may add. */
	private static void causes() throws Exception {
		// Cause 1 is chosen and has two contributions, one with a short code of its own and one
		// with a provider name; the tests treat the first as the SMS donation and the second as
		// the server donation.
		exec("INSERT INTO MyCause(causeid, cname, clogo, cdesc, cimage, clink, cphone, bselstatus, csortpos) Values(1, 'Community Disaster Fund', '17', "
				+ "'Helps families rebuild after floods and fires.', 'cause1.png', 'http://svc.example/web/rsrc/cause1.htm', '18005550133', '1', '0')");
		exec("INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(1, '90999', 'FUND', '$10', '1', 'null')");
		exec("INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(1, '7001', 'FUND', '$25', '0', 'BrasaRel Giving')");
		// Causes 2 and 3 start unchosen, with no description, image or contributions.
		exec("INSERT INTO MyCause(causeid, cname, clogo, bselstatus, csortpos) Values(2, 'Animal Rescue League', '17', '0', 'null')");
		exec("INSERT INTO MyCause(causeid, cname, clogo, bselstatus, csortpos) Values(3, 'Blood Donors Network', '17', '0', 'null')");
		// The image file is copied into the files path to match cause 1's cimage column.
		Files.copy(Paths.get("stubs/backend-data/files/cause1.png"), Paths.get(GlobalResources.r_sFilesPath, "cause1.png"));
	}

	/** Edit Settings with the right password. */
	private static LA_Settings settings(LA_Tools tools) {
		row(tools, "Edit Settings");
		password(tools, "secret");
		return open(shadowOf(tools).getNextStartedActivity(), LA_Settings.class);
	}

	/** Long-presses a row (its context menu), picks the menu's one item and returns its title. */
	private static String longPress(ListActivity list, String sLabel) {
		// Walks child views, not adapter items, so only rows laid out on screen are found, and
		// item i must be child i, which holds while the list is unscrolled.
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (sLabel.equals(((Communique) lv.getAdapter().getItem(i)).getOption())) {
				lv.showContextMenuForChild(lv.getChildAt(i));
				// The context menu shows as an AlertDialog; its first item's title is read before
				// it is clicked.
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				String sTitle = menu.getListView().getAdapter().getItem(0).toString();
				shadowOf(menu).clickOnItem(0);
				return sTitle;
			}
		}
		throw new AssertionError("no row " + sLabel);
	}

	/** The user's account on the server (signed up there); the phone keeps its device id as registration does. */
	private static void serverAccount() throws Exception {
		Backend.start();
		// Signs up on Backend directly, then copies the device id Backend gave the account into
		// General's DI so the app's later requests match it.
		new URL("http://svc.example/web/ir.aspx?app=signup&a=tools@example.org&x=secret&fn=Ann&ln=Lee").openStream().close();
		exec("Update General set sValue='" + Backend.account("tools@example.org").get("DI") + "' where sKey='DI'");
	}

	/** The account verified on the server, its reply saved and parsed into the databases as A_Verification does. */
	private static void verifiedProfile() throws Exception {
		serverAccount();
		Map<String, String> acct = Backend.account("tools@example.org");
		// The verification code is taken from the mail Backend would send.
		String sReply = new GetHttpConnection().GetServerResponse(GlobalResources.r_sRegisterUrl + "?app=verify&a=tools@example.org&x=secret&ai="
				+ acct.get("ai") + "&rc=" + Backend.mailedCode("tools@example.org"));
		// The URL-decoded reply is written as SrvResponse.xml in the files path before the parser
		// is run.
		Files.write(Paths.get(GlobalResources.r_sFilesPath, "SrvResponse.xml"), UrlEnDeCode.UrlDecode(sReply).getBytes("UTF-8"));
		new XMLParsing().ParseAndStore2DB(RuntimeEnvironment.getApplication());
	}

	/** A server in the backend's place that answers every request with this status and body. */
	private void fakeServer(int iStatus, String sBody) throws Exception {
		// Port 0 picks a free port, and a backlog of 0 uses the default.
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			byte[] body = sBody.getBytes("UTF-8");
			// The request body is read fully before the reply is sent.
			ex.getRequestBody().readAllBytes();
			// A length of -1 tells HttpServer the reply has no body; otherwise exactly the body's
			// bytes are sent.
			ex.sendResponseHeaders(iStatus, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		// With these proxy properties HttpURLConnection sends every http request to the fake
		// server whatever its host, so the app's own URLs reach it unchanged.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
	}

	/** Lets the app's server thread finish and its answer reach the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 seconds, draining the main looper after each sleep;
		// the last assertion fails the test if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String message() {
		// With no alert or no message this gives the string "null", since String.valueOf of a null
		// object returns it; callers compare with equals, so this never throws.
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence sMessage = latest == null ? null : shadowOf(latest).getMessage();
		return String.valueOf(sMessage);
	}

	static void idle() {
		// Runs everything queued on the main looper now, which is how results posted from
		// background threads are handled in these tests.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
