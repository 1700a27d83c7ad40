package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

//******************************************************************************************************************************************************
//     BrasaRel
//     Chronic Illness Screen
//******************************************************************************************************************************************************
//
public class A_Wiz_Chronic extends Activity
{
	// ********************* Shared Preference Keys ****************************
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	
	//********************* Done button identifier ***************************************
	static int iFrom=1;
	
	//********************* Buttons objects **********************************************************
	private Button btnPre = null;
	private Button btnNext = null;
	private Button btnClear = null;
	private Button btnDone = null;
	
    //********************* Editbox Objects ***********************************************************
	private EditText txtDiabetes = null;
	private EditText txtAsthma = null;
	private EditText txtHeart = null;
	private EditText txtDialysis = null;
	private EditText txtOther = null;
	
	//********************* Shared Preference object *****************************************
	private SharedPreferences BrasaRelPref;
	
	//********************** Progress Dialog Class *******************************************************
	private ProgressDialog dialog;
	
	//********************* DB Objects ****************************************************************
    private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
    
  //******************* Local Variables **********************************************************
    private boolean bBrasaRel_SecureProfile = false;
	private boolean bAnyChange = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
	// Variables to use in image upload
	private Bitmap	bmImg = null;
	byte[] JPGImgBytes = null;
	String sImgType = "PNG";						// default image type is PNG
	String sUserImgPath = null;
	
    //******************************************************************************************************************************************************
    //    Function Name : onCreate (overide onCreate method)
    //    Loads the chronic illness data into the screen and sets up the wizard buttons.
    //******************************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.chronic);
			
		    // Keeps the soft keyboard from popping up when the screen opens
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			// getInt returns 0 when "iFrom" is absent. Because iFrom is static, when no extras
			// arrive, the value left by an earlier instance is kept (1 at first load).
			Bundle extras = getIntent().getExtras();
			if (extras != null) 
    		{
				iFrom = extras.getInt("iFrom");
    		}
			
			// Pick up 'Shared Preference' data...
			BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
			
			// Get user setting about secure update
			bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile",false); 
			
			// Read from Health table in local DB...
			Read_Health_Data ObjRead_HealthData = new Read_Health_Data();
			ObjRead_HealthData.ReadHealthTbl();
			
			// EditText objects
			txtDiabetes = (EditText)findViewById(R.id.txt_chronic_diabetes);
			if (GlobalResources.r_sDiabetes != null)
				txtDiabetes.setText(GlobalResources.r_sDiabetes);
			
			txtAsthma = (EditText)findViewById(R.id.txt_chronic_Asthma);
			if (GlobalResources.r_sAsthma != null)
				txtAsthma.setText(GlobalResources.r_sAsthma);
			
			txtHeart = (EditText)findViewById(R.id.txt_chronic_heart);
			if (GlobalResources.r_sHeart != null)
				txtHeart.setText(GlobalResources.r_sHeart);
			
			txtDialysis = (EditText)findViewById(R.id.txt_chronic_Dialysis);
			if (GlobalResources.r_sDialysis != null)
				txtDialysis.setText(GlobalResources.r_sDialysis);
			
			txtOther = (EditText)findViewById(R.id.txt_chronic_Other);
			if (GlobalResources.r_sOther != null)
				txtOther.setText(GlobalResources.r_sOther);
			
			// Detect if any change in diabetes edit box
			txtDiabetes.addTextChangedListener(new TextWatcher()
	   		{
	   			@Override
	   			public void onTextChanged(CharSequence s, int start, int before, int count)
	   			{
	   				// The watchers are attached only after the boxes are filled from
	   				// GlobalResources, so loading stored text does not count as a change. Any
	   				// later edit in any box sets the one flag for the whole screen.
	   				bAnyChange = true;
	   			}
	   			
   				@Override
   				public void afterTextChanged(Editable s)
   				{
   				}
	
   				@Override
   				public void beforeTextChanged(CharSequence s, int start, int count, int after)
   				{
	
   				}
			});
			
			// Detect if any change in asthma edit box
			txtAsthma.addTextChangedListener(new TextWatcher()
	   		{
	   			@Override
	   			public void onTextChanged(CharSequence s, int start, int before, int count)
	   			{
	   				bAnyChange = true;
	   			}
	   			
   				@Override
   				public void afterTextChanged(Editable s)
   				{
   				}
	
   				@Override
   				public void beforeTextChanged(CharSequence s, int start, int count, int after)
   				{
	
   				}
			});
			
			// Detect if any change in heart edit box
			txtHeart.addTextChangedListener(new TextWatcher()
	   		{
	   			@Override
	   			public void onTextChanged(CharSequence s, int start, int before, int count)
	   			{
	   				bAnyChange = true;
	   			}
	   			
   				@Override
   				public void afterTextChanged(Editable s)
   				{
   				}
	
   				@Override
   				public void beforeTextChanged(CharSequence s, int start, int count, int after)
   				{
	
   				}
			});
			
			// Detect if any change in Dialysis edit box
			txtDialysis.addTextChangedListener(new TextWatcher()
	   		{
	   			@Override
	   			public void onTextChanged(CharSequence s, int start, int before, int count)
	   			{
	   				bAnyChange = true;
	   			}
	   			
   				@Override
   				public void afterTextChanged(Editable s)
   				{
   				}
	
   				@Override
   				public void beforeTextChanged(CharSequence s, int start, int count, int after)
   				{
	
   				}
			});
			
			// Detect if any change in Other edit box
			txtOther.addTextChangedListener(new TextWatcher()
	   		{
	   			@Override
	   			public void onTextChanged(CharSequence s, int start, int before, int count)
	   			{
	   				bAnyChange = true;
	   			}
	   			
   				@Override
   				public void afterTextChanged(Editable s)
   				{
   				}
	
   				@Override
   				public void beforeTextChanged(CharSequence s, int start, int count, int after)
   				{
	
   				}
			});
			
			
			
			// Buttons objects
			btnPre = (Button)findViewById(R.id.btn_chronic_previous);
			btnPre.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Previous saves locally but does not set r_bWizard_Changes, unlike Next.
					if (bAnyChange)
						Save2LocalDB();
					// Set the intent for A_Wiz_GenHealth screen.
					Intent i = new Intent(A_Wiz_Chronic.this, A_Wiz_GenHealth.class);
					startActivity(i);
					finish();
				}
			});
			
			btnNext = (Button)findViewById(R.id.btn_chronic_next);
			btnNext.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only edits on this screen set r_bWizard_Changes. Once set, it stays set and
					// SaveAndUpload treats it as a pending change.
					if (bAnyChange)
					{
						Save2LocalDB();
						// Set flag to sync with server [save button]
						GlobalResources.r_bWizard_Changes = true;
					}
					// Start A_Wiz_Allergies Screen
					Intent i = new Intent(A_Wiz_Chronic.this, A_Wiz_Allergies.class);
					// The next screen always receives iFrom 1, so it stays in wizard mode.
					i.putExtra("iFrom", 1);
					startActivity(i);
					finish();
				}
			});
			
			
			btnClear = (Button)findViewById(R.id.btn_chronic_clear);
			btnClear.setOnClickListener( new View.OnClickListener()
			{
				// setText("") fires the watchers, so clearing sets bAnyChange. The next save then
				// deletes all five rows and nulls the five globals.
				@Override
				public void onClick(View v)
				{
					// Clear all text from edit box
	    			txtDiabetes.setText("");
	    			txtAsthma.setText("");
	    			txtHeart.setText("");
	    			txtDialysis.setText("");
	    			txtOther.setText("");
				}
			});
			
			btnDone = (Button)findViewById(R.id.btn_chronic_done);
		    btnDone.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{
					// If it is from main menu show alert while save the profile
					if (iFrom == 1)
					{
						// Yes opens the Please Note dialog, whose OK button calls SaveAndUpload.
						ErrorDialog("BrasaRel", "Exit the wizard?");
					}
					else
					{
						// Saves all user driven data to local db and then upload changes to server
						SaveAndUpload();
					}
				} 
			});
		    
		    // Page Nav codes
		    if (iFrom == 1)
			{
		    	// This uses the same key as sBrasaRel_Wizard_Status, and commit writes it
		    	// synchronously.
		    	SharedPreferences.Editor edit = BrasaRelPref.edit();
				edit.putString("BrasaRel_Wiz_Status", "WC");
				edit.commit();
				btnNext.requestFocus();									// default focus is Next button
			}
			else
			{
				// Outside wizard mode the progress image, Next and Previous are hidden, leaving
				// Done and Clear.
				ImageView imgView4 = (ImageView)findViewById(R.id.imgView_pb4);
		        imgView4.setVisibility(ImageView.INVISIBLE);
				
				btnNext.setVisibility(Button.INVISIBLE);
				btnPre.setVisibility(Button.INVISIBLE);
				btnDone.requestFocus();
			}
			
    	}
	
	//******************************************************************************************************************************************************
    //    Function Name : Save2LocalDB
    //    Save data from controls to local database.
    //******************************************************************************************************************************************************
	private void Save2LocalDB()
	{
		// Each of the five keys is deleted and then re-added, so the table holds at most one row
		// per key. An empty box removes the row and sets the matching global to null. If an
		// exception occurs midway, earlier keys are already saved, later ones keep their old rows,
		// and the database is still closed in finally.
		try
		{
			String TblName = "Health";
			// Connect and open local database			
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			// Delete the diabetes entry from local db...
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='" + "HD'").close();
			// The length check counts every character, so a box holding only spaces is still
			// saved.
			if (txtDiabetes.getText().toString().length() > 0)
			{
				// Assign the same to Global Resources
				GlobalResources.r_sDiabetes = txtDiabetes.getText().toString();
				// Add data to the table
				ObjBrasaRelDB.Add2Table(TblName, "HD", txtDiabetes.getText().toString());
			}
			else
				// Global value
				GlobalResources.r_sDiabetes = null;
			
			// Delete the asthma entry from local db...
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='" + "HC'").close();
			if (txtAsthma.getText().length() > 0)
			{
				// Assign the same to Global Resources
				GlobalResources.r_sAsthma = txtAsthma.getText().toString();
				// Add data to the table
				ObjBrasaRelDB.Add2Table(TblName, "HC", txtAsthma.getText().toString());
			}
			else
				// Global value
				GlobalResources.r_sAsthma = null;
			
			// Delete the heart entry from local db...
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='" + "HE'").close();
			if (txtHeart.getText().length() > 0)
			{
				// Assign the same to Global Resources
				GlobalResources.r_sHeart = txtHeart.getText().toString();
				// Add data to the table
				ObjBrasaRelDB.Add2Table(TblName, "HE", txtHeart.getText().toString());
			}
			else
				// Global value
				GlobalResources.r_sHeart = null;
			
			// Delete the dialysis entry from local db...
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='" + "HL'").close();
			if (txtDialysis.getText().length() > 0)
			{
				// Assign the same to Global Resources
				GlobalResources.r_sDialysis = txtDialysis.getText().toString();
				// Add data to the table
				ObjBrasaRelDB.Add2Table(TblName, "HL", txtDialysis.getText().toString());
			}
			else
				// Global value
				GlobalResources.r_sDialysis = null;
			
			// Delete the other entry from local db...
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='" + "HO'").close();
			if (txtOther.getText().length() > 0)
			{
				// Assign the same to Global Resources
				GlobalResources.r_sOther = txtOther.getText().toString();
				// Add data to the table
				ObjBrasaRelDB.Add2Table(TblName, "HO", txtOther.getText().toString());
			}
			else
				// Global value
				GlobalResources.r_sOther = null;
			
		}
		catch (Exception ex)
		{
			System.out.println("Error: " + ex.toString());	
		}
		finally
		{
			// Close database connection
			ObjBrasaRelDB.CloseDB();
		}
		return;
	}
	
	//******************************************************************************************************************************************************
    //    Function Name : Update2Server
    //    Send changes to web server
    //******************************************************************************************************************************************************
    private void Update2Server()
    {
        // This Handler is bound to the UI thread's looper because Update2Server is called from
        // click handlers. The worker's post cannot run until this method returns, so the progress
        // dialog is always shown before _doAfterServerResponse dismisses it.
        try
        {
        	//handler to take call backs from thread
            final Handler uiThreadCallback = new Handler();
        	
            // create code to be executed in UI thread
            final Runnable runInUIThread =new Runnable()
            {
    			public void run()
    			{
    			  	// Execute the method...
        			_doAfterServerResponse();
    			}
    		  	};
    		  	// Create thread class...
    		  	Thread t= new Thread(){
    		  		// _doInBackgroundPostData catches its own exceptions, so the post always
    		  		// happens; the flags stay set when the POST fails.
    		  		public void run()
    		  		{
    		  			// Execute the background method (service call...)
    		  			_doInBackgroundPostData();
    		  			// when finished ask handler to run code in UI thread
    		  			uiThreadCallback.post(runInUIThread);
    		  		}};
    		  		// Start the thread...
    		  		t.start();
    		  		// Show the progress dialog....
    		  		dialog= ProgressDialog.show(this,"BrasaRel","Working...", true);
                     dialog.show();
                     
    	}catch (Exception ex)
        {
        	System.out.println("Update2Server: " + ex.toString());
        }
    }
    
    //******************************************************************************************************************************************************
    //    Function Name : _doInBackgroundPostData
    //    Send record to web server
    //******************************************************************************************************************************************************  
    private void _doInBackgroundPostData()
    { 
    	try
    	{
    		// GenRequestString must run before GetImageData, because it sets sImgType and, for
    		// JPG, fills JPGImgBytes, which GetImageData reads.
    		String sPayload = GenRequestString();					// generate the payload data...
    		StringBuffer sbTemp = new StringBuffer();
    		String SrvResponse = null;
    		
    		if (GlobalResources.r_bChange_UserImage)
    		{
    			// The image is appended last as "&up=". URLEncoder.encode without a charset
    			// argument uses the platform default encoding.
    			StringBuffer sbImgData = new StringBuffer();
    			// Generate sb for Image data	- separate implementation as it can't use replace being a byte[]
    			sbImgData.append(GetImageData());
    			// join all payload string and the image data together
            	sbTemp.append(sPayload);
            	// Now append the image data
            	sbTemp.append("&up=" + URLEncoder.encode(sbImgData.toString()));
            	// Call HTTP POST
            	GetHttpConnection ObjHttpStuff = new GetHttpConnection();	// instantiate http class
            	SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
    		}
    		else
    		{
    			GetHttpConnection ObjHttpStuff = new GetHttpConnection();	// instantiate http class
            	StringBuffer sbTemp1 = new StringBuffer();
            	sbTemp1.append(sPayload);
            	SrvResponse =  ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp1);
    		}
            // The decoded response tells _doAfterServerResponse whether the server took the post.
            SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);			// decode the URL before action...
            bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
            System.out.println("SrvResponse: " + SrvResponse);
            
            
    	}catch (Exception ex)
    	{
    		System.out.println("_doInBackgroundPostData: " + ex.toString());

    	}
    }
    
    //******************************************************************************************************************************************************
    //    Function Name : _doAfterServerResponse
    //    Finish the activity
    //******************************************************************************************************************************************************
    private void _doAfterServerResponse()
    {
	    // dismiss progress dialog
	    if (dialog != null)
	    	dialog.dismiss();
	    // Both change flags are cleared only when the server took the post; after a failed post
	    // they stay set for the next upload.
	    if (bUploaded)
	    {
	    	GlobalResources.r_bWizard_Changes = false;
	    	// Reset the image flags
	    	GlobalResources.r_bChange_UserImage = false;
	    	GlobalResources.r_sUserImagePath = null;
	    }
	    if (iFrom == 1)
	    	// Start main tab screen
	    	Move2Tabs();
	    else
	    	// Finish this activity - return main tab menu
	        finish();
    }
    
    //******************************************************************************************************************************************************
    //    Function Name : Move2Tabs
    //    Moves Control to main Tab screen.
    //******************************************************************************************************************************************************
    private void Move2Tabs()
    {
    	// Move to main Tab Screen
		Intent i = new Intent(this, T_BrasaRelHome.class);
		// If T_BrasaRelHome is already in the back stack, the activities above it are closed and it
		// comes to the front.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }
    
    //******************************************************************************************************************************************************
    //    Function Name : GenRequestString
    //    Build request string to be posted to the web server
    //******************************************************************************************************************************************************
    private String GenRequestString()
    {
    	String sPayloadData = null;
    	try
    	{
			sPayloadData = "app=update";
			sPayloadData = sPayloadData + "&d=" + GlobalResources.r_sDeviceID;								// device id
			sPayloadData = sPayloadData + "&v=" + "A";
			sPayloadData = sPayloadData + "&t=" + UseMyUtility.GetTimeStamp();								// Current Time
			sPayloadData = sPayloadData + "&b=" + "ANDR";
			sPayloadData = sPayloadData + "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));		// User email	
			sPayloadData = sPayloadData + "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));				// User password
			sPayloadData = sPayloadData + "&c=" + GetVersionName(this, "A_Wiz_Chronic");							// software version
			sPayloadData = sPayloadData + "&bxml=1";														// Build XML
			// Wizard mode sends the full profile gathered across the wizard screens, and each
			// field is included only when its global is non-null. The other mode sends only the
			// chronic-illness fields. hf, aa, av and hp are appended as stored, without UrlEncode.
			if (iFrom == 1)
			{
				sPayloadData = sPayloadData + "&dk=" + "UCBG";
				if (GlobalResources.r_sODonor != null)
					sPayloadData = sPayloadData + "&hf=" + GlobalResources.r_sODonor;
				if (GlobalResources.r_sHAid != null)
					sPayloadData = sPayloadData + "&aa=" + GlobalResources.r_sHAid;
				if (GlobalResources.r_sCLens != null)
					sPayloadData = sPayloadData + "&av=" + GlobalResources.r_sCLens;
				if (GlobalResources.r_sInsurancePro != null)
					sPayloadData = sPayloadData + "&in=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsurancePro);
				if (GlobalResources.r_sInsuranceRef != null)
					sPayloadData = sPayloadData + "&ir=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsuranceRef);
				if (GlobalResources.r_bChange_UserImage)					// prepare Image data (profile pic)
				{
					// The image is prepared only in wizard mode and only when the image-changed
					// flag is set. The path is checked case-insensitively for "jpg", and anything
					// else keeps the PNG type. sImgType is an instance field that is never reset
					// to PNG.
					sUserImgPath = BrasaRelPref.getString("UserImg", null);
					if (sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg"))
						sImgType = "JPG";									// for JPG image get the type
					// Convert to bitmap
					if (sUserImgPath != null)
					{
						// Get bitmap from the stored image path...
						bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath);
						// Convert bitmap to byte[]
				    	ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
				    	// JPEG is compressed at quality 80. PNG is lossless, so its quality value
				    	// of 100 has no effect.
				    	if (sImgType.compareToIgnoreCase("JPG") == 0)
				    		bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);		// if JPG
				    	else
				    		bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);		// if PNG type...
				    	JPGImgBytes =  imageByteStream.toByteArray();
						
					}
				}
				if (GlobalResources.r_sAddress1 != null)
					sPayloadData = sPayloadData + "&a1=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress1);
				if (GlobalResources.r_sAddress2 != null)
					sPayloadData = sPayloadData + "&a2=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress2);
				if (GlobalResources.r_sCity != null)
					sPayloadData = sPayloadData + "&gc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCity);
				if (GlobalResources.r_sState != null)
					sPayloadData = sPayloadData + "&gs=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sState);
				if (GlobalResources.r_sCountryName != null)
					sPayloadData = sPayloadData + "&gy=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCountryName);
				if (GlobalResources.r_sZip != null)
					sPayloadData = sPayloadData + "&gz=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sZip);
				if (GlobalResources.r_sHPhone != null)
					sPayloadData = sPayloadData + "&gh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHPhone);
				if (GlobalResources.r_sWPhone != null)
					sPayloadData = sPayloadData + "&gd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sWPhone);
				if (GlobalResources.r_sBType != null)
					sPayloadData = sPayloadData + "&ht=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
				if (GlobalResources.r_sBPressure != null)
					sPayloadData = sPayloadData + "&hp=" + GlobalResources.r_sBPressure;
			}
			else
			{
				sPayloadData = sPayloadData + "&dk=" + "G";
			}
			// These five fields are sent in both modes. An empty box was saved as null, so its key
			// is left out of the payload entirely.
			if (GlobalResources.r_sDiabetes != null)
				sPayloadData = sPayloadData + "&hd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDiabetes);
			if (GlobalResources.r_sAsthma != null)
				sPayloadData = sPayloadData + "&hc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAsthma);
			if (GlobalResources.r_sHeart != null)
				sPayloadData = sPayloadData + "&he=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHeart);
			if (GlobalResources.r_sDialysis != null)
				sPayloadData = sPayloadData + "&hl=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDialysis);
			if (GlobalResources.r_sOther != null)
				sPayloadData = sPayloadData + "&ho=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sOther);
			
			
    	}catch (Exception ex)
    	{
    		System.out.println("Error: (GenRequestString)" + ex.toString());
    	}
    	// If an exception occurs partway, the payload built so far is returned.
    	return sPayloadData;
    }
    
    //******************************************************************************************************************************************************
    //    Function Name : GetVersionName
    //    Get the applications' version
    //******************************************************************************************************************************************************
    public static String GetVersionName(Context context, String cls) 
    {  
		String sVersionName = null;
		PackageInfo pinfo = null;
		try 
		{
			// Only the package name of comp is used, so cls does not affect the result. Returns
			// null if the package is not found.
			ComponentName comp = new ComponentName(context, cls);
			pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			sVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
		}
		return sVersionName;
    }
    
  //**********************************************************************************************************************
    //    Function Name : GetImageData
    //    Get the image data
    //**********************************************************************************************************************
    private StringBuffer GetImageData()
    {
    	StringBuffer sTemp = null;
    	try
    	{
        	byte[] imgbytes = null;
        	String sTempImgData = null;
        	
        	// The PNG branch sends the raw file bytes read from GlobalResources.r_sUserImagePath,
        	// not the re-compressed bitmap. When iFrom is not 1, sImgType is never set, so this
        	// branch is always taken.
        	if (sImgType.compareToIgnoreCase("PNG") == 0)
        	{
        		// get the image byte data
        		FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
        		// prepare the temp storage...
        		imgbytes = new byte[fis.available()];
        		// read all bytes from the file...
        		fis.read(imgbytes, 0, fis.available());
        	}
        	else
           	{
        		if (sImgType.compareToIgnoreCase("JPG") == 0)
        		{
        			imgbytes = JPGImgBytes;
        		}
           	}

        	// Cp1252 is a single-byte charset, so each byte gives one character. The copy written
        	// to NewImage.txt is made before escaping.
        	sTempImgData = new String(imgbytes,"Cp1252");
        	CreateFile(sTempImgData, "NewImage.txt");
    				
    		// Add  escape character
        	// count the special bytes and zeroes that get replaced
    		int zeroCount = 0, abCount = 0, aeCount = 0, afCount = 0;
        	// iXtrBytes counts only af, ab and ae, the bytes that grow to two. Zero is replaced
        	// one for one and adds nothing. For example, bytes 00 AF 41 become AB AF AF 41, so the
        	// length is 3 + 1 = 4.
        	int iXtrBytes = 0;
        	
        	// add up all special characters and them allocate length using the imgbytes length
        	for(int i=0; i<imgbytes.length; i++)
        	{
        		switch(imgbytes[i])
        		{
        			case -81:	// hex af - change to two places
        				iXtrBytes++;
        				break;
        			case -85:	// hex ab - change to two places
        				iXtrBytes++;
        				break;
        			case -82:	// hex ae - change to two places
        				iXtrBytes++;
        				break;
        		}
        	}
        	
        	// now add up the extraBytes
        	ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
        	
        	// Change all the special characters
    		for(int i=0; i<imgbytes.length; i++)
    		{
    			// Escape rules: hex af is the escape prefix. An af byte becomes af af, ae becomes
    			// af ae, ab becomes af ab, and a zero byte becomes a single ab. Every original ab
    			// is therefore preceded by af, so a bare ab can only stand for a zero, and the
    			// output never contains a zero byte.
    			switch(imgbytes[i])
    			{		
    				case -81:	// af
    					// change one to two...
    					imgbytesESC.append(-81);
    					imgbytesESC.append(-81);
    					afCount++;
    					break;
    					
    				case -82:	// ae
    					// change one to two...
    					imgbytesESC.append(-81);
    					imgbytesESC.append(-82);
    					aeCount++;
    					break;
    				case -85:	// ab
    					// change one to two...
    					imgbytesESC.append(-81);
    					imgbytesESC.append(-85);
    					abCount++;
    					break;
    				case 0:	// 00
    					// replace a zero byte with hex ab
    						imgbytesESC.append(-85);
    						zeroCount++;
    					break;
    					
    				default:				// other bytes append as-is...
    					imgbytesESC.append(imgbytes[i]);
    					break;
    			}
    		}
    		
    		
	    	sTemp = new StringBuffer();
    		
	    	// The escaped bytes are turned back into a string with the same single-byte charset.
	    	// The caller then URL-encodes this string as the "up" value.
	    	sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
	    	
		}
    	catch(Exception ex)
		{
			// Write a log entry for the error...
			System.out.println("Error(Payload): " + ex.toString());
			// Any exception makes this method return null.
			return null;
		}
		return sTemp;
    }
    
    //********************************************************************************************************************************************************
    //       Function Name : CreateFile
    //       Create file in the application data directory and save the given content as Cp1252 text
    //********************************************************************************************************************************************************
    private void CreateFile(String strFileData, String imgFileName)
    {
    	try
    	{
    		// MODE_PRIVATE replaces any existing content, so each call overwrites the previous
    		// file.
    		FileOutputStream fOut = openFileOutput(imgFileName,MODE_PRIVATE);
    		 OutputStreamWriter osw = new OutputStreamWriter(fOut,"Cp1252");
    		 osw.write(strFileData);
    		 osw.flush();
    		 osw.close();
    	}
    	catch (IOException ioex)
    	{
    		
    	}
    }
    
    //*********************************************************************************************************************
  	//    Function Name : ErrorDialog
  	//    Display Error dialog to the user
  	//*********************************************************************************************************************
  	private void ErrorDialog(String sDialogTitle, String sMessage)
  	{
  		try
  		{
  			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
  			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
  			buildDialogAlert.setTitle(sDialogTitle);
  			buildDialogAlert.setMessage(sMessage);
  			
  			 
  		    buildDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
  		    {
  		    	public void onClick(DialogInterface dialog, int whichButton) 
  		    	{
  		    		Dialog_PleaseNote();
  		    	}
  		    });
  		 
  		    // A null listener means No just closes the alert and leaves the screen as it is.
  		    buildDialogAlert.setNegativeButton("No", null);
  		 
  		    buildDialogAlert.show();
  		}
  		
  		catch (Exception ex)
  		{
  			System.out.println("ErrorDialog: " + ex.toString());
  		}
  	}
  	
  //*********************************************************************************************************************
  //    Function Name : Dialog_PleaseNote
  //    Shows the "Please Note" dialog, then saves and uploads the profile
  //*********************************************************************************************************************
  	private void Dialog_PleaseNote()
  	{
  		try
  		{
  			// Creating custom Dialog to display the image...
  			final Dialog dialog_pn = new Dialog(this);
  			// set the layout to the dialog window
  			dialog_pn.setContentView(R.layout.please_note);
  			// Set the title and show the dialog
  			dialog_pn.setTitle("Please Note: ");
  			// Cancelling with Back closes the dialog without saving; only the OK button continues.
  			dialog_pn.setCancelable(true);
  			// The ImageView
  			ImageView imgView = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
  			imgView.setImageResource(R.drawable.pleasenote_settings);
  			// Button
  			Button button = (Button) dialog_pn.findViewById(R.id.btn_please_note_ok);
  			button.setOnClickListener(new View.OnClickListener()
  			 {
  			     @Override
  			     public void onClick(View v)
  			     {
  			    	 dialog_pn.dismiss();
  			 		SaveAndUpload();
  			     }
  		     });
  			
  			// Now show the dialog...
  			dialog_pn.show();
  		}
  		catch (Exception ex)
  		{
  			System.out.println("Dialog_PleaseNote: " + ex.toString());
  		}
  	}
  	
    //******************************************************************************************************************************************************
    //    Function Name : SaveAndUpload
    //    Saves all user driven data to local db and then upload changes to server
    //******************************************************************************************************************************************************
  	private void SaveAndUpload()
  	{
  		// Changes made on earlier wizard screens force a save here even if nothing on this screen
  		// was edited.
  		try
  		{
  			// Changes made on earlier wizard screens also need saving
  			if (GlobalResources.r_bWizard_Changes)
  				bAnyChange = true;
  			
  			// If nothing changed, the screen closes without saving, uploading or setting UStatus.
  			if (bAnyChange)
  				Save2LocalDB();			// if data entered here - save to db
  			else	// do nothing
  			{
  				if (iFrom == 1)
  					// Start main tab screen
  					Move2Tabs();
  				else
  					// Finish this activity - return main tab menu
  			        finish();
  				
  				return;
  			}
  			// If it is from main menu - set status as Done (D)
  			if (iFrom == 1)
  			{
  				// UStatus is written only in wizard mode and only after a local save.
  				SharedPreferences.Editor edit = BrasaRelPref.edit();
  				edit.putString("UStatus", "D");
  				edit.commit();
  			}
  			
  			// Without the secure-profile setting, the data is saved only locally: the wizard moves
  			// on to the home tabs and edit mode closes. r_bWizard_Changes stays set.
  			if (bBrasaRel_SecureProfile)
  				Update2Server();
  			else if (iFrom == 1)
  				Move2Tabs();
  			else
  				finish();
  		}
  		catch (Exception ex)
  		{
  			Log.e("A_Wiz_Chronic", "SaveAndUpload: " + ex.toString());
  		}
  	}
}
