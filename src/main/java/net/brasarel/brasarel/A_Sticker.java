/*
 * Turns one activity into whichever of four small screens the launching intent asks for. onCreate
 * reads the From extra once and calls a single Show method, which sets its own layout, title and
 * buttons. Only the change-password screen works in the background: Save sends the request on a
 * new thread, and a Handler made on the UI thread brings the answer back. The dialog, the stored
 * password and the activity result are therefore handled on the UI thread only.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One screen for several Tools and Settings rows, picked by the int extra From: none or 5 the
 * sticker purchase page (5 loads the extra sWebUrl), 1 about BrasaRel, 3 tell a friend, 4 change
 * password (result 1 when saved).
 */
public class A_Sticker extends Activity {
	/**
	 * Values of the From extra. Nothing handles 2, so From 2 falls to the default branch and shows
	 * the device's purchase page, just like a missing extra.
	 */
	static final int FROM_ABOUT = 1;
	static final int FROM_TELL_FRIEND = 3;
	static final int FROM_CHANGE_PWD = 4;
	static final int FROM_BUY_URL = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An intent without From reads as 0, so it also ends in the default branch.
		int iFrom = getIntent().getIntExtra("From", 0);
		switch (iFrom) {
			case FROM_ABOUT:
				ShowAbout();
				break;
			case FROM_TELL_FRIEND:
				ShowTellAFriend();
				break;
			case FROM_CHANGE_PWD:
				ShowChangePassword();
				break;
			default:
				// The caller's sWebUrl is used only with From 5. Any other unmatched value passes
				// null, so From 0 with an sWebUrl extra still gets the built device URL.
				ShowPurchasePage(iFrom == FROM_BUY_URL ? getIntent().getStringExtra("sWebUrl") : null);
				break;
		}
	}

	// The shop's sticker page for this device, the same query A_WalletCard sends for the card
	private void ShowPurchasePage(String sWebUrl) {
		setContentView(R.layout.sticker_ui);
		setTitle("BrasaRel Sticker");
		// Null means the URL is built here: with device ID D1001 the query is ?d=D1001&p= followed
		// by the line number TelephonyManager reports, then &b=s.
		if (sWebUrl == null) {
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			sWebUrl = GlobalResources.r_sStickerBuyUrl + "?" + "d=" + GlobalResources.r_sDeviceID + "&p=" + mTelephonyMgr.getLine1Number() + "&b=s";
		}
		WebView webview = (WebView) findViewById(R.id.web_view);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links of the shop's pages open in this view
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(sWebUrl);
	}

	private void ShowAbout() {
		// The version text comes from A_Start.GetVersionName with this class's name. The edition
		// line shows the sponsor's full name, or the plain product name while r_sSponsorFullName
		// is null.
		setContentView(R.layout.about_brasarel);
		setTitle("About BrasaRel");
		((TextView) findViewById(R.id.txt_version_name)).setText(A_Start.GetVersionName(this, "A_Sticker"));
		((TextView) findViewById(R.id.txt_edition_name)).setText(GlobalResources.r_sSponsorFullName != null ? GlobalResources.r_sSponsorFullName : "BrasaRel");
		((TextView) findViewById(R.id.txt_copy_writes)).setText("Copyright BrasaRel. All rights reserved.");

		findViewById(R.id.btn_about_dis).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPage(13); // disclaimer
			}
		});
		findViewById(R.id.btn_about_help).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPage(7); // FAQ
			}
		});
	}

	/**
	 * Opens A_DisplayHtml with the page number in KeyiHtmlFor; this screen stays below it, so Back
	 * returns to About.
	 */
	private void ShowPage(int iHtmlFor) {
		Intent i = new Intent(this, A_DisplayHtml.class);
		i.putExtra("KeyiHtmlFor", iHtmlFor);
		startActivity(i);
	}

	private void ShowTellAFriend() {
		setContentView(R.layout.tell_a_friend);
		setTitle("BrasaRel: Tell-A-Friend");
		findViewById(R.id.btn_tell_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SEND typed message/rfc822 offers the mail apps. The user's name, when
				// known, signs the text; otherwise the text ends after the blank line.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_SUBJECT, "BrasaRel: your emergency profile on your phone");
				email.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nI keep my emergency profile (health, allergies, medications and "
						+ "emergency contacts) on my phone with BrasaRel, so responders can help me faster. "
						+ "It is free: search for BrasaRel in the Android Market.\n\n"
						+ (GlobalResources.r_sUName != null ? GlobalResources.r_sUName : ""));
				// startActivity throws ActivityNotFoundException when no app takes the intent, and
				// a toast is shown instead of the error ending the screen.
				try {
					startActivity(email);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(A_Sticker.this, "No e-mail application found.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void ShowChangePassword() {
		setContentView(R.layout.change_pwd);
		setTitle("BrasaRel: Change Password");
		final EditText txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);

		findViewById(R.id.btn_cp_Save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String sNewPwd = txtNewPassword.getText().toString();
				// Only an empty field is refused, and no server call is made for it; the text is
				// not trimmed before sending.
				if (sNewPwd.length() == 0) {
					ErrorDialog("Oops...", "Need login credentials");
					return;
				}
				// The spinner blocks the screen until the runnable posted back dismisses it, on
				// success and on failure alike.
				final ProgressDialog dialog = ProgressDialog.show(A_Sticker.this, "BrasaRel", "Working...", true);
				// Made on the UI thread, so the runnable posted to it runs there and not on the
				// worker thread.
				final Handler uiThreadCallback = new Handler();
				new Thread() {
					public void run() {
						final boolean bChanged = SendNewPassword(sNewPwd);
						uiThreadCallback.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								if (bChanged) {
									// Stored only once the server has accepted, so a failed change
									// leaves the old password in every place it is kept.
									SaveNewPassword(sNewPwd);
									setResult(1); // LA_Settings shows "Password changed." for result 1
									finish();
								} else {
									ErrorDialog("Oops...", GlobalResources.r_sSrvResError);
									// Cleared after it is shown so a later failure cannot display
									// this stale text.
									GlobalResources.r_sSrvResError = null;
								}
							}
						});
					}
				}.start();
			}
		});
		findViewById(R.id.btn_cp_Cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// The server changes the password when x is the current one; true when it answers ok
	private boolean SendNewPassword(String sNewPwd) {
		// Builds a form body from the current e-mail and password in preferences plus the new
		// password. Each value is URL-encoded so characters such as & and = stay inside their
		// field; a new password a&b is sent as nx=a%26b.
		SharedPreferences BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		String sPayloadData = "app=update";
		sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
		sPayloadData += "&v=A";
		sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
		sPayloadData += "&b=ANDR";
		sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
		sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
		sPayloadData += "&nx=" + UrlEnDeCode.UrlEncode(sNewPwd);
		sPayloadData += "&c=" + A_Start.GetVersionName(this, "A_Sticker");
		sPayloadData += "&bxml=1";
		// The reply is URL-decoded before parsing. A null or empty reply is treated as the server
		// being unreachable and leaves the message for the UI to show.
		String SrvResponse = UrlEnDeCode.UrlDecode(new GetHttpConnection().HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(sPayloadData)));
		if (SrvResponse == null || SrvResponse.length() == 0) {
			GlobalResources.r_sSrvResError = "Unable to reach BrasaRel.net";
			return false;
		}
		return new XMLParsing().ChkXMLResult(SrvResponse);
	}

	// Everywhere the password is read: the preference, the Human GW row and the global
	private void SaveNewPassword(String sNewPwd) {
		// commit writes synchronously, so the preference is saved before the caller finishes the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("UPwd", sNewPwd).commit();
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		// Deleting first turns the add into a replacement, keeping one GW row in Human instead of
		// stacking copies.
		ObjBrasaRelDB.ChkAndDelete("Human", "GW");
		ObjBrasaRelDB.Add2Table("Human", "GW", sNewPwd);
		ObjBrasaRelDB.CloseDB();
		GlobalResources.r_sUPwd = sNewPwd;
	}

	private void ErrorDialog(String sDialogTitle, String sMessage) {
		new AlertDialog.Builder(this).setTitle(sDialogTitle).setMessage(sMessage).setPositiveButton(android.R.string.ok, null).show();
	}
}
