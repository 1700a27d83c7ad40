/*
 * Drives one wizard screen where the user enters allergy text, keeping it in
 * GlobalResources.r_sAllergy and in the local Health table under key 'HA', and on finish
 * optionally posting the whole profile to the register URL. onCreate loads any stored value, wires
 * Previous, Next, Clear and Done, and branches on the static iFrom: 1 means wizard mode with
 * navigation buttons and a confirmation chain, any other value shows only Clear and Done.
 * Finishing goes through SaveAndUpload, which saves locally and then either starts Update2Server,
 * when the secure profile flag is on, or navigates at once. The upload runs on a worker thread,
 * where GenRequestString must run before GetImageData because it sets sImgType and JPGImgBytes;
 * the result returns to the UI thread through a Handler.
 */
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
import android.database.Cursor;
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

public class A_Wiz_Allergies extends Activity 
{
	/**
	 * The value equals the key written literally in onCreate, so both name the same preference.
	 */
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	
	private Button btnPre = null;
	private Button btnNext = null;
	private Button btnClear = null;
	private Button btnDone = null;
	
	private EditText txtAllergies = null;

	private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
	
	/**
	 * Set by any text edit, including the Clear button, since setText fires the watcher; decides
	 * whether Previous, Next and SaveAndUpload write to the database.
	 */
	private boolean bAnyChange = false;
	
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
    /**
     * Static, so it is shared by every instance and keeps its last value; it is 1 (wizard mode)
     * until an intent extra overwrites it.
     */
    static int iFrom = 1;
    
    private boolean bBrasaRel_SecureProfile = false;
 
    private SharedPreferences BrasaRelPref;
    
    private ProgressDialog dialog;
    
	// ---
	private Bitmap bmImg = null;
	
	/**
	 * Filled in GenRequestString with the compressed user image; it holds PNG bytes too when
	 * sImgType stays PNG.
	 */
	byte[] JPGImgBytes = null;
	
	/**
	 * Starts as PNG and is only ever switched to JPG, in GenRequestString; GetImageData picks its
	 * byte source from it.
	 */
	String sImgType = "PNG";
	
	String sUserImgPath = null;

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.allergies);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle bundleObj = getIntent().getExtras();
		
		// Bundle.getInt returns 0 when the key is missing, so extras without iFrom select the
		// non-wizard layout; with no extras at all iFrom keeps its previous value.
		if(bundleObj != null)
			iFrom = bundleObj.getInt("iFrom");
		
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
		// Runs before the text box is filled, so a stored row overrides whatever an earlier screen
		// left in r_sAllergy.
		ReadAllergyData();
		
		txtAllergies = (EditText)findViewById(R.id.txt_allergies);
		
		if(GlobalResources.r_sAllergy != null)
			txtAllergies.setText(GlobalResources.r_sAllergy);
			
		// The watcher is attached after the stored text is set, so loading it does not count as a
		// change.
		txtAllergies.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			} 
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Nothing
			}
		
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
		    	bAnyChange = true;
			}
		});
		
		btnPre = (Button)findViewById(R.id.btn_allergies_previous);
		btnPre.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	// Previous saves edits but, unlike Next, does not raise r_bWizard_Changes.
		    	if(bAnyChange)
		    		Save2LocalDB();
		    	
		    	Intent i = new Intent(A_Wiz_Allergies.this, A_Wiz_Chronic.class);
				startActivity(i);
				finish();
		    }
		});
		
			
		btnNext = (Button)findViewById(R.id.btn_allergies_next);
		btnNext.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	if(bAnyChange)
		    	{
		    		Save2LocalDB();
		    		// This global makes SaveAndUpload treat the wizard as changed later, even if
		    		// the final screen is left untouched.
		    		GlobalResources.r_bWizard_Changes = true;
		    	}
		    	
		    	Intent i = new Intent(A_Wiz_Allergies.this, A_Wiz_Medications.class);
		    	// Passes 1 so the next screen also runs in wizard mode.
		    	i.putExtra("iFrom", 1);
				startActivity(i);
				finish();
		    }
		});
	
		btnClear = (Button)findViewById(R.id.btn_allergies_clear);
		btnClear.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	txtAllergies.setText("");
		    }
		});		
		
		btnDone = (Button)findViewById(R.id.btn_allergies_done);
		btnDone.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    		Log.d("Click_Allergy", "Clicked");
		    	// In wizard mode Done goes through two dialogs before saving; otherwise it saves
		    	// and uploads at once.
		    	if(iFrom == 1)
		    		ErrorDialog("BrasaRel", "Exit the wizard?");
		    	else
		    	{
		    		SaveAndUpload();
		    	}	
		    }
		});	
		
		if(iFrom == 1)
		{
			// Set Wizard flag
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.putString("BrasaRel_Wiz_Status", "WA");
			// commit writes synchronously, so the status is stored before the screen is shown,
			// even if the user leaves straight away.
			edit.commit();
			
			btnNext.requestFocus();
		}
		else
		{
			// Other usage Variations
			ImageView imgPB5 = (ImageView)findViewById(R.id.imgView_pb5);
			// Outside the wizard the progress image and both navigation buttons are hidden,
			// leaving Clear and Done.
			imgPB5.setVisibility(View.INVISIBLE);
			
			btnNext.setVisibility(View.INVISIBLE);
			btnPre.setVisibility(View.INVISIBLE);
			
			btnDone.requestFocus();
		}
	}	
    
    /**
     * Copies the text box into r_sAllergy, mapping empty text to null, then replaces the 'HA' row:
     * delete first, insert only when a value remains, so clearing the box removes the row and
     * repeated saves from here leave at most one row. Errors are printed and ignored, and the
     * connection is closed in finally.
     */
    private void Save2LocalDB()
	{
		try
		{
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();

			if(txtAllergies.getText().toString().length() > 0)
				GlobalResources.r_sAllergy = txtAllergies.getText().toString();
			else
				GlobalResources.r_sAllergy = null;
			
			ObjBrasaRelDB.OpenDB();
			
			// Delete
			ObjBrasaRelDB.ExecRawQuery("Delete FROM Health WHERE sKey='HA'").close();
			
			// Insert
			if(GlobalResources.r_sAllergy != null)
				ObjBrasaRelDB.Add2Table("Health", "HA", GlobalResources.r_sAllergy);
		}
		catch (Exception ex)
		{
			System.out.println("Error: " + ex.toString());
		}
		finally
		{
			if (ObjBrasaRelDB != null)
				ObjBrasaRelDB.CloseDB();
		}
	}
	
    /**
     * Loads the 'HA' value into r_sAllergy when a row exists; with no row the global keeps its
     * earlier value. Errors are printed and ignored, and the connection is always closed in
     * finally.
     */
    private void ReadAllergyData()
	{
		try
		{
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();

			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HA'");
			if(GCursor.getCount() > 0)
				GlobalResources.r_sAllergy = GCursor.getString(0);
			
			GCursor.close();
		}
		catch (Exception ex)
		{
			System.out.println("Error: ReadBloodData: " + ex.toString());
		}
		finally
		{
			if (ObjBrasaRelDB != null)
				ObjBrasaRelDB.CloseDB();
		}
	}

	/**
	 * The Handler is created here on the UI thread, so runInUIThread runs there after the worker
	 * ends, whether the post succeeded or threw, because _doInBackgroundPostData catches its own
	 * exceptions. Navigation for the upload case happens only in that callback.
	 */
	private void Update2Server()
	{
		try
    	{
    		final Handler uiThreadCallback = new Handler();
      	  
    		final Runnable runInUIThread = new Runnable() 
    	    {
    			public void run() 
    			{
    				_doAfterServerResponse();
    	        }
    	    };
      	  
    		// Start Thread 
    		new Thread()
    	    {
    			@Override
    				public void run()
    				{
    					_doInBackgroundPostData();
    					uiThreadCallback.post(runInUIThread);
    				}
    	    }.start();
      	  
    		// Show Progress Dialog
    		dialog = ProgressDialog.show(this, "BrasaRel", "Working...", true);
    		dialog.show();
    	}
    	catch (Exception ex)
    	{
    		System.out.println("Update2Server: " + ex.toString());
    	}
	}
	
	/**
	 * Posts the form body to r_sRegisterUrl; with a changed image, the escaped image string is
	 * passed through URLEncoder and added as an extra up field. GenRequestString is called first
	 * because it fills sImgType and JPGImgBytes, which GetImageData reads.
	 */
	private void _doInBackgroundPostData()
    {
    	try
    	{
    		String sPayload = GenRequestString();
    		StringBuffer sbTemp = new StringBuffer();
    		
    		String SrvResponse;
    		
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
    			
    			sbTemp = new StringBuffer();
    			sbTemp.append(sPayload);
    			
    			SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
    		}
    		
    		SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
    		// Success needs a non-empty decoded reply that ChkXMLResult accepts; an exception
    		// earlier skips this line and leaves bUploaded as it was.
    		bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
    		
    		System.out.println("SrvResponse: " + SrvResponse);
    	}
    	catch (Exception ex)
    	{
    		System.out.println("_doInBackgroundPostData: " + ex.toString());
    	}
	}
	
	/**
	 * Runs on the UI thread through the Handler: dismisses the progress dialog when one was
	 * assigned, then navigates the same way as a finish without upload.
	 */
	private void _doAfterServerResponse()
	{
		if(dialog != null)
			dialog.dismiss();
		
		// Reset values once the server has them; after a failed post they stay set for the next upload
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
		// Let's Start with the "BrasaRel Home"
		Intent intentObj = new Intent(this, T_BrasaRelHome.class);
		
		// "FLAG_ACTIVITY_CLEAR_TOP is just to ensure that nothing else it on
		// the Activity stack"		
		intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intentObj);
		finish();		
	}
	
	
	/**
	 * Concatenates key=value pairs joined by &: fixed fields, the device id, a timestamp, the
	 * stored UEmail and UPwd preferences and the app version, then profile and health fields only
	 * in wizard mode, and the allergy field in both modes. Each optional field is added only when
	 * its global is non-null. On an exception the partly built string is returned.
	 */
	private String GenRequestString()
	{
		String sPayloadData = null;
		
		try
		{
			sPayloadData = "app=update";
			
			sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
			
			sPayloadData += "&v=" + "A";
			
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			
			// Fixed 
			sPayloadData += "&b=ANDR";
			
			
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
			sPayloadData += "&c=" + GetVersionName(this, "A_Wiz_AboutMe");
	
			sPayloadData += "&bxml=1";
			
			// Profile Strings
			if(iFrom == 1)
			{
				sPayloadData += "&dk=UCBGA";
								
				// The hf, aa and av values are appended as stored, while the fields after them
				// pass through UrlEncode.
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
				
				// Side effect that prepares bytes for GetImageData. A stored path such as
				// photo.JPG lowercases to contain jpg, so it is compressed as JPEG at quality 80;
				// any other path is compressed as PNG at quality 100.
				if(GlobalResources.r_bChange_UserImage)
				{
					sUserImgPath = BrasaRelPref.getString("UserImg", null);
					
					if(sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg"))
						sImgType = "JPG";
					
					if(sUserImgPath != null)
					{
						bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath);
						
						ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
					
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
				
				// Start Health Stuff
				if(GlobalResources.r_sBType != null)
					sPayloadData += "&ht=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
					
				if(GlobalResources.r_sBPressure != null)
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
			}
			else
				sPayloadData += "&dk=A";
			
			if(GlobalResources.r_sAllergy != null)
				sPayloadData += "&ha=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAllergy);
		}
		catch (Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		
		return sPayloadData;	
	}	
	
	// Version name for this app, read from the manifest
	public static String GetVersionName(Context context, String cls)
    {
		// The ComponentName only supplies this context's package name, so cls does not change the
		// result; a lookup failure returns null, and string concatenation then adds c=null to the
		// request.
		String sVersionName = null;
		
		try
		{
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			sVersionName = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		return sVersionName;
    }
	
	/**
	 * Returns the image as a Cp1252 string after a byte escape: 0xAE, 0xAB and 0xAF are each
	 * prefixed with 0xAF, and 0x00 is written as a single 0xAB. For PNG it reads the file at
	 * r_sUserImagePath; for JPG it uses JPGImgBytes from GenRequestString. Any exception returns
	 * null.
	 */
	private StringBuffer GetImageData()  
    {	  
		try 
	  	{	
			byte[] imgbytes = null;
		
			if(sImgType.compareToIgnoreCase("PNG") == 0)
			{
				FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
				// The buffer is sized from available() and filled by a single read call.
				imgbytes = new byte[fis.available()];
				
				fis.read(imgbytes, 0, fis.available());
			}
			else if(sImgType.compareToIgnoreCase("JPG") == 0)
			{
				imgbytes = JPGImgBytes;
			}
			
			// for Debugging
			String sTempImgData = new String(imgbytes, "Cp1252");
			// Writes a copy of the raw image, decoded as Cp1252, to NewImage.txt in app-private
			// storage on every upload.
			CreateFile(sTempImgData, "NewImage.txt");

			// Escape characters always comes in 2s 
			int iZero = 0;
			int iEscapedAB = 0;
			int iEscapedAE = 0;
			int iEscapedAF = 0;

			// Count the extra bytes appended
			int iXtrBytes = 0;
			
			// The first pass sizes the output: each of the three special bytes grows by one byte,
			// while 0x00 is replaced one-for-one. Example: {0x41, 0xAF, 0x00} gives iXtrBytes 1
			// and capacity 4, and the second pass writes {0x41, 0xAF, 0xAF, 0xAB}.
			for(int i = 0; i < imgbytes.length; i++)
			{
				switch(imgbytes[i])
 					{
						case (byte)0xAB:
							iXtrBytes++;
							break;
						
						case (byte)0xAE:
							iXtrBytes++;
							break;
							
						case (byte)0xAF:
							iXtrBytes++;
							break;
					}				
			}
			
			ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);			
			
			/*
				ESC 	Used to escape the next character. This should be placed before any special characters. (AF in hexadecimal - 175 in decimal)
				CR 		Carriage return (AE in hexadecimal - 174 in decimal)
				LF 		Line feed (AB in hexadecimal - 171 in decimal)
  		*/
 			for(int i = 0; i < imgbytes.length; i++)
 			{
				switch(imgbytes[i])
 					{
						// CR
						case (byte)0xAE:
							imgbytesESC.append((byte)0xAF);
							imgbytesESC.append((byte)0xAE);
							iEscapedAE++;
							break;
						
						// LF
						case (byte)0xAB:
							imgbytesESC.append((byte)0xAF);
							imgbytesESC.append((byte)0xAB);
							iEscapedAB++;
							break;
					
						// ESC
						case (byte)0xAF:
							imgbytesESC.append((byte)0xAF);
							imgbytesESC.append((byte)0xAF);
							iEscapedAF++;
							break;
							
						case 0x00:
							imgbytesESC.append((byte)0xAB);
							iZero++;
							break;			
							
						default:
							imgbytesESC.append(imgbytes[i]);
							break;
 					}
 			}
			
			StringBuffer sTemp = new StringBuffer();
			
			sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
			
 			return sTemp;
		} 
		catch (Exception ex)
		{
			System.out.println("Error(Payload): " + ex.toString());
		}

		return null;
	}	
    
	/**
	 * MODE_PRIVATE replaces any earlier file of the same name; IO errors are ignored.
	 */
	private void CreateFile(String strFileData, String imgFileName)
	{
		try
		{	    	
	    	
			FileOutputStream fOut = openFileOutput(imgFileName, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252");
			
			osw.write(strFileData);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe) { }
	}	
	
	/**
	 * Shows a Yes/No confirmation: Yes opens the please-note dialog, while No just closes it and
	 * nothing is saved.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage)
	{
	   	try
	   	{
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(A_Wiz_Allergies.this);
			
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
	   	catch (Exception ex)
	   	{
	   		System.out.println("ErrorDialog: " + ex.toString());
	   	}
	}
	
	/**
	 * Only the OK button continues to SaveAndUpload; the dialog is cancelable, so closing it with
	 * back saves and uploads nothing.
	 */
	private void Dialog_PleaseNote()
	{	
		try
		{
			final Dialog dialog_pn = new Dialog(this);
			
			dialog_pn.setContentView(R.layout.please_note);
			dialog_pn.setTitle("Please Note: ");
			dialog_pn.setCancelable(true);
			
			ImageView imgPleaseNote = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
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

    /**
     * Shared finish path for Done. A pending r_bWizard_Changes forces a save even if this screen
     * was not edited. After saving, wizard mode stores UStatus D; with the secure profile flag
     * read in onCreate, navigation waits for _doAfterServerResponse, otherwise it happens here.
     * Exceptions are swallowed.
     */
    private void SaveAndUpload()
    {
    	try
    	{
    		if(GlobalResources.r_bWizard_Changes) 
    			bAnyChange = true;
    		
    		if (bAnyChange)
 			{
 				Save2LocalDB();
 				
 				if (iFrom == 1) 
 				{
 					SharedPreferences.Editor edit = BrasaRelPref.edit();
 		    		edit.putString("UStatus", "D");
 		    		edit.commit();
 				}
 				 
 				if(bBrasaRel_SecureProfile)
 				{
 					Update2Server();
 				}
 				else if(iFrom == 1)
 				{
 					Move2Tabs();
 				}
 				else
 				{
 					finish();
 				}
			}
			else
			{
				// Without changes nothing is written or posted; only the navigation runs.
				if (iFrom == 1)
					Move2Tabs();
				else
					finish();
			}
  		}
      	catch (Exception ex) 
      	{ 
      		
      	};
    }
}
