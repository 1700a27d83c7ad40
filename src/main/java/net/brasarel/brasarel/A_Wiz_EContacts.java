/*
 * Shows the emergency-contact step of a setup wizard as a list of seven slots. Slots are filled
 * from the local EContacts table and padded with hint rows, and each slot opens a detail screen.
 * iFrom picks the mode: 1 is the wizard run, where Done first shows a notice, the finish goes to
 * the home tabs and the whole profile is sent; any other value sends only the contacts and just
 * finishes. On finish, a form-encoded request is posted on a background thread when the
 * secure-profile preference is on, something changed and no Clear is pending. A Handler then
 * returns to the UI thread to dismiss the progress dialog and navigate. bAnyChange, bClearAll,
 * bUploaded and flags in GlobalResources decide whether the upload happens and whether the shared
 * wizard-changes flag is reset.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class A_Wiz_EContacts extends ListActivity
{
	ListView listView = null;
	
	private SharedPreferences BrasaRelPref;
	public static final String sBrasaRel_Wizard_Status  = "BrasaRel_Wiz_Status";
	private boolean bBrasaRel_SecureProfile = false;
	
	private Button btnPre = null;
	private Button btnClear = null;
	private Button btnDone = null;
	
	/**
	 * Static, so it keeps the last value across instances; onCreate only overwrites it when the
	 * intent carries extras, and it starts at 1 (wizard mode).
	 */
	static int iFrom = 1;
	
	/**
	 * Static, so a change marked on an earlier visit to this screen still makes Done save and
	 * upload; it is set by Clear and by a detail result of 1, and nothing here sets it back to
	 * false.
	 */
	private static boolean bAnyChange = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	/**
	 * Set when the user confirms Clear; while set, SaveAndUpload navigates without uploading, and
	 * a saved detail result sets it back to false.
	 */
	private boolean bClearAll = false;
	
	/**
	 * Row _id (column 0) for each list position in cursor order; null when the table is empty,
	 * which makes every slot open the detail screen with Index 0.
	 */
	int[] iEConIDs = null;
	
	/**
	 * Hint rows follow slot number: slots 1 to 4 get sHint1, slot 5 gets sHint2, slots 6 and 7 get
	 * sHint3.
	 */
	private static String sHint1 = "(Tip: Specify your next-of-kin)";
	private static String sHint2 = "(Tip: Specify a personal physician)";
	private static String sHint3 = "(Tip: Specify an out-of-state contact)";

	/**
	 * Image state is filled by GenRequestString and read later by GetImageData on the same
	 * background thread; sImgType starts as "PNG" and becomes "JPG" only when the stored image
	 * path contains "jpg".
	 */
	private Bitmap bmImg = null;
	byte[] JPGImgBytes = null;
	String sImgType = "PNG";
	String sUserImgPath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiz_emergency_contacts);
		
		// Keeps the soft keyboard hidden while this list screen is shown.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// Bundle.getInt returns 0 when extras exist but the key is missing, which selects the
			// non-wizard mode.
			iFrom = extras.getInt("iFrom");
		}
		
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false); 

		// Stores the fixed marker under the wizard-status key each time the screen is created,
		// committed synchronously before the list loads.
		SharedPreferences.Editor edit = BrasaRelPref.edit();
		edit.putString(sBrasaRel_Wizard_Status, "WE");
		edit.commit();
		
		ShowEContacts();
		
		btnPre = (Button) findViewById (R.id.btn_econ_previous);
		btnPre.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Back only saves when something changed; it also raises the shared wizard-changes
				// flag so the final step still uploads.
				if(bAnyChange)
				{
					Save2LocalDB();
					GlobalResources.r_bWizard_Changes = true;
				}
				
				Intent i = new Intent(A_Wiz_EContacts.this, A_Wiz_History.class);
				startActivity(i);
				finish();
			}
		});

		btnClear = (Button) findViewById (R.id.btn_econ_clear);
		btnClear.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Set before the dialog opens, so even answering No counts as a change for Back
				// and Done.
				bAnyChange = true;
				ErrorDialog("BrasaRel", "Clear data on this screen?", 1);
			}
		});

		btnDone = (Button) findViewById (R.id.btn_econ_done);
		btnDone.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// In wizard mode the notice dialog's OK button calls SaveAndUpload; elsewhere Done
				// calls it directly.
				if(iFrom == 1)
					Dialog_PleaseNote();
				else 
					SaveAndUpload();
			}
		});
		
		// Outside the wizard the progress image and Previous button are hidden; INVISIBLE keeps
		// their layout space.
		if(iFrom != 1)
		{
			ImageView imgPB8 = (ImageView) findViewById(R.id.img_View8);
			imgPB8.setVisibility(View.INVISIBLE);
			
			btnPre.setVisibility(View.INVISIBLE);
		}
		
		btnDone.requestFocus();
    }
	
	private void ShowEContacts()
	{
		try
		{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();        	
        	ObjBrasaRelDB.OpenDB();
			
			int i = 0;
			String sHint = null;
			// Column 0 is the row id, columns 1 and 2 become the two text fields of a row, and
			// column 4 is read as the SMS flag.
			Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT * FROM EContacts");
			// Harmless on an empty table, where moveToFirst just returns false before the count
			// check.
			eCursor.moveToFirst();
			if(eCursor.getCount() > 0)
			{
				iEConIDs = new int[7];
				ArrayList<Custom_EContactsRes> EContatsList = new ArrayList<Custom_EContactsRes>();
				for(i=0; i<eCursor.getCount(); i++)
				{
					iEConIDs[i] = eCursor.getInt(0);

					boolean bPhone = true;
					boolean bSMS = false;
					// Only the exact text "1" (any case) turns on SMS; stored rows always show
					// phone as on.
					if(eCursor.getString(4).compareToIgnoreCase("1") == 0)
						bSMS = true;
					
					// Slot numbers are 1-based, so cursor row 0 becomes slot 1.
					Custom_EContactsRes ObjEContacts = new Custom_EContactsRes(i+1, null, eCursor.getString(1), eCursor.getString(2), bPhone, bSMS);
					EContatsList.add(ObjEContacts);
					
					eCursor.moveToNext();
				}
				
				// Pads the list to seven rows; for example, with two stored rows j runs from 2 to
				// 6, giving slots 3 and 4 sHint1, slot 5 sHint2, and slots 6 and 7 sHint3.
				if(i < 7)
				{
					for(int j=i; j<7; j++)
					{
						sHint = null;
						if(j+1 < 5)
							sHint = sHint1;
						else if(j+1 == 5)
							sHint = sHint2;
						if(j+1 > 5)
							sHint = sHint3;
						
						Custom_EContactsRes ObjEContacts = new Custom_EContactsRes(j+1, sHint, null, null, false, false);
						EContatsList.add(ObjEContacts);
					}
				}
				
				EContacts_List_Adapter EContactsAdapter = new EContacts_List_Adapter(this, EContatsList);
		    	setListAdapter(EContactsAdapter);
			}
			else
			{
				// No rows left: the slots open the add form again, not the last deleted _id
				iEConIDs = null;
				ClearAllContacts();
			}

			eCursor.close();
			ObjBrasaRelDB.CloseDB();
		}
		catch(Exception ex)
        {
        	Log.d("ShowEContacts", "Error: " + ex.toString());
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Any tap on a slot opens the same detail screen; only the Index extra differs.
		if(position < 8)
		{
			if(iEConIDs != null)
			{
				Intent i = new Intent(A_Wiz_EContacts.this, A_Wiz_EContact_Details.class);	            	
    			// Slots past the stored rows pass 0, since a new int array starts zeroed, so
    			// padded rows open the detail screen the same way an empty table does.
    			i.putExtra("Index", iEConIDs[position]);
    			// Request code 7 is the one onActivityResult handles; the list is only refreshed
    			// through that path.
    			startActivityForResult(i, 7);
			}
			else					// No Contacts
			{
				Intent i = new Intent(A_Wiz_EContacts.this, A_Wiz_EContact_Details.class);	            	
    			i.putExtra("Index", 0);
    			startActivityForResult(i, 7);
			}
		}
	}
	
	@Override
    public void onActivityResult(int ireqCode, int resultCode, Intent data) 
    {
    	switch(ireqCode) 
    	{
	    	case 7:
	    	{
    			// Only result code 1 counts; RESULT_OK (-1) and RESULT_CANCELED (0) leave the list
    			// and flags untouched.
    			if(resultCode == 1)
				{
    				bAnyChange = true;
    				bClearAll = false;	// the contacts changed after a Clear: upload them
    				// Reloads from the table so edits made on the detail screen show up.
    				ShowEContacts();
				}
	    	}
    		break;
    	}
    }
	
	/**
	 * Resets only the displayed list to seven hint rows with no text; no table rows are touched
	 * here.
	 */
	private void ClearAllContacts()
	{
		try
		{
			ArrayList<Custom_EContactsRes> EContatsList = new ArrayList<Custom_EContactsRes>();
			
			Custom_EContactsRes ObjEContacts = new Custom_EContactsRes(1, sHint1, null, null, false, false);
			EContatsList.add(ObjEContacts);
			Custom_EContactsRes ObjEContacts1 = new Custom_EContactsRes(2, sHint1, null, null, false, false);
			EContatsList.add(ObjEContacts1);
			Custom_EContactsRes ObjEContacts2 = new Custom_EContactsRes(3, sHint1, null, null, false, false);
			EContatsList.add(ObjEContacts2);
			Custom_EContactsRes ObjEContacts3 = new Custom_EContactsRes(4, sHint1, null, null, false, false);
			EContatsList.add(ObjEContacts3);
			Custom_EContactsRes ObjEContacts4 = new Custom_EContactsRes(5, sHint2, null, null, false, false);
			EContatsList.add(ObjEContacts4);
			Custom_EContactsRes ObjEContacts5 = new Custom_EContactsRes(6, sHint3, null, null, false, false);
			EContatsList.add(ObjEContacts5);
			Custom_EContactsRes ObjEContacts6 = new Custom_EContactsRes(7, sHint3, null, null, false, false);
			EContatsList.add(ObjEContacts6);
			
			EContacts_List_Adapter EContactsAdapter = new EContacts_List_Adapter(this, EContatsList);
	    	setListAdapter(EContactsAdapter);	
		}
		catch(Exception ex)
        {
        	Log.d("ClearAllContacts", "Error: " + ex.toString());
        }
	}
	
	/**
	 * Acts only after Clear was confirmed, redrawing the empty list; otherwise it does nothing.
	 */
	private void Save2LocalDB()
	{
		if(bClearAll)
			ClearAllContacts();
	}
	
	/**
	 * iType selects what Yes does: 0 opens the notice, 1 confirms Clear; No has a null listener
	 * and simply closes the dialog.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage, final int iType) 
	{
		try
		{
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(A_Wiz_EContacts.this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			buildDialogAlert.setPositiveButton("Yes",
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					switch (iType)
					{
						case 0:
						{
							Dialog_PleaseNote();
						}
						break;
						case 1:
						{
							bClearAll = true;
							// When reached from the Clear button this is always true, since that
							// click set bAnyChange before opening the dialog.
							if(bAnyChange)
								Save2LocalDB();
						}
						break;
					}
				}
			});
			buildDialogAlert.setNegativeButton("No", null);
			buildDialogAlert.show();
		}
		catch (Exception e) 
		{
			System.out.println("ErrorDialog: " + e.toString());
		}
	}
	
	/**
	 * The dialog is cancelable, so Back dismisses it without saving; only its OK button goes on to
	 * SaveAndUpload.
	 */
	private void Dialog_PleaseNote() 
    {
    	try
    	{
    		final Dialog dialog_pn = new Dialog(this);
    		dialog_pn.setContentView(R.layout.please_note);
    		dialog_pn.setTitle("Please Note: ");
    		dialog_pn.setCancelable(true);
    		ImageView imgPleaseNote = (ImageView) dialog_pn.findViewById(R.id.img_please_note);
    		imgPleaseNote.setImageResource(R.drawable.pleasenote_settings);
    		Button button = (Button) dialog_pn.findViewById(R.id.btn_please_note_ok);
    		button.setOnClickListener(new View.OnClickListener() 
    		{
    			public void onClick(View v) 
    			{
    				dialog_pn.dismiss();
    				SaveAndUpload();
    			}
    		});
    		
    		dialog_pn.show();
    	}
    	catch (Exception ex) 
		{
			System.out.println("Dialog_PleaseNote: " + ex.toString());
		}
    }
	
	private void SaveAndUpload()
	{
		try
		{
			// A change recorded on an earlier wizard step forces the changed path here too.
			if(GlobalResources.r_bWizard_Changes)
				bAnyChange = true;
			
			if(bAnyChange)
			{
				// Wizard mode records "D" under UStatus, committed before any upload or navigation
				// starts.
				if(iFrom == 1)
				{
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					edit.putString("UStatus", "D");
					edit.commit();
				}
				
				// Upload needs the secure-profile preference and no pending Clear; otherwise the
				// screen navigates straight away.
				if(bBrasaRel_SecureProfile && !bClearAll)
					Update2Server();
				else
				{
					if(iFrom == 1)
						Move2Tabs();
					else
						finish();
				}
			}
			else
			{
				if(iFrom == 1)
					Move2Tabs();
				else
					finish();
			}
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Shared between Update2Server, which creates it, and _doAfterServerResponse, which dismisses
	 * it.
	 */
	private ProgressDialog dialog;
    private void Update2Server()
    {
        try
        {
            // Created on the UI thread, so the Handler is bound to the main looper and posted work
            // runs there.
            final Handler uiThreadCallback = new Handler();
            final Runnable runInUIThread = new Runnable() 
            {
                public void run() 	{	_doAfterServerResponse();	}
            };
            
            Thread bgThread = new Thread()
            {
                public void run() 
                {
                    _doInBackgroundPostData();
                    // Posted even when the request fails, because _doInBackgroundPostData catches
                    // its own exceptions; the progress dialog is therefore always dismissed.
                    uiThreadCallback.post(runInUIThread);
                }
            };
            bgThread.start();
            
            // Shown after the thread starts, but the posted runnable cannot run until this
            // UI-thread method returns, so dialog is assigned before _doAfterServerResponse reads
            // it.
            dialog = ProgressDialog.show(A_Wiz_EContacts.this, "BrasaRel", "Working...", true);
            dialog.show();
        }
        catch (Exception ex) 
		{
			System.out.println("Update2Server: " + ex.toString());
		}
    }
    private void _doInBackgroundPostData()
	{
		try 
		{ 
			// Must run first: besides the query string, it fills sImgType and JPGImgBytes, which
			// GetImageData reads.
			String sPayload = GenRequestString();

			String SrvResponse = "";
			StringBuffer sbTemp = new StringBuffer();
			if(GlobalResources.r_bChange_UserImage)
			{
				StringBuffer sbImgData = new StringBuffer();
				sbImgData.append(GetImageData());
				
				sbTemp.append(sPayload);
				// The escaped image text is URL-encoded once more and appended as the "up" field
				// after the rest of the payload.
				sbTemp.append("&" + "up=" + URLEncoder.encode(sbImgData.toString()));

				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
			}
			else
			{
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				sbTemp = new StringBuffer();
				sbTemp.append(sPayload);
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);						
			}
			// Runs on the background thread; bUploaded is read after the Handler post, once the UI
			// thread runs the response step.
			SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
			bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
			System.out.println("SrvResponse: " + SrvResponse);

		} 
		catch (Exception ex) 
		{ System.out.println("_doInBackgroundPostData: " + ex.toString());	}

	}
    /**
     * Runs on the UI thread through the Handler post from the upload thread.
     */
    private void _doAfterServerResponse()
	{
		if (dialog != null) { dialog.dismiss(); }
		
		// Reset once the server has the changes; after a failed post it stays set for the next upload
		if(bUploaded)
			GlobalResources.r_bWizard_Changes = false;
		
		if(iFrom == 1)
			Move2Tabs();
		else
			finish();
	}
    
    private void Move2Tabs()
    {
		Intent i = new Intent(A_Wiz_EContacts.this, T_BrasaRelHome.class);
		// CLEAR_TOP finishes any activities above an existing home screen in the task and brings
		// that home screen forward.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }
	
    /**
     * Builds the query string in three parts: fixed fields, then either the full wizard profile
     * (iFrom 1) or just dk=E, then the contact fields. Each optional profile field is added only
     * when its global is non-null. Because the string grows in place, an exception returns the
     * part built so far.
     */
    private String GenRequestString()
	{
		String sPayloadData = null;
		try
		{
			sPayloadData = "app=update";
			sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
			sPayloadData += "&v=A";
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			sPayloadData += "&b=ANDR";
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
			// Only the package of the context is used to look up the version; the class-name
			// argument does not change the result.
			sPayloadData += "&c=" + GetVersionName(this, "A_Wiz_EContacts");
			sPayloadData += "&bxml" + "=" + "1";
			
			if(iFrom == 1)
			{
				// hf, aa and av are appended as they are, while the remaining profile fields go
				// through UrlEnDeCode.UrlEncode.
				sPayloadData += "&dk=UCBGAMHE";
				
				if(GlobalResources.r_sODonor != null)
					sPayloadData += "&hf=" + GlobalResources.r_sODonor;
				
				if(GlobalResources.r_sHAid != null)
					sPayloadData += "&aa=" + GlobalResources.r_sHAid;
				
				if(GlobalResources.r_sCLens != null)
					sPayloadData += "&av=" + GlobalResources.r_sCLens;
				
				if(GlobalResources.r_sInsurancePro != null)
					sPayloadData += "&in=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsurancePro);
				if(GlobalResources.r_sInsuranceRef != null)
					sPayloadData += "&ir=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsuranceRef);
				
				// The image is prepared here as a side effect of building the payload; the
				// matching "up" field is added by _doInBackgroundPostData when the same flag is
				// set.
				if (GlobalResources.r_bChange_UserImage)
				{
					sUserImgPath = BrasaRelPref.getString("UserImg", null);
					// The match ignores case, so a stored path ending in ".JPG" lowercases to
					// contain "jpg" and selects JPEG.
					if(sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg"))
						sImgType = "JPG";
					
					if (sUserImgPath != null)
					{
						bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath);
						ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
						// JPEG is compressed at quality 80; for PNG the quality argument is
						// ignored because PNG is lossless.
						if(sImgType.compareToIgnoreCase("JPG") == 0)
							bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);
						else
							bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);
						JPGImgBytes = imageByteStream.toByteArray();
					}
				}
				
				if(GlobalResources.r_sAddress1 != null)
					sPayloadData += "&a1=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress1);
				if(GlobalResources.r_sAddress2 != null)
					sPayloadData += "&a2=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress2);
				if(GlobalResources.r_sCity != null)
					sPayloadData += "&gc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCity);
				if(GlobalResources.r_sState != null)
					sPayloadData += "&gs=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sState);
				if(GlobalResources.r_sCountryName != null)
					sPayloadData += "&gy=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCountryName);
				if(GlobalResources.r_sZip != null)
					sPayloadData += "&gz=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sZip);
				
				if(GlobalResources.r_sHPhone != null)
					sPayloadData += "&gh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHPhone);
				if(GlobalResources.r_sWPhone != null)
					sPayloadData += "&gd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sWPhone);
				
				if (GlobalResources.r_sBType != null)
					sPayloadData += "&ht=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
				if (GlobalResources.r_sBPressure != null)
					sPayloadData += "&hp=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBPressure);
				
				if(GlobalResources.r_sDiabetes != null)
					sPayloadData += "&hd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDiabetes);
				if(GlobalResources.r_sAsthma != null)
					sPayloadData += "&hc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAsthma);
				if(GlobalResources.r_sHeart != null)
					sPayloadData += "&he=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHeart);
				if(GlobalResources.r_sDialysis != null)
					sPayloadData += "&hl=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDialysis);
				if(GlobalResources.r_sOther != null)
					sPayloadData += "&ho=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sOther);
				
				if(GlobalResources.r_sAllergy != null)
					sPayloadData += "&ha=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAllergy);
				if(GlobalResources.r_sMedi != null)
					sPayloadData += "&hm=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sMedi);
				if(GlobalResources.r_sHistory != null)
					sPayloadData += "&hh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHistory);
				
			}
			else
				sPayloadData += "&dk=E";
			
			// Contacts always come last and add nothing when the table is empty.
			sPayloadData += ReadEContactsAndGenPayload();
		}
		catch(Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		return sPayloadData;
	}
    
    /**
     * Returns the versionName of the context's package, or null when the package manager cannot
     * find it.
     */
    public static String GetVersionName(Context context, String cls)
    {
    	String sVersionName = null;
    	try
    	{
    		ComponentName comp = new ComponentName(context, cls);
    		PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
    		sVersionName = pinfo.versionName;
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{ }
    	return sVersionName;
    }
    
    /**
     * PNG data is read straight from the file at r_sUserImagePath, while JPG uses the bytes
     * compressed in GenRequestString. The bytes are escaped and turned into text with
     * Cp1252String; any exception gives null.
     */
    private StringBuffer GetImageData()
	{
		try
		{
			byte[] imgbytes = null;
			if(sImgType.compareToIgnoreCase("PNG") == 0)
			{
				FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
				imgbytes = new byte[fis.available()];
				fis.read(imgbytes, 0, fis.available());
			}
			else if(sImgType.compareToIgnoreCase("JPG") == 0)
			{
				imgbytes = JPGImgBytes;
			}

			String sTempImgData = null;
			// This Cp1252 text is used only for the file written next; the escaped bytes below
			// come from imgbytes.
			sTempImgData = new String(imgbytes, "Cp1252");
			
			CreateFile(sTempImgData, "NewImage.txt");

			// Escape bytes 171, 174 and 175 with a leading 175; zero bytes become 171
			int iEscapedAB = 0;	
			int iEscapedAE = 0;
			int iEscapedAF = 0;
			int iZero = 0;
			int iXtrBytes = 0;
			// The first pass counts the bytes that need escaping so the buffer can be sized
			// exactly; zero bytes are swapped one for one and need no extra room.
			for(int i=0; i<imgbytes.length; i++)
			{
				switch(imgbytes[i])
				{
					case (byte)171:
						iXtrBytes++;
					break;
					case (byte)174:
						iXtrBytes++;
					break;
					case (byte)175:
						iXtrBytes++;
					break;
				}
			}
			
			ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
			// Example: input bytes 0, 171, 5 give iXtrBytes 1 and capacity 4, and the output is
			// 171, 175, 171, 5.
			for(int i=0; i<imgbytes.length; i++)
			{
				switch(imgbytes[i])
				{
					case (byte)171:
						imgbytesESC.append((byte) 175);
						imgbytesESC.append((byte) 171);
						iEscapedAB++;
					break;
					case (byte)174:
						imgbytesESC.append((byte) 175);
						imgbytesESC.append((byte) 174);
						iEscapedAE++;
					break;
					case (byte)175:
						imgbytesESC.append((byte) 175);
						imgbytesESC.append((byte) 175);
						iEscapedAF++;
					break;
					case (byte)0:
						imgbytesESC.append((byte) 171);
						iZero++;
					break;
					default:
						imgbytesESC.append(imgbytes[i]);
				}
			}

			StringBuffer sTemp = new StringBuffer();
			sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));

			return sTemp;
		}
		catch(Exception ex)
		{	
			System.out.println("Error(Payload): " + ex.toString());
		}
		return null;
	}
    
    /**
     * Writes the text as Cp1252 to an app-private file; MODE_PRIVATE replaces any earlier file
     * with that name, and IO errors are ignored.
     */
    private void CreateFile(String strFileData, String imgFileName) 
	{
		try
		{
			FileOutputStream fOut = openFileOutput(imgFileName, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252");
			osw.write(strFileData);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe)
		{  }
		
	}
    
    /**
     * Joins each of columns 1 to 6 across all rows with GlobalResources.sSeprator into one field
     * per column. For example, names "A" and "B" become "A" + separator + "B" under ecn. Each
     * joined value is then URL-encoded, separator included.
     */
    private String ReadEContactsAndGenPayload()
    {
        String sResult = ""; // no contacts: nothing appended (a null would append "null" to the last field)
    	String secn = null, secr = null, secp = null, secc = null, secs = null, secm = null;
        
        try
        {
        	DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();        	
        	ObjBrasaRelDB.OpenDB();
			Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT * FROM EContacts");
			
			if(eCursor.getCount() > 0)
			{
				eCursor.moveToFirst();
				for(int i=0; i<eCursor.getCount(); i++)
				{
					if (secn != null)
						secn += GlobalResources.sSeprator + eCursor.getString(1);
					else
						secn = eCursor.getString(1);
					
					if (secr != null)
						secr += GlobalResources.sSeprator + eCursor.getString(2);
					else
						secr = eCursor.getString(2);
					
					if (secp != null)
						secp += GlobalResources.sSeprator + eCursor.getString(3);
					else
						secp = eCursor.getString(3);
					
					if (secs != null)
						secs += GlobalResources.sSeprator + eCursor.getString(4);
					else
						secs = eCursor.getString(4);
					
					if (secc != null)
						secc += GlobalResources.sSeprator + eCursor.getString(5);
					else
						secc = eCursor.getString(5);
					
					if (secm != null)
						secm += GlobalResources.sSeprator + eCursor.getString(6);
					else
						secm = eCursor.getString(6);
					
					eCursor.moveToNext();
				}
				
				eCursor.close();
				// The pairing of fields to columns is ecn 1, ecr 2, ecp 3, ecs 4, ecc 5 and ecm 6;
				// the values of one row share the same position in every list.
				sResult = "&ecn="+ URLEncoder.encode(secn) + "&ecr=" + URLEncoder.encode(secr) + "&ecp=" + URLEncoder.encode(secp) + 
				  		  "&ecs=" + URLEncoder.encode(secs) + "&ecc=" + URLEncoder.encode(secc) + "&ecm=" + URLEncoder.encode(secm);
			}
        	ObjBrasaRelDB.CloseDB();
        }
        catch(Exception ex)
        {
        	Log.d("ShowEContacts", "Error: " + ex.toString());
        }

        // Logs the encoded contact fields, or an empty string when the table has no rows.
        Log.d("Contacts Result", sResult);
		return sResult;
    }
    
}
