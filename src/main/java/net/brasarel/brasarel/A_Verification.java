/*
 * Drives the confirmation-code step of registration: the user enters the code and chooses whether
 * to keep a profile. The activity then posts a form-encoded request with the stored phone,
 * network, email, password and account data to the register URL. The post and every follow-up
 * download run on a worker thread, and a Handler created on the UI thread brings control back to
 * close the progress dialog and show any server error. A valid XML reply is saved to a private
 * file and parsed into the database, then drives downloads of user, sponsor, custom, essential,
 * cause, plan, wallpaper and NTL files before the setup wizard starts. The step is recorded in
 * shared preferences under Display_UI, and Start Over removes that key.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class A_Verification extends Activity {
	//******************************************************************
	//Global Variable Declaration
	//******************************************************************
	static final String sTAG = "A_Verification";
	public static final String sUserFullName = "UFullName";
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	/**
	 * Default shared preferences: the source of the stored phone, network, email, password and
	 * account ID, and where this screen writes Display_UI, the profile choice, the user image name
	 * and Wizard_Setup.
	 */
	private SharedPreferences BrasaRelPref;
	private AlertDialog.Builder buildDialogAlert;
	/**
	 * Created by ContinueRegistration and kept in a field so both the worker's rejection branch
	 * and _doAfterServerResponse can dismiss it; null until the first Continue.
	 */
	private ProgressDialog dialog;
	/**
	 * Created on the worker thread for each post and reused for every download that follows it.
	 */
	private GetHttpConnection ObjHttpCon;
	
	//UI layout variables
	TextView lblEmail = null;					//Email
	EditText txtVerifyCode = null;				//Verify Code
	Button btnContinue = null;					//Continue button
	Button btnBenefits = null;					//Benefits button
	CheckBox Chk_Profile = null;				//checkbox for user profile
	
	/**
	 * Both are written on the worker thread: the request from GenRequestString and the URL-decoded
	 * reply, which is reset to empty when the XML check fails.
	 */
	private String SrvRequest = null;
	private String SrvResponse = null;
	/**
	 * Read once in onCreate from the UPwd and AcctID preferences and later sent as the x and ai
	 * request fields.
	 */
	private String sPwd = null;
	private String sAcctID = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification);
        try {
        	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
        	sPwd = BrasaRelPref.getString("UPwd", null);
            sAcctID = BrasaRelPref.getString("AcctID", null);
            
            SharedPreferences.Editor edit = BrasaRelPref.edit();
            // Marks verify as the screen in progress under Display_UI; the Start Over path removes
            // this key again.
            edit.putString("Display_UI", "verify");
            edit.commit();
            
            lblEmail = (TextView)findViewById(R.id.lbl_verify_email);
            // This label's text is also what GenRequestString sends as the a field, so the
            // displayed email is the one submitted.
            lblEmail.setText(BrasaRelPref.getString("UEmail", null));
            
		    txtVerifyCode = (EditText)findViewById(R.id.txtVerifyCode);
		    Chk_Profile = (CheckBox)findViewById(R.id.ChkProfile);
		    
		    btnContinue = (Button)findViewById(R.id.btn_verify_continue);
		    btnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty code is rejected with an error dialog; any non-empty code is sent,
					// with no format check here.
					if (txtVerifyCode.getText().length() > 0) {
						// With the profile box checked the request goes straight out; unchecked,
						// the user must first confirm through the warning dialog.
						if (Chk_Profile.isChecked())
							ContinueRegistration();
						else {
							//Show a warning
							buildDialogAlert = new AlertDialog.Builder(A_Verification.this);
							buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
							buildDialogAlert.setTitle("Warning");
							buildDialogAlert.setMessage("BrasaRel functionality will be severely limited without BrasaRel.net profile.");
							buildDialogAlert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ContinueRegistration();
								}});
							buildDialogAlert.setNegativeButton("Benefits", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Choosing Benefits ticks the profile box before opening the
									// benefits screen, so a later Continue skips this warning.
									Chk_Profile.setChecked(true);
									Intent i = new Intent(A_Verification.this, A_Benefits.class); 
									// The plain Benefits button below sends no bFromSettings
									// extra; only this path passes false.
									i.putExtra("bFromSettings", false);
									startActivity(i);
								}});	
							buildDialogAlert.show();
						}
					} else
						ErrorDialog("Oops...", "Please provide confirmation code!");
				}});
		    
		    //Link with Benefits button
		    btnBenefits = (Button)findViewById(R.id.btn_verify_benefits);
		    btnBenefits.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(A_Verification.this, A_Benefits.class); 
					startActivity(i);
				}});
		    
		    //Link with layout checkbox
		    Chk_Profile = (CheckBox)findViewById(R.id.ChkProfile);
		    Chk_Profile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				}});
		    
		} catch (Exception ex) {
			// A failure here is only logged, and any listeners after the failing step are not
			// attached.
			Log.e(sTAG, "onCreate: " + ex.toString());
		}
    }
    
	//******************************************************************
	//Create the option menu items
	//******************************************************************
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the only item added, and onOptionsItemSelected matches on that same id.
        menu.add(0, 1, 0, "Start Over").setIcon(android.R.drawable.ic_menu_revert);
	    return super.onCreateOptionsMenu(menu);
	}
    
	//******************************************************************
	//Handle the selection event of the menu item
	//******************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRetValue = true;
		switch (item.getItemId()) {
	        case 1:
	        	//Ask the user whether to start over
	        	Show2ButtonsDialog("BrasaRel", "Would you like to start over?", "Yes", "No");
	        	break;
	        default:
	        	// Unknown ids return false so the framework can handle them.
	        	bRetValue = false;
	        	break;
        }
		return bRetValue;
	}
	
	//******************************************************************
	//Display Dialog with two buttons
	//******************************************************************
	private void Show2ButtonsDialog(String sTitle, String sMsg, String sBtn1, String sBtn2){ 
	    try{
	        buildDialogAlert = new AlertDialog.Builder(A_Verification.this);
	        buildDialogAlert.setTitle(sTitle);
	        buildDialogAlert.setMessage(sMsg);
	        buildDialogAlert.setPositiveButton(sBtn1, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
	        		//If user selected Yes button then clear the screen to display from settings
	        		SharedPreferences.Editor edit = BrasaRelPref.edit();
	        		// Removing Display_UI and clearing the global screen choice makes A_Start
	        		// begin the flow afresh.
	        		edit.remove("Display_UI");
	        		edit.commit();
	        		GlobalResources.r_sWhichUI2Display = null;
					
	        		//Start the main screen and finish else user can go back...
			        Intent i = new Intent(A_Verification.this, A_Start.class); 
					startActivity(i);
					finish();
	            }
	        });
	        buildDialogAlert.setNegativeButton(sBtn2, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
	            	//Do nothing
	            }
	        });
	        buildDialogAlert.show();
	    }catch (Exception ex){
			System.out.println("Show2ButtonsDialog: " + ex.toString());
	    }
	}
	
	//******************************************************************
	//Verify user personal information and continue
	//******************************************************************
	private void ContinueRegistration() {
		//Subclass Handler object declaration
		final Handler msgHandler = new Handler();
	   
		// The Handler above is built on the UI thread, since this method is only called from click
		// handlers, so anything posted to it runs there.
		try {
			//Store the Profile option in settings
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			// The profile choice is saved before the request goes out, so it is kept even if the
			// post fails.
			edit.putBoolean("BrasaRel_Secure_Profile", Chk_Profile.isChecked());
    		edit.commit();
    		
			//Runs on the UI thread once the server response has been handled
			final Runnable runInUIThread = new Runnable() { 
				@Override
				public void run() { 
					_doAfterServerResponse();
				} 
			}; 
			
			//Display please wait dialog
			dialog = ProgressDialog.show(A_Verification.this, "BrasaRel: Authentication", "Working...", true);
			dialog.show();

			//perform all the background activity in a background thread and update/do user specific activity in UI 		
			new Thread() { 
				@Override
				public void run() { 
					_doInBackgroundPostData();
					// _doInBackgroundPostData catches its own exceptions, so this post always
					// happens and the progress dialog is always dismissed.
					msgHandler.post(runInUIThread); 
				} 
			}.start(); 
		}catch (Exception ex){
			System.out.println("ContinueRegistration: " + ex.toString());
		}
	}
	
	//******************************************************************
	//Send data in background to the server and get response   
	//******************************************************************
	private void _doInBackgroundPostData(){
		try {
			// Built on this worker thread from the preferences and the current contents of the
			// views.
			SrvRequest	= GenRequestString();
			//The request holds the password, so it is posted and only the URL is logged
			System.out.println("Payload: " + GlobalResources.r_sRegisterUrl);
		    
			ObjHttpCon = new GetHttpConnection();
		    SrvResponse = ObjHttpCon.HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(SrvRequest));
		    // The reply is URL-decoded before any length check or XML validation.
		    SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
		    
		    System.out.println("SrvResponse: " + (SrvResponse != null ? SrvResponse.length() : 0) + " chars");
		    // An empty reply skips all processing, leaving this screen in place once the dialog
		    // closes.
		    if (SrvResponse.length() > 0) {
		    	XMLParsing ObjXMLParse = new XMLParsing();
		    	// A reply that fails ChkXMLResult clears SrvResponse and stops here; any message
		    	// then shown comes from r_sSrvResError in _doAfterServerResponse.
		    	if (!ObjXMLParse.ChkXMLResult(SrvResponse)) {
		    		dialog.dismiss();
		    		SrvResponse = "";
		    	} else {
		    		//Create a temp file to hold the XML response
	    			CreateFile(SrvResponse, "SrvResponse.xml");
			    	
			    	//Parse the XML response and store it into DB
		    		ObjXMLParse.ParseAndStore2DB(getApplicationContext());
					
		    		//Read the sponsor data and update the global variables
		    		ReadSponsorData ObjSponsorData = new ReadSponsorData();
		    		// The reply is written to SrvResponse.xml and parsed into the database before
		    		// SponsorData runs, and the downloads below read the global values it updates.
		    		ObjSponsorData.SponsorData();
		    		
		    		//Start the download of the images, interactive knowledge file, home and work plan etc.
		    		//Download the user image
		    		if (GlobalResources.r_sUImgUrl != null) {
		    			Log.i(sTAG, "Download User Image");
		    			// The stored name is brasarel_user followed by whatever GetFileExt returns
		    			// for the URL, and that same name is saved under UserImg.
		    			String sUserImageName = "brasarel_user" + UseMyUtility.GetFileExt(GlobalResources.r_sUImgUrl, 0);
		    			UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sUImgUrl), sUserImageName);
	        			
		    			SharedPreferences.Editor edit = BrasaRelPref.edit();
		        		edit.putString("UserImg", sUserImageName);
		        		edit.commit();
		    		}
		    		
		    		//Download Sponsor Image if sponsor is not BrasaRel
		    		if (GlobalResources.r_sSponsorName.toLowerCase().compareTo("brasarel") != 0) {
		    			Log.i(sTAG, "Download Sponsor Img");
		    			if (GlobalResources.r_sSponsorImg != null)
		    				UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sSponsorImg), UseMyUtility.GetFileName(GlobalResources.r_sSponsorImg));
		    		}
		    		
		    		//Download the Custom file/tools for TOC ONLY if the sponsor has not expired
		    		Log.i(sTAG, "Custom Tools");
		    		// Custom files are fetched only when the sponsor has not expired and the user
		    		// has custom content enabled.
		    		if (!GlobalResources.r_bSponsorExpire) {	//Sponsor not Expire
		    			if (GlobalResources.r_bHasCustomCommu) {	//TOC Enable for User
		    				//The URLs are separated using the separator
		    				if (GlobalResources.r_CustomCommu != null) {
		    					// With the separator present, each piece is fetched if it is an
		    					// http URL; a single value is trimmed first. Only the multi-URL
		    					// branch clears r_CustomCommu afterwards.
		    					if (GlobalResources.r_CustomCommu.contains(GlobalResources.sSeprator)) {
			    					String[] sArray = GlobalResources.r_CustomCommu.split(GlobalResources.sSeprator);
			    					for (int i=0; i< sArray.length; i++) {
			    						if (URLUtil.isHttpUrl(sArray[i]))
				    						UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(sArray[i]), UseMyUtility.GetFileName(sArray[i])); 
				    				}
			    					GlobalResources.r_CustomCommu = null;
			    				} else {
			    					if (URLUtil.isHttpUrl(GlobalResources.r_CustomCommu.trim()))
			    						UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(GlobalResources.r_CustomCommu.trim()), UseMyUtility.GetFileName(GlobalResources.r_CustomCommu.trim()));
			    				}
		    				}
		    			}
		    		}
		    		
		    		Log.i(sTAG, "Essential");
		    		if (GlobalResources.r_EssentialXtra != null) {
		    			if (GlobalResources.r_EssentialXtra.length() > 0) {
		    				// Unlike the custom list, this splits without checking for the
		    				// separator, so a single URL yields a one-element array and is handled
		    				// the same way.
		    				String[] sArray = GlobalResources.r_EssentialXtra.split(GlobalResources.sSeprator);
		    				for (int i=0; i< sArray.length; i++) {
		    					if (URLUtil.isHttpUrl(sArray[i])) {
			    					UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(sArray[i]), UseMyUtility.GetFileName(sArray[i]));
			    					// After saving, the ESectionsEntry rows that held the full URL
			    					// are repointed to the local file name.
			    					UpdateEssentialEntry(sArray[i], UseMyUtility.GetFileName(sArray[i]));
			    				}
		    				}
		    				GlobalResources.r_EssentialXtra = null;
		    			}
		    		}
		    		
		    		//Download the My Cause stuff
		    		Log.i(sTAG, "My Cause Stuff");
		    		//Download the My Cause images
		    		if (GlobalResources.r_MyCauseImages != null) {
		    			if (GlobalResources.r_MyCauseImages != null && URLUtil.isHttpUrl(GlobalResources.r_MyCauseImages)) {
		    				// A single cause image is fetched, and the MyCause row that held its
		    				// URL is updated to the local file name.
		    				UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_MyCauseImages), UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
		    				//Update the My Cause entry in the DB
		    				UpdateMyCauseEntry(GlobalResources.r_MyCauseImages, UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
		    			}
		    			// Cleared even when the value was not an http URL, so it is never retried
		    			// in this run.
		    			GlobalResources.r_MyCauseImages = null;
		    		}
		    		
		    		Log.i(sTAG, "Home and Work Plan");
		    		// Home and work plan URLs come from the sponsor data; each is saved, as
		    		// HPlan.htm or WPlan.htm, only when present.
		    		String HPlanUrl = ObjSponsorData.ReadPHValue();
		    		if (HPlanUrl != null)
		    			UseMyUtility.DownloadHomeWorkPlan(HPlanUrl, "HPlan.htm");
		    		
		    		String WPlanUrl = ObjSponsorData.ReadPWValue();
		    		if (WPlanUrl != null)
		    			UseMyUtility.DownloadHomeWorkPlan(WPlanUrl, "WPlan.htm");
		    		
		    		//Download the wallpaper
		    		if (GlobalResources.sWallPaperUrl != null)
		    			UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.sWallPaperUrl), "icewall.png");
		    		Log.i(sTAG, "Wallpaper downloaded");
		    		
		    		//Download the NTL image
		    		GlobalResources.r_sNTLUrl = ObjSponsorData.ReadNTL();
		    		// Without an NTL URL from the sponsor data, a fixed default image address is
		    		// used, so this download always runs.
		    		if (GlobalResources.r_sNTLUrl == null)
		    			GlobalResources.r_sNTLUrl = "http://www.dhs.gov/threat_level/current_new.gif";
		    		UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sNTLUrl), UseMyUtility.GetFileName(GlobalResources.r_sNTLUrl));
		    		
		    		//Return back control to the UI screen
		    		Log.i(sTAG, "All download done");
		    		SharedPreferences.Editor edit = BrasaRelPref.edit();
		    		edit.putString("Wizard_Setup", "1");		//So that we know that user is going through the setup wizard
		    		edit.commit();
		    		
		    		//Start the Setup Wizard
		    		Intent i = new Intent(this, A_Wiz_AboutMe.class);
					// The wizard starts only after every download above has returned; finish drops
					// this screen so Back does not return to code entry.
					startActivity(i);
					finish();
		    	}//if (!ObjXMLParse.ChkXMLResult(SrvResponse))
		    }
		} catch(Exception ex) { 
			// Any exception ends processing here; the Handler post in ContinueRegistration still
			// follows.
			System.out.println("_doInBackgroundPostData: " + ex.toString()); 
		} 
	}
	
	//******************************************************************
	//Update the UI after server response   
	//******************************************************************
	private void _doAfterServerResponse(){
		// Runs on the UI thread after every attempt; the dialog may already have been dismissed by
		// the rejection branch.
		if (dialog != null) dialog.dismiss();
	    if (GlobalResources.r_sSrvResError != null) {
			//Display the error message
	    	ErrorDialog("Oops...", GlobalResources.r_sSrvResError);
	    	// Cleared after display so the same message is not shown again on the next attempt.
	    	GlobalResources.r_sSrvResError = null;
		}
	}
	
	//******************************************************************
	//Generates Request String for the server 
	//******************************************************************
	private String GenRequestString() {
		String sPayloadData = null;
		try {
			//Read Width and Height info
			String sWidth = String.valueOf(getWindow().getWindowManager().getDefaultDisplay().getWidth());
			String sHeight = String.valueOf(getWindow().getWindowManager().getDefaultDisplay().getHeight());
			
			// Fields are joined with & in a fixed order. Phone, network, email and password are
			// URL-encoded, while the code, account ID and registration ID are appended as they
			// are. For example, code 1234 with the box checked adds &rc=1234 and &ap=1.
			sPayloadData = "app=verify";
			sPayloadData += "&d=0.0.0";
			sPayloadData += "&v=A";
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			sPayloadData += "&p=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPhone", null)); 
			sPayloadData += "&w=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("PNetwork", null)); 
			sPayloadData += "&f=10";
			sPayloadData += "&b=ANDR";
			sPayloadData += "&h=Android";
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(lblEmail.getText().toString());
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(sPwd);
			sPayloadData += "&i=" + sWidth;			//width
			sPayloadData += "&j=" + sHeight;		//height
			// The c field is this package's versionName, found through a component named LA_Help;
			// it is null when the package lookup fails.
			sPayloadData += "&c=" + GetVersionName(this, "LA_Help");
			sPayloadData += "&rc=" + txtVerifyCode.getText().toString();
			sPayloadData += "&ai=" + sAcctID;
			if (Chk_Profile.isChecked())
				sPayloadData += "&ap=1";
			else
				sPayloadData += "&ap=0";
			
			String sTemp = BrasaRelPref.getString("C2DM_RegID", null);
            // The q field is sent only when a C2DM_RegID is stored.
            if (sTemp != null) sPayloadData += "&q="+ sTemp;
            
            sPayloadData += "&bxml=1";
		} catch (Exception ex) {
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		// Null if an exception occurs before the first assignment; otherwise whatever had been
		// built when the failure happened.
		return sPayloadData;
	}
	
	//********************************************************************
	//Get the version information from package
	//********************************************************************
	public static String GetVersionName(Context context, String cls) { 
	  String version = null; 
	  try { 
	    // Only the component's package name is used, so cls does not have to name a real class.
	    ComponentName comp = new ComponentName(context, cls); 
	    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0); 
	    version = pinfo.versionName; 
	    } catch (PackageManager.NameNotFoundException e) { 
	  } 
	  return version; 
	}
	
	//******************************************************************
	//Update the SQL (essential list) with changes needed
	//******************************************************************
	private void UpdateEssentialEntry(String sOrignal, String sRename) {
		try {
			// Empty names skip the update; a null name throws and is caught below.
			if (sOrignal.length() > 0 && sRename.length() > 0) {
	    		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	 	    	ObjBrasaRelDB.OpenDB();
	 	    	//Quotes are doubled so the values stay SQL string literals
	 	    	Cursor uCursor = ObjBrasaRelDB.ExecRawQuery("Update ESectionsEntry set esxtra='" + sRename.replace("'", "''") + "' where esxtra='" + sOrignal.replace("'", "''") + "'");
	 	    	uCursor.close();
	 	    	ObjBrasaRelDB.CloseDB();
	    	}
		} catch (Exception ex) {
			System.out.println("Error: (NewFileEntry)" + ex.toString());
		}
	}
	
	//******************************************************************
	//Update the SQL (MyCause list) with changes needed
	//******************************************************************
	private void UpdateMyCauseEntry(String sOrignal, String sRename) {
		try {
			// Same steps as UpdateEssentialEntry, but it rewrites cimage in the MyCause table.
			if (sOrignal.length() > 0 && sRename.length() > 0) {
	    		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	 	    	ObjBrasaRelDB.OpenDB();
	 	    	//Quotes are doubled so the values stay SQL string literals
	 	    	Cursor uCursor = ObjBrasaRelDB.ExecRawQuery("Update MyCause set cimage='" + sRename.replace("'", "''") + "' where cimage='" + sOrignal.replace("'", "''") + "'");
	 	    	uCursor.close();
	 	    	ObjBrasaRelDB.CloseDB();
	    	}
		} catch (Exception ex) {
			System.out.println("Error: (NewFileEntry)" + ex.toString());
		}
	}
	
	//******************************************************************
	//Create Temp File
	//******************************************************************
	private void CreateFile(String strFileData, String FileName) {
		try {
			String sFData = new String(strFileData);
			// open the file for writing
			FileOutputStream fOut = openFileOutput(FileName, MODE_PRIVATE);
			// OutputStreamWriter without a charset argument uses the platform default encoding.
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
            // write the string to the file
			osw.write(sFData);
			osw.flush();
			osw.close();
		} catch (IOException ex) {
			Log.d("A_Main_CreateFile" , ex.toString());
		}
	}
	
	//******************************************************************
	//Display Error Dialog   
	//******************************************************************
	private void ErrorDialog(String sDialogTitle, String sMessage) {
		try {
			buildDialogAlert = new AlertDialog.Builder(this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			// OK has no listener, so pressing it just closes the dialog.
			buildDialogAlert.setPositiveButton(android.R.string.ok, null);
			buildDialogAlert.show();
		} catch (Exception ex) {
			System.out.println("ErrorDialog: " + ex.toString());
		}
	}
}
