/*
 * Shows and edits the free-text health history screen of a multi-screen profile flow, keeping the
 * text in the Health table under key HH and in GlobalResources.r_sHistory. onCreate loads the
 * stored text, tracks edits through bAnyChange, and wires Previous and Next to neighbouring
 * screens, saving locally first when something changed. Done either asks for confirmation (iFrom
 * 1) or goes straight to SaveAndUpload, which saves locally and, for a secure profile, posts the
 * collected profile on a background thread before returning to the home tabs or closing.
 * GenRequestString must run before GetImageData, because it picks the image type and fills
 * JPGImgBytes.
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
import android.view.View.OnClickListener;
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

public class A_Wiz_History extends Activity 
{
	/**
	 * Preference key under which onCreate records "WH" when the screen is entered with iFrom 1.
	 */
	public static final String sBrasaRel_Wizard_Status = "BrasaRel_Wiz_Status";
	/**
	 * Static, so it outlives one instance: when the starting Intent has no extras, the value left
	 * by an earlier screen or launch is kept. It decides the Done branch, the payload contents and
	 * where the screen goes after saving.
	 */
	static int iFrom = 1;		// 1 when coming from the wizard
	private SharedPreferences BrasaRelPref;
	private ProgressDialog dialog;
	
	private Button btnPre = null;
	private Button btnNext = null;
	private Button btnClear = null;
	private Button btnDone = null;
	private EditText txtHistory = null;
	private String sHistoryHint = null;
	private DB_Open_BrasaRelDB ObjBrasaRelDB = null;
	private boolean bBrasaRel_SecureProfile = false;
	private boolean bAnyChange = false;
	/**
	 * Written on the upload thread and read in _doAfterServerResponse on the UI thread after the
	 * Handler post; it stays false when the post throws.
	 */
	private boolean bUploaded = false;	// set by the upload thread: the server took the post
	
	// for image Upload
	private Bitmap bmImg = null;
	/**
	 * Filled by GenRequestString with the compressed bitmap and read by GetImageData when sImgType
	 * is JPG.
	 */
	byte[] JPGImgBytes = null;
	/**
	 * Starts as PNG and switches to JPG only when the stored image file name contains "jpg" in any
	 * case; nothing here sets it back to PNG.
	 */
	String sImgType = "PNG";
	String sUserImgPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_history);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so extras without iFrom select the
        // non-wizard path.
        if(extras != null) 
        	iFrom = extras.getInt("iFrom");
		
		BrasaRelPref=PreferenceManager.getDefaultSharedPreferences(this);
		this.bBrasaRel_SecureProfile=BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
		txtHistory = (EditText)findViewById(R.id.txt_health_history);
		
		sHistoryHint = "Specify your health related events, with time reference.\n\nFor example: 06/2008 - Left Knee Replacement";
		
		txtHistory.setHint(sHistoryHint);
		// Refreshes r_sHistory from the database; if the read throws, the earlier global value is
		// kept and shown.
		ReadHistoryData();
		if(GlobalResources.r_sHistory != null) txtHistory.setText(GlobalResources.r_sHistory);
		
		// Registered after setText, so loading the stored text does not count as a change.
		txtHistory.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int iStart, int iBefore, int iCount) 
			{
				bAnyChange = true;
			}

			public void beforeTextChanged(CharSequence s, int iStart, int iCount, int iAfter) 
			{				
			}

			public void afterTextChanged(Editable s) 
			{				
			}
		});
		
		btnPre = (Button)findViewById(R.id.btn_history_previous);
		btnPre.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Previous saves an edit but, unlike Next, does not set r_bWizard_Changes.
				if(bAnyChange)
					Save2LocalDB();
				
				Intent i = new Intent(A_Wiz_History.this, A_Wiz_Medications.class);
				startActivity(i);
				finish();
			}
		});
		
		btnNext = (Button)findViewById(R.id.btn_history_next);
		btnNext.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(bAnyChange)
				{
					Save2LocalDB();
					// Lets a later SaveAndUpload treat the profile as changed even if that screen
					// was not edited.
					GlobalResources.r_bWizard_Changes = true;
				}
				
				Intent i = new Intent(A_Wiz_History.this, A_Wiz_EContacts.class);
				// Passes iFrom 1 explicitly so the next screen stays in the flow.
				i.putExtra("iFrom", 1);
				startActivity(i);
				finish();
			}
		});
		
		btnClear = (Button)findViewById(R.id.btn_history_clear);
		btnClear.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Fires the TextWatcher, so a cleared field counts as a change and Save2LocalDB
				// then deletes the HH row without re-inserting it.
				txtHistory.setText("");
			}
		});
		
		btnDone = (Button)findViewById(R.id.btn_history_done);
		btnDone.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// In the flow the path is confirmation, then the please-note dialog, then
				// SaveAndUpload.
				if(iFrom == 1)
					ErrorDialog("BrasaRel", "Exit the wizard?");
				else
					SaveAndUpload();
			}
		});
		
		if(iFrom == 1)
		{
			// mark last step in the wizard
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.putString(sBrasaRel_Wizard_Status, "WH");
			edit.commit();
			
			btnNext.requestFocus();
		}
		else
		{
			// Outside the flow the progress image and navigation buttons are hidden, leaving Done
			// as the only exit.
			ImageView imgPB7 = (ImageView)findViewById(R.id.img_View_PB7);
			imgPB7.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnPre.setVisibility(View.INVISIBLE);
			btnDone.requestFocus();
		}
	}
	
	private void ReadHistoryData()
	{
		try
		{
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HH'");
			// An empty result sets the global to null, so a value left over from an earlier screen
			// is not shown.
			if (GCursor.getCount() > 0)
				GlobalResources.r_sHistory = GCursor.getString(0);
			else
				GlobalResources.r_sHistory = null;
			GCursor.close();
		}
    	catch(Exception ex)
		{
    		System.out.println("Error: ReadAboutMeData: " + ex.toString());
		}
		finally
		{
			if(ObjBrasaRelDB != null)
				ObjBrasaRelDB.CloseDB();
		}
	}
	
	private void Save2LocalDB()
	{
		try
		{
			ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			
			// put values into global vars
			if(txtHistory.getText().toString().length() > 0)
				GlobalResources.r_sHistory = txtHistory.getText().toString();
			else
				GlobalResources.r_sHistory = null;
		
			ObjBrasaRelDB.OpenDB();
			// Handle local database
			Cursor aCursor = ObjBrasaRelDB.ExecRawQuery("Delete FROM Health WHERE sKey='HH'");
			aCursor.close();
			if(GlobalResources.r_sHistory != null)
				ObjBrasaRelDB.Add2Table("Health", "HH", GlobalResources.r_sHistory);
		}
		catch(Exception ex)
		{
			System.out.println("Error: " + ex.toString());
		}
		finally
		{
			if(ObjBrasaRelDB != null)
				ObjBrasaRelDB.CloseDB();
		}
	}
	
	private void Update2Server()
	{
		try
		{
			// Created on the UI thread, so the posted Runnable runs _doAfterServerResponse there.
			final Handler uiThreadCallback = new Handler();
	        final Runnable runInUIThread = new Runnable() 
			{
				public void run() 
				{
					_doAfterServerResponse();
				}
			};
			
			Thread thread = new Thread()
			{ 
				@Override 
				public void run() 
				{ 
					_doInBackgroundPostData();
					// Runs even when the post fails, since _doInBackgroundPostData catches every
					// exception, so the progress dialog is always dismissed.
					uiThreadCallback.post(runInUIThread); 
				} 
			};
			thread.start();
			
			// Shown after the thread starts; _doAfterServerResponse dismisses it and checks for
			// null first.
			dialog = ProgressDialog.show(this, "BrasaRel", "Working...", true);
			dialog.show();
		}
		catch(Exception ex)
		{
			System.out.println("Update2Server: " + ex.toString());
		}
	}
	
	private void _doInBackgroundPostData()
	{
		try
		{
			String SrvResponse;
			StringBuffer sbTemp;
			
			String sPayload = GenRequestString();
			sbTemp = new StringBuffer();

			// When the image changed, the escaped image data is URL-encoded and appended as the up
			// parameter after the main payload.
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
			// Success needs a non-empty decoded response that ChkXMLResult accepts; any exception
			// before this leaves bUploaded false.
			bUploaded = SrvResponse != null && SrvResponse.length() > 0 && new XMLParsing().ChkXMLResult(SrvResponse);
			System.out.println("SrvResponse: " + SrvResponse);
		}
		catch(Exception ex)
		{
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}
	
	private void _doAfterServerResponse()
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
		// reset the bChange and the user image update once the server has them;
		// after a failed post they stay set for the next upload
		if(bUploaded)
		{
			GlobalResources.r_bWizard_Changes = false;
			GlobalResources.r_bChange_UserImage = false;				
			GlobalResources.r_sUserImagePath = null;
		}
		
		// Navigation happens whether or not the upload succeeded.
		if(iFrom == 1)
			Move2Tabs();
		else
			finish();
	}
	
	private void Move2Tabs()
	{
		Intent i = new Intent(this, T_BrasaRelHome.class);
		// CLEAR_TOP brings back an existing home instance and drops the screens above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	private String GenRequestString()
	{
		String sPayloadData = null;
		try
		{
			// Fields are appended in a fixed order from preferences and GlobalResources; some
			// values are URL-encoded and some are sent raw.
			sPayloadData = "app=update";
			sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
			sPayloadData += "&v=" + "A";
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			sPayloadData += "&b=" + "ANDR";
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UPwd", null));
			// The class name is used only to build a ComponentName; the version comes from this
			// app's package.
			sPayloadData += "&c=" + GetVersionName(this, "A_Wiz_AboutMe");
			sPayloadData += "&bxml=1";
			
			// With iFrom 1 the whole collected profile is sent; otherwise only the history is
			// sent.
			if(iFrom == 1)	// Came from wizard
			{
				sPayloadData += "&dk=" + "UCBGAMH";
				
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
				
				// Side effects here set sUserImgPath, sImgType, bmImg and JPGImgBytes, which
				// GetImageData later relies on.
				if(GlobalResources.r_bChange_UserImage)
				{
					sUserImgPath = BrasaRelPref.getString("UserImg", null);	// Actual File name
					// For example "Photo.JPG" lowercases to contain "jpg", so it is compressed as
					// JPEG at quality 80; any other name is compressed as PNG at 100.
					if(sUserImgPath != null && sUserImgPath.toLowerCase().contains("jpg"))
						sImgType = "JPG";
					if(sUserImgPath != null)
					{
						// get the bitmap and compress it for the upload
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
				if(GlobalResources.r_sBType != null)
					sPayloadData += "&ht=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sBType);
				if(GlobalResources.r_sBPressure != null)
					sPayloadData += "&hp=" + GlobalResources.r_sBPressure;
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
			}
			else							// Not coming from wizard
				sPayloadData += "&dk=" + "H";
			
			// History string
			if(GlobalResources.r_sHistory != null)
				sPayloadData += "&hh=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sHistory);
		}
		catch(Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		
		// If an exception occurs partway, whatever was built up to that point is returned.
		return sPayloadData;
	}
	
	// Get the version info
	public static String GetVersionName(Context context, String cls) 
	{
	    // Stays null, and null is returned, when the package lookup fails.
	    String sVersionName = null;
	    try 
		{
	        ComponentName comp = new ComponentName(context, cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        sVersionName = pinfo.versionName;
	    } 
		catch (android.content.pm.PackageManager.NameNotFoundException e) 
		{ 
	        return null; 
		}
	    return sVersionName;
	}
	
	private StringBuffer GetImageData()
	{
		try
		{
			byte[] imgbytes = null;
			
			// The PNG path sends the raw file at r_sUserImagePath; the JPG path sends the bytes
			// recompressed in GenRequestString.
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
			// A Cp1252 copy of the unescaped bytes is written to NewImage.txt in private storage
			// before escaping.
			String sTempImgData = new String(imgbytes, "Cp1252");
			CreateFile(sTempImgData, "NewImage.txt");
			
			// Handle the ESC Control codes: replace AB with AF AB; replace AE with AF AE; replace AF with AF AF; replace 00 with AB
			int iEscapedAB = 0, iEscapedAE=0, iEscapedAF=0;
			int iZero = 0;
			int iXtrBytes = 0;
			int i;
			// The first pass counts bytes that expand to two, so the buffer is sized exactly; zero
			// bytes map one for one. For example, 00 AF 41 AE gives a count of 2, a capacity of 6
			// and the output AB AF AF 41 AF AE.
			for(i = 0; i < imgbytes.length; i++)
			{
				switch(imgbytes[i])
				{
					case(byte)0xAB:
						iXtrBytes++;
						break;
					case(byte)0xAE:
						iXtrBytes++;
						break;
					case(byte)0xAF:
						iXtrBytes++;
						break;
					default:
						break;
				}
			}
			
			ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes); 
			for(i = 0; i < imgbytes.length; i++)
			{
				switch(imgbytes[i])
				{
					case(byte)0xAB:
						imgbytesESC.append((byte)0xAF);
						imgbytesESC.append((byte)0xAB);
						iEscapedAB++;
						break;
					case(byte)0xAE:
						imgbytesESC.append((byte)0xAF);
						imgbytesESC.append((byte)0xAE);
						iEscapedAE++;
						break;
					case(byte)0xAF:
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
			
			// The escaped bytes are turned into a string by UseMyUtility.Cp1252String; the caller
			// URL-encodes it.
			sTemp.append(UseMyUtility.Cp1252String(imgbytesESC.toByteArray()));
			return sTemp;
			
		}
		catch(Exception ex)
		{
			System.out.println("Error(Payload): " + ex.toString());
			// On any failure null is returned and the caller appends that result as it is.
			return null;
		}
	}
	
	private void CreateFile(String strFileData, String imgFileName) 
	{		
		try
		{
			// create a file on the phone
			FileOutputStream fOut = openFileOutput(imgFileName, MODE_PRIVATE);
			// create a new OutputStreamWriter
			OutputStreamWriter osw = new OutputStreamWriter(fOut,"Cp1252");

			// write the string to the file
			osw.write(strFileData);

			osw.flush();
			osw.close();
		}
		catch 
		(IOException e)
		{
			// IOExceptions are swallowed, so a failed write leaves no file and no message.
			return;
		}
	}
	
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
					// Yes leads to the please-note dialog; No just closes the alert.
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
			final Dialog dialog_pn = new Dialog(this);

			dialog_pn.setContentView(R.layout.please_note);
			dialog_pn.setTitle("Please Note: ");

			dialog_pn.setCancelable(true);
			ImageView imgPN = (ImageView)dialog_pn.findViewById(R.id.img_please_note);
			imgPN.setImageResource(R.drawable.pleasenote_settings);
			Button button = (Button)dialog_pn.findViewById(R.id.btn_please_note_ok);
			button.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					dialog_pn.dismiss();
					// The dialog is dismissed before saving so it does not stay over the progress
					// dialog or the next screen.
					SaveAndUpload();
				}
			});
			dialog_pn.show();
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
			// Changes flagged on earlier screens (through Next) count even when this screen was
			// not edited.
			if(GlobalResources.r_bWizard_Changes)
				bAnyChange = true;
			
			if(bAnyChange)
			{
				Save2LocalDB();
				if(iFrom == 1)
				{
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					// UStatus "D" is stored only when the flow finishes with changes.
					edit.putString("UStatus", "D");
					edit.commit();
				}
				// The upload runs only for a secure profile, and navigation then waits for
				// _doAfterServerResponse; otherwise the screen navigates at once.
				if(bBrasaRel_SecureProfile)
					Update2Server();
				else if(iFrom == 1)
					Move2Tabs();
				else
					finish();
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
		{
			
		}
	}
}
