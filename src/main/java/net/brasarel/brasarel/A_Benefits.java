/*
 * Shows a bundled HTML page and, when opened from settings with the profile box checked, uploads
 * the user's profile to the registration server. The click handler calls ContinueRegistration,
 * which fills static GlobalResources fields from the local database. A worker thread then builds a
 * form-encoded payload with GenRequestString, optionally appends the escaped profile image from
 * GetImageData, and posts it. A Handler made on the UI thread then runs _doAfterServerResponse,
 * which closes the progress dialog, sets the result and stores whether the secure profile is on.
 * GenRequestString must run before GetImageData because it sets the image type and JPEG bytes that
 * GetImageData reads.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class A_Benefits extends Activity {
	/**
	 * Only assigned when started with bFromSettings, so every method that reads it is reached
	 * through the settings path.
	 */
	private SharedPreferences BrasaRelPref;	
	private ProgressDialog dialog;
	CheckBox Chk_Profile;
    
    WebView wvBenefits;
    
	Button btnContinue = null;
	
	private boolean bFromSettings = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
	private Bitmap bmImg = null;
	
	byte[] JPGImgBytes = null;
	/**
	 * Set by GenRequestString on the worker thread and read by GetImageData; it starts as PNG and
	 * switches to JPG when the stored image path contains "jpg" in any letter case.
	 */
	String sImgType = "PNG";
	String sUserImgPath = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);        
            
            setContentView(R.layout.web_benefits);
            
            DisplayHtmlPage();    
            
    		Bundle extras = getIntent().getExtras();
    		
    		if (extras != null) {
    			// A missing extra leaves the flag false, which keeps the profile checkbox hidden
    			// and makes Continue just close the screen.
    			bFromSettings = extras.getBoolean("bFromSettings");
    		}
    		
    		// Chk_Profile and BrasaRelPref are only looked up here, so they stay null outside
    		// settings mode.
    		if (bFromSettings) {
    			BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
    			TableLayout TableChkption = (TableLayout) findViewById(R.id.tblChkProfile);
    			TableChkption.setVisibility(View.VISIBLE);
    			Chk_Profile = (CheckBox) findViewById(R.id.ChkProfile);
    		}
            
    		btnContinue = (Button) findViewById(R.id.btn_web_benefits_continue);

    		btnContinue.setOnClickListener( new View.OnClickListener() {

    			public void onClick(View v) {
    				// Chk_Profile is non-null only in settings mode, which is why the checkbox is
    				// read only inside this branch; unchecked returns RESULT_CANCELED to the
    				// caller.
    				if (bFromSettings) {
    					
    					if (Chk_Profile.isChecked()) {
    						ContinueRegistration();
    					} else {
    						setResult(RESULT_CANCELED);
    	    				finish();
    					}
    				} else {
    					// Outside settings mode no result is set and no upload happens.
    					finish();    						
    				}
    			}
    		});     	        
    }

    private void DisplayHtmlPage() {
    	try {
    		// Create the webview    	
    		wvBenefits = (WebView) findViewById(R.id.benefits_webview);    	
    		// Loads the page from the app's assets folder; any exception is printed, not rethrown.
    		wvBenefits.loadUrl("file:///android_asset/more.htm");
    		
    	} catch(Exception ex) {
    		System.out.println("Error: " + ex.toString());
    	}
    }	    
    
	private void ContinueRegistration() {
		try {
			// Reset the profile shared variables
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			// Stored as true up front; _doAfterServerResponse overwrites it once the server
			// answers. The database reads below fill the GlobalResources fields that
			// GenRequestString turns into parameters, so they must finish before the thread
			// starts.
			edit.putBoolean("BrasaRel_Secure_Profile", Chk_Profile.isChecked());
			edit.commit();
			
			// Read Address, Demographics and Device ID data and continue registration process				
			// Read About Me Data
			ReadAboutMeData();
			
			// Read Health Data 
			ReadGeneralInfo Obj_ReadGenInfo = new ReadGeneralInfo();
			Obj_ReadGenInfo.GetHealthInfo();
			
			// Read About More Allergey, Medications and History info
			ReadAMHData();				
			
			// Created here on the UI thread, so the runnable posted by the worker runs on the UI
			// thread, where the dialog and finish() may be used. Because it shares this click's
			// looper, it cannot run before this method returns and dialog is set.
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
			
				public void run() {
			    	_doAfterServerResponse();			    
				}
			}; 
			
			new Thread() {
			
				public void run() {
					// The post always happens, even when the upload fails, because
					// _doInBackgroundPostData catches its own exceptions.
					_doInBackgroundPostData();
			    	uiThreadCallback.post(runInUIThread);
				}
			}.start();
			
			dialog = ProgressDialog.show(this, "BrasaRel: Authentication", "Working...", true);
			dialog.show();
			
		}catch (Exception ex) {
			System.out.println("ContinueRegistration: " + ex.toString());
		}
	}

	private void _doInBackgroundPostData() {
		// Code that executes in another 
		// thread goes here
		try {
			// Generate Payload
			String sPayload = GenRequestString();
			
			StringBuffer sbTemp = new StringBuffer();
			String SrvResponse;
			// With a new image, the escaped image string is percent-encoded as the up parameter
			// after the rest of the payload; otherwise the payload is sent alone.
			if (GlobalResources.r_bChange_UserImage)
			{
				// Get the encoded user image here and append it with payload								

				StringBuffer sbImgData = new StringBuffer();
				sbImgData.append(GetImageData());

				sbTemp.append(sPayload);
				sbTemp.append("&up=" + URLEncoder.encode(sbImgData.toString()));

				// Register by posting the payload to server
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
			}
			else
			{
				// Register by posting the payload to server
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();

				StringBuffer sbTemp1 = new StringBuffer();
				sbTemp1.append(sPayload);
				
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp1);
			}

			// The reply is URL-decoded before parsing; an empty reply, a failed ChkXMLResult check
			// or any exception leaves bUploaded false.
			SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
			bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
			
			System.out.println("SrvResponse: " + SrvResponse);
			
		}  catch (Exception ex) {
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}

	private  void _doAfterServerResponse() {
		// Code that executes after the thread goes here
		// This is executed inside UI thread

		// Cancel progress dialog
		if (dialog != null) {		
			dialog.dismiss();
		}
		
		// Result 1 (activated) only when the server took the profile; otherwise it stays off
		if (bUploaded) {
			// When the upload failed the result stays unset, so the caller receives the default
			// RESULT_CANCELED.
			setResult(1);
		}
		
		// Reset the profile shared variables
		SharedPreferences.Editor edit = BrasaRelPref.edit();
		// Example: a checked box with a failed post stores false, replacing the true written in
		// ContinueRegistration.
		edit.putBoolean("BrasaRel_Secure_Profile", bUploaded && Chk_Profile.isChecked());
		edit.commit();
		
		finish();
	}

	
	/**
	 * Builds the body as name=value pairs joined by &, starting with fixed fields and adding each
	 * optional GlobalResources field only when it is non-null. On an exception the partial string
	 * built so far is returned. Example: with only a city set, the optional part is "&gc=" plus
	 * the encoded city.
	 */
	private String GenRequestString() {
		String sPayloadData = null;
		
		try {
			
			// Generate payload
			// App.
			sPayloadData = "app=update";
			
			// Device ID.
			sPayloadData = sPayloadData + "&d=" + GlobalResources.r_sDeviceID;
			
			// Device type.; A: Android; B: BB
			sPayloadData = sPayloadData + "&v=A";
			
			// Date and Time Stamp.
			sPayloadData = sPayloadData + "&t=" + UseMyUtility.GetTimeStamp();
			
			// Brand.
			sPayloadData = sPayloadData + "&b=ANDR";
			
			// Email.  User email address
			sPayloadData = sPayloadData + "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
			
			// Password.  User password 
			sPayloadData = sPayloadData + "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
			
			// Client side version.
			sPayloadData = sPayloadData + "&c=" + GetVersionName(A_Benefits.this, "A_Benefits");
			
			// Basic XML results
			sPayloadData = sPayloadData + "&bxml=1";
						
			// Deck
			sPayloadData = sPayloadData + "&dk=all";

			// Approve terms and conditions
			sPayloadData = sPayloadData + "&ap=1";
			
			// Add organ/tissue donor field
			if(GlobalResources.r_sODonor != null) {			
				sPayloadData = sPayloadData + "&hf=" + GlobalResources.r_sODonor;
			}
			
			// Add health asisstance device field
			if (GlobalResources.r_sHAid != null) {			
				sPayloadData = sPayloadData + "&aa=" + GlobalResources.r_sHAid;
			}
			
			// Add vision assistance field
			if (GlobalResources.r_sCLens != null) {			
				sPayloadData = sPayloadData + "&av=" + GlobalResources.r_sCLens;
			}

			// Add insurance provider information field
			if (GlobalResources.r_sInsurancePro != null) {			
				sPayloadData = sPayloadData + "&in=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsurancePro);
			}

			// Add insurande Reference info field
			if(GlobalResources.r_sInsuranceRef != null) {
				sPayloadData = sPayloadData + "&ir=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsuranceRef);
			}
			
			// Adds nothing to the string; it prepares the image for GetImageData. A JPG path is
			// recompressed as JPEG at quality 80 into JPGImgBytes. Any other path is compressed as
			// lossless PNG, which GetImageData does not read.
			if (GlobalResources.r_bChange_UserImage) {
				
				// Get the encoded user image here;
				
				sUserImgPath = BrasaRelPref.getString("UserImg", null);

				if (sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg")) {
					sImgType = "JPG";
				}
				
				if (sUserImgPath != null) {

					// The stored preference path is relative and is prefixed with
					// r_sFilePathHeader.
					bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath );

					ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();

					if(sImgType.compareToIgnoreCase("JPG") == 0)
					{
						bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);							
					} else {
						bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);
					}
					JPGImgBytes= imageByteStream.toByteArray();					
				}				
			}

			// Add Additional info
			// Add address lines
			if(GlobalResources.r_sAddress1 != null) {
				sPayloadData = sPayloadData + "&a1=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress1);
			}
			
			if(GlobalResources.r_sAddress2 != null) {
				sPayloadData = sPayloadData + "&a2=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAddress2);
			}
			
			// Add City
			if(GlobalResources.r_sCity != null) {
				sPayloadData = sPayloadData + "&gc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCity);
			}
			
			// Add State
			if(GlobalResources.r_sState != null) {
				sPayloadData = sPayloadData + "&gs=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sState);
			}				
			
			// Add Country
			if(GlobalResources.r_sCountryName != null) {
				sPayloadData = sPayloadData + "&gy=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sCountryName);
			}
			
			// Add Zip
			if(GlobalResources.r_sZip != null) {
				sPayloadData = sPayloadData + "&gz=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sZip);
			}
			
			// Add  Home phone
			if(GlobalResources.r_sHPhone != null) {
				sPayloadData = sPayloadData + "&gh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHPhone);
			}
			
			// Add Work phone
			if(GlobalResources.r_sWPhone != null) {
				sPayloadData = sPayloadData + "&gd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sWPhone);
			}
			
			// Add Blood type
			if(GlobalResources.r_sBType != null) {
				sPayloadData = sPayloadData + "&ht=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
			}
			
			// Add Blood pressure
			if(GlobalResources.r_sBPressure != null) {
				sPayloadData = sPayloadData + "&hp=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBPressure);
			}
			
			// Add Diabetes
			if(GlobalResources.r_sDiabetes != null) {
				sPayloadData = sPayloadData + "&hd=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDiabetes);
			}
			
			// Add Asthma
			if(GlobalResources.r_sAsthma != null) {
				sPayloadData = sPayloadData + "&hc=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAsthma);
			}
			
			// Add Heart
			if(GlobalResources.r_sHeart != null) {
				sPayloadData = sPayloadData + "&he=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHeart);
			}
			
			// Add  Dialysis
			if(GlobalResources.r_sDialysis != null) {
				sPayloadData = sPayloadData + "&hl=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDialysis);
			}
			
			// Add Other disection
			if(GlobalResources.r_sOther != null) {
				sPayloadData = sPayloadData + "&ho=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sOther);
			}
			
			if(GlobalResources.r_sAllergy != null) {
				sPayloadData = sPayloadData + "&ha=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAllergy);
			}
			
			// Add Medication
			if(GlobalResources.r_sMedi != null) {
				sPayloadData = sPayloadData + "&hm=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sMedi);
			}
			
			// Add History
			if(GlobalResources.r_sHistory != null) {
				sPayloadData = sPayloadData + "&hh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHistory);
			}
			
			// Contacts go last; a null result means no rows, and nothing is appended.
			String sEContacts = ReadEContactsAndGenPayload();
			if(sEContacts != null) {
				sPayloadData = sPayloadData + sEContacts;
			}

		}
		catch(Exception ex) {			
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		
		return sPayloadData;
	}
	
	/**
	 * Only the package name of the ComponentName is used, so cls does not change the result;
	 * returns null when the package lookup throws NameNotFoundException.
	 */
	public static String GetVersionName(Context context, String cls) {
	      String sVersionName = null;
	      try {
	         ComponentName comp = new ComponentName(context, cls);
	         PackageInfo pinfo = context.getPackageManager().getPackageInfo(
	               comp.getPackageName(), 0);
	         sVersionName = pinfo.versionName;
	      } catch (PackageManager.NameNotFoundException e) {
	      }
	      return sVersionName;
	   }
	
	/**
	 * Returns the image bytes escaped and wrapped as a string, or null on any exception. PNG data
	 * is read from the file at r_sUserImagePath. JPG data comes from the bytes GenRequestString
	 * compressed.
	 */
	private StringBuffer GetImageData() {
		
		try
		{
			byte[] imgbytes = null;
			
			// The preference value is stored back into the shared global, so later calls reuse it.
			if (GlobalResources.r_sUserImagePath == null) {
				GlobalResources.r_sUserImagePath = BrasaRelPref.getString("LocalImgPath", null);
			}
			
			if (sImgType.compareToIgnoreCase("PNG") == 0) {

				// Retrieve user image; path should be updated
				FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
				imgbytes = new byte[fis.available()];
				fis.read(imgbytes, 0, fis.available());

			} else if (sImgType.compareToIgnoreCase("JPG") == 0) {

				imgbytes = JPGImgBytes;
			}

			String sTempImgData = new String(imgbytes, "Cp1252");
			// The saved copy holds the bytes before escaping; write errors are ignored inside
			// CreateFile.
			CreateFile(sTempImgData,"NewImage.txt");

			// Handling escape characters
			int iZero = 0;
			int iAB = 0;
			int iAE = 0;
			int iAF = 0;
			// The first pass sizes the output: each 0xAB, 0xAE or 0xAF byte gains a 0xAF prefix
			// and needs one extra byte, while 0x00 is swapped one for one and needs none.
			int iXtrBytes = 0;
			
			// Count the extra bytes needed to escape the binary image data
			
			for (int i = 0; i < imgbytes.length; i++) {
				
				switch(imgbytes[i]) {
				case (byte)0xAB:
					iXtrBytes++;
					break;
					
				case (byte)0xAE:
					iXtrBytes++;
					break;
					
				case (byte)0xAF:
					iXtrBytes++;
					break;
					
				default:
					break;
				}
				
				
			}

			// Worked example: input 41 00 AB needs one extra byte, so capacity 4, and the second
			// pass writes 41 AB AF AB. An AB with no AF before it therefore stands for a zero,
			// while an original AB always follows AF.
			ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
			
			// Add byte escape sequence
			for (int i = 0; i < imgbytes.length; i++)
			{
				switch(imgbytes[i])
				{
				case (byte)0xAB:
					// 0xAF 0xAB
					imgbytesESC.append((byte)0xAF);			
					imgbytesESC.append((byte)0xAB);
					iAB++;
					break;
					
				case (byte)0xAE:
					// 0xAF 0xAE
					imgbytesESC.append((byte)0xAF);			
					imgbytesESC.append((byte)0xAE);
					iAE++;
					break;
					
				case (byte)0xAF:
					// 0xAF 0xAF
					imgbytesESC.append((byte)0xAF);			
					imgbytesESC.append((byte)0xAF);
					iAF++;
					break;
					
				case (byte)0x00:
					// 0xAB
					imgbytesESC.append((byte)0xAB);
					iZero++;
					break;
					
					default:
						// append the byte to array buffer
						imgbytesESC.append(imgbytes[i]);
						break;
				}

			}
			
			StringBuffer sTemp = new StringBuffer();
			// The escaped bytes are turned back into a string by Cp1252String before the caller
			// percent-encodes them.
			sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
			return sTemp;
			
		} catch (Exception ex) {
			System.out.println("Error(Payload): " + ex.toString());			
		}
		
		return null;
	}
	
	private void CreateFile(String strFileData,String imgFileName )
	{
		try{
			// MODE_PRIVATE writes to the app's private storage and replaces any existing file of
			// that name; I/O errors are dropped so the upload continues.
			FileOutputStream fOut = openFileOutput(imgFileName, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252");
			osw.write(strFileData);
			osw.flush();
			osw.close();  
		}catch(IOException e){
		}
	}    	
	
    /**
     * Copies single values from the Health and Insurance tables, looked up by sKey, into
     * GlobalResources fields; a key with no row leaves the field's previous value in place.
     */
    private void ReadAboutMeData () {    	
    	try {   		    			
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
				
			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='AA'");
			if (GCursor.getCount() > 0) {
				GlobalResources.r_sHAid = GCursor.getString(0);
			}
			
			GCursor.close();
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='AV'");
			if (GCursor.getCount() > 0) {					
				GlobalResources.r_sCLens = GCursor.getString(0);
			}
			
			GCursor.close();
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HF'");
			if (GCursor.getCount() > 0) {					
				GlobalResources.r_sODonor = GCursor.getString(0);
			}
			
			GCursor.close();
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Insurance where sKey='IN'");
			if (GCursor.getCount() > 0) {					
				GlobalResources.r_sInsurancePro = GCursor.getString(0);
			}
			
			GCursor.close();
						
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Insurance where sKey='IR'");
			if (GCursor.getCount() > 0) {					
				GlobalResources.r_sInsuranceRef = GCursor.getString(0);
			}
			
			GCursor.close();
				
			ObjBrasaRelDB.CloseDB();						
			
    	} catch(Exception ex) {
    		System.out.println("Error: ReadAboutMeData: " + ex.toString());
    	}
    }	
    
    /**
     * Unlike ReadAboutMeData, a key with no row clears its field to null, so a value from an
     * earlier call is not sent again.
     */
    private void ReadAMHData () {    	
    	try {
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
				
			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HA'");
			if (GCursor.getCount() > 0) {
				GlobalResources.r_sAllergy = GCursor.getString(0);
			} else {
				GlobalResources.r_sAllergy = null;
			}
			
			GCursor.close();
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HM'");
			if (GCursor.getCount() > 0) {
				GlobalResources.r_sMedi = GCursor.getString(0);
			} else {
				GlobalResources.r_sMedi = null;
			}
			
			GCursor.close();
			
			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HH'");
			if (GCursor.getCount() > 0) {
				GlobalResources.r_sHistory = GCursor.getString(0);
			} else {
				GlobalResources.r_sHistory = null;
			}
			
			GCursor.close();
								
			ObjBrasaRelDB.CloseDB();						
			
    	} catch(Exception ex) {
    		System.out.println("Error: ReadAMHData: " + ex.toString());
    	}
    }
	
	/**
	 * Joins each of columns 1 to 6 across all EContacts rows with GlobalResources.sSeprator and
	 * emits one percent-encoded parameter per column. Column 0 is never read. Example: two rows
	 * named A and B give ecn holding A, the separator, then B, before encoding. Returns null when
	 * the table has no rows or reading fails before the string is built.
	 */
	private String ReadEContactsAndGenPayload() {
		
		String sResult = null;
		
		try {
			String secn = null;
			String secr = null;
			String secp = null;
			String secc = null;
			String secs = null;
			String secm = null;
			
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
				
			// Read the emergency contacts
			Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT * FROM EContacts");
			if (eCursor.getCount() > 0) {
				eCursor.moveToFirst();
					for (int i = 0; i < eCursor.getCount(); i++) {
						if (secn != null) {
							secn = secn + GlobalResources.sSeprator + eCursor.getString(1);
						} else {
							secn = eCursor.getString(1);
						}
						
						if (secr != null) {
							secr = secr + GlobalResources.sSeprator + eCursor.getString(2);
						} else {
							secr = eCursor.getString(2);
						}
						
						if (secp != null) {
							secp = secp + GlobalResources.sSeprator + eCursor.getString(3);
						} else {
							secp = eCursor.getString(3);
						}
						
						// Column 4 feeds ecs and column 5 feeds ecc, so the output keeps column
						// order 1 to 6.
						if (secs != null) {
							secs = secs + GlobalResources.sSeprator + eCursor.getString(4);
						} else {
							secs = eCursor.getString(4);
						}
						
						if (secc != null) {
							secc = secc + GlobalResources.sSeprator + eCursor.getString(5);
						} else {
							secc = eCursor.getString(5);
						}
						
						if (secm != null) {
							secm = secm + GlobalResources.sSeprator + eCursor.getString(6);
						} else {
							secm = eCursor.getString(6);
						}
						
						eCursor.moveToNext();
					}

					eCursor.close();
					
					// Every column string is non-null here when each row's values are non-null,
					// because the loop ran at least once.
					sResult = "&ecn=" +
							URLEncoder.encode(secn) + "&ecr=" + 
							URLEncoder.encode(secr) + "&ecp=" + 
							URLEncoder.encode(secp) + "&ecs=" + 
							URLEncoder.encode(secs) + "&ecc=" + 
							URLEncoder.encode(secc) + "&ecm=" + 
							URLEncoder.encode(secm);
			}		
			
			ObjBrasaRelDB.CloseDB();		
			
		} catch(Exception ex) {
		Log.e("A_Benefits", "Error: " + ex.toString());
		}
		
		return sResult;
	}	
}
