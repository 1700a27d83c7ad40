/*
 * Lets the user view and edit a free-text medications list, either as one step of a multi-screen
 * wizard (iFrom == 1) or on its own. On start it loads the stored value from the Health table (key
 * 'HM') into GlobalResources.r_sMedi and shows it in the text box. Edits set bAnyChange, and every
 * exit path that sees a change writes the text back to the database. Done either asks for
 * confirmation (wizard) or saves directly. When the secure-profile preference is on, it then posts
 * a form-encoded payload on a background thread and navigates once the UI-thread callback runs.
 * The screens share data through static GlobalResources fields and the static iFrom.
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

/**
 * Activity for the medications screen; all methods run on the UI thread except
 * _doInBackgroundPostData.
 */
public class A_Wiz_Medications extends Activity {
	
	public static final String sBrasaRel_Wizard_Status	= "BrasaRel_Wiz_Status";
	/**
	 * Static, so it keeps the last value across instances. It is overwritten only when the
	 * launching intent carries extras; Bundle.getInt returns 0 if extras exist but have no "iFrom"
	 * key.
	 */
	static int iFrom = 1;
	
	private SharedPreferences BrasaRelPref;
	private ProgressDialog dialog;	
	
	// Controls
	private Button btnPre 			= null, 
				   btnNext			= null, 
				   btnClear			= null, 
				   btnDone			= null;
	private EditText txtMedication  = null;
	
	String sMedicationHint = null;
	private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
	private boolean bBrasaRel_SecureProfile = false;
	private boolean bAnyChange = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
	private Bitmap bmImg = null;
	/**
	 * Filled by GenRequestString only for JPG images and read by GetImageData in that same case.
	 */
	byte[] JPGImgBytes = null;
	/**
	 * Defaults to PNG and switches to JPG in GenRequestString when the stored image path contains
	 * "jpg".
	 */
	String sImgType = "PNG";				
	String sUserImgPath = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medications);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {					
        	iFrom = extras.getInt("iFrom");		
    	}
        
        BrasaRelPref						= PreferenceManager.getDefaultSharedPreferences(this);
		bBrasaRel_SecureProfile			= BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
		// Runs before the text box is filled, so a stored row replaces any r_sMedi left by an
		// earlier screen; with no row the earlier value is shown unchanged.
		ReadMedicationData();
        
        // Control Declarations
        txtMedication            = (EditText)findViewById(R.id.txt_medications);
        sMedicationHint = "Specify all your current medications, prescriptions & over-the-counter. \n\nInclude drug name and dosage x frequency. \n\nFor example: Aspirin - 80mg x 1 daily";
        txtMedication.setHint(sMedicationHint);
        
        if (GlobalResources.r_sMedi != null)
        	txtMedication.setText(GlobalResources.r_sMedi);
        
        // Attached after setText above, so filling the box from stored data does not count as a
        // user change.
        txtMedication.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Any edit sets the flag, including the Clear button and typing that restores the
				// original text; it is never reset in this class.
				bAnyChange = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
	      });
                
        btnPre        = (Button)findViewById(R.id.btn_medication_previous);
        btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Previous saves only this screen's text. Unlike Next, it does not set
				// r_bWizard_Changes.
				if (bAnyChange)
	        		Save2LocalDB();
				Intent i = new Intent(A_Wiz_Medications.this, A_Wiz_Allergies.class);	
				startActivity(i);
				finish();
			}
		});
        
        btnNext        = (Button)findViewById(R.id.btn_medication_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (bAnyChange)
				{
	        		Save2LocalDB();
	        		// Marks the wizard as changed so a later Done uploads even if that screen
	        		// itself had no edits (see SaveAndUpload).
	        		GlobalResources.r_bWizard_Changes = true;
				}
				Intent i = new Intent(A_Wiz_Medications.this, A_Wiz_History.class);
				i.putExtra("iFrom", 1);		// 1 = from wizard
				startActivity(i);
				finish();
			}
		});
        
        btnClear        = (Button)findViewById(R.id.btn_medication_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				txtMedication.setText("");
			}
		});
        
        btnDone        = (Button)findViewById(R.id.btn_medication_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wizard mode runs ErrorDialog, then Dialog_PleaseNote, then SaveAndUpload. Each
				// dialog must be accepted before anything is saved.
				if (iFrom == 1)
				{
					ErrorDialog("BrasaRel", "Exit the wizard?");
				}
				else
					SaveAndUpload();
			}
		});
        
        // Wizard mode records "WM" as the wizard position. Standalone mode hides the progress
        // image and both navigation buttons, leaving only Clear and Done.
        if (iFrom == 1)
        {
	        SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.putString(sBrasaRel_Wizard_Status, "WM");
			edit.commit();
			btnNext.requestFocus();
        }
        else
        {                	
        	ImageView imgPB6 = (ImageView)findViewById(R.id.img_View_PB6);	
        	imgPB6.setVisibility(View.INVISIBLE);
    		btnNext.setVisibility(View.INVISIBLE);	
    		btnPre.setVisibility(View.INVISIBLE);
    		btnDone.requestFocus();    		
        }      
    }
    
    /**
     * Copies the text into r_sMedi, with empty text stored as null. It then deletes every HM row
     * and inserts one new row only when there is text, so the table never holds more than one. The
     * global is updated before the database is opened, so a database error still leaves the new
     * text available for the upload.
     */
    private void Save2LocalDB()
    {
    	try
		{   
	    	ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	    	
	    	// Updating Medication
			
			if (txtMedication.getText().toString().length() > 0)
	        	GlobalResources.r_sMedi = txtMedication.getText().toString();
	        else
	        	GlobalResources.r_sMedi = null;
			
			ObjBrasaRelDB.OpenDB();	
	    	// The delete goes through the raw-query helper, which returns a cursor that must be
	    	// closed.
	    	Cursor aCursor = ObjBrasaRelDB.ExecRawQuery("Delete FROM Health WHERE sKey='HM'");    
	    	aCursor.close();
	    	if (GlobalResources.r_sMedi != null)
	    		ObjBrasaRelDB.Add2Table("Health", "HM", GlobalResources.r_sMedi);
			
		}
	    catch(Exception ex)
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
     * When the query returns rows, r_sMedi takes column 0 (sValue); when it returns none, r_sMedi
     * keeps whatever it held. Errors are printed and the database is always closed.
     */
    private void ReadMedicationData()
    {
    	try
		{   
	    	ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();	    	 	    	
	    	Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HM'");
	    	
	    	// Read Medications
	    	if (GCursor.getCount() > 0)
	    	{		    		
	    		GlobalResources.r_sMedi = GCursor.getString(0);
	    	}	
								
			GCursor.close();
		}
	    catch(Exception ex)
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
     * The Handler is created here on the UI thread, so runInUIThread later runs there. The
     * background thread starts before the progress dialog is assigned. This is still ordered
     * because its callback is queued and runs only after this click handler returns, by which time
     * dialog is set.
     */
    private void Update2Server()
    {
		try
		{
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					_doAfterServerResponse();
				}
			};

			Thread objClientThread = new Thread(){
				public void run()
				{
					_doInBackgroundPostData();
					// Posted whether or not the upload worked, because _doInBackgroundPostData
					// catches all exceptions; the dialog is therefore always dismissed.
					uiThreadCallback.post(runInUIThread);
				}
			};
			objClientThread.start();

			dialog  = ProgressDialog.show(this, "BrasaRel", "Working...", true);
			dialog.show();
		}
		catch (Exception ex)
		{
			System.out.println("Update2Server: " + ex.toString());

		}
    }
    
	/**
	 * Sends the payload to r_sRegisterUrl, adding the escaped image as "&up=" when the user image
	 * changed. It URL-decodes the reply and sets bUploaded only for a non-empty reply that
	 * ChkXMLResult accepts.
	 */
	private void _doInBackgroundPostData()
	{              
        try
        {        
        	String SrvResponse = "";
        	
        	// Must run before GetImageData, because it sets sImgType and JPGImgBytes, which
        	// GetImageData reads.
        	String sPayload = GenRequestString();
        	StringBuffer sbTemp = new StringBuffer();
        	
        	if (GlobalResources.r_bChange_UserImage) 
        	{            			
        		StringBuffer sbImgData = new StringBuffer();
        		sbImgData.append(GetImageData());
        		
        		sbTemp.append(sPayload + "&up=" + URLEncoder.encode(sbImgData.toString()));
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
        	bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
            
            System.out.println("SrvResponse: " + SrvResponse);            
        }
		catch(Exception ex)
		{
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
    }
	
	/**
	 * Runs on the UI thread after the post. Change flags are cleared only on success. Navigation
	 * happens either way, so a failed upload still leaves the screen, with flags still set for a
	 * later upload.
	 */
	private void _doAfterServerResponse()
	{
		if(dialog != null)
			dialog.dismiss();
		
	    // Reset once the server has them; after a failed post they stay set for the next upload
	    if (bUploaded)
	    {
	    	GlobalResources.r_bWizard_Changes = false;
	    	GlobalResources.r_bChange_UserImage = false;
	    	GlobalResources.r_sUserImagePath = null;
	    }
	    
	    if (iFrom == 1)
	    	Move2Tabs();
	    else	    
	    	finish();
	}
	
	/**
	 * CLEAR_TOP removes any activities above an existing home instance in the task, so Back from
	 * home does not return to the wizard.
	 */
	private void Move2Tabs()
    {
    	Intent i = new Intent(this, net.brasarel.brasarel.T_BrasaRelHome.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);	
		finish();
    }
	
	/**
	 * Builds the form body from fixed header fields, then branches on iFrom. Wizard mode sends
	 * dk=UCBGAM plus every non-null profile global; standalone sends dk=M and only the
	 * medications. Example, standalone with r_sMedi "Aspirin":
	 * "app=update&d=…&v=A&t=…&b=ANDR&a=…&x=…&c=…&bxml=1&dk=M&hm=" followed by the encoded text. On
	 * an exception the partial string built so far is returned.
	 */
	private String GenRequestString()
    {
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
	    	// The class name only forms the ComponentName; the version comes from the package of
	    	// this context.
	    	sPayloadData = sPayloadData + "&c=" + GetVersionName(A_Wiz_Medications.this, "A_Wiz_AboutMe");
	    	
	    	sPayloadData = sPayloadData + "&bxml=1";
	    	if (iFrom == 1)	 
	    	{
	    		sPayloadData = sPayloadData + "&dk=UCBGAM";
	    		
	    		// hf, aa, av and hp are appended as stored, without UrlEncode; the other optional
	    		// fields are encoded.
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
	    		
	    		// Prepares image data as a side effect rather than adding payload fields. A path
	    		// such as "me.JPG" lowercases to contain "jpg", so the bitmap is recompressed as
	    		// JPEG at quality 80. Other paths are compressed to PNG, but those bytes are not
	    		// stored.
	    		if (GlobalResources.r_bChange_UserImage)
	        	{        		
	        		sUserImgPath = BrasaRelPref.getString("UserImg", null);
	           
		            if(sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg"))
		    			sImgType = "JPG";
		            
		            if (sUserImgPath != null)
		            {
		            	// The stored preference holds a path relative to r_sFilePathHeader.
		            	bmImg = UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sUserImgPath);		            	
		    			ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
		    			
		    			if(sImgType.compareToIgnoreCase("JPG") == 0)    			
		    				bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);
		    			else
		    				bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);
		    					    			
		    			JPGImgBytes = imageByteStream.toByteArray();				        		            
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
	        	
	        	if (GlobalResources.r_sAllergy != null)
	        		sPayloadData = sPayloadData + "&ha=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sAllergy); 
	    	}
	    	else
	    		sPayloadData = sPayloadData + "&dk=M";	    	
	    	
	    	// Added in both modes, after the branch.
	    	if (GlobalResources.r_sMedi != null)
				sPayloadData = sPayloadData + "&hm=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sMedi);
			
    	}
    	catch(Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		
    	return sPayloadData;
    }
    
    /**
     * Returns null when the package lookup fails.
     */
    public static String GetVersionName(Context context, String cls){
	    String sVersionName=null;
	    try {
	        ComponentName comp = new ComponentName(context, cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        sVersionName=pinfo.versionName;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    }
	    return sVersionName;
	}
    
    /**
     * Gets the raw image bytes and writes a copy to NewImage.txt. It then escapes them and returns
     * them as a Cp1252 string for the "up" field. PNG bytes come from the file at
     * r_sUserImagePath, while JPG bytes come from JPGImgBytes. Any exception returns null.
     */
    private StringBuffer GetImageData()
    {
    	try
    	{
			byte[] imgbytes = null;			
			if(sImgType.compareToIgnoreCase("PNG") == 0)
			{
				FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
    			// available() is used as the file length and as the read count.
    			imgbytes = new byte[fis.available()];
    			fis.read(imgbytes, 0, fis.available());
			}
			else if (sImgType.compareToIgnoreCase("JPG") == 0)
			{
				imgbytes = JPGImgBytes;
			}
						
			String sTempImgData = new String(imgbytes, "Cp1252");
			
			CreateFile(sTempImgData, "NewImage.txt");
			
			int iZero = 0, iEscapedAB = 0, iEscapedAE = 0, iEscapedAF = 0, iXtrBytes = 0;
				
			// Count the bytes that need an extra escape byte
			for (int i = 0; i < imgbytes.length; i++) 
			{
					// Only -85, -82 and -81 gain a byte; zero is replaced one-for-one, so it is
					// not counted.
					switch (imgbytes[i]) {
					case -85:
						iXtrBytes++;
						break;
					case -82:
						iXtrBytes++;
						break;
					case -81:
						iXtrBytes++;
						break;
					default:
						break;
					}
				
			}			
			
			// Sized exactly: input length plus one byte per escaped value.
			ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
			
			// Prefix -85, -82 and -81 with -81; replace 0 with -85
			for (int i = 0; i < imgbytes.length; i++) 
			{
				// Example: {0, -85, 65} becomes {-85, -81, -85, 65}, four bytes as counted above.
				// A -85 preceded by -81 is a literal -85, and a lone -85 stands for 0, so the
				// output contains no zero bytes.
				switch (imgbytes[i]) 
				{
				case -85:
					imgbytesESC.append(-81);
					imgbytesESC.append(-85);		
					iEscapedAB = iEscapedAB + 1;							
					break;
				case -82:
					imgbytesESC.append(-81);
					imgbytesESC.append(-82);	
					iEscapedAE = iEscapedAE + 1;							
					break;
				case -81:
					imgbytesESC.append(-81);
					imgbytesESC.append(-81);		
					iEscapedAF = iEscapedAF + 1;							
					break;
				case 0:
					imgbytesESC.append(-85);	
					iZero = iZero + 1;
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
		catch(Exception ex)
		{
			System.out.println("Error(Payload): " + ex.toString());
		}
		
		return null;
    }
    
    /**
     * Writes the string to app-private storage, replacing any earlier file of that name;
     * IOException is ignored.
     */
    private void CreateFile(String strFileData, String imgFileName)
	{	    	    	
		try
		{	    	    	
	        FileOutputStream fOut = openFileOutput(imgFileName,
             MODE_PRIVATE);
	        // Same charset as the decoding in GetImageData, so the bytes round-trip.
	        OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252");
	
	        osw.write(strFileData);
	        osw.flush();
	        osw.close();
        }
        catch (IOException e) 
        {
                
        }
	}
    
    /**
     * Confirmation dialog: Yes opens Dialog_PleaseNote, and No closes it with nothing saved.
     */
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
			buildDialogAlert.setNegativeButton("No",  null);
			buildDialogAlert.show();									
		}
		catch(Exception e)
		{			
			System.out.println("ErrorDialog: " + e.toString());
		}
	}
    
    /**
     * The dialog is cancelable, so Back closes it without saving; only the OK button continues to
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
	        	        
	        ImageView Img = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
	        Img.setImageResource(R.drawable.pleasenote_settings);
	        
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
     * Saves when this screen or an earlier wizard step changed data. In wizard mode it then sets
     * UStatus to "D". It uploads only for a secure profile and otherwise navigates at once. With
     * no changes it just navigates, and UStatus is not touched.
     */
    private void SaveAndUpload()
    {
    	try
		{  
    		// Carries wizard-wide changes into the local flag so Done still saves and uploads.
    		if (GlobalResources.r_bWizard_Changes)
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
				
				if (bBrasaRel_SecureProfile)
				{
					// Navigation is deferred to _doAfterServerResponse, which runs after the
					// upload.
					Update2Server();
				}
				else if (iFrom == 1)
					Move2Tabs();
				else    			
	    			finish();
    		}
    		else
    		{
    			if (iFrom == 1)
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
