/*
 * Edits a profile's three health check boxes, two insurance fields and a user picture, either as
 * one step of a setup wizard or as a standalone editor. onCreate loads stored values from the
 * Health and Insurance tables into GlobalResources, fills the controls from those globals, and
 * lets every edit set bAnyChange. Next saves and moves to the contact-info step. Done either
 * confirms leaving the wizard or calls SaveAndUpload, which writes the tables and, when the
 * secure-profile preference is on, posts the data on a worker thread and finishes on the UI
 * thread. Picking a picture copies it into app storage, recompresses it and records its file names
 * in shared preferences, while the static iFrom value chooses wizard or standalone behavior
 * throughout.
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Per-screen state lives in instance fields, but iFrom, sUserImgPath and sImgType are static, so
 * they outlive this instance and are shared by every instance in the process.
 */
public class A_Wiz_AboutMe extends Activity {

	// Constants
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	/**
	 * Preference key under which wizard mode stores the value "wizard" in onCreate.
	 */
	public static final String sWhichUI2Display = "Display_UI";
	final static String sTAG = "A_Wiz_AboutMe";
	
	// Variables
	static int iFrom = 1;
	
	// Controls
	private Button btnNext = null;
	private Button btnClear = null;
	private Button btnDone = null;
	private EditText txtInsurancePro = null;
	private EditText txtInsuranceRef = null;
	private CheckBox ChkHAid = null;
	private CheckBox ChkLens = null;
	private CheckBox ChkDonor = null;
	private ImageView imgUser = null;
	/**
	 * Decoded picture from the last pick, used only to produce JPGImgBytes.
	 */
	private Bitmap bmImg = null;
	/**
	 * Recompressed bytes of the last pick in either format; GetImageData sends these only when
	 * sImgType is JPG.
	 */
	byte[] JPGImgBytes = null;
	
	// Preferences
	private SharedPreferences BrasaRelPref;
	/**
	 * Read once in onCreate; SaveAndUpload uploads to the server only when this is true.
	 */
	private boolean bBrasaRel_SecureProfile = false;
	/**
	 * Set by every listener and by a successful pick; when false, Next and Done skip the database
	 * save.
	 */
	private boolean bAnyChange = false;
	/**
	 * Decides whether the upload carries the up image field and whether Next raises the
	 * r_bChange_UserImage global.
	 */
	private boolean bImgChange = false;
	
	// Image Path
	static final int PICK_REQUEST = 7;
	/**
	 * Path of the raw private copy named brasarel_pick; GetImageData rereads it in the PNG case.
	 */
	static String sUserImgPath = null;
	/**
	 * Starts as PNG and switches to JPG for large picks; it also becomes the suffix of the stored
	 * file name, as in brasarel_user.JPG.
	 */
	static String sImgType = "PNG";
	
	// DB
	private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me);
		
		// Set Keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		bImgChange = false;
		
		// Get Intent
    	Bundle extras = getIntent().getExtras(); 
		// Without extras the previous static iFrom value is kept; with extras that lack the key,
		// getInt yields 0, which selects standalone mode.
		if(extras != null){
			iFrom = extras.getInt("iFrom");
		}
		
		// Get the app's shared preferences
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Secure Profile
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);

		// Read About Me
		ReadAboutMeData();
		
		// Controls Init
		// Check Boxes
		ChkHAid = (CheckBox)findViewById(R.id.Chk_HAid);
		// Only the exact string "1" checks the box, and compareTo is called on the global itself,
		// so it must not be null at this point.
		if(GlobalResources.r_sHAid.compareTo("1") == 0)
			ChkHAid.setChecked(true);
		// Set 
		ChkHAid.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton ChkView, boolean isChecked) {
				// Any toggle counts as a change, even one that returns the box to its loaded
				// state.
				bAnyChange = true;
			}
			
		});
				
		ChkLens = (CheckBox)findViewById(R.id.Chk_CLens);
		if(GlobalResources.r_sCLens.compareTo("1") == 0)
			ChkLens.setChecked(true);
		// Set 
		ChkLens.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton ChkView, boolean isChecked) {
						bAnyChange = true;
					}
					
		});
						
		ChkDonor = (CheckBox)findViewById(R.id.Chk_Donor);
		if(GlobalResources.r_sODonor.compareTo("1") == 0)
			ChkDonor.setChecked(true);			
		// Set 
		ChkDonor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton ChkView, boolean isChecked) {
				bAnyChange = true;
			}
			
		});
		
		// Edit Text
		txtInsurancePro = (EditText)findViewById(R.id.txtInsurance_Name);
		// A null global leaves the box at its layout text instead of showing the word null.
		if(GlobalResources.r_sInsurancePro != null)
			txtInsurancePro.setText(GlobalResources.r_sInsurancePro);
		
		// Set 
		txtInsurancePro.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is registered after the setText above, so filling the box from
				// stored values does not mark a change, while any later edit does.
				bAnyChange = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txtInsuranceRef = (EditText)findViewById(R.id.txtInsurance_Ref);
		if(GlobalResources.r_sInsuranceRef != null)
			txtInsuranceRef.setText(GlobalResources.r_sInsuranceRef);
			
		// Set 
		txtInsuranceRef.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyChange = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Image view
		imgUser = (ImageView)findViewById(R.id.ImgUser);
		
		// Set up onClick to get the image
		imgUser.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The chosen picture arrives later in onActivityResult with request code
				// PICK_REQUEST.
				MediaLookUP();
			}
			
			});
		
		// Button Next
		btnNext = (Button)findViewById(R.id.btn_aboutme_next);
		// Set OnClick
		btnNext.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Save to the local DB if anything changed
				if(bAnyChange == true){		// Save to local
					// Saving happens only on a change, but navigation below happens either way.
					Save2LocalDB();
					
					// Set change flag
					GlobalResources.r_bWizard_Changes = true;
					
					if(bImgChange)
						GlobalResources.r_bChange_UserImage = true;
					
				}
				
				// Next (Contact Info) Activity
				Intent i = new Intent(A_Wiz_AboutMe.this, A_Wiz_MyContactInfo.class);
				// Passing 1 keeps the next step in wizard mode.
				i.putExtra("iFrom", 1);
				startActivity(i);
				// Finishing removes this step from the back stack, so Back does not return here.
				finish();
			}
			
		});
		
		// Button Clear
		btnClear = (Button)findViewById(R.id.btn_aboutme_clear);
		// Set OnClick
		btnClear.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Each setChecked and setText call here fires the listeners above, so Clear marks
				// bAnyChange whenever a value actually changes.
				ChkDonor.setChecked(false);
				ChkHAid.setChecked(false);
				ChkLens.setChecked(false);
				txtInsurancePro.setText("");
				txtInsuranceRef.setText("");
				imgUser.setImageResource(R.drawable.userhead);
				
				// Remove the stored user image
				if(UseMyUtility.ChkFileExists(BrasaRelPref.getString("UserImg", null))){
					UseMyUtility.DeleteFile(BrasaRelPref.getString("UserImg", null));
				}
			}
			
		});
		
		// Button Done
		btnDone = (Button)findViewById(R.id.btn_aboutme_done);
		// Set OnClick
		btnDone.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				Log.d("Click_About Me", "Clicked");
				
				// Wizard,,,
				if(iFrom == 1){
					// Exit wizard
					ErrorDialog("BrasaRel", "Exit the wizard?", 1);
				}
				else
				// All Done, Save and Upload
					SaveAndUpload();
			}
			
		});
		
		// Set button according to Activity
		if(iFrom == 1){
			// Update preferences to continue
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			// Two separate committed edits store "wizard" as the screen to show and WT as the
			// wizard status.
			edit.putString(sWhichUI2Display, "wizard");
			edit.commit();
			
			// Wizard Status
			edit = BrasaRelPref.edit();
			edit.putString(sBrasaRel_Wizard_Status, "WT");
			edit.commit();
			
			btnNext.requestFocus();
		}
		else{
			// Standalone mode hides the progress image and the Next button, leaving Done as the
			// way out.
			ImageView imgPB1 = (ImageView)findViewById(R.id.imgView_pb1);
			// INVISIBLE, not GONE, so the hidden views still keep their layout space.
			imgPB1.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			
			btnDone.requestFocus();
		}
		
		// Show wizard setup once
		if(BrasaRelPref.getString("Wizard_Setup", null) != null)
		{
			// Show
			ShowWizardSetup();
		}
		
		// Get and set user image
		GetAndSetUserImage();
	}
    
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
    
    private void GetAndSetUserImage(){
		try{
			// The preference holds only a file name, which is prefixed with r_sFilePathHeader; any
			// exception is logged and the default image stays.
			String sTempUserImage = BrasaRelPref.getString("UserImg", null);
			if(sTempUserImage != null){
				imgUser.setImageBitmap(UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader + sTempUserImage));
			}
		}
		catch(Exception ex)
		{
			Log.e(sTAG, "GetAndSetUserImage: " + ex.toString());
		}
    }
    
    // Start internal media look up
 	private void MediaLookUP(){
 		// Create intent to Open Image applications like Gallery, Google Photos 
 		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
 		// Any image MIME type is accepted, and the chooser lets the user pick the app that
 		// supplies it.
 		i.setType("image/*"); 
 		
 		// Start the Intent 
 		startActivityForResult(Intent.createChooser(i,"Select Picture"), PICK_REQUEST);
 	}
 	
	@Override
	// Method that is automatically invoked after calling startActivityForResult 
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{	
		 // Other request codes, and a cancelled pick, leave every flag and file unchanged.
		 switch(reqCode)
		 {
		 	// In case of PICK_REQUEST
			case PICK_REQUEST:
				if (resultCode == Activity.RESULT_OK)
				{
					try 
					{
						
						// Set flags
						bImgChange = true;
						bAnyChange = true;
						
						// Uri handle to the image returned by intent
						Uri ImageData = data.getData();
						
						// Cursor to load the media file
						Cursor imgCoursor = managedQuery(ImageData, null, null, null, null);
						
						// Show the image
						imgUser.setImageURI(ImageData);
										
						if(imgCoursor.moveToFirst())
						{
							// -- Saving image data: a local copy read through the Uri, as a document or
							// cloud provider gives no file path
							InputStream isPicked = getContentResolver().openInputStream(ImageData);
							// MODE_PRIVATE replaces the previous brasarel_pick copy on each pick.
							FileOutputStream fosPicked = openFileOutput("brasarel_pick", MODE_PRIVATE);
							byte[] buf = new byte[4096];
							// Copies in 4096-byte chunks until read returns -1, writing only the n
							// bytes filled each time.
							for(int n; (n = isPicked.read(buf)) != -1; )
								fosPicked.write(buf, 0, n);
							isPicked.close();
							fosPicked.close();
							sUserImgPath = getFileStreamPath("brasarel_pick").getPath();	// Local Path
							
							// Set Image
							GlobalResources.r_sUserImagePath = sUserImgPath;
														
							// Update Global and saving
							SharedPreferences.Editor edit = BrasaRelPref.edit();
							// The raw copy's path is kept under LocalImgPath alongside the global.
							edit.putString("LocalImgPath", sUserImgPath);
							edit.commit();
							
							// Calculate Image length
							FileInputStream fis = new FileInputStream(sUserImgPath);
							
							// Check for image sizes
							if(fis.available() > 120000){
								sImgType = "JPG";
							}
							
							// File Opening Options
							BitmapFactory.Options bfo = new BitmapFactory.Options();
							
							
							// Select higher sample size
							if(sImgType.compareToIgnoreCase("JPG") == 0){
								// For Higher image size
								bfo.inSampleSize = 4;
								// A sample size of 4 decodes at a quarter of the width and height,
								// so a 2000x1600 picture becomes 500x400.
								bmImg = BitmapFactory.decodeFile(sUserImgPath, bfo);
							}
							else{
								bmImg = BitmapFactory.decodeFile(sUserImgPath);
							}
							
							// Compress the bitmap into a byte stream
							ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
							
							// Select compress categories
							if(sImgType.compareToIgnoreCase("JPG") == 0){
								// For Higher image size
								bmImg.compress(CompressFormat.JPEG, 80, imageByteStream);
							}
							else{
								// The quality argument is ignored for PNG, which is lossless at
								// full size.
								bmImg.compress(CompressFormat.PNG, 100, imageByteStream);
							}
							
							// Get the image bytes
							JPGImgBytes = imageByteStream.toByteArray();
							
							// Save Image in Internal Storage
							// Remove old image
							if(UseMyUtility.ChkFileExists(BrasaRelPref.getString("UserImg", null))){
								// The old stored file is removed before the new one is written, so
								// a suffix change from PNG to JPG leaves no stale copy.
								UseMyUtility.DeleteFile(BrasaRelPref.getString("UserImg", null));
							}
							
							// Create local image
							UseMyUtility.CreateByteFile(JPGImgBytes, "brasarel_user." + sImgType);
							// Update prefs
							edit = BrasaRelPref.edit();
							// Only the file name is stored; GetAndSetUserImage adds the path
							// prefix when reading it back.
							edit.putString("UserImg", "brasarel_user." + sImgType);
							edit.commit();
						}
					}
					catch(Exception ex)
					{
						// The exception text is shown to the user; flags set above stay true.
						Toast.makeText(this, "Error(Image_Path): " + ex.toString(), 5000).show();
					}

				}
				break;
			}
	 }
	
	/**
	 * Builds the image field for the upload: in the PNG case it sends the raw picked bytes from
	 * sUserImgPath rather than the recompressed ones, and in the JPG case it sends JPGImgBytes.
	 */
	private StringBuffer GetImageData(){
		try{
			byte[] imgbytes = null;

			// Check Image Type
			if(sImgType.compareToIgnoreCase("PNG") == 0){
				// Read user png file
				FileInputStream fis = new FileInputStream(sUserImgPath);
				// The buffer is sized by available() and filled by a single read call.
				imgbytes = new byte[fis.available()];
				fis.read(imgbytes, 0, fis.available());
			}
			else
			// JPG
			if(sImgType.compareToIgnoreCase("JPG") == 0){
				imgbytes = JPGImgBytes;
			}
			
			// A Cp1252 copy of the unescaped bytes is written to NewImage.txt; that string is not
			// used further in this method.
			String sTempImgData = new String(imgbytes, "Cp1252");
			
			CreateFile(sTempImgData, "NewImage.txt");
			
    	    // Count the bytes that need an escape prefix
    	    int iZero = 0;
    	    // These counters are tallied in the second loop but never read; iXtrBytes alone sizes
    	    // the buffer.
    	    int iEscapedAB = 0;
    	    int iEscapedAE = 0;
    	    int iEscapedAF = 0;
    	    int iXtrBytes = 0;
    	    // Only the three bytes that gain a prefix add an extra byte; zeros are replaced one
    	    // for one, so they add nothing.
    	    for(int i = 0; i < imgbytes.length; i++){
    	    	switch(imgbytes[i]){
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
    	    
    	    // Escape 0xAB, 0xAE and 0xAF with a 0xAF prefix; replace 0 with 0xAB
    	    ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
    	    // For example, input 00 41 AB AF becomes AB 41 AF AB AF AF, six bytes, which is 4 plus
    	    // the 2 extras counted above.
    	    for(int i = 0; i < imgbytes.length; i++){
    	    	switch(imgbytes[i]){
    	    		case (byte)0xAB:
    	    			imgbytesESC.append((byte)0xAF);
    	    			imgbytesESC.append((byte)0xAB);
    	    			iEscapedAB++;
    	    			break;
    	    			
    	    		case (byte)0xAE:
    	    			imgbytesESC.append((byte)0xAF);
    	    			imgbytesESC.append((byte)0xAE);
    	    			iEscapedAE++;
    	    			break;
    	    			
    	    		case (byte)0xAF:
    	    			imgbytesESC.append((byte)0xAF);
    	    			imgbytesESC.append((byte)0xAF);
    	    			iEscapedAF++;
    	    			break;
    	    			
    	    		// Because a literal 0xAB always gets a 0xAF prefix, a bare 0xAB in the output
    	    		// can only come from a zero byte.
    	    		case (byte)0x00:
    	    			imgbytesESC.append((byte)0xAB);
    	    			
    	    			iZero++;
    	    			break;

    	    		default:
    	    			imgbytesESC.append(imgbytes[i]);
    	    			break;
    	    	}
    	    }
					
			StringBuffer sTemp = new StringBuffer();
			// The escaped bytes are turned into a string here, and the caller then URL-encodes it.
			sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
			
			return sTemp;
		}
		catch(Exception ex){
			System.out.println("Error(Payload): " + ex.toString());
		}
		
		// On failure the caller's append(StringBuffer) adds the four characters null to its
		// buffer.
		return null;
	}

	/**
	 * Writes the string encoded as Cp1252 into a private file, replacing any earlier file of that
	 * name; IOExceptions are silently dropped.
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
		catch(IOException e){
		}
	}
	
	/**
	 * Each key is deleted and then re-added only when set, so an unchecked box or empty field
	 * leaves no row; the globals are updated to match, with "0" or null.
	 */
	private void Save2LocalDB(){
		// Database Init
		ObjBrasaRelDB = new DB_Open_BrasaRelDB();
       	try{
       		String TblName = "Health";
       		
       		// Open
       		ObjBrasaRelDB.OpenDB();
       		
       		// Clear Settings
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='AA'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='AV'").close();
			ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='HF'").close();
			
       		// Save into Local Database
       		if(ChkHAid.isChecked() == true){
       			GlobalResources.r_sHAid = "1";
       			// The ChkHAid box maps to key AA, ChkLens to AV and ChkDonor to HF, always with
       			// the value "1".
       			ObjBrasaRelDB.Add2Table(TblName, "AA", "1");
       		}
       		else
       			GlobalResources.r_sHAid = "0";
       				
    		if(ChkLens.isChecked() == true){
    			GlobalResources.r_sCLens = "1";
    			ObjBrasaRelDB.Add2Table(TblName, "AV", "1");
    		}
    		else
    			GlobalResources.r_sCLens = "0";
    				
    		if(ChkDonor.isChecked() == true){
    			GlobalResources.r_sODonor = "1";
    			ObjBrasaRelDB.Add2Table(TblName, "HF", "1");
    		}
    		else
    			GlobalResources.r_sODonor = "0";
			
			// Optionals
       		// Insurance
       		TblName = "Insurance";
    		ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='IN'").close();
    		ObjBrasaRelDB.ExecRawQuery("Delete FROM " + TblName + " WHERE skey='IR'").close();
    				
    		// An empty field stores no row and sets the global to null, which also makes
    		// GenRequestString leave out in or ir.
    		if(txtInsurancePro.getText().toString().equals("")){
    			GlobalResources.r_sInsurancePro = null;
    		}
    		else{
    			GlobalResources.r_sInsurancePro = txtInsurancePro.getText().toString();
    			ObjBrasaRelDB.Add2Table(TblName, "IN", txtInsurancePro.getText().toString());		
    		}
    		
    		if(txtInsuranceRef.getText().toString().equals("")){
    			GlobalResources.r_sInsuranceRef = null;
    		}
    		else{
    			GlobalResources.r_sInsuranceRef = txtInsuranceRef.getText().toString();
    			ObjBrasaRelDB.Add2Table(TblName, "IR", txtInsuranceRef.getText().toString());		
    		}
		}
    	catch(Exception ex){
       		System.out.println("Error: " + ex.toString());
       	}
       	finally{
    	   // Close database
    	   ObjBrasaRelDB.CloseDB();
    	}
	}
	
	/**
	 * Fills the globals from the database; a key with no row leaves its global untouched rather
	 * than resetting it.
	 */
	private void ReadAboutMeData(){
		Cursor GCursor;
       	try {
       		// Database Init
    		ObjBrasaRelDB = new DB_Open_BrasaRelDB();
            ObjBrasaRelDB.OpenDB();
            
            // Select - Health Data
            GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='AA'");
            // Column 0 is read only when the query returned at least one row.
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
        }
       	catch(Exception ex){
       		System.out.println("Error: ReadAboutMeData: " + ex.toString());
        }
       	finally{
    	   // Finally close db
       		if(ObjBrasaRelDB != null)
       			ObjBrasaRelDB.CloseDB();
    	}
	}
	
	private void Update2Server(){
		try{
			// The Handler is created on the UI thread, so the posted runnable runs there after the
			// worker thread finishes.
			Handler uiThreadCallback = new Handler();
			Runnable runInUIThread = new Runnable(){
				public void run(){
					_doAfterServerResponse();
				}
			};
			
			Thread myThread = new Thread(){
				public void run(){
					// The callback is posted after the post returns or fails, because
					// _doInBackgroundPostData catches its own exceptions.
					_doInBackgroundPostData();
					uiThreadCallback.post(runInUIThread);
				}
			};
			myThread.start();
			
			// Start progress Dialog
			dialog = ProgressDialog.show(this, "BrasaRel", "Working...", true);
			dialog.show();
		}
		catch(Exception ex){
			System.out.println("Update2Server: " + ex.toString());
		}
		
	}
	
	/**
	 * Shared between Update2Server, which shows the spinner, and _doAfterServerResponse, which
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Runs on the worker thread, so it must not touch views; the server response is only decoded
	 * and logged, and nothing branches on it.
	 */
	private void _doInBackgroundPostData(){
		try{
			// GenRequestString
			String sPayload = GenRequestString();
			String SrvResponse;
			StringBuffer sbTemp = new StringBuffer();

			// Attach the image data if the image changed
			if(bImgChange){
				StringBuffer sbImgData = new StringBuffer();
				sbImgData.append(GetImageData());
				
				sbTemp.append(sPayload);
				// The escaped image string is URL-encoded once more with URLEncoder and appended
				// as the up field.
				sbTemp.append("&up=" + URLEncoder.encode(sbImgData.toString()));
				
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp);	
			}
			else{

				GetHttpConnection ObjHttpStuff = new GetHttpConnection();

				StringBuffer sbTemp1 = new StringBuffer();
				sbTemp1.append(sPayload);
				
				// Without an image change, only the text fields built by GenRequestString are
				// sent.
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sRegisterUrl, sbTemp1);
			}
			
			// Decode
			SrvResponse =  UrlEnDeCode.UrlDecode(SrvResponse);
			System.out.println("SrvResponse: " + SrvResponse);
		}
		catch(Exception ex){
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}
	
	/**
	 * Runs on the UI thread through the Handler; wizard mode goes to the home tabs, while
	 * standalone mode just closes this screen.
	 */
	private void _doAfterServerResponse(){
		// Dismiss progress bar
		if (dialog != null)
			dialog.dismiss();
		
    	// For tabs
		if(iFrom == 1){
	    	// Intent
	    	Move2Tabs();
		}
		else{
			finish();
		}
	}
	
	private void Move2Tabs(){
    	// Intent
    	Intent i = new Intent(A_Wiz_AboutMe.this, T_BrasaRelHome.class);
    	// CLEAR_TOP drops any activities above an existing T_BrasaRelHome, so Back does not lead
    	// into the wizard again.
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);
    	finish();
	}
	
	/**
	 * Builds a form body such as
	 * app=update&d=…&v=A&t=…&b=ANDR&a=…&x=…&c=…&bxml=1&dk=U&hf=1&aa=0&av=0; only a, x, in and ir
	 * go through UrlEncode, and null health or insurance globals are left out.
	 */
	private String GenRequestString(){
		String sPayloadData = null;
		try{
			// Build Payload
        	// app
        	sPayloadData = "app=" + "update";
        	
        	// d = Device ID
        	sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
        	
			// v
			sPayloadData += "&v=A";
		
        	// t - Current Time
        	sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
        	
        	// b
        	sPayloadData += "&b=" + "ANDR";
        	
        	// a - User ID
        	sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
        	
        	// x - User Hash
        	sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
        	
        	// c - Current Version
        	sPayloadData += "&c=" + GetVersionName(A_Wiz_AboutMe.this, "A_Wiz_AboutMe");
        	
        	sPayloadData += "&bxml=1";
        	
        	sPayloadData += "&dk=U";
        	        	
        	// Health - Organ Donor
			if(GlobalResources.r_sODonor != null)
	        	sPayloadData += "&hf=" + GlobalResources.r_sODonor;
				
			// Health - Health Aid
			if(GlobalResources.r_sHAid != null)
	        	sPayloadData += "&aa=" + GlobalResources.r_sHAid;
			
			// Health - Vision
			if(GlobalResources.r_sCLens != null)
	        	sPayloadData += "&av=" + GlobalResources.r_sCLens;
			
			// Insurance Provider
			if(GlobalResources.r_sInsurancePro != null)
	        	sPayloadData += "&in=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsurancePro);
						
			// Insurance Ref
			if(GlobalResources.r_sInsuranceRef != null)
	        	sPayloadData += "&ir=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sInsuranceRef);
		}
		catch(Exception ex){
			// After an exception, the part built so far is returned, or null if nothing was built.
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		
		return sPayloadData;
	}
	
	/**
	 * Uses the package of the given context, since ComponentName takes its package from it; cls
	 * affects only the class part, and null is returned when the package is not found.
	 */
	public static String GetVersionName(Context context, String cls) {
        String sVersionName = null;
        try {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            sVersionName = pinfo.versionName;
        } catch (NameNotFoundException e) {
        }
        return sVersionName;
	}
	
	// ErrorDialog
	private void ErrorDialog(String sDialogTitle, String sMessage, int iType){
	   	try{                   
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			
			// ICE alert
			switch(iType){
				case 1:	// Yes/No
					buildDialogAlert.setPositiveButton("Yes", 
							new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	// Please Note Dialog
						    	Dialog_PleaseNote();
						    }
							});
					
					// A null listener makes No simply close the dialog.
					buildDialogAlert.setNegativeButton("No", null);
					break;
					
				case 2:
					buildDialogAlert.setPositiveButton("Ok", null);
					break;
			}

			buildDialogAlert.show();
	   	}  catch(Exception e)
	   	{
	   		System.out.println("ErrorDialog: " + e.toString());
	   	}
	}
	
    // Please Note
    private void Dialog_PleaseNote(){
    	try{
	    	// Only the OK button saves; cancelling with Back closes the dialog without saving or
	    	// leaving.
	    	final Dialog dialog_pn = new Dialog(A_Wiz_AboutMe.this);
	    	
	    	dialog_pn.setContentView(R.layout.please_note);
	    	dialog_pn.setTitle("Please Note: ");
	    	dialog_pn.setCancelable(true);
	    	
	    	// Image View
	    	ImageView imgPleaseNote = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
	    	imgPleaseNote.setImageResource(R.drawable.pleasenote_settings);

	    	// Set
	    	Button button = (Button) dialog_pn.findViewById(R.id.btn_please_note_ok);
	    	
	    	button.setOnClickListener(new OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {
	    	    	// Close
	    	        dialog_pn.dismiss();
	    	        
	    	        // Save and upload
	    	        SaveAndUpload();
	    	    }
	    	});
	    	
	    	dialog_pn.show();
    	}
    	catch(Exception ex){
    		System.out.println("Dialog_PleaseNote: " + ex.toString());
    	}
    }
    
    /**
     * With changes it saves, marks UStatus as D in wizard mode, then uploads when the profile is
     * secure or else navigates; without changes it navigates straight away: tabs in wizard mode,
     * finish otherwise.
     */
    private void SaveAndUpload(){
    	try{
			// Check, any change to execute the local DB, and upload to server..
			if(bAnyChange == true){
				Save2LocalDB();

				if(iFrom == 1){
			    	// Update preferences to continue
			    	SharedPreferences.Editor edit = BrasaRelPref.edit();
			    	// UStatus is set only after a real save in wizard mode, never when Done is
			    	// pressed without changes.
			    	edit.putString("UStatus", "D");
			    	edit.commit();
				}
				
		    	// Secure Mode, send to the server
		    	if(bBrasaRel_SecureProfile == true){
					// Update to server
					Update2Server();
		    	}
				else if(iFrom == 1)
					Move2Tabs();
				else
		    		finish();
			}
			else{
				if(iFrom == 1){
					Move2Tabs();
				}
				else{
					finish();
				}
			}
    	}
    	catch(Exception ex){
    	}
    }

    private void ShowWizardSetup(){
    	try{
    		// Shown text of the one-time setup dialog.
    		String sData = "\nThis wizard will help you preview your BrasaRel profile. Information provided will ultimately determine how well BrasaRel can work for you in an emergency, be as accurate as possible. If you don't know the answer to a question, leave it blank. All input is optional, only provide the information you wish." + 
    			"\n\nYou can update your profile anytime. Use Next and Previous to navigate and Done to exit the wizard."; 
    		
	    	final Dialog dialog_pn = new Dialog(A_Wiz_AboutMe.this);
	    	
	    	dialog_pn.setContentView(R.layout.wiz_setup);
	    	dialog_pn.setTitle("BrasaRel: Setup Wizard");
	    	dialog_pn.setCancelable(true);
	    	
	    	// Text
	    	TextView lblNote = (TextView)dialog_pn.findViewById(R.id.lbl_wiz_setup);
	    	lblNote.setText(sData);
 	    	
	    	// Set
	    	Button btnOk = (Button)dialog_pn.findViewById(R.id.btn_setup_ok);
	    	btnOk.setOnClickListener(new OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {
	    	    	// Set Completed
	    	    	SharedPreferences.Editor edit = BrasaRelPref.edit();
	    	    	// Removing the key is what stops onCreate from showing this dialog again;
	    	    	// dismissing with Back keeps the key.
	    	    	edit.remove("Wizard_Setup");
	    	    	edit.commit();

	    	    	// Close Dialog
	    	        dialog_pn.dismiss();
	    	    }
	    	});
	    	
	    	dialog_pn.show();
    	}
    	catch(Exception ex){
    		// The log label names a different check, but it reports failures of this dialog.
    		System.out.println("ChkNetwork: " + ex.toString());
    	}
    }
}
