/*
 * Runs the signup screen that collects first and last name, gender and birth date for an account
 * whose email and password were stored earlier in the default SharedPreferences. It then posts
 * them to the registration URL on a worker thread. onCreate records "signup" as the current screen
 * and wires the listeners. Continue checks the names, then ContinueRegistration shows a progress
 * dialog, runs _doInBackgroundPostData on a new thread and posts _doAfterServerResponse back to
 * the main thread to dismiss it. Date-picker callbacks update mYear, mMonth and mDay, which
 * updateDisplay turns into the shown text and the sDOB string that GenRequestString sends.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class A_Signup extends Activity {
	// Used to display the ProgressDialog
	private ProgressDialog dialog;

	private TextView lblEmail = null;
	Button btnContinue = null;

	Button btnStart = null;

	/**
	 * Written by the worker thread in _doInBackgroundPostData, not by the UI thread.
	 */
	private String SrvRequest = null;
	private String SrvResponse = null;

	public static final String sUserFullName = "UFullName";

	private EditText txtFName;
	private EditText txtLName;
	static final int DATE_DIALOG_ID = 1;
	private EditText txtBDate;

	private RadioButton RBMale;

	private RadioButton RBFemale;

	/**
	 * Stays "M" unless a radio button click changes it, so an untouched form sends male.
	 */
	private String sGender = "M";

	/**
	 * Picker state for the birth date; mMonth is zero-based as DatePickerDialog expects, so 0
	 * means January.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private GetHttpConnection ObjHttpCon;

	private String sUserEmail = null;
	private String sUserPwd = null;
	/**
	 * Remains null until the user picks a date, in which case GenRequestString sends 01/01/2000
	 * instead.
	 */
	private String sDOB = null;

	private AlertDialog.Builder buildDialogAlert;

	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";

	private SharedPreferences BrasaRelPref;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Both values are null if no earlier step stored them; the email is shown in lblEmail and
		// read back from that label when building the request.
		sUserEmail = BrasaRelPref.getString("UEmail", null);
		sUserPwd = BrasaRelPref.getString("UPwd", null);

		// Set the Screen UI ID to display
		SharedPreferences.Editor edit = BrasaRelPref.edit();
		// Marks signup as the screen to show; Start Over removes this key again.
		edit.putString("Display_UI", "signup");
		edit.commit();

		txtFName = (EditText) findViewById(R.id.txtFName);

		txtLName = (EditText) findViewById(R.id.txtLName);

		// Event Listener: Choose Birthday
		txtBDate = (EditText) findViewById(R.id.txtDOB);

		txtBDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					showDialog(DATE_DIALOG_ID);
				} catch (Exception ex) {
					UseMyUtility.Dump2SDCard("Error.LOG", true, "A_Signup: ",
							"BDate_SetListen: " + ex.toString());
				}
			}
		});

		lblEmail = (TextView) findViewById(R.id.lbl_signup_email);
		lblEmail.setText(sUserEmail);

		RBMale = (RadioButton) findViewById(R.id.RadioButtonM);
		RBMale.setOnClickListener(RBOnClickListener);

		RBFemale = (RadioButton) findViewById(R.id.RadioButtonF);
		RBFemale.setOnClickListener(RBOnClickListener);

		// Opens the picker on 1 January 2000, the same date sent by default when none is picked.
		mYear = 2000;
		mMonth = 0;
		mDay = 1;

		btnContinue = (Button) findViewById(R.id.btn_signup_continue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks raw length, so a name of only spaces passes here even though
				// GenRequestString later trims it.
				if (txtFName.getText().length() > 0
						&& txtLName.getText().length() > 0) {
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					// Stored untrimmed, joined by one space, e.g. "Ann" and "Lee" give "Ann Lee".
					edit.putString(sUserFullName, txtFName.getText().toString()
							+ " " + txtLName.getText().toString());
					edit.commit();
					ContinueRegistration();
				} else {
					ErrorDialog("Oops...", "First and Last name required");
				}
			}
		});

		// Start Over: after confirmation, clears the stored UI ID and returns
		// to the start screen
		btnStart = (Button) findViewById(R.id.btn_signup_start_over);

		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Show2ButtonsDialog("BrasaRel", "Would you like to start over?",
						"Yes", "No");
			}
		});

	}

	/*
	 * New thread has been created so as to send the request to Server. It
	 * shows a "ProgressDialog" as a visual feedback to the user. Completion of
	 * _doInBackgroundPostData() leads to the trigger of
	 * _doAfterServerResponse
	 */
	private void ContinueRegistration() {
		// Create Handler to call View updates on the main UI thread.
		try {
			// Created on the UI thread, so posts from the worker thread run on the UI thread's
			// looper.
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					_doAfterServerResponse();
				}
			};

			// create new thread
			final Thread workerThread = new Thread() {
				public void run() {
					_doInBackgroundPostData();
					// Reached whether or not the request worked, because _doInBackgroundPostData
					// catches its own exceptions, so the progress dialog is always dismissed.
					uiThreadCallback.post(runInUIThread);
				}
			};

			// The dialog field is shared with the worker thread, which may also dismiss it on a
			// rejected response.
			dialog = ProgressDialog.show(this, "BrasaRel: Registration",
					"Working...", true);

			dialog.show();
			workerThread.start();
		} catch (Exception ex) {
			System.out.println("ContinueRegistration: " + ex.toString());
		}
	}

	/* Posts the registration request */
	private void _doInBackgroundPostData() {
		try {
			SrvRequest = this.GenRequestString();
			ObjHttpCon = new GetHttpConnection();
			SrvResponse = ObjHttpCon
					.HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(SrvRequest));

			SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
			System.out.println("SrvResponse: " + SrvResponse);
			if (SrvResponse.length() > 0) {
				XMLParsing ObjXMLParse = new XMLParsing();
				if (!ObjXMLParse.ChkXMLResult(SrvResponse)) {
					dialog.dismiss();
					SrvResponse = "";
				} else {
					// Check if it is Registration related: If response contains
					// "Account ID"
					if (SrvResponse.contains("<ref ai=")) {
						// Offset 9 skips the 8 characters of "<ref ai=" plus one more character,
						// and the value ends at the first GlobalResources.sDoubleQuotes after
						// that. A response with no "<ref ai=" stays on this screen.
						int iPos = SrvResponse.indexOf("<ref ai=");
						String sTemp = SrvResponse.substring(iPos + 9);
						iPos = sTemp.indexOf(GlobalResources.sDoubleQuotes);
						sTemp = sTemp.substring(0, iPos);

						SharedPreferences.Editor edit = BrasaRelPref.edit();
						edit = BrasaRelPref.edit();
						edit.putString("AcctID", sTemp);
						edit.commit();

						// After the account ID is saved, control moves to A_Verification and this
						// activity finishes so Back does not return to signup.
						Intent i = new Intent(this, A_Verification.class);
						startActivity(i);
						finish();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}

	private void _doAfterServerResponse() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Generate and return the parameters of the registration request
	 * 
	 * @return String request parameters to post to the registration URL
	 */
	private String GenRequestString() {
		// Builds a form-encoded query string; on an exception the part built so far is returned,
		// since the first assignment cannot fail.
		String sPayloadData = null;

		try {
			String sTemp = null;
			sPayloadData = "app=signup";
			sPayloadData += "&d=0.0.0";
			sPayloadData += "&v=A";

			// Time stamp
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			sPayloadData += "&p=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPhone", null));
			sPayloadData += "&b=ANDR";
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(lblEmail.getText().toString());
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(sUserPwd);

			// Get current program version
			sPayloadData += "&c=" + GetVersionName(this, "A_Signup");
			sPayloadData += "&bxml=1";

			sPayloadData += "&fn="
					+ UrlEnDeCode.UrlEncode(txtFName.getText().toString()
							.trim());

			sPayloadData += "&ln="
					+ UrlEnDeCode.UrlEncode(txtLName.getText().toString()
							.trim());

			sPayloadData += "&gn=" + sGender;

			if (sDOB != null) {
				sPayloadData += "&db=" + UrlEnDeCode.UrlEncode(sDOB);
			} else {
				sPayloadData += "&db="
						+ UrlEnDeCode.UrlEncode("01/01/2000");
			}

			// Also overwrites the shared GlobalResources.r_sCountryName as a side effect; a
			// missing country is sent as "United States".
			GlobalResources.r_sCountryName = BrasaRelPref.getString("Country",
					null);

			if (GlobalResources.r_sCountryName != null) {
				sPayloadData += "&cn="
						+ UrlEnDeCode.UrlEncode(GlobalResources.r_sCountryName);
			} else {
				sPayloadData += "&cn=" + UrlEnDeCode.UrlEncode("United States");
			}

			sTemp = BrasaRelPref.getString("C2DM_RegID", null);

			// may not have C2DM Registration ID, if so, skip it from the req
			// msg
			if (sTemp != null) {
				sPayloadData += "&q=" + sTemp;
			}

			sPayloadData += "&sr=" + "BrasaRel";
		} catch (Exception ex) {
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		return sPayloadData;
	}

	/**
	 * Function to get the current Application version name
	 * 
	 * @param context
	 *            Application content to be used
	 * @param cls
	 *            Action Activity
	 * @return String represents version name
	 */
	public static String GetVersionName(Context context, String cls) {
		String verName = null;
		try {
			// The ComponentName is used only for its package name, so the version is the app
			// package's versionName, or null if the package is not found.
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			verName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		return verName;
	}

	/* Create the date picker dialog for choosing the birth date */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// With managed dialogs this runs only on the first showDialog call; later calls reuse
			// the same dialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/* Set Prepare on Dialog */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/* Used for choosing the birth date */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplay();
			} catch (Exception ex) {
				UseMyUtility.Dump2SDCard("Error.LOG", true, "A_Signup: ",
						"onDate_Set: " + ex.toString());
			}
		}
	};

	/* Display the date in text box */
	private void updateDisplay() {
		try {
			String[] monthName = { "January", "February", "March", "April",
					"May", "June", "July", "August", "September", "October",
					"November", "December" };
			String[] sDays = { "01", "02", "03", "04", "05", "06", "07", "08",
					"09" };

			// Shows a readable date, e.g. year 2001, month 2, day 5 gives "March 5, 2001".
			txtBDate.setText(new StringBuilder().append(monthName[mMonth])
					.append(" ").append(mDay).append(", ").append(mYear));

			StringBuilder sbDOB = new StringBuilder();
			// sDays supplies zero-padded "01" to "09". The month uses index mMonth, so month 2
			// gives "03", and the day uses mDay - 1, so day 5 gives "05". Together they make
			// "03/05/2001".
			if (mMonth + 1 < 10) {
				sbDOB.append(sDays[mMonth]).append("/");
			} else {
				sbDOB.append(mMonth + 1).append("/");
			}

			if (mDay < 10) {
				sbDOB.append(sDays[mDay - 1]).append("/");
			} else {
				sbDOB.append(mDay).append("/");
			}
			sbDOB.append(mYear);

			sDOB = sbDOB.toString();
		} catch (Exception ex) {
			UseMyUtility.Dump2SDCard("Error.LOG", true, "A_Signup: ",
					"Date Display: " + ex.toString());
		}
	}

	/* Handle the onClick event of the gender radio buttons */
	View.OnClickListener RBOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Perform action on clicks
			if (RBFemale.isChecked()) {
				sGender = "F";
			} else {
				sGender = "M";
			}
		}
	};

	/**
	 * Shows a message with a single OK button that has no listener, so it only closes the dialog.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage) {
		try {
			buildDialogAlert = new AlertDialog.Builder(A_Signup.this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			buildDialogAlert.setPositiveButton(android.R.string.ok, null);
			buildDialogAlert.show();
		} catch (Exception ex) {
			UseMyUtility.Dump2SDCard("Error.LOG", true, "A_Signup: ",
					"Error Dialog: " + ex.toString());
		}
	}

	/* Shows the dialog with 2 buttons */
	private void Show2ButtonsDialog(String sTitle, String sMsg, String sBtn1,
			String sBtn2) {
		try {
			buildDialogAlert = new AlertDialog.Builder(A_Signup.this);
			buildDialogAlert.setTitle(sTitle);
			buildDialogAlert.setMessage(sMsg);
			buildDialogAlert.setPositiveButton(sBtn1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							SharedPreferences.Editor edit = BrasaRelPref.edit();
							// Removes the stored screen ID and clears
							// GlobalResources.r_sWhichUI2Display before returning to A_Start, then
							// finishes this activity.
							edit.remove("Display_UI");
							edit.commit();
							GlobalResources.r_sWhichUI2Display = null;

							Intent i = new Intent(A_Signup.this, A_Start.class);
							startActivity(i);
							finish();
						}
					});
			// The second button has an empty listener, so choosing it only closes the dialog and
			// leaves the form as it was.
			buildDialogAlert.setNegativeButton(sBtn2,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			buildDialogAlert.show();
		} catch (Exception ex) {
			System.out.println("Show2ButtonsDialog: " + ex.toString());
		}
	}

}
