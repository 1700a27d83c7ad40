/*
 * Runs the launch and registration screen. On creation it reads the stored UI stage from the
 * default shared preferences into GlobalResources. Depending on that stage it forwards to signup,
 * verification, a wizard step, the tab home or badge handling, or stays to show the registration
 * form. The first launch registers for C2DM, records the stage as "start", creates the country and
 * main databases when their files are absent, and seeds the default country and emergency number.
 * Continue runs field checks, then a confirm-email dialog, then a disclaimer, then
 * ContinueRegistration, which posts the request on a background thread behind a progress dialog
 * and hands back to the UI thread through a Handler. The fields SrvRequest, SrvResponse,
 * ObjHttpCon, ObjBrasaRelDB and dialog carry state between these stages.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class A_Start extends Activity
{
	// Class Variables
	static final int PICK_REQUEST_Country = 1;
	/**
	 * Tag for the Log.i progress messages written during the post-registration downloads.
	 */
	static final String sTAG= "A_Start";
	
	// User Code
	public static final String sWhichUI2Display = "Display_UI";
	/**
	 * Identify_UI_Screen reads the same key through the literal "BrasaRel_Wiz_Status", so both
	 * must change together.
	 */
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	/**
	 * Continue writes the typed email under this key before the phone check runs, so it is saved
	 * even when that check fails.
	 */
	public static final String sUserEmail = "UEmail";
	public static final String sUserPwd = "UPwd";
	/**
	 * Assigned first thing in onCreate; every other method reads or writes preferences through it.
	 */
	private SharedPreferences BrasaRelPref;
	
	EditText txtEmailID = null;
	EditText txtPassword = null;
	
	EditText txtCountry = null;
	EditText txtCountryCode = null;
	EditText txtPhone = null;
	
	DB_Create_CountryDB ObjCDB;
	DB_Create_BrasaRelDB Obj_C_BrasaRelDB;
		
	DB_Open_BrasaRelDB ObjBrasaRelDB;
	
	GetHttpConnection ObjHttpCon;
	GetCountryData ObjGetCountryData;
	ReadBrasaRelDB ObjReadBrasaRelDB;
	
	TelephonyManager mTelephonyMgr;
	ArrayAdapter<CharSequence> adapter;
	private AlertDialog.Builder buildDialogAlert;
	private ProgressDialog dialog;
	TextView lblAppVersion = null;
	ImageView btnImgEmailInfo, btnImgPassInfo, btnImgPassAgainInfo, btnImgCountryInfo, btnImgPhoneInfo, btnImgPassHintInfo;
	
	// Boolean
	boolean bAgree = false;
	boolean bCountry = false;
	
	// String
	private String sPhone = null;
	/**
	 * Same file name as the literal checked in onCreate; the country prefill runs only when this
	 * database file exists.
	 */
	private String sDBName = "BrasaRelDB";
	/**
	 * Country calling code as returned by GetCountryData without a '+', or "+1" in the default
	 * branch of GetNSetCountry.
	 */
	private String sCountryCode = null;
	/**
	 * Written by the background registration thread; holds the form-encoded body built by
	 * GenRequestString.
	 */
	private String SrvRequest = null;
	/**
	 * Written on the background thread and cleared on the UI thread when the server reports a
	 * missing account reference.
	 */
	private String SrvResponse = null;
	private String sWizStatus = null;
	
	Button btnContinue;
	
	/**
	 * Reads the "Badge" preference as a decimal string and dispatches on the C2DMReceiver badge
	 * constants. A missing key does nothing. A non-numeric value throws NumberFormatException,
	 * which is only logged, and the start form stays on screen. Every branch except the default
	 * opens another activity and finishes this one.
	 */
	private void ChkBadge()
	{
		try
		{
			String sBadge = BrasaRelPref.getString("Badge", null);
			if (sBadge != null)
			{
				switch (Integer.parseInt(sBadge))
				{
					case C2DMReceiver.NOTE_BADGE:
						// Only the note badge forwards the badge value to A_TurnOn; the lock badge
						// opens the same screen without it.
						Intent i = new Intent(this, A_TurnOn.class);
						i.putExtra("Badge", C2DMReceiver.NOTE_BADGE);
						startActivity(i);
						RemoveFromStack();
						break;
					case C2DMReceiver.LOCK_BADGE:
						Intent appEnable = new Intent(this, A_TurnOn.class);
						startActivity(appEnable);
						RemoveFromStack();
						break;
					case C2DMReceiver.INFO_BADGE:
						// The token update runs on its own thread so it stays off the UI thread.
						// CallTabUI goes ahead without waiting for it, and the thread uses the
						// application context because this activity finishes straight after.
						Thread t = new Thread() {
				    		public void run()
				    		{
				    			Token_Update Obj_Token_Update = new Token_Update();
				    			Obj_Token_Update.UpdToken2Srv(getApplicationContext(), 1);
				    		}
				    	};
				    	t.start();
				    	
				    	CallTabUI();
						break;
					case C2DMReceiver.PLUG_BADGE:
						Thread s = new Thread() {
				    		public void run()
				    		{
				    			Token_Update Obj_Token_Update = new Token_Update();
				    			Obj_Token_Update.UpdToken2Srv(getApplicationContext(), 1);
				    		}
				    	};
				    	s.start();
						CallTabUI();
						break;
					// Sync badges open the tab home with no token update.
					case C2DMReceiver.SYNC_BADGE:
						CallTabUI();
						break;
					// Unknown badge values leave the user on the start form.
					default:
						break;
				}
			}
		}
		catch(Exception ex)
		{
			Log.d ("Error (ChkBadge): ", ex.toString()); 
		}
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup up to the phone-number read shares one try. A failure partway skips the rest of
        // that setup, but the view wiring after the catch still runs.
        try
        {
        	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.start);
            
            Bundle extras = getIntent().getExtras();
			if(extras != null) {
			    // A true "KillMsg" extra only triggers the toast; this activity removes no data
			    // itself.
			    boolean senderVal = extras.getBoolean("KillMsg");
			    if (senderVal) {
			    	Toast.makeText(this, "BrasaRel data removed remotely as per user requests.", Toast.LENGTH_LONG).show();
			    }
			}
			
            NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//Get a reference to the NotificationManager:
            // Clears any notification posted under C2DMReceiver.NOTIFICATION_ID once the user
            // opens the app.
            mNM.cancel(C2DMReceiver.NOTIFICATION_ID);
            
            // A null stage means no stage has been stored yet, which is treated as a first launch.
            GlobalResources.r_sWhichUI2Display = BrasaRelPref.getString(sWhichUI2Display, null);
			if (GlobalResources.r_sWhichUI2Display == null)
			{
				// C2DM Registration
				UseMyUtility.Dump2SDCard("C2DM.LOG", true, "Android.Version: ", String.valueOf(android.os.Build.VERSION.SDK_INT));
				// C2DM registration is requested only on API levels above 7; older devices still
				// get the stage set to "start".
				if (android.os.Build.VERSION.SDK_INT > 7)
		        {
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		            // The "app" extra carries a broadcast PendingIntent that identifies this app,
		            // and setPackage sends the request only to the Google services package.
		            registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		            registrationIntent.putExtra("sender", "services@sender.example");
		            registrationIntent.setPackage("com.google.android.gsf");
		            startService(registrationIntent);
		        }
				
				SharedPreferences.Editor edit = BrasaRelPref.edit();
				// The literal key equals sWhichUI2Display. The global is set as well, so
				// Identify_UI_Screen sees "start" without reading preferences again.
				edit.putString("Display_UI", "start");
				edit.commit();
				GlobalResources.r_sWhichUI2Display = "start";
			}
			
            // May start another screen and finish this one. finish() does not return early, so the
            // rest of onCreate still runs afterwards.
            Identify_UI_Screen();
            
            // The databases are built only when their files are missing, so later launches keep
            // the existing data.
            if (getDatabasePath("CountryDB").exists()== false)
			{	
				ObjCDB = new DB_Create_CountryDB(this);
				ObjCDB.createDataBase();
			}
            
			if(getDatabasePath("BrasaRelDB").exists() == false)
			{
				Obj_C_BrasaRelDB = new DB_Create_BrasaRelDB(this);
				Obj_C_BrasaRelDB.DBCreate();
			}
			
			// Defaults are written only at the "start" stage and only for missing keys, so a
			// country or emergency number chosen earlier is never overwritten.
			if(GlobalResources.r_sWhichUI2Display.compareTo("start") == 0)
			{
				SharedPreferences.Editor edit = BrasaRelPref.edit();
				
				if(BrasaRelPref.getString("Country", null) == null)
				{
					edit = BrasaRelPref.edit();
					edit.putString("Country", "United States");
					edit.commit();
				}
				
				if(BrasaRelPref.getString("ECall", null) == null)
				{
					edit = BrasaRelPref.edit();
					edit.putString("ECall", "911");
					edit.commit();
				}
			}
			
			// These globals are reset each time this screen is created, whichever stage was found.
			GlobalResources.r_bFirstStart = true;
			GlobalResources.r_bMove2ATab = false;
			GlobalResources.r_sTabStatus = "S";
			ObjReadBrasaRelDB = new ReadBrasaRelDB();
			
			// Read Phone Number
			mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// The line number can be null; GetNSetCountry checks for null before trimming it.
			sPhone = mTelephonyMgr.getLine1Number();
        }
        catch(Exception ex)
		{
        	UseMyUtility.Dump2SDCard("Error.LOG", true, "AStart: ", "Load_Values: " + ex.toString());
		}
        
        // Runs outside the try above, so the version label and form wiring happen even if setup
        // failed.
        lblAppVersion = (TextView) findViewById(R.id.txt_start_version);
        // Only the package of the "LA_Help" component is used, so this shows the app's own
        // versionName, or "Version: null" if it cannot be found.
        lblAppVersion.setText("Version: " + GetVersionName(this, "LA_Help"));
        
        // Email
        txtEmailID = (EditText) findViewById(R.id.txtEmail);
        
        // Password
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        
        // Country
        txtCountry = (EditText) findViewById(R.id.txtCountry);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The country field is not typed into; tapping it opens the picker instead.
        imm.hideSoftInputFromWindow(txtCountry.getWindowToken(), 0);
        // The picker gets the current name and iFrom 0. Its choice comes back through
        // GlobalResources fields, which onActivityResult reads, not through the result Intent.
        txtCountry.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(A_Start.this, LA_Country.class);
				i.putExtra("iFrom", 0);
				i.putExtra("CName", txtCountry.getText().toString());
				startActivityForResult(i, PICK_REQUEST_Country);
			}
        });
        
        txtCountryCode = (EditText) findViewById(R.id.txtCountryCode);
        
        // Phone Number
        txtPhone = (EditText) findViewById(R.id.txtPhoneNumber);
        // Fills country, code and phone when the main database already exists, which is normally
        // true here because onCreate creates it earlier.
        if(getDatabasePath(sDBName).exists()){
			GetNSetCountry();
		}
		
		// Email Info
		btnImgEmailInfo = (ImageView) findViewById(R.id.btnImg_email_info);
		btnImgEmailInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				ErrorDialog("Your Email", "This is your personal email address. It will be used as your BrasaRel login. First time BrasaRel users will receive their confirmation code at this email address.");
			}
		});
		
		// Pass Info
		btnImgPassInfo = (ImageView) findViewById(R.id.btnImg_pass_info);
		btnImgPassInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				ErrorDialog("Your Password", "Create your unique BrasaRel password. This will enable you to access and manage BrasaRel profile.");
			}
		});
		
		// Country Info
		btnImgCountryInfo = (ImageView) findViewById(R.id.btnImg_country_info);
		btnImgCountryInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				ErrorDialog("Your Country", "Select the Country in which you are at this time. It will enable you to connect with emergency services when required.");
			}
		});
		
		// Phone Info
		btnImgPhoneInfo = (ImageView) findViewById(R.id.btnImg_phone_info);
		btnImgPhoneInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				ErrorDialog("Your Phone Number", "Provide your mobile phone number. If possible, provide the number that is associated with this mobile device.");
			}
		});
	        
        // Button
        btnContinue = (Button) findViewById(R.id.btn_start_continue);
        // Requires non-empty email, password and phone, and an '@' in the email. For United
        // States, United Kingdom and India (case-insensitive), the trimmed phone must be exactly
        // 10 characters: "5551234567" passes, while "05551234567" with 11 fails. Any other country
        // accepts any non-empty phone. Only a passing form opens the confirm-email dialog.
        btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				boolean bStatus = false;
				
				// Email
				if (txtEmailID.getText().length() > 0 && txtPassword.getText().length() > 0 && txtPhone.getText().length() > 0 && txtEmailID.getText().toString().contains("@")) 
				{
					// Email and password are committed before the country and phone check, so a
					// rejected phone still leaves them saved.
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					edit.putString(sUserEmail, txtEmailID.getText().toString());
					edit.commit();
					
					// Password
					edit = BrasaRelPref.edit();
					edit.putString(sUserPwd, txtPassword.getText().toString());
					edit.commit();
					
					if (txtCountry.getText().toString().compareToIgnoreCase("United States") == 0 || txtCountry.getText().toString().compareToIgnoreCase("United Kingdom") == 0 || txtCountry.getText().toString().compareToIgnoreCase("India") == 0) 
					{
						if (txtPhone.getText().toString().trim().length() == 10) 
						{// Phone Number
							bStatus = true;
						}
						else
						{
							ErrorDialog("Oops...", "Please check phone number\n(10 digit expected)");
						}
					}
					else
					{
						bStatus = true;
					}
				}
				else 
				{
					ErrorDialog("Oops...", "Need login credentials");
				}
				
				if (bStatus) 
				{
					ConfirmEmailDialog();
				}
			}
        });
    }
    
    /**
     * Routes on GlobalResources.r_sWhichUI2Display. "start", "signup", "verify" and "wizard" are
     * matched case-sensitively, while "done" and "badge" ignore case. An unmatched stage leaves
     * the start form on screen. Any exception is printed and the start form stays.
     */
    private void Identify_UI_Screen()
	{
		try
	    {
			if (GlobalResources.r_sWhichUI2Display.compareTo("start") == 0)
			{
				// DO Nothing.
			}
			else if (GlobalResources.r_sWhichUI2Display.compareTo("signup") == 0)
			{
				Intent i = new Intent(this, A_Signup.class);
				startActivity(i);
				RemoveFromStack();
			}
			else if (GlobalResources.r_sWhichUI2Display.compareTo("verify") == 0)
			{
				Intent i = new Intent(this, A_Verification.class);
				startActivity(i);
				RemoveFromStack();
			}
			else if (GlobalResources.r_sWhichUI2Display.compareTo("wizard") == 0)
			{
				// Read User Information 
				Read_Health_Data ObjRead_Health_Data = new Read_Health_Data();
				// General health data is loaded before a wizard screen opens so that screen can
				// show the saved values.
				ObjRead_Health_Data.ReadGeneralData();
				
				sWizStatus = BrasaRelPref.getString("BrasaRel_Wiz_Status", null);
				// Maps the saved wizard step code to the screen to resume: WT AboutMe, WI
				// MyContactInfo, WG GenHealth, WC Chronic, WA Allergies, WM Medications, WH
				// History, WE EContacts. An unmatched code opens nothing.
				if(sWizStatus.compareTo("WT") == 0)
				{
					Intent i = new Intent(this, A_Wiz_AboutMe.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WI") == 0)
				{
					Intent i = new Intent(this, A_Wiz_MyContactInfo.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WG") == 0)
				{
					Intent i = new Intent(this, A_Wiz_GenHealth.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WC") == 0)
				{
					Intent i = new Intent(this, A_Wiz_Chronic.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WA") == 0)
				{
					Intent i = new Intent(this, A_Wiz_Allergies.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WM") == 0)
				{
					Intent i = new Intent(this, A_Wiz_Medications.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WH") == 0)
				{
					Intent i = new Intent(this, A_Wiz_History.class);
					startActivity(i);
					RemoveFromStack();
				}
				else if(sWizStatus.compareTo("WE") == 0)
				{
					Intent i = new Intent(this, A_Wiz_EContacts.class);
					startActivity(i);
					RemoveFromStack();
				}
			}
			else if (GlobalResources.r_sWhichUI2Display.compareToIgnoreCase("done") == 0)
			{
				// Read User Information 		
				Read_Health_Data ObjRead_Health_Data = new Read_Health_Data();
				// Loads user data before the tab home opens, as the wizard branch does.
				ObjRead_Health_Data.ReadGeneralData();
				
				CallTabUI();
			}
			else if (GlobalResources.r_sWhichUI2Display.compareToIgnoreCase("badge") == 0)
			{
				// Loads the user's personal info before ChkBadge picks a screen from the stored
				// badge.
				ReadGeneralInfo ObjReadGeneralData = new ReadGeneralInfo();
				ObjReadGeneralData.GetUserPerInfo();
				
				ChkBadge();
			}
		}
		catch(Exception ex)
		{
			System.out.println("Error(Identify_UI_Screen) : " + ex.toString());
		}
		finally
		{
			if (Obj_C_BrasaRelDB != null)
				Obj_C_BrasaRelDB = null;
		}
	}
    
    /**
     * Handles only the country picker request and ignores resultCode and data. The choice arrives
     * through GlobalResources.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	switch(requestCode) 
    	{
	    	case (PICK_REQUEST_Country) :
	    	{
	    		// Both temporaries must be set. They are cleared after use so that a later return
	    		// without a pick does not apply the old choice again.
	    		if (GlobalResources.r_sTempCountry != null && GlobalResources.r_sTempCCode != null) 
	    		{
	    			// The emergency number is taken from r_sECallNumber, which is set alongside
	    			// the temporaries.
	    			SetCountryNameNECall(GlobalResources.r_sTempCountry, GlobalResources.r_sECallNumber);
	    			GlobalResources.r_sTempCountry = null;
	    			GlobalResources.r_sTempCCode = null;
	    		}
	    		// Always runs, even with no pick, so the fields show whatever r_sCountryName now
	    		// holds.
	    		GetNSetCountry();
	    		break;
	    	}
    	}
	}
    
    /**
     * Updates the in-memory country used by GetNSetCountry and persists both the country and the
     * emergency number.
     */
    private void SetCountryNameNECall(String sCName, String sECall)
	{
		try
		{
			GlobalResources.r_sCountryName = sCName;
			UpdatePreferenceKeys("Country", sCName);
			UpdatePreferenceKeys("ECall", sECall);
		}
		catch(Exception ex)
		{
			System.out.println("Error:(SetCountryNameNECall): " + ex.toString());
		}
	}
    
    /**
     * commit() writes synchronously before returning, so the next read sees the value.
     */
    private void UpdatePreferenceKeys(String sKey, String sValue)
	{
    	SharedPreferences.Editor edit = BrasaRelPref.edit();
    	edit.putString(sKey, sValue);
    	edit.commit();
	}
    
    /**
     * Fills the country, calling code and phone fields. The line number is read again on each
     * call, so stripping from an earlier call never builds up.
     */
    private void GetNSetCountry()
	{
		try
		{
			mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			sPhone = mTelephonyMgr.getLine1Number();
			
			if (GlobalResources.r_sCountryName != null)
			{
				ObjGetCountryData = new GetCountryData();
				
				txtCountry.setText(GlobalResources.r_sCountryName);
				// The code comes back without '+'. The '+' is added only for display, and that
				// displayed text is later sent to the server and saved.
				sCountryCode = ObjGetCountryData.ReadCountryCode(txtCountry.getText().toString());
				int iCCLen = sCountryCode.length();
				txtCountryCode.setText("+"+sCountryCode);
				
				
				// Strips the calling code when the line number starts with it: code "44" and line
				// "447700900123" become "7700900123". The test uses the bare digits, so a number
				// stored as "+44..." is kept whole.
				if (sPhone != null && sPhone.startsWith(sCountryCode)) 
				{
					sPhone = sPhone.substring(iCCLen, sPhone.length());
				}
				txtPhone.setText(sPhone);
				GetCountryData.rc_iCCID = ObjGetCountryData.ReadCountryID(GlobalResources.r_sCountryName);
			}
			else
		    {
				// Without a chosen country the form falls back to the United States and "+1".
				txtCountry.setText("United States");
				
				sCountryCode = "+1";
				txtCountryCode.setText(sCountryCode);
				txtPhone.setText("");
				// Drops only the first character of numbers longer than 10: "15551234567" becomes
				// "5551234567". Numbers of 10 or fewer characters are shown unchanged.
				if (sPhone != null && sPhone.toString().length() > 10) 
				{
					sPhone = sPhone.substring(1);
				}
				txtPhone.setText(sPhone);
				GetCountryData.rc_iCCID = 100;
			}
		}
		catch(Exception ex)
		{
			System.out.println("Error:(GetNSetCountry): " + ex.toString());
		}
	}
    
    /**
     * Runs the registration post off the UI thread. The Handler is created here on the UI thread,
     * so anything posted to it runs on the UI thread.
     */
    private void ContinueRegistration()
	{
		try
		{
			final Handler uiThreadCallback = new Handler();
			
			final Runnable runInUIThread = new Runnable() 
			{
				@Override
				public void run() 
				{
					_doAfterServerResponse();
				}
			};
			
		    Thread bkgThread = new Thread() 
		    {
		        @Override
		        public void run() 
		        {
		            _doInBackgroundPostData();
		            // Posted whether the post succeeded, failed or threw, because
		            // _doInBackgroundPostData catches its own exceptions.
		            uiThreadCallback.post(runInUIThread);  
		        }
		    };
		
		    // The progress dialog is shown before the thread starts, so the thread can always
		    // dismiss it.
		    dialog = ProgressDialog.show(this,"BrasaRel: Registration","Working...", true);
		    dialog.show();
		    bkgThread.start(); 
		}
		catch(Exception ex)
		{
			System.out.println("ContinueRegistration: " + ex.toString());
		}
	}
    
    /**
     * Posts the request and, on an accepted response, does all first-time data loading. An empty
     * response does nothing here. A response rejected by ChkXMLResult only dismisses the progress
     * dialog, and _doAfterServerResponse then shows whatever r_sSrvResError holds.
     */
    private void _doInBackgroundPostData()
	{
		try 
		{
			SrvRequest = GenRequestString();
			// The request carries the password, so it is posted and only the URL is logged
			System.out.println("Payload: " + GlobalResources.r_sRegisterUrl);
			ObjHttpCon = new GetHttpConnection();
			SrvResponse = ObjHttpCon.HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(SrvRequest));
			// The response is URL-decoded before parsing.
			SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
			if (SrvResponse.length() > 0) 
			{
				XMLParsing ObjXMLParse = new XMLParsing();
				boolean bReturn = ObjXMLParse.ChkXMLResult(SrvResponse);
				if (bReturn == false) 
				{
					dialog.dismiss();
				}
				else
				{
					// A copy of the raw response is kept in app-private storage as SrvResponse.xml
					// before ParseAndStore2DB runs.
					CreateFile(SrvResponse, "SrvResponse.xml");
					ObjXMLParse.ParseAndStore2DB(getApplicationContext());
					
					// Add User Password
					ObjBrasaRelDB = new DB_Open_BrasaRelDB();
					ObjBrasaRelDB.OpenDB();
					// The typed password is added to the local database after the parsed server
					// data is stored.
					ObjBrasaRelDB.Add2Table("Human", "GW", txtPassword.getText().toString());
					ObjBrasaRelDB.CloseDB();
					
					// Sponsor Details/ Image(s)
					ReadSponsorData ObjSponsorData = new ReadSponsorData();
					// Sponsor data must be read here because the plan, wallpaper and threat-level
					// steps below depend on it.
					ObjSponsorData.SponsorData();
					
					// User Image Download
					if (GlobalResources.r_sUImgUrl != null) 
					{
						Log.i(sTAG, "Download User Image");
						// The local name keeps the remote file's extension, taken from GetFileExt.
						// The name is saved as "UserImg" so other screens can find the file.
						String sUserImageName = "brasarel_user" + UseMyUtility.GetFileExt(GlobalResources.r_sUImgUrl, 0);
						UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sUImgUrl), sUserImageName);
						SharedPreferences.Editor edit = BrasaRelPref.edit();
						edit.putString("UserImg",sUserImageName);
						edit.commit();
					}
					
					// Sponsor Image Download
					if(GlobalResources.r_sSponsorName.toLowerCase().compareTo("brasarel") != 0)
					{
						// Sponsor images are fetched only when the sponsor name is not "brasarel"
						// in any case.
						Log.i(sTAG, "Download Sponsor Img");
						if (GlobalResources.r_sSponsorImg != null) 
						{
							UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sSponsorImg),UseMyUtility.GetFileName(GlobalResources.r_sSponsorImg));
						}
					}
					
					// Custom Tools
					Log.i(sTAG, "Custom Tools");
					// Custom files are fetched only for a sponsor that has not expired, has custom
					// tools enabled and has a non-null list.
					if (GlobalResources.r_bSponsorExpire == false && GlobalResources.r_bHasCustomCommu && GlobalResources.r_CustomCommu != null) 
					{
						if (GlobalResources.r_CustomCommu.contains(GlobalResources.sSeprator)) 
						{
							// String.split treats sSeprator as a regular expression. Only entries
							// that URLUtil accepts as http URLs are downloaded, each saved under
							// its own file name.
							String[] sArray = GlobalResources.r_CustomCommu.split(GlobalResources.sSeprator);
							
							for (int i = 0; i < sArray.length; i++)
							{
								if (URLUtil.isHttpUrl(sArray[i])) 
								{
									UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(sArray[i]), UseMyUtility.GetFileName(sArray[i]));
								}
							}
							GlobalResources.r_CustomCommu = null;
						}
						else
						{
							// A single value is trimmed before the URL check and the download.
							if (URLUtil.isHttpUrl(GlobalResources.r_CustomCommu.trim())) 
							{
								UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(GlobalResources.r_CustomCommu.trim()), UseMyUtility.GetFileName(GlobalResources.r_CustomCommu.trim()));
							}
						}
					}
					
					// Download Extras
					Log.i(sTAG, "Essential");
					if (GlobalResources.r_EssentialXtra != null)
					{
						// Every http entry is saved locally, and its database row is repointed
						// from the URL to the local file name so later reads find the copy.
						String []sArray = GlobalResources.r_EssentialXtra.split(GlobalResources.sSeprator);
						
						for (int i = 0; i < sArray.length; i++) 
						{
							if (URLUtil.isHttpUrl(sArray[i])) 
							{
								UseMyUtility.CreateTextFile(ObjHttpCon.GetServerResponse(sArray[i]), UseMyUtility.GetFileName(sArray[i]));
								UpdateEssentialEntry(sArray[i], UseMyUtility.GetFileName(sArray[i]));
							}
						}
						// Cleared so the same extras are not fetched again in this process.
						GlobalResources.r_EssentialXtra = null;
					}
					
					// My Cause Stuff
					Log.i(sTAG, "My Cause Stuff");
					if (GlobalResources.r_MyCauseImages != null) 
					{
						// Only one cause image is handled, and only when it is an http URL. The
						// row is rewritten to the local name in the same way as the essentials.
						if (GlobalResources.r_MyCauseImages != null && URLUtil.isHttpUrl(GlobalResources.r_MyCauseImages)) 
						{
							UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_MyCauseImages), UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
							UpdateMyCauseEntry(GlobalResources.r_MyCauseImages, UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
						}
						GlobalResources.r_MyCauseImages = null;
					}
					
					// Home and Work Plans
					Log.i(sTAG, "Home and Work Plan");
					// Plan URLs come from the sponsor data read above and are saved under the
					// fixed names HPlan.htm and WPlan.htm.
					String HPlanUrl = ObjSponsorData.ReadPHValue();
					if (HPlanUrl != null) 
					{
						UseMyUtility.DownloadHomeWorkPlan(HPlanUrl, "HPlan.htm");
					}
					
					String WPlanUrl = ObjSponsorData.ReadPWValue();
					if (WPlanUrl != null)
					{
						UseMyUtility.DownloadHomeWorkPlan(WPlanUrl, "WPlan.htm");
					}
					
					// Wallpaper
					if (GlobalResources.sWallPaperUrl != null) 
					{
						// The wallpaper is always stored as icewall.png, whatever the remote name
						// is.
						UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.sWallPaperUrl),"icewall.png");
					}
					Log.i(sTAG, "Wallpaper downloaded");
					
					// Download NTL Now
					GlobalResources.r_sNTLUrl = ObjSponsorData.ReadNTL();
					// With no sponsor value, a fixed default image URL is used, so this download
					// always runs.
					if (GlobalResources.r_sNTLUrl == null) 
					{
						GlobalResources.r_sNTLUrl = "http://www.dhs.gov/threat_level/current_new.gif";
					}
					UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(GlobalResources.r_sNTLUrl), UseMyUtility.GetFileName(GlobalResources.r_sNTLUrl));
					
					Log.i(sTAG, "All download done");
					// Resets the tab globals and marks the profile secure. After that it dismisses
					// the progress dialog and opens the first wizard screen.
					GlobalResources.r_bMove2ATab = false;
					GlobalResources.r_sTabStatus = "S";
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					edit.putBoolean("BrasaRel_Secure_Profile", true);
					edit.commit();
					
					dialog.dismiss();
					CallWizard();				    	
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("A_Main_doInBack: " + ex.toString());
		} 
		finally
		{
			// Closes the database if it is still referenced. This covers an exception between
			// OpenDB and CloseDB, and the normal path also reaches it.
			if (ObjBrasaRelDB != null)
			{
				ObjBrasaRelDB.CloseDB();
				ObjBrasaRelDB = null;
			}
			
			if (ObjHttpCon != null) 
			{
				ObjHttpCon = null;
			}
		}
	}
    
    /**
     * Runs on the UI thread after the background post, on both success and failure. A null error
     * means nothing to do, because success already opened the wizard.
     */
    private void _doAfterServerResponse()
	{
		try
		{
			if (dialog != null){dialog.dismiss();}
			
			if (GlobalResources.r_sSrvResError!= null) 
			{
				// A missing account reference sends the user to signup with CLEAR_TOP and finishes
				// this screen.
				if (GlobalResources.r_sSrvResError.contains("Account Reference Missing")) 
				{
					SrvResponse = "";
					GlobalResources.r_sSrvResError = null;
					Intent i = new Intent(this, A_Signup.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					RemoveFromStack();
				}
				else
				{
					ErrorDialog("Oops...", GlobalResources.r_sSrvResError);
					// Cleared after showing it, so the next attempt does not show a stale message
					// again.
					GlobalResources.r_sSrvResError = null;
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("_doAfterServerResponse: " + ex.toString());
		}
	}
    
    /**
     * Builds the form-encoded body posted to r_sRegisterUrl. User text, the operator name and the
     * phone are URL-encoded, and the remaining values are appended as they are. If anything
     * throws, it returns what was built so far, or null if the first assignment was never reached.
     */
    private String GenRequestString()
	{
		String sPayloadData = null;
		try
		{
			// Width and height come from the default display in pixels, read before the string
			// starts. A failure here therefore returns null.
			String sWidth = String.valueOf(getWindow().getWindowManager().getDefaultDisplay().getWidth());
			String sHeight = String.valueOf(getWindow().getWindowManager().getDefaultDisplay().getHeight());
			
			sPayloadData = "app=register";
			sPayloadData += "&d=" + "0.0.0";
			sPayloadData += "&v=" + "A";
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			
			// Get Phone Number
			String sFinalPhone = null;
			// Drops one leading zero: "07700900123" becomes "7700900123", while "007..." keeps one
			// zero.
			if (txtPhone.getText().toString().startsWith("0")) {
				sFinalPhone = txtPhone.getText().toString().substring(1);			
			}
			else{
				sFinalPhone = txtPhone.getText().toString();
			}
			
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			// Saved as code text, a dot, then the number, for example "+44.7700900123". The '+'
			// comes from the code field text.
			edit.putString("UPhone",txtCountryCode.getText().toString()+"."+sFinalPhone);
			edit.commit();
			sPayloadData += "&p=" + UrlEnDeCode.UrlEncode(txtCountryCode.getText().toString()+"."+sFinalPhone);
			// The operator name is sent here and also saved as "PNetwork" just below.
			sPayloadData += "&w=" + UrlEnDeCode.UrlEncode(mTelephonyMgr.getNetworkOperatorName());
			
			edit = BrasaRelPref.edit();
			edit.putString("PNetwork", mTelephonyMgr.getNetworkOperatorName());
			edit.commit();
			
			sPayloadData += "&f=" + "10";
			sPayloadData += "&b=" + "ANDR";
			sPayloadData += "&h=Android";
			
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(txtEmailID.getText().toString());
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(txtPassword.getText().toString());
			
			sPayloadData += "&i=" + sWidth;
			sPayloadData += "&j=" + sHeight;
			sPayloadData += "&c=" + GetVersionName(this, "LA_Help");
			
			// C2DM RegID
			String sTemp = BrasaRelPref.getString("C2DM_RegID", null);
			// The C2DM registration id is sent only once C2DM_RegID has been stored.
			if (sTemp != null) 
			{
				sPayloadData += "&q=" + sTemp;
			}
			
			sPayloadData += "&bxml=" + "1";
			
		}
		catch(Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		return sPayloadData;
	}
    
    /**
     * Writes the text to app-private internal storage and replaces any existing file of that name.
     * Only IOException is caught.
     */
    private void CreateFile(String strFileData, String FileName)
	{
		try
		{
			String sFData = new String(strFileData);
			
			FileOutputStream fOut = openFileOutput(FileName, MODE_PRIVATE);		
			
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(sFData);
			osw.flush();
			osw.close();
		}
		catch (IOException ex) {
			Log.d("A_Main_CreateFile", ex.toString());
		}
	}
    
    /**
     * Repoints ESectionsEntry rows whose esxtra holds the URL to the local file name. Empty
     * arguments skip the update.
     */
    private void UpdateEssentialEntry(String sOrignal, String sRename)
	{
		try
		{
			if (sOrignal.length() > 0 && sRename.length() > 0)
			{
				Cursor uCursor;
				// A local handle, separate from the ObjBrasaRelDB field, so the finally block in
				// _doInBackgroundPostData never closes this one.
				DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
				ObjBrasaRelDB.OpenDB();
				// Quotes are doubled so the values stay inside the SQL literals
				uCursor = ObjBrasaRelDB.ExecRawQuery("Update ESectionsEntry set esxtra='" + sRename.replace("'", "''") + "' where esxtra='" + sOrignal.replace("'", "''") + "'");
				uCursor.close();
				ObjBrasaRelDB.CloseDB();
			}
		}
		catch(Exception ex)
		{
			System.out.println("Error: (NewFileEntry)" + ex.toString());
		}
	}
	
    /**
     * Repoints MyCause rows whose cimage holds the URL to the local image name. Empty arguments
     * skip the update.
     */
    private void UpdateMyCauseEntry(String sOrignal, String sRename)
	{
		try
		{
			if (sOrignal.length() > 0 && sRename.length() > 0)
			{
				Cursor uCursor;
				DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
				ObjBrasaRelDB.OpenDB();
				// Quotes are doubled so the values stay inside the SQL literals
				uCursor = ObjBrasaRelDB.ExecRawQuery("Update MyCause set cimage='" + sRename.replace("'", "''") + "' where cimage='" + sOrignal.replace("'", "''") + "'");
				uCursor.close();
				ObjBrasaRelDB.CloseDB();
			}
		}
		catch(Exception ex)
		{
			System.out.println("Error: (NewFileEntry)" + ex.toString());
		}
	}
    
    /**
     * The ComponentName only provides the package name of the context. cls becomes part of the
     * name but is never resolved, so any string works. Returns null when the package is not found.
     */
    public static String GetVersionName(Context context, String cls)
	{
		String sVersion = null;
        try
        {
                ComponentName comp = new ComponentName(context, cls);
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
                sVersion = pinfo.versionName;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
        	
        }
        return sVersion;
	}
    
    /**
     * CLEAR_TOP removes activities above an existing tab home, and this screen finishes so Back
     * does not return to it.
     */
    private void CallTabUI()
	{
		try
		{
			Intent i = new Intent(this, T_BrasaRelHome.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			RemoveFromStack();
		}
		catch(Exception ex)
		{
			UseMyUtility.Dump2SDCard("Error.LOG", true, "AStart: ", "CallTabUI: " + ex.toString());
		}
	}
    
    /**
     * Sets the "Wizard_Setup" flag before the first wizard screen opens.
     */
    private void CallWizard()
	{
		try
		{
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.putString("Wizard_Setup", "1");
			edit.commit();
			//// People Wizard
			Intent i = new Intent(this, A_Wiz_AboutMe.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			RemoveFromStack();
		}
		catch(Exception ex)
		{
			UseMyUtility.Dump2SDCard("Error.LOG", true, "AStart: ", "CallWizard: " + ex.toString());
		}
	}
    
    /**
     * Every forward navigation in this class goes through here, so the start screen never stays
     * underneath.
     */
    private void RemoveFromStack()
	{
    	this.finish();
	}
    
    /**
     * The only path to ContinueRegistration. Agree starts the registration post, and Disagree
     * closes this activity.
     */
    private void ShowDisclamer()
	{
		try
		{
			// The quoted phrases use GlobalResources.sDoubleQuotes.
			String sData = "GENERAL DISCLAIMERS\n\n" +
			"BrasaRel\u2122 solution, including the software, web site and all other components are provided by Exemplar Labs and its partners.  Exemplar Labs and its partners have attempted to ensure that the full contents of this solution are accurate and up-to-date. However Exemplar Labs and its partners neither make nor give any express warranties in respect to this mobile solution and/or its contents. In particular, this solution and its contents are provided on an " + GlobalResources.sDoubleQuotes + "as is" + GlobalResources.sDoubleQuotes + ", " + GlobalResources.sDoubleQuotes + "with all faults" + GlobalResources.sDoubleQuotes + " and " + GlobalResources.sDoubleQuotes + "as available" + GlobalResources.sDoubleQuotes +
			"basis and Exemplar Labs and its partners neither make nor give any express warranties that this solution will operate in an error free manner. To the fullest extent permitted by the applicable laws, Exemplar Labs and its partners disclaim all representations, warranties, conditions and (or) duties of every nature (including, without limitation, any equitable, common law or statutory warranties, any implied warranties of title, fitness for a particular purpose, merchantability, satisfactoriness, non-infringement of third party or proprietary or intellectual property rights, any warranties or duties regarding accuracy, truthfulness, timeliness, reliability, completeness, performance, lack of negligence or of workmanlike effort) in respect of this solution or its contents. Accordingly all such representations, warranties, conditions or duties are excluded to the fullest extent permitted by applicable laws. Exemplar Labs and its partners acknowledge all trade marks and copyrights as being those of their respective owners. While every attempt is made to ensure that information provided is accurate, complete and up to date, Exemplar Labs and its partners offer no warranty that any such information is correct, and users should not rely solely on the information provided. Under no circumstances will Exemplar Labs and its partners be held responsible for any losses incurred for any reason whatsoever as a result of using this solution.\n\n" +
			
			"EXCLUSION OF LIABILITY\n\n" +
			"To the fullest extent permitted by applicable laws, in absolutely no event shall Exemplar Labs and its partners be liable to you or to any third party for any losses or damages whatsoever (including, without limitation, direct, indirect, consequential or special losses or damages, damages for loss of profits or opportunity or data or other intangibles or for the procurement of substitute goods or services, damages for loss of privacy, damages for negligence or failure to use workmanlike effort or punitive damages) arising out of or resulting from or relating to any of (i) your reliance on, use of or inability to use this solution and/or its contents or (ii) the performance or non-performance of this solution or (iii) the total contents of this solution even if Exemplar Labs and its partners or their suppliers have been advised previously of the possibility of such losses or damages and whether such losses or damages arise in contract, delict, tort, for negligence, under statute, at common law or equity or otherwise.\n\n" +

			"To check what is being reported, you may send a test message.  It delivers a report to you, the user. Please note that a test message will not get reported to any authorities.";

			// Stored in the shared builder field, which ErrorDialog also replaces.
			buildDialogAlert = new AlertDialog.Builder(this);
			buildDialogAlert.setTitle("BrasaRel: Disclaimers");
			buildDialogAlert.setMessage(sData);
			buildDialogAlert.setPositiveButton ("I Agree", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) {
					bAgree = true;
					ContinueRegistration();
				}
			});
				
			buildDialogAlert.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            bAgree = false;
		            finish();
		         }
		    });
			buildDialogAlert.show();
		}
		catch(Exception ex)
		{
			System.out.println("ChkNetwork: " + ex.toString());
		}
	}
    
    /**
     * Shows the entered email in the custom layout so the user can confirm it. Yes opens the
     * disclaimer, and No just closes the dialog and leaves the form filled in.
     */
    private void ConfirmEmailDialog()
	{
    	 // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflate the layout for the dialog
        // Pass null as the parent view because it's going in the dialog layout
        View textEntryView = inflater.inflate(R.layout.confirm_email, null);
        TextView lblConfirm_Email = (TextView) textEntryView.findViewById(R.id.lbl_chk_email);
        lblConfirm_Email.setText(txtEmailID.getText().toString());
        
		AlertDialog.Builder emailDialogAlert = new AlertDialog.Builder(this);
		emailDialogAlert.setIcon(R.drawable.alert_dialog_icon);
		emailDialogAlert.setTitle("");
		emailDialogAlert.setView(textEntryView);
		emailDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					ShowDisclamer();
				}
				catch(Exception ex)
				{
					System.out.println("Password Dialog: " + ex.toString());
				}
			}
		}); 
		
		emailDialogAlert.setNegativeButton("No", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		emailDialogAlert.show();
	}
    
    /**
     * Used both for the info icons and for validation or server errors. The OK button has no
     * listener, so it only closes the dialog.
     */
    private void ErrorDialog(String sDialogTitle, String sMessage)
	{
		try
		{
			buildDialogAlert = new AlertDialog.Builder(this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			buildDialogAlert.setPositiveButton(android.R.string.ok, null);

			buildDialogAlert.show();
		}
		catch(Exception ex)
		{
			System.out.println("ErrorDialog: " + ex.toString());
		}
	}
}
