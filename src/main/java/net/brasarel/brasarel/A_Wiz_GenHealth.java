/*
 * Runs the general health step of the setup wizard, where the user picks a blood type from a
 * spinner and a blood pressure level from three radio buttons. When started with iFrom other than
 * 1, the same screen works as a standalone editor. onCreate loads the stored Health rows into
 * GlobalResources and uses them to set the widgets; Previous and Next save changed values through
 * Save2LocalDB before opening the neighbouring screen. Done leads to SaveAndUpload, which saves
 * locally and, for a secure profile, posts a request from GenRequestString (with an escaped image
 * from GetImageData) on a background thread. A Handler then brings control back to
 * _doAfterServerResponse on the UI thread.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class A_Wiz_GenHealth extends Activity {
	
	/**
	 * Preference key for the wizard's progress; onCreate writes "WG" under it in wizard mode.
	 */
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	
	/**
	 * Static, so the mode outlives one activity instance: it starts as 1 (wizard) and changes only
	 * when the starting Intent has extras. Any other value selects edit mode, which hides the
	 * wizard navigation.
	 */
	static int iFrom = 1;
	private SharedPreferences BrasaRelPref;
	
	private ProgressDialog dialog; 
	private Button btnPre = null;
	private Button btnNext = null;
	private Button btnClear = null;
	private Button btnDone = null;
	Spinner spin_BType = null; 
	RadioButton RBNormal = null;
	RadioButton RBHigh = null;
	RadioButton RBLow = null;
    
	/**
	 * sBType holds the chosen spinner text, or null at position 0; sBPressure is rebuilt from the
	 * radio buttons in Save2LocalDB as "N", "H", "L" or null.
	 */
	String sBType = null;
	String sBPressure = null;
	String sWizStatus = null;
	private boolean bBrasaRel_SecureProfile = false;
	/**
	 * Set by every spinner selection; it gates saving on Previous, Next and SaveAndUpload.
	 */
	private boolean bAnyChange = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
	
	/**
	 * When the user image changed, GenRequestString fills these image fields and GetImageData
	 * reads them afterwards on the same background thread, so that call order must hold.
	 */
	private Bitmap bmImg = null;
	byte[] JPGImgBytes = null;
	String sImgType = "PNG";
	String sUserImgPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_health);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle extras = getIntent().getExtras();
        if(extras != null)  {
        	// Bundle.getInt returns 0 for a missing key, so extras without "iFrom" switch the
        	// screen to edit mode.
        	iFrom = extras.getInt("iFrom");
		}
        
        BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
        bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
        
        // Must run before the radio buttons and spinner are set up, because both read the globals
        // it fills.
        ReadBloodData();
        
         
        RBNormal = (RadioButton)findViewById(R.id.RadioButton_BP_Normal);
        RBHigh = (RadioButton)findViewById(R.id.RadioButton_BP_High);
        RBLow = (RadioButton)findViewById(R.id.RadioButton_BP_Low);
        
        // The stored code maps to a radio button: "N" normal, "H" high, "L" low; any other value
        // leaves all three unchecked.
        if(GlobalResources.r_sBPressure != null)
        {
        	if (GlobalResources.r_sBPressure.compareTo("N") == 0)
        		RBNormal.setChecked(true);
        	else if (GlobalResources.r_sBPressure.compareTo("H") == 0)
        		RBHigh.setChecked(true);
        	else if (GlobalResources.r_sBPressure.compareTo("L") == 0)
        		RBLow.setChecked(true);
        }
        
        spin_BType = (Spinner)findViewById(R.id.Spinner_BType);
        // Make spinner focusable
        spin_BType.setFocusable(true);
        // populate spinner from the BloodTypes array
        ArrayAdapter adapter = ArrayAdapter.createFromResource(
                this, R.array.BloodTypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_BType.setAdapter(adapter);
    	spin_BType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 			public void onItemSelected(AdapterView<?> parent,
 	                                    View view, int pos, long id) {
 				bAnyChange = true;
 				// Position 0 counts as no choice. For example, picking index 3 stores that item's
 				// text, picking index 0 clears sBType, and both mark a change.
 				if(pos >0)
 		    	{
 					sBType = spin_BType.getItemAtPosition(pos).toString();
 		    	}
 		    	else
 		    		sBType = null;	    	
 	        }

 	         public void onNothingSelected(AdapterView<?> parent) {
 	           // Do nothing.
 	         }
	     });
        
        // Looks for the stored blood type among the adapter items, ignoring case, and selects the
        // index where the loop stops.
        if(GlobalResources.r_sBType != null) 
        {
        	String sTemp = null;
        	int i = 0;
        	for(i=0; i<adapter.getCount()-1;i++)
    		{
    			sTemp = adapter.getItem(i).toString();
    			if(sTemp.compareToIgnoreCase(GlobalResources.r_sBType) == 0)
    				break;
    		}
        	
        	spin_BType.setSelection(i);
    		
        }
        
        btnPre = (Button)findViewById(R.id.btn_gen_health_previous);
        btnPre.setVisibility(View.VISIBLE);
        btnPre.setOnClickListener(new Button.OnClickListener() { 
            public void onClick(View v){
            	// Previous saves only after a spinner change and, unlike Next, does not raise
            	// r_bWizard_Changes.
            	if (bAnyChange)
            		Save2LocalDB();
            	
            	Intent i = new Intent(A_Wiz_GenHealth.this, A_Wiz_MyContactInfo.class);
                startActivity(i);
                finish();
            }
        });
        btnNext = (Button)findViewById(R.id.btn_gen_health_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new Button.OnClickListener() { 
            public void onClick(View v){
            	if (bAnyChange)
            	{
            		Save2LocalDB();
            		// Tells the final step that wizard data changed, so SaveAndUpload saves and
            		// uploads even if that screen itself changed nothing.
            		GlobalResources.r_bWizard_Changes = true;
            	}
                Intent i = new Intent(A_Wiz_GenHealth.this, A_Wiz_Chronic.class);
                // Passing 1 keeps the next screen in wizard mode.
                i.putExtra("iFrom", 1);
                startActivity(i);
                finish();
            }
        });
        btnClear = (Button)findViewById(R.id.btn_gen_health_clear);
        btnClear.setOnClickListener(new Button.OnClickListener() { 
            public void onClick(View v){
            	// With all three unchecked, Save2LocalDB finds pressure null and leaves any stored
            	// HP row as it was.
            	RBNormal.setChecked(false);
            	RBHigh.setChecked(false);
            	RBLow.setChecked(false);
            	
            }
        });
        
        btnDone = (Button)findViewById(R.id.btn_gen_health_done);
        btnDone.setOnClickListener(new Button.OnClickListener() { 
            public void onClick(View v){
               // In wizard mode Done first asks for confirmation; Yes opens the Please Note
               // dialog, whose OK calls SaveAndUpload. In edit mode Done saves at once.
               if(iFrom == 1)            	
           		   ErrorDialog("BrasaRel", "Exit the wizard?");
               else
               {
            	    SaveAndUpload();
               }       	
            }
        });
        
        // Wizard mode records step "WG" and focuses Next; edit mode hides the progress image and
        // the Previous/Next buttons and focuses Done.
        if(iFrom == 1) //First time
        {
        	SharedPreferences.Editor edit = BrasaRelPref.edit();
            edit.putString(sBrasaRel_Wizard_Status, "WG");
            edit.commit();
            btnNext.requestFocus();
        }
        else
        {
        	ImageView imgPB3 = (ImageView)findViewById(R.id.imgView_pb3);
        	imgPB3.setVisibility(View.INVISIBLE);
        	btnNext.setVisibility(View.INVISIBLE);
        	btnPre.setVisibility(View.INVISIBLE);
        	btnDone.requestFocus();
        }
	}//OnCreate
	
	/**
	 * Writes the current choices to the Health table under key "HT" (blood type) and "HP"
	 * (pressure). The globals are cleared first, so afterwards they hold only what was saved.
	 * Example: High checked and no blood type leaves the HT row untouched, writes "H" to HP, and
	 * sets r_sBType null and r_sBPressure "H". If both values are null, no database is opened.
	 */
	private void Save2LocalDB()
	{
		try
		{
			String sTblName = "Health";
			
			GlobalResources.r_sBType = null;
			GlobalResources.r_sBPressure = null;
			
			if(RBNormal.isChecked())
				sBPressure = "N";
			else if(RBHigh.isChecked())
				sBPressure = "H";
			else if(RBLow.isChecked())
				sBPressure = "L";
			else
				sBPressure = null;
			
			if(sBType !=null || sBPressure != null)
			{ 
				ObjBrasaRelDB = new DB_Open_BrasaRelDB();
				ObjBrasaRelDB.OpenDB();
				
				String sKey = "HT";
				if(sBType != null)
				{
					GlobalResources.r_sBType = sBType;
					
					// Counting the existing rows picks Update or Add2Table, so a key that is
					// already stored is updated rather than added again.
					Cursor hpCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from " + sTblName + " Where sKey='" + sKey + "'");
					if(hpCursor.getCount() >0)
					{
						Cursor updCursor = ObjBrasaRelDB.ExecRawQuery("Update " + sTblName + " Set sValue='" + sBType  + "' Where sKey='" + sKey + "'");
						updCursor.close();
						updCursor =  null;
					}
					else
						ObjBrasaRelDB.Add2Table(sTblName, sKey, sBType);
					
					hpCursor.close();
					hpCursor = null;
				}
				else
					GlobalResources.r_sBType = null;
				
				sKey = "HP";
				if(sBPressure != null)
				{
					GlobalResources.r_sBPressure = sBPressure;
					
					Cursor hpCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from " + sTblName + " Where sKey='" + sKey + "'");
					if(hpCursor.getCount() >0)
					{
						Cursor updCursor = ObjBrasaRelDB.ExecRawQuery("Update " + sTblName + " Set sValue='" + sBPressure  + "' Where sKey='" + sKey + "'");
						updCursor.close();
						updCursor =  null;
					}
					else
						ObjBrasaRelDB.Add2Table(sTblName, sKey, sBPressure);
					
					hpCursor.close();
					hpCursor = null;
				}
				else
					GlobalResources.r_sBPressure = null;
	           }
		}
		catch(Exception ex)
		{
			// Errors are only printed; callers go on navigating even when the save failed.
			System.out.println("Save2LocalDB: " + ex.toString());
		}
		finally
		{
			  if(ObjBrasaRelDB != null)
			     ObjBrasaRelDB.CloseDB();
		}
	}
	/**
     * Post data to the server
     */
    private void Update2Server() 
    {
        try {
            
            // A Handler created here binds to the UI thread's looper because the click handlers
            // call this method on that thread, so runInUIThread runs there once the post
            // completes.
            final Handler uiThreadCallback = new Handler();
            final Runnable runInUIThread = new Runnable() { 
                public void run() 
                {                	
                	_doAfterServerResponse();                					
                }
            };

            Thread bgThread = new Thread() {            	
                public void run() {
                    _doInBackgroundPostData(); 
                    uiThreadCallback.post(runInUIThread); 
                }   
            };
            // The dialog is assigned after the thread starts, but the callback that dismisses it
            // is queued to this same UI thread. It therefore cannot run before this method returns
            // and the field is set.
            bgThread.start();
                      
             dialog = ProgressDialog.show(A_Wiz_GenHealth.this, // context
                    "BrasaRel", // title
                    "Working...", // message
                    true); // indeterminate
            
           dialog.show();
                      
       }
       catch (Exception ex) {       	  
           System.out.println("ContinueRegistration: " + ex.toString());           
       }
        
       return;
    }//End UpdateServer
    
    private void _doInBackgroundPostData() 
    {
    	// The payload is built before GetImageData because GenRequestString sets sImgType and
    	// JPGImgBytes. The escaped image is URL-encoded and appended as "&up=" only when the user
    	// image changed. Either way the post goes to r_sRegisterUrl.
    	try
    	{
    	    String sPayload = GenRequestString();
    	    
    	   	String SrvResponse;		    		
		    		
    		StringBuffer sbTemp = new StringBuffer();
    		if(GlobalResources.r_bChange_UserImage)
            {
        		StringBuffer sbImgData = new StringBuffer();
        		sbImgData.append(GetImageData());
        		sbTemp.append(sPayload);
	    		sbTemp.append("&up=" + URLEncoder.encode(sbImgData.toString()));
	    		
	    		GetHttpConnection ObjHttpStuff = new GetHttpConnection();
	    		SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
    		 	
            }
            else
            {
            	GetHttpConnection ObjHttpStuff = new GetHttpConnection();
            	StringBuffer sbTemp1 = new StringBuffer();
            	sbTemp1.append(sPayload);
            	SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp1);
            }
    		
    	    SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
    	    // Success needs a non-empty decoded response that ChkXMLResult accepts; the
    	    // short-circuit keeps a null response away from the parser. An exception leaves
    	    // bUploaded unchanged.
    	    bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
    		System.out.println("SrvResponse: " + SrvResponse);
    	 	    		
    		
		}
		catch(Exception ex)
		{
		   System.out.println("_doInBackgroundPostData: " + ex.toString());
		}    	
		
		return;
	}//End _doInBackgroundPostData
    
    /**
     * Runs on the UI thread after the post. It navigates whether or not the upload succeeded; only
     * the clearing of the change flags depends on bUploaded.
     */
    private void _doAfterServerResponse() 
    {
    	
    	//Dismiss the processing dialog
        if(!(dialog == null))
        {
           dialog.dismiss();
        }
        
        // These flags are reset only when the server took the post; after a failed post they stay
        // set for the next upload.
        if(bUploaded)
        {
        	GlobalResources.r_bWizard_Changes = false;
        	GlobalResources.r_bChange_UserImage = false;
        	GlobalResources.r_sUserImagePath = null;
        }
        
        if(iFrom == 1)
			Move2Tabs();
		else		
			finish();
		
    }
    
    private void Move2Tabs()
	{
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing home instance in the task is brought forward
		// and the activities above it are removed; finish() also closes this screen.
		Intent i = new Intent(A_Wiz_GenHealth.this, T_BrasaRelHome.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish(); 
	}
    
    
    /* Name:- GenRequestString
	 * Description:- This function builds the encoded request
	 *               string posted to the server
	 * Input & Output:- returns the request payload as String
	 */
	private String GenRequestString()
	{
		// Builds a form-style query string, e.g.
		// "app=update&d=...&v=A&t=...&b=ANDR&a=...&x=...&c=...&bxml=1&dk=B&ht=...&hp=H".
		// Credentials come from the "UEmail" and "UPwd" preferences.
		String sPayloadData = null;
		try
		{
			sPayloadData = "app=update";
	        sPayloadData = sPayloadData + "&d=" + GlobalResources.r_sDeviceID;        
	        sPayloadData = sPayloadData + "&v=A";         
	        sPayloadData = sPayloadData + "&t=" + UseMyUtility.GetTimeStamp();
	        sPayloadData = sPayloadData + "&b=ANDR";
	        sPayloadData = sPayloadData + "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
	        sPayloadData = sPayloadData + "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
	        
	        sPayloadData = sPayloadData + "&c=" + GetVersionName(this, A_Wiz_GenHealth.class.getSimpleName());
	        
	        sPayloadData = sPayloadData + "&bxml=1";
	        
	       // Wizard mode sends "dk=UCB" plus every profile field collected by earlier screens,
	       // each only when non-null. Edit mode sends "dk=B" with just the health fields. The hf,
	       // aa, av and hp values are appended without UrlEncode.
	       if(iFrom == 1)
	        {
	        	sPayloadData = sPayloadData + "&dk=UCB";
	        	
	        	if(GlobalResources.r_sODonor != null)
	        		sPayloadData = sPayloadData + "&hf="	+ GlobalResources.r_sODonor;
	        	if(GlobalResources.r_sHAid != null)
	        		sPayloadData = sPayloadData + "&aa="	+ GlobalResources.r_sHAid;
	        	if(GlobalResources.r_sCLens != null)
	        		sPayloadData = sPayloadData + "&av="	+ GlobalResources.r_sCLens;
	        	if(GlobalResources.r_sInsurancePro != null)
	        		sPayloadData = sPayloadData + "&in=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsurancePro);
	        	if(GlobalResources.r_sInsuranceRef != null)
	        		sPayloadData = sPayloadData + "&ir=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsuranceRef);
	        	
	        	if(GlobalResources.r_bChange_UserImage)
	        	{
	        		 sUserImgPath = BrasaRelPref.getString("UserImg", null);
	        		 // The check runs on the lower-cased path, so "photo.JPG" becomes "photo.jpg",
	        		 // matches, and is recompressed as JPEG at quality 80; other paths keep the
	        		 // PNG default at quality 100.
	        		 if(sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg")) //JPEG JPG
	        			 sImgType = "JPG";
	        		 if(sUserImgPath != null)
				     {
				        bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath);
				        ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
				        if(sImgType.compareToIgnoreCase("JPG") == 0)
				     	   bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);				        
				        else
				           bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);
				        
				        // For the JPG type these bytes are what GetImageData sends. For PNG,
				        // GetImageData reads the file at r_sUserImagePath instead.
				        JPGImgBytes = imageByteStream.toByteArray();
				     }
	        	}
	        	
	        	if(GlobalResources.r_sAddress1 != null)
	        		sPayloadData = sPayloadData + "&a1=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress1);
	        	if(GlobalResources.r_sAddress2 != null)
	        		sPayloadData = sPayloadData + "&a2=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress2);
	        	if(GlobalResources.r_sCity != null)
	        		sPayloadData = sPayloadData + "&gc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCity);
	        	if(GlobalResources.r_sState != null)
	        		sPayloadData = sPayloadData + "&gs=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sState);
	        	if(GlobalResources.r_sCountryName != null)
	        		sPayloadData = sPayloadData + "&gy=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCountryName);
	        	if(GlobalResources.r_sZip != null)
	        		sPayloadData = sPayloadData + "&gz=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sZip);
	        	if(GlobalResources.r_sHPhone != null)
	        		sPayloadData = sPayloadData + "&gh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHPhone);
	        	if(GlobalResources.r_sWPhone != null)
	        		sPayloadData = sPayloadData + "&gd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sWPhone);
	        }
	        else
	        	sPayloadData = sPayloadData + "&dk=B";
			
	        if(GlobalResources.r_sBType != null)
        		sPayloadData = sPayloadData + "&ht="	+ UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
        	if(GlobalResources.r_sBPressure != null)
        		sPayloadData = sPayloadData + "&hp="	+ GlobalResources.r_sBPressure;
		}
		catch(Exception ex)
    	{
    		System.out.println("Error: (GenRequestString)"+ ex.toString());
    	}
    	
    	// If an exception occurs, whatever was built before the failure is returned.
    	return sPayloadData;
	}	
	

	 /* Name:- GetImageData
	  * Description:- Gets the image bytes as an escaped string  
	  * Input & Output:- returns the encoded HttpData as StringBuffer
	  */
	private StringBuffer GetImageData()
	{ 
		StringBuffer UpImgData = null;
		
		try 
		{
			byte[] imgbytes = null;
			// PNG takes the raw file bytes from r_sUserImagePath; JPG takes the bytes that
			// GenRequestString recompressed.
			if(sImgType.compareToIgnoreCase("PNG") == 0) 
			{
				FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath); 
		    	imgbytes = new byte[fis.available()];
		    	fis.read(imgbytes,0,fis.available());
			}
			else if(sImgType.compareToIgnoreCase("JPG") == 0)
			{
				imgbytes = JPGImgBytes;
			}
					
			// The bytes are decoded as Cp1252 only to write them, via CreateFile, to the private
			// file NewImage.txt; the string is not used for the upload.
			String sTempImgData = new String (imgbytes, "Cp1252");	        
		   	
			CreateFile(sTempImgData, "NewImage.txt");
			
		   	//Escape AB, AE, AF with an AF prefix and replace 00 with AB when posting to server
		   	//First do Xtr Bytes
			int iXtrBytes = 0;
			for(int i=0; i < imgbytes.length;i++)
		    {
		    	switch(imgbytes[i])
		    	{
		    	case -81://AF
		    		iXtrBytes ++;
		    		break;
		    	case -85://AB
		    		iXtrBytes ++;
		    		break;
		    	case -82://AE
		    		iXtrBytes ++;
		    		break;
		    	default:
		    	break;
		    	}
		    }
		    ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
		    int iReplaced = 0;
		    // Second pass, worked example: input {0x00, 0xAB, 0x41} gives iXtrBytes 1, capacity 4,
		    // and output {0xAB, 0xAF, 0xAB, 0x41}.
		    for(int i=0; i < imgbytes.length;i++)
		    {
		    	switch(imgbytes[i])
		    	{
		    	case -81://AF
		    		imgbytesESC.append(0xAF);
		    		imgbytesESC.append(0xAF);
		    		iReplaced++;
		    		break;
		    	case -85://AB
		    		imgbytesESC.append(0xAF);
		    		imgbytesESC.append(0xAB);
		    		iReplaced++;
		    		break;
		    	case -82://AE
		    		imgbytesESC.append(0xAF);
		    		imgbytesESC.append(0xAE);
		    		iReplaced++;
		    		break;
		    	case 0:
		    		imgbytesESC.append(0xAB);
		    		iReplaced++;
		    		break;
		    	default:
		    		// Any other byte is copied unchanged.
		    		imgbytesESC.append(imgbytes[i]);		    		
		    	break;
		    	}
		    }
		    
		    UpImgData = new StringBuffer();
		    // The escaped bytes go back into a string through Cp1252String; the caller URL-encodes
		    // the result.
		    UpImgData.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
		    		    	
		}
		catch (Exception ex)
		{
			System.out.println("Error(Payload): " + ex.toString());
			// Any failure returns null instead of partial image data.
			return null;
		}
		return UpImgData;
	}
	
	private void CreateFile(String strFileData, String imgFileName)
    {
		try
		{
	    
		    // MODE_PRIVATE writes to app-private storage and replaces an existing file of the same
		    // name; an IOException is ignored.
		    FileOutputStream fOut = openFileOutput(imgFileName,MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252"); 
	    
		    osw.write(strFileData);           
		    osw.flush();
		    osw.close();
		}
	    catch (IOException ioe) {}
     }
	
	public static String GetVersionName(Context context, String cls)
	{      
	    // The package comes from the context, and cls only forms the ComponentName. The method
	    // returns the app's versionName, or null when the package is not found.
	    String sVersionName = null;
	    try
	    {   	
	        ComponentName comp = new ComponentName(context, cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        sVersionName = pinfo.versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	                return null;
	     }
	     return sVersionName;
	}
	
	private void ReadBloodData()
	{
		try
		{
			// Reads the HT and HP rows into the globals. A global is overwritten only when its row
			// exists, so earlier values survive for a missing key. The shared ObjBrasaRelDB field
			// is closed in finally.
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
					
			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HT'");
			if(GCursor.getCount() > 0)
			{
				GlobalResources.r_sBType = GCursor.getString(0);
			}
			GCursor.close();
			GCursor = null;
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HP'");
			if(GCursor.getCount() > 0 )//Have Data
			{
				GlobalResources.r_sBPressure = GCursor.getString(0);
			}
			GCursor.close();
			GCursor = null;
		}
		catch(Exception ex)
		{
			System.out.println("Error: ReadBloodData: " + ex.toString());			
		}
		finally
		{
			  if(ObjBrasaRelDB != null)
			     ObjBrasaRelDB.CloseDB();
		}
	}
	
	private void ErrorDialog(String sDialogTitle, String sMessage)
	{
		try
		{
			// Used as a yes/no confirmation: Yes moves on to the Please Note dialog, and No (null
			// listener) just closes it.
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
			buildDialogAlert.setNegativeButton("No", null);
			buildDialogAlert.show();
		}
		catch(Exception e)
		{
			System.out.println("ErrorDialog: " + e.toString());
		}
	} 
	
	private void Dialog_PleaseNote()
	{		
		try
		{
			 // Inflates a custom layout whose own OK button, not a dialog button, calls
			 // SaveAndUpload, which then leaves this screen.
			 LayoutInflater factory = LayoutInflater.from(this);
				
			 final View PleaseNoteView = factory.inflate(R.layout.please_note, null);
			 
			 AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
			 
			 buildDialogAlert.setTitle("Please Note");
			 buildDialogAlert.setView(PleaseNoteView);
			 
			 ImageView PNImageView = ((ImageView)PleaseNoteView.findViewById(R.id.img_please_note));
			 PNImageView.setImageResource(R.drawable.pleasenote_settings);			 			
			 
			 Button button = (Button)PleaseNoteView.findViewById(R.id.btn_please_note_ok);
			 button.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	SaveAndUpload();
		            }
		        });
			 buildDialogAlert.show();
						 
		}
		catch(Exception ex)
		{
			System.out.println("Dialog_PleaseNote: " + ex.toString());
		}
	}
	
	private void SaveAndUpload()
	{
		try
		{
		    // Changes made on earlier wizard screens force a save here even if nothing changed on
		    // this screen.
		    if(GlobalResources.r_bWizard_Changes) //When previous screens have changes
     		   bAnyChange = true;
		    
			if(bAnyChange)
			{
				Save2LocalDB();
				
				if(iFrom == 1) //Wizard
				{//Update UStatus
					// UStatus "D" is stored before any upload, so it stays set even when the
					// profile is not secure or the post fails.
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					   edit.putString("UStatus", "D");
					   edit.commit();
				}
				// The server is updated only for a secure profile. Otherwise the data stays local
				// and the wizard goes on to the home tabs (edit mode closes).
				if(bBrasaRel_SecureProfile)
				     Update2Server();
				else if(iFrom == 1)
					Move2Tabs();
				else
					finish();
							
			}
			else
			{
				// With nothing changed there is no save or post; the screen only navigates.
				if(iFrom == 1)
				   Move2Tabs();
				else
					finish();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
}
