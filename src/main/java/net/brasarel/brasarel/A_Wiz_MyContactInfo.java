/*
 * Shows and edits the user's address, country and two phone numbers, either as one wizard step or,
 * when iFrom is not 1, as a profile-editing screen. onCreate loads the stored rows from the Human
 * table into GlobalResources through ReadMyContactInfoData, fills the fields from those globals,
 * and sets bAnyChange on any edit. Previous, Next and Done write the fields back to the table and
 * the globals with Save2LocalDB. When the secure-profile preference is on, Done then posts a
 * form-style update built by GenRequestString, with an escaped image from GetImageData, on a
 * background thread and finishes back on the UI thread. GlobalResources is the state shared
 * between this screen, the country picker and the other wizard steps.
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
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class A_Wiz_MyContactInfo extends Activity {
	
	/**************************************************************************************************************
	 * UI Objects
	 */
    private Button btnPre = null;
    private Button btnNext = null;
    private Button btnClear = null;
    private Button btnDone = null;
    
    private EditText txtAddress1 = null;
    private EditText txtAddress2 = null;
    private EditText txtCity = null;
    private EditText txtState = null;
    private EditText txtCountry = null;
    private EditText txtZip = null;
    private EditText txtHomePhone = null;
    private EditText txtWorkPhone = null;
    private TextView lblCCode4Home = null;
    private TextView lblCCode4Work = null;
	
    
	/**************************************************************************************************************
	 * Program Variables
	 */
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	private SharedPreferences BrasaRelPref;
	private boolean bBrasaRel_SecureProfile = false;
	/**
	 * Set by any text change in the watched fields or by a country pick, and checked by Previous,
	 * Next and Done before saving. It starts false on every new instance, so changes saved on
	 * earlier steps count here only through r_bWizard_Changes.
	 */
	private boolean bAnyChange = false;
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
    /**
     * Progress dialog shown while the upload thread runs; _doAfterServerResponse dismisses it once
     * the post returns.
     */
    private ProgressDialog dialog;
	
	static final int PICK_REQUEST_Country = 1;
	
	// 1 - opened from the wizard
	static int iFrom = 1;
	/**
	 * Bitmap decoded from the stored user image path in GenRequestString, then compressed into
	 * JPGImgBytes.
	 */
	private Bitmap bmImg = null;
	/**
	 * Compressed image bytes filled by GenRequestString; GetImageData uses them only when sImgType
	 * is JPG.
	 */
	byte [] JPGImgBytes = null;
	/**
	 * Starts as PNG and is switched to JPG only when the stored image path contains jpg; nothing
	 * here switches it back, so it stays JPG for the rest of this instance.
	 */
	String sImgType = "PNG";
	String sUserImgPath = null;
	/**
	 * Shared by Save2LocalDB and ReadMyContactInfoData; each one replaces it with a new connection
	 * and closes it in its finally block.
	 */
	private DB_Open_BrasaRelDB ObjBrasaRelDB=null;
	
	
	/**************************************************************************************************************
	 * On Create event
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wiz_mycontactinfo);
        
        // Don't open keyboard from start 
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Handle passed events
        Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		// iFrom is static, so Bundle.getInt gives 0 when the key is missing. When there are no
    		// extras at all, the value left by the previous instance stays in force.
    		iFrom = extras.getInt("iFrom");
    	}
    	
    	// Open Preferences
    	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once here; SaveAndUpload uses it to decide whether Done posts to the server or only
		// saves locally.
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
    	/**
    	 * Read Human Details 
    	 */
    	this.ReadMyContactInfoData();
        
        // Address 1
        txtAddress1 = (EditText) findViewById(R.id.txtAddress1);
        // The text is filled before the watcher is attached, so loading saved values does not set
        // bAnyChange; every field below keeps the same order.
        if (GlobalResources.r_sAddress1 != null)
        		txtAddress1.setText(GlobalResources.r_sAddress1);
        txtAddress1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});
        
        // Address 2
        txtAddress2 = (EditText) findViewById(R.id.txtAddress2);
        if (GlobalResources.r_sAddress2 != null)
        		txtAddress2.setText(GlobalResources.r_sAddress2);
        txtAddress2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});
        
        // City
        txtCity = (EditText) findViewById(R.id.txtCity);
        if (GlobalResources.r_sCity != null)
        		txtCity.setText(GlobalResources.r_sCity);
        txtCity.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});

        // State
        txtState = (EditText) findViewById(R.id.txtState);
        if (GlobalResources.r_sState != null)
        		txtState.setText(GlobalResources.r_sState);
        txtState.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});
        
        // Zip code
        txtZip = (EditText) findViewById(R.id.txtZip);
        if (GlobalResources.r_sZip != null)
        		txtZip.setText(GlobalResources.r_sZip);
        txtZip.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});        

        // Country
        txtCountry = (EditText) findViewById(R.id.txt_myconinfo_country);
    	// The country comes from the Country preference, not from the GY row, and has no text
    	// watcher; a change is recorded only when the picker returns in onActivityResult.
    	txtCountry.setText(BrasaRelPref.getString("Country", null));
    	// Opens LA_Country with the current name; the pick comes back through onActivityResult
    	// under PICK_REQUEST_Country.
    	txtCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(A_Wiz_MyContactInfo.this, LA_Country.class);
				i.putExtra("iFrom", 1);
				i.putExtra("CName", txtCountry.getText().toString());
				startActivityForResult(i, PICK_REQUEST_Country);
			}
		});
        
        // Home Phone
        txtHomePhone = (EditText) findViewById(R.id.txtHomePhone);
        if (GlobalResources.r_sHPhone != null) {
        		String sTemp = GlobalResources.r_sHPhone;
        		// Shows only what follows the first dot, which drops a code stored as
        		// +1.5551234567. ReadMyContactInfoData removes dots, so indexOf usually gives -1
        		// and substring(0) keeps the whole number, e.g. 5551234567.
        		txtHomePhone.setText(sTemp.substring(sTemp.indexOf(".")+1));
        }
        txtHomePhone.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});
        
        // Work Phone
        txtWorkPhone = (EditText) findViewById(R.id.txtWorkPhone);
        if (GlobalResources.r_sWPhone != null) {
    			String sTemp = GlobalResources.r_sWPhone;
    			txtWorkPhone.setText(sTemp.substring(sTemp.indexOf(".") + 1));
        }
        txtWorkPhone.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyChange = true;
			}
		});

        lblCCode4Home = (TextView) findViewById(R.id.lblCountryCode4Home);
        lblCCode4Work = (TextView) findViewById(R.id.lblCountryCode4Work);
        // The phones' country code, which the upload puts before each number
        if (txtCountry.getText().length() > 0)
        		lblCCode4Home.setText("+" + new GetCountryData().ReadCountryCode(txtCountry.getText().toString()));
        // The work label always copies the home label, so both phones share one country code. When
        // the country field is empty, the home label keeps the text it has in the layout.
        lblCCode4Work.setText(lblCCode4Home.getText());
 	    
        btnPre = (Button) findViewById(R.id.btn_mycontactinfo_previous);
        btnPre.setVisibility(View.VISIBLE);
        // Saves when something changed but, unlike Next, does not set r_bWizard_Changes.
        btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bAnyChange)
					Save2LocalDB();
				Intent i = new Intent(A_Wiz_MyContactInfo.this, A_Wiz_AboutMe.class);
				startActivity(i);
				finish();			}
		});
        
        btnNext = (Button) findViewById(R.id.btn_mycontactinfo_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// r_bWizard_Changes tells a later Done that something in the wizard was saved,
				// even if that screen itself saw no edits.
				if (bAnyChange){
					Save2LocalDB();
					GlobalResources.r_bWizard_Changes = true;
				}
				Intent i = new Intent(A_Wiz_MyContactInfo.this, A_Wiz_GenHealth.class);
				i.putExtra("iFrom", 1);
				startActivity(i);
				finish();
			}
		});
        
        btnClear = (Button) findViewById(R.id.btn_mycontactinfo_clear);
        // Closes the screen without saving anything.
        btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        btnDone = (Button) findViewById(R.id.btn_mycontactinfo_done);
        // In wizard mode Done passes through two dialogs, a yes/no question and Please Note,
        // before SaveAndUpload; from the profile screen it saves and uploads at once.
        btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit (not complete the wizard)
				if (iFrom == 1)
					ErrorDialog("BrasaRel", "Exit the wizard?");
				else
					SaveAndUpload();
			}
		});
        
        // Update the status flags
        if (iFrom == 1) {
        		// Records WI under the key held by sBrasaRel_Wizard_Status each time the wizard
        		// opens this step.
        		SharedPreferences.Editor edit = BrasaRelPref.edit();
        		edit.putString("BrasaRel_Wiz_Status", "WI");
        		edit.commit();
        		btnNext.requestFocus();
        }else{
        		// Outside the wizard the step image and the Previous and Next buttons are hidden,
        		// which leaves Done as the way to save.
        		ImageView imgView2 = (ImageView) findViewById(R.id.imgView_pb2);
        		imgView2.setVisibility(View.INVISIBLE);
        		btnNext.setVisibility(View.INVISIBLE);
        		btnPre.setVisibility(View.INVISIBLE);
        		btnDone.requestFocus();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the picker's choice is read from GlobalResources and applied
		// only when both the name and the code are set.
		switch (requestCode){
			case PICK_REQUEST_Country:
				if (GlobalResources.r_sTempCountry!=null && GlobalResources.r_sTempCCode != null){
					txtCountry.setText(GlobalResources.r_sTempCountry);
					lblCCode4Home.setText("+" + GlobalResources.r_sTempCCode);
					lblCCode4Work.setText(lblCCode4Home.getText());
					bAnyChange = true;
					// Update country & country code
					GlobalResources.r_sTempCountry = null;
					// Clearing both values stops a later return without a pick from applying this
					// one again.
					GlobalResources.r_sTempCCode = null;
				}
			break;
		}
	}

	/** **************************************************
	 * Save2LocalDB method - Save all data to Local DB
	 ****************************************************/
	private void Save2LocalDB(){
		// Rewrites the contact rows. The eight keys are deleted first and each non-empty field is
		// added back, so clearing a field removes its row instead of keeping the old value. An
		// empty field also sets its GlobalResources value to null, which makes GenRequestString
		// leave that parameter out. Errors are printed, and the connection is always closed in
		// finally.
		try{
			String TblName = "Human";
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			// Clear all old data
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='A1'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='A2'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GC'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GS'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GZ'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GY'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GH'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE " + "skey='GD'").close();
			
			// Address 1
			if ("".equals(txtAddress1.getText().toString())){ 
				GlobalResources.r_sAddress1 = null; 
			}else{
				// The globals are updated along with the table because GenRequestString reads the
				// globals, so an upload sends what was just saved.
				GlobalResources.r_sAddress1 = txtAddress1.getText().toString();
				ObjBrasaRelDB.Add2Table(TblName, "A1", txtAddress1.getText().toString());
			}
			
			// Address 2
			if ("".equals(txtAddress2.getText().toString())){ 
				GlobalResources.r_sAddress2 = null; 
			}else{
				GlobalResources.r_sAddress2 = txtAddress2.getText().toString();
				ObjBrasaRelDB.Add2Table(TblName, "A2", txtAddress2.getText().toString());
			}

			// City
			if ("".equals(txtCity.getText().toString())){ 
				GlobalResources.r_sCity = null; 
			}else{
				GlobalResources.r_sCity = txtCity.getText().toString();
				ObjBrasaRelDB.Add2Table(TblName, "GC", txtCity.getText().toString());
			}

			// State
			if ("".equals(txtState.getText().toString())){ 
				GlobalResources.r_sState = null; 
			}else{
				GlobalResources.r_sState = txtState.getText().toString();
				ObjBrasaRelDB.Add2Table(TblName, "GS", txtState.getText().toString());
			}

			// Country
			if ("".equals(txtCountry.getText().toString())){
					// The country row is always written, as an empty string when the field is
					// blank; in that case r_sCountryName is left unchanged.
					ObjBrasaRelDB.Add2Table(TblName, "GY", "");
			}else{
					// Later wizard steps send r_sCountryName (read from GY) as gy
					GlobalResources.r_sCountryName = txtCountry.getText().toString();
					ObjBrasaRelDB.Add2Table(TblName, "GY", txtCountry.getText().toString());
			}

			// Zip
			if ("".equals(txtZip.getText().toString())){
					GlobalResources.r_sZip = null;
			}else{
					GlobalResources.r_sZip = txtZip.getText().toString();
					ObjBrasaRelDB.Add2Table(TblName, "GZ", txtZip.getText().toString());
			}

			// Home Phone
			if ("".equals(txtHomePhone.getText().toString())){
					GlobalResources.r_sHPhone = null;
			}else{ 
					// The number alone, as ReadMyContactInfoData reads it; this screen's upload puts the country code before it
					GlobalResources.r_sHPhone = txtHomePhone.getText().toString(); 
					ObjBrasaRelDB.Add2Table(TblName, "GH", txtHomePhone.getText().toString());
			}

			// Work Phone
			if ("".equals(txtWorkPhone.getText().toString())){
					GlobalResources.r_sWPhone = null;
			}else{
					GlobalResources.r_sWPhone = txtWorkPhone.getText().toString(); 
					ObjBrasaRelDB.Add2Table(TblName, "GD", txtWorkPhone.getText().toString());
			}
			
		}catch (Exception ex){
			System.out.println("Error: " + ex.toString());
		}finally{
			if (ObjBrasaRelDB != null){
				ObjBrasaRelDB.CloseDB();
			}
		}
	}
	
	/**************************************************************************************************************
	 * ReadMyContactInfoData Method - Read data from BrasaRel DB
	 **************************************************************************************************************/
	private void ReadMyContactInfoData(){
		// Loads each key into its GlobalResources field and sets the field to null when no row
		// exists, so a value from earlier is not kept for a missing row. Errors are printed and
		// the connection is closed in finally; a failure part way leaves the later fields as they
		// were.
		try{
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();

			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='A1'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sAddress1 = GCursor.getString(0);
			else
				GlobalResources.r_sAddress1 = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='A2'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sAddress2 = GCursor.getString(0);
			else
				GlobalResources.r_sAddress2 = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GC'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sCity = GCursor.getString(0);
			else
				GlobalResources.r_sCity = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GS'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sState = GCursor.getString(0);
			else
				GlobalResources.r_sState = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GZ'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sZip = GCursor.getString(0);
			else
				GlobalResources.r_sZip = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GY'");
			if (GCursor.getCount() > 0)
				GlobalResources.r_sCountryName = GCursor.getString(0);
			else
				GlobalResources.r_sCountryName = null;
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GH'");
			if (GCursor.getCount() > 0){
				// Strips spaces, then a leading +1 or +91, then brackets, dots and dashes, and
				// checks the prefix again in case punctuation hid it. For example, "+1 (555)
				// 123-4567" becomes "+1(555)123-4567", then "(555)123-4567", then "5551234567".
				String sTemp = GCursor.getString(0);
				// Remove all white spaces
				sTemp = sTemp.trim().replace(" ", "");

				// Remove country code if it starts with +1 or +91
				if (sTemp.startsWith("+1"))
						sTemp = sTemp.substring(2, sTemp.length());
				else if (sTemp.startsWith("+91"))
						sTemp = sTemp.substring(3, sTemp.length());
				
				// Remove (, ), . - characters from phone number
				sTemp = sTemp.replace("(", "").replace(")", "").replace(".", "").replace("-", ""); 
				
				// Remove country code if it still starts with +1 or +91
				if (sTemp.startsWith("+1"))
						sTemp = sTemp.substring(2, sTemp.length());
				else if (sTemp.startsWith("+91"))
						sTemp = sTemp.substring(3, sTemp.length());
				
				// Final value of the Phone no.
				GlobalResources.r_sHPhone = sTemp;
			}else{
					GlobalResources.r_sHPhone = null;
			}
			GCursor.close(); 

			GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human where sKey='GD'");
			if (GCursor.getCount() > 0){
				// Same steps as the home phone. "+91-98765.43210" loses +91 first, leaving
				// "-98765.43210"; removing the punctuation then gives "9876543210".
				String sTemp = GCursor.getString(0);
				// Remove all white spaces
				sTemp = sTemp.trim().replace(" ", "");

				// Remove country code if it starts with +1 or +91
				if (sTemp.startsWith("+1"))
						sTemp = sTemp.substring(2, sTemp.length());
				else if (sTemp.startsWith("+91"))
						sTemp = sTemp.substring(3, sTemp.length());
				
				// Remove (, ), . - characters from phone number
				sTemp = sTemp.replace("(", "").replace(")", "").replace(".", "").replace("-", ""); 
				
				// Remove country code if it still starts with +1 or +91
				if (sTemp.startsWith("+1"))
						sTemp = sTemp.substring(2, sTemp.length());
				else if (sTemp.startsWith("+91"))
						sTemp = sTemp.substring(3, sTemp.length());
				
				// Final value of the Phone no.
				GlobalResources.r_sWPhone = sTemp;
			}else{
					GlobalResources.r_sWPhone = null;
			}
			GCursor.close(); 

		}catch (Exception ex){
			System.out.println("Error: ReadAboutMeData: " + ex.toString());
		}
		finally{
			if (ObjBrasaRelDB != null){
				ObjBrasaRelDB.CloseDB();
			}
		}
	}
	
	/**************************************************************************************************************
	 * Update2Server method - Send Updated Data To Server
	 **************************************************************************************************************/
	private void Update2Server() {
		// Called from a click on the UI thread, so the Handler made here is bound to that thread
		// and runInUIThread runs there.
		try {
			// Handling Asynchronous Response
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					_doAfterServerResponse();
				}
			};

			// Post the data in a background thread
			Thread taskThread = new Thread() {
				public void run() {
					_doInBackgroundPostData();
					uiThreadCallback.post(runInUIThread);
				}
			};
			// dialog is set later in this same UI call. The callback is queued on this thread, so
			// it cannot run before dialog is assigned.
			taskThread.start();

			dialog = ProgressDialog.show(this, "BrasaRel", "Working...", true);
			dialog.show();
		} catch (Exception ex) {
			System.out.println("Update2Server: " + ex.toString());
		}
	}

	/**
	 * Runs on the background thread. GenRequestString must come first because it sets sImgType and
	 * JPGImgBytes, which GetImageData reads. The image is added as the up parameter only when
	 * r_bChange_UserImage is set; both branches post to r_sRegisterUrl.
	 */
	private void _doInBackgroundPostData() {
		try {
			// Read data from user interface and prepare string
			String sPayload = GenRequestString();
			String SrvResponse;
			StringBuffer sbTemp = new StringBuffer();
			if (GlobalResources.r_bChange_UserImage) {
				// Get the image data
				StringBuffer sbImgData = new StringBuffer();
				sbImgData.append(GetImageData());

				// Concatenate the payload
				sbTemp.append(sPayload);
				sbTemp.append("&up=" + URLEncoder.encode(sbImgData.toString()));

				// Post data to the server and receive the response
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);
			} else {
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				StringBuffer sbTemp1 = new StringBuffer();
				sbTemp1.append(sPayload);
				SrvResponse = ObjHttpStuff.HttpPost(
						GlobalResources.r_sRegisterUrl, sbTemp1);
			}

			// Do special character (Url encode) decode
			SrvResponse = UrlEnDeCode.UrlDecode(SrvResponse);
			// bUploaded is true only for a non-empty decoded response that ChkXMLResult accepts.
			// An exception before this line leaves it false, so the change flags are kept for
			// another try.
			bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
			System.out.println("SrvResponse: " + SrvResponse);
		} catch (Exception ex) {
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}

	/**
	 * Runs on the UI thread after every post, whether it succeeded or not; the screen closes
	 * either way, going to the home tabs in wizard mode.
	 */
	private void _doAfterServerResponse() {
		if (dialog != null)
            dialog.dismiss();
        
		// Reset once the server has them; after a failed post they stay set for the next upload
		if (bUploaded) {
			GlobalResources.r_bWizard_Changes = false; 
			GlobalResources.r_bChange_UserImage = false;
			GlobalResources.r_sUserImagePath = null;
		}
		
		if (iFrom == 1) 
			Move2Tabs();
		else
			finish();
	}

	/**************************************************************************************************************
	 * Move2Tabs Method
	 **************************************************************************************************************/
	private void Move2Tabs(){
		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above T_BrasaRelHome when it is already in
		// the task, so the wizard screens leave the back stack.
		Intent i = new Intent(this,T_BrasaRelHome.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/**************************************************************************************************************
	 * GenRequestString Method - Generate Payload String
	 **************************************************************************************************************/
	private String GenRequestString() {
		// Joins key=value pairs with &, encoding free text with UrlEncode. On an exception it
		// prints the error and returns the string built so far, which always starts with
		// app=update.
		String sPayloadData = null;
		try {
			sPayloadData = "app=update";
			sPayloadData = (sPayloadData + ("&d=" + GlobalResources.r_sDeviceID));
			sPayloadData = (sPayloadData + "&v=A");
			sPayloadData = (sPayloadData + ("&t=" + UseMyUtility.GetTimeStamp()));
			sPayloadData = (sPayloadData + "&b=ANDR");
			sPayloadData = (sPayloadData + ("&a=" + UrlEnDeCode
					.UrlEncode(BrasaRelPref.getString("UEmail", null))));
			sPayloadData = (sPayloadData + ("&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString(
					"UPwd", null))));
			// c carries the app's version name; when GetVersionName returns null, the
			// concatenation appends the text null.
			sPayloadData = (sPayloadData + ("&c=" + GetVersionName(this,"A_Wiz_MyContactInfo")));
			sPayloadData = (sPayloadData + "&bxml=1");
			
			// Wizard mode sends dk=UC plus the values other steps left in GlobalResources, and
			// profile mode sends only dk=U. hf, aa and av are appended unencoded, while in and ir
			// are encoded.
			if (iFrom == 1){
				// From wizard
				sPayloadData = (sPayloadData + "&dk=UC");

				// HF
				if (GlobalResources.r_sODonor != null)
					sPayloadData = (sPayloadData + ("&hf=" + GlobalResources.r_sODonor));
				
				// AA
				if (GlobalResources.r_sHAid != null)
					sPayloadData = (sPayloadData + ("&aa=" + GlobalResources.r_sHAid));
				
				// AV
				if (GlobalResources.r_sCLens != null)
					sPayloadData = (sPayloadData + ("&av=" + GlobalResources.r_sCLens));
				
				// IN
				if (GlobalResources.r_sInsurancePro != null)
					sPayloadData = (sPayloadData + ("&in=" + UrlEnDeCode
							.UrlEncode(GlobalResources.r_sInsurancePro)));
				
				// IR
				if (GlobalResources.r_sInsuranceRef != null)
					sPayloadData = (sPayloadData + ("&ir=" + UrlEnDeCode
							.UrlEncode(GlobalResources.r_sInsuranceRef)));
				
				if (GlobalResources.r_bChange_UserImage){
					// Decide Image Type Based on file extension
					//    PNG bytes from file or
					//    JPG bytes from bitmap
									
					sUserImgPath = BrasaRelPref.getString("UserImg", null);
					// The type is chosen from the lowercased path text, so photo.JPG selects JPEG
					// at quality 80; any other path uses PNG at quality 100.
					if (sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg")) sImgType = "JPG";
				     if (sUserImgPath != null) {
						  bmImg = UseMyUtility.GetImageBitmap(
								  	GlobalResources.r_sFilePathHeader + sUserImgPath);
						  
						  /****************************************************************************************************/
						  ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream(); 
						  if (sImgType.compareToIgnoreCase("JPG")==0){
							  	bmImg.compress(Bitmap.CompressFormat.JPEG, 80, imageByteStream);
						  }else{
							   bmImg.compress(Bitmap.CompressFormat.PNG, 100, imageByteStream);
						   }
						  // PNG images are compressed here too, but for PNG GetImageData reads the
						  // file itself, so these bytes are used only for JPG.
						  JPGImgBytes = imageByteStream.toByteArray();
				      }
				}
			}else{
				// From Edit Profile screen
				sPayloadData = (sPayloadData + "&dk=U");
			}
			
			// Address 1
			if (GlobalResources.r_sAddress1 != null)
				sPayloadData = (sPayloadData + ("&a1=" + UrlEnDeCode
						.UrlEncode(GlobalResources.r_sAddress1)));
			
			// Address 2
			if (GlobalResources.r_sAddress2 != null)
				sPayloadData = (sPayloadData + ("&a2=" + UrlEnDeCode
						.UrlEncode(GlobalResources.r_sAddress2)));
			
			// City
			if (GlobalResources.r_sCity != null)
				sPayloadData = (sPayloadData + ("&gc=" + UrlEnDeCode
						.UrlEncode(GlobalResources.r_sCity)));
			
			// State
			if (GlobalResources.r_sState != null)
				sPayloadData = (sPayloadData + ("&gs=" + UrlEnDeCode
						.UrlEncode(GlobalResources.r_sState)));
			
			// Country
			if (txtCountry.getText().toString() != null)
				sPayloadData = (sPayloadData + ("&gy=" + UrlEnDeCode
						.UrlEncode(txtCountry.getText().toString())));

			// Zip Code
			if (GlobalResources.r_sZip != null)
				sPayloadData = (sPayloadData + ("&gz=" + UrlEnDeCode
						.UrlEncode(GlobalResources.r_sZip)));
			
			// Home Phone
			if (GlobalResources.r_sHPhone != null)
				sPayloadData = (sPayloadData + ("&gh=" + UrlEnDeCode
						.UrlEncode(lblCCode4Home.getText().toString().trim() + "." + GlobalResources.r_sHPhone)));
			
			// Work Phone
			if (GlobalResources.r_sWPhone != null)
				sPayloadData = (sPayloadData + ("&gd=" + UrlEnDeCode
						.UrlEncode(lblCCode4Work.getText().toString().trim() + "." + GlobalResources.r_sWPhone)));
		} catch (Exception ex) {
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		// Phones are sent as label, dot, number: a label of +1 and the number 5551234567 give
		// gh=+1.5551234567 before encoding. gy is appended even when the country field is empty.
		return sPayloadData;
	}
	
	/**************************************************************************************************************
	 * GetVersionName Method
	 **************************************************************************************************************/
	public static String GetVersionName(Context context, String cls ) {
	    // The package comes from the context; cls only goes into the ComponentName and does not
	    // change which package is looked up. Returns null when the lookup throws
	    // NameNotFoundException.
	    String sVersionName = null;
	    try {
	        ComponentName comp = new ComponentName(context,cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        sVersionName = pinfo.versionName;
	    } catch (PackageManager.NameNotFoundException ex) { 
	    		  } 
	    return sVersionName;
	}

	/**
	 * Loads the image bytes, escapes them and returns them as text for the up parameter; returns
	 * null on any error.
	 */
	private StringBuffer GetImageData(){
		try
        {
        	byte[] imgbytes = null;
        	final byte xAB = (byte) 0xAB; // 171
        	final byte xAE = (byte) 0xAE; // 174
	        final byte xAF = (byte) 0xAF; // 175
	        
	        // PNG reads the file at r_sUserImagePath, sizing the buffer from available(); JPG
	        // takes the bytes GenRequestString compressed.
	        if (sImgType.compareToIgnoreCase("PNG")==0){
		     	FileInputStream fis = new FileInputStream(GlobalResources.r_sUserImagePath);
		     	imgbytes = new byte[fis.available()];
		     	fis.read(imgbytes, 0, fis.available());
	        }else if (sImgType.compareToIgnoreCase("JPG")==0){
	        		imgbytes = JPGImgBytes;
	        }
	        
	     	// A Cp1252 text copy of the raw bytes is written to the private file NewImage.txt.
	     	String sTempImgData = new String(imgbytes,"Cp1252");
	     	CreateFile(sTempImgData, "NewImage.txt");
	     	
	        int iEscapedAB = 0;
	        int iEscapedAE = 0;
	        int iEscapedAF = 0;
	        int iZero = 0;
	     	int iXtrBytes=0;
	     	int i;
	     	
	     	// Count the bytes that need an escape byte
	     	for (i=0;i<imgbytes.length;i++){
	     		switch (imgbytes[i]){
	     				case xAB: // 171
	     					iXtrBytes++;
	     					break;
	     				case xAE: // 174
	     					iXtrBytes++;
	     					break;
			        case xAF: // 175
			        		iXtrBytes++;
	     					break;
	     		}
			 }
	     	
	     	// Escape 171, 174, 175 with 175 and replace 0 with 171
	     	ByteArrayBuffer imgbytesESC =new ByteArrayBuffer(imgbytes.length + iXtrBytes);
	     	for (i=0;i<imgbytes.length;i++){
	     		switch (imgbytes[i]){
	     				case xAB: // 171
	     					imgbytesESC.append(xAF);
	     					imgbytesESC.append(xAB);
	     					iEscapedAB++;
	     					break;
	     				case xAE: // 174
	     					imgbytesESC.append(xAF);
	     					imgbytesESC.append(xAE);
	     					iEscapedAE++;
	     					break;
		       		case xAF: // 175
		       			imgbytesESC.append(xAF);
	     					imgbytesESC.append(xAF);
	     					iEscapedAF++;
	     					break;
	     				case 0: // 0
	     					imgbytesESC.append(xAB);
	     					iZero++;
	     					break;
	     				default:
	     					imgbytesESC.append(imgbytes[i]);
	     				break;
	     		}
			 }
     	
	     	StringBuffer sTemp = new StringBuffer();
	     	// UseMyUtility.Cp1252String turns the escaped bytes into text, which the caller then
	     	// URL-encodes.
	     	sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
	     	return sTemp;
        }catch (Exception ex){
        		System.out.println("Error(Payload): " + ex.toString());
        }
        return null;
	}

	/**
	 * Opens the named app-private file with MODE_PRIVATE and no append flag, so any earlier
	 * content is replaced; the text is written as Cp1252, and IO errors are ignored.
	 */
	private void CreateFile(String strFileData, String imgFileName){
    			try {
    				FileOutputStream fOut  = openFileOutput(imgFileName, Context.MODE_PRIVATE);
    				OutputStreamWriter osw = new OutputStreamWriter(fOut,"Cp1252"); 
    				osw.write(strFileData);
    				osw.flush();
    				osw.close();
    			}
    			catch (IOException ioe) { }
	}

	/**
	 * Shows a yes/no question. Yes leads to Dialog_PleaseNote, and No only closes the dialog.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage){
		try{
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
	        buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
	        buildDialogAlert.setTitle(sDialogTitle);
	        buildDialogAlert.setMessage(sMessage);
	        buildDialogAlert.setPositiveButton("Yes", 
	                                          new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                		Dialog_PleaseNote();
	                }
	        });
	        buildDialogAlert.setNegativeButton("No", null);
	        buildDialogAlert.show();
		}catch (Exception e){
				System.out.println("ErrorDialog: " + e.toString());
		}
	}

	/**
	 * Only the OK button moves on to SaveAndUpload. Cancelling the dialog, which setCancelable
	 * allows, leaves the screen open with nothing saved.
	 */
	private void Dialog_PleaseNote(){
		try {
					final Dialog dialog_pn = new Dialog(this);
					dialog_pn.setContentView(R.layout.please_note);
					dialog_pn.setTitle("Please Note: ");
					dialog_pn.setCancelable(true);
					ImageView img_PnNote = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
					img_PnNote.setImageResource(R.drawable.pleasenote_settings);
					Button button = (Button) dialog_pn.findViewById(R.id.btn_please_note_ok);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    dialog_pn.dismiss();
						    SaveAndUpload();
						}
					});
					dialog_pn.show();
        	}catch (Exception ex){
        			System.out.println("Dialog_PleaseNote: " + ex.toString());    		
	        }
	}
	
	/**
	 * r_bWizard_Changes, set by Next on an earlier step, forces a save here even without edits on
	 * this screen. With changes, the data is saved, UStatus is set to D in wizard mode, and the
	 * upload runs only when the secure-profile preference is on; otherwise the screen closes.
	 * Without changes nothing is saved or sent, and the screen closes the same way.
	 */
	private void SaveAndUpload(){
		try{
			if (GlobalResources.r_bWizard_Changes) bAnyChange = true;
			if (bAnyChange){
				Save2LocalDB();
				if (iFrom == 1){
					// Update process status only form wizard
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					edit.putString("UStatus", "D");
					edit.commit();
				}
				if (bBrasaRel_SecureProfile){
					Update2Server();
				}else if (iFrom == 1){
					Move2Tabs();
				}else{
					finish();
				}						
			}else{
				// Exit (Complete the wizard)
				if (iFrom == 1)	
					Move2Tabs();
				else
					finish();
			}
		}catch (Exception ex){
			System.out.println("SaveAndUpload: " + ex.toString());
		}
	}
	
}
