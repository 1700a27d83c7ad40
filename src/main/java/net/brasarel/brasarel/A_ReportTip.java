/*
 * Collects a tip report (type, comment, optional picture, location, anonymous and test flags),
 * shows a colour-coded quality rating, and posts the report as a form-style payload to the report
 * URL. onCreate runs LoadUI, which wires the views and checkbox listeners and starts GPS updates.
 * Tip type and picture come back through onActivityResult. Submit starts a worker thread that
 * builds the payload in GeneratePayload, adds escaped image data from GetImageData when a picture
 * is attached, and posts it. A Handler then runs _doAfterServerResponse on the UI thread. The 0/1
 * flags iLocation, iAnonymous and iTestMsg drive both SetTipQuality_Image and the payload;
 * ErrorDialog builds every dialog, keyed by a type number.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.util.ByteArrayBuffer;

public class A_ReportTip extends Activity {
	
	/**
	 * Decoded preview of the picked image; for large files it is also the bitmap re-encoded into
	 * JPGImgBytes.
	 */
	Bitmap bmImg = null; 
	
	//GPS Location Tracking
	private LocationManager lm;
	private LocationListener locationListener;
	/**
	 * A value of 0,0 means "no fix yet": GeneratePayload and the PICK_GPS branch both test for it
	 * before falling back or re-requesting.
	 */
	double dLati=0, dLongi=0;
	/**
	 * These 0/1 flags mirror the three checkboxes; SetTipQuality_Image and GeneratePayload read
	 * them instead of the checkboxes.
	 */
	int iLocation = 0;
	int iAnonymous = 0;
	int iTestMsg = 0;
	String sFromString = null;
	/**
	 * File path read from the media query; GetImageData reads this file again for PNG uploads.
	 */
	String sSDCardImage = null;
	/**
	 * Switched to "JPG" in onActivityResult when the picked file exceeds 120000 bytes; it selects
	 * both the decode path and the upload bytes.
	 */
	String sImgType = "PNG";
	String sSubject = null;
	/**
	 * Written by the worker thread and read on the UI thread after the Handler post; null means
	 * HttpPost returned nothing or threw before assigning.
	 */
	String SrvResponse = null; 
	/**
	 * Set once a picture is picked; it lets a tip be submitted without a comment and adds the t,
	 * p, k and i fields.
	 */
	boolean bHasAttachement = false;
	boolean bHasMessage = false;
	/**
	 * Set by the "Use Approx" button so that a later PICK_GPS result skips the GPS re-check.
	 */
	boolean bApproxLoc = false;
	/**
	 * JPEG bytes of the downsampled bitmap; for JPG uploads these are sent instead of the original
	 * file.
	 */
	byte[] JPGImgBytes = null;

	
	EditText txtSelectTip = null;
	EditText txtComment = null;
	
	CheckBox ChkLocation = null;
	CheckBox ChkAnonymous = null;
	CheckBox ChkTestMsg = null;
	
	Button btnTakePciture = null;
	Button btnAttachPciture = null;
	Button btnSubmit = null;
	
	TextView lblTipQuality = null;
	ImageView imgTipType = null;
	ImageView imgTran = null;
	
	/**
	 * Request codes that let onActivityResult tell the tip-type list, location settings and
	 * gallery results apart.
	 */
	static final int PICK_TipType = 5;
	static final int PICK_GPS = 6;
    static final int PICK_REQUEST = 7;
    
    private AlertDialog.Builder buildAlert;

    /**
     * Progress dialog shown while posting; only _doAfterServerResponse dismisses it.
     */
    ProgressDialog dialog;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.report_tip);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		LoadUI();		

	}//Oncreate
    
    /**
     * Looks up the views and attaches listeners. Everything from the checkboxes onward sits
     * outside the try, so it still runs if the first block throws.
     */
    private void LoadUI() {
    	
        try {
        	
        	txtSelectTip = (EditText)findViewById(R.id.txt_RTip_Type);
    		// Opens the LA_TipType list; the chosen text arrives in onActivityResult under
    		// PICK_TipType.
    		txtSelectTip.setOnClickListener(new View.OnClickListener() {
    			@Override
        		public void onClick(View v) {
        			Intent i = new Intent(A_ReportTip.this, LA_TipType.class);
                    startActivityForResult(i, PICK_TipType);
        		}
    		});
        	
    		imgTran = (ImageView) findViewById(R.id.Img_RTip_Photo);
    		imgTran.setOnClickListener(new View.OnClickListener() {
				@Override
        		public void onClick(View v) {
					MediaLookUP();
        		}
    		});
    		
			imgTipType = (ImageView) findViewById(R.id.Img_RTip_Quality);
    		
    		btnSubmit = (Button) findViewById(R.id.btn_RTip_Submit);
    		btnSubmit.requestFocus();
    		
    		lblTipQuality = (TextView) findViewById(R.id.lbl_RTip_Quality);
    		
    		txtComment = (EditText)findViewById(R.id.txtTipComment);
    		txtComment.setHint("Tip Comments: \nInclude identifiable details if possible, like license plate, contact names, etc. ");
    		
    		// Starts GPS updates at once, so a fix may already be stored by the time the user
    		// submits.
    		GetLocationValue();
    		
        } catch (Exception ex) {
        	System.out.println("Error(Start): " + ex.toString());
        }
        
        ChkLocation = (CheckBox) findViewById(R.id.Chk_RTip_GPS);
        ChkLocation.setChecked(true);
        iLocation = 1;	// the listener below is not set yet, so the checked state is mirrored here
		// Turning location on re-checks GPS and offers the settings dialog (type 2) when it is
		// off; turning it off just drops the flag. Either way the quality indicator is refreshed.
		ChkLocation.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
	            if (isChecked) {
	            	iLocation = 1;
	            	if (false == ChkGPSStatus())
	            	{
	            		ErrorDialog(
	            				"BrasaRel", 
	            				"Turn On Location Services to Allow " + GlobalResources.sDoubleQuotes + "BrasaRel" + GlobalResources.sDoubleQuotes +
	            				" to determine your location accurately." 	            				
	            			, 2);
	            	}    
	            } 
	            else {
	            	iLocation = 0;
	            }
	            SetTipQuality_Image();
	        }
		});
		
        ChkAnonymous = (CheckBox) findViewById(R.id.Chk_RTip_Anonymous);
        ChkAnonymous.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
	            if (isChecked) {
	            	iAnonymous = 1;
	            } 
	            else {
	            	iAnonymous = 0;
	            }
	            SetTipQuality_Image();
	        }
		});
		
        ChkTestMsg = (CheckBox) findViewById(R.id.Chk_RTip_TestMsg);
        ChkTestMsg.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
	            if (isChecked) {
	            	iTestMsg = 1;
	            	SetTipQuality_Image();
	            	// Type 5 asks for confirmation; "No" unchecks the box, which re-enters this
	            	// listener with isChecked false.
	            	ErrorDialog("Report-A-Tip", "This tip will not be reported to authorities. Continue?", 5);
	            } 
	            else {
	            	iTestMsg = 0;
	            	SetTipQuality_Image();
	            }
	        }
		});        
        
        // Must come after lblTipQuality and imgTipType are found, because ErrorDialog first calls
        // SetTipQuality_Image. With location checked and the other boxes unchecked, this shows the
        // initial green "(Good)" state.
        ShowPleaseNote();
        
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
                
				// Submitting requires a tip type other than the placeholder "Tip Type", plus a
				// comment or an attachment. With neither, the click shows nothing.
				if (txtComment.getText().toString().length() > 0)
					bHasMessage = true;
				
				if (0 != txtSelectTip.getText().toString().compareToIgnoreCase("Tip Type"))
				{

					if ((bHasMessage) || (bHasAttachement))
					{
						try
		        		{
		        		    // Created on the UI thread, so runInUIThread posted from the worker
		        		    // runs on the UI thread where dialogs may be touched.
		        		    final Handler uiThreadCallback = new Handler();
		        		    final Runnable runInUIThread = new Runnable() {
		                   	      public void run() {
		                   	    	  _doAfterServerResponse();
		                   	    	  
		                   	      }
		                   	    };
		
		        		    Thread worker = new Thread() {
		
		        		        public void run()
		        		        {   
		        		        	// _doInBackgroundPostData catches its own exceptions, so the
		        		        	// post below always happens and the progress dialog is always
		        		        	// dismissed.
		        		        	_doInBackgroundPostData();
		                   	    	uiThreadCallback.post(runInUIThread);
		
		                   	  }
		                   	};
		
		                   	worker.start();
		        			
		                   	dialog = ProgressDialog.show(A_ReportTip.this, "Report-A-Tip", "Working...", true);
		                   	dialog.show();
		        		}
		        		catch (Exception ex)
		        		{
		        			System.out.println("Error(CheckImageExist): " + ex.toString());
		        		}
					}
				}
				else
				{
					ErrorDialog("Oops...", "Identify the type of tip.", 4);
				}
				

	        } 
		});		
   
    }
 
    /**
     * Shown at start and from the Info menu as a type 3 dialog: OK re-checks GPS, and "Emergency"
     * opens the ECall confirmation.
     */
    private void ShowPleaseNote()
    {
    	String sData = 
    			"If this is an emergency, please click on Emergency to call " + GlobalResources.r_sECallNumber + ".\n\n" + 
    			"Take charge of safety in your community. " +
    			"This interface enables you to report-a-tip which may be directed to Local, State and Federal law enforcement in your vicinity, based on GPS. " +
    			" Please identify the type of tip and provide comments. If possible and where appropriate, include details like license plate and contact names" +
    			" besides other identifiable information. \n\n" +
    			"You may include a picture if that substantiates your tip value. " +
    			"Tip quality defines the priority in which tips may be processed. " +
    			" For a tip to be effective,  it must retain its quality at the green level.\n\n" +
    			"Please use this tool judiciously. Much like 911, this interface directs your tips to a system that is limited in resources. " +
    			" Tips with sub-green quality may not get the attention or priority.\n\n" +
    			"To check what is being reported, you may send a test message. " +
    			" It delivers a report to you, the user. Please note that a test message will not get reported to any authorities.";
    	ErrorDialog("Please Note", sData , 3);
    }
    
    /**
     * Checks the flags in priority order. Test message gives the outline indicator; location off
     * gives red "(Does not help)"; location with anonymous gives yellow "(Not Good)"; location
     * without anonymous gives green "(Good)". For example, iTestMsg=0, iLocation=1, iAnonymous=1
     * stops at the yellow branch.
     */
    private void SetTipQuality_Image()
    {
    	if (iTestMsg == 1)
    	{
    		lblTipQuality.setText(" (Not Applicable)");
            imgTipType.setImageResource(R.drawable.tq_outline);
    	}
    	else if (iLocation != 1)
            {
                lblTipQuality.setText(" (Does not help)");
                imgTipType.setImageResource(R.drawable.tq_red);
            } 
            else if ((iLocation == 1) && (iAnonymous == 1))
            {
            	lblTipQuality.setText(" (Not Good)");
            	imgTipType.setImageResource(R.drawable.tq_yellow);
            } 
            else if ((iLocation == 1) && (iAnonymous != 1))
            {
            	lblTipQuality.setText(" (Good)");
            	imgTipType.setImageResource(R.drawable.tq_green);
            } 
            else if ((iLocation != 1) && (iAnonymous == 1) && (iTestMsg == 1) )
            {
            	lblTipQuality.setText(" (Not Applicable)");
            	imgTipType.setImageResource(R.drawable.tq_outline);
            } 
            else 
            {
              lblTipQuality.setText(" (Does not help)");
              imgTipType.setImageResource(R.drawable.tq_red);
        }    	
    }
    
    /**
     * Refreshes lm and makes sure a listener object exists, then reports whether the GPS provider
     * is enabled; it does not register for updates.
     */
    private boolean ChkGPSStatus()
    {
    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);        		
		if (locationListener == null) locationListener = new MyLocationListener();
		return(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
    
    
    /**
     * Opens the gallery picker on external images; the result is handled under PICK_REQUEST.
     */
    private void MediaLookUP()
    {
    	 Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
         startActivityForResult(i, PICK_REQUEST);
    }
    
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        
    	
    	Uri iMageData;
        Cursor iCoursor;
    	switch (reqCode) {
	        case (PICK_REQUEST):
		        if (resultCode == Activity.RESULT_OK)		        	
		        {
	        		try {
	        			
        				iMageData = data.getData();
        				// Queries with a null projection and reads column 1 of the first row as
        				// the file path used by FileInputStream and BitmapFactory.
        				iCoursor = managedQuery(iMageData, null, null, null, null);
        				if (iCoursor.moveToFirst()) {
        					bHasAttachement = true;
        					sSDCardImage = iCoursor.getString(1);
        					
        					//Image Stuff  
        					FileInputStream fis = new FileInputStream(sSDCardImage);
        					
        					// available() on a freshly opened local file gives its size; for
        					// example, a 300000-byte file takes the JPG path and a 50000-byte file
        					// stays PNG.
        					if (fis.available() > 120000)
        					{
        						sImgType = "JPG";	
       							
        					}
        					        					
        					BitmapFactory.Options bfo=new BitmapFactory.Options();
        					
        					if (sImgType.compareToIgnoreCase("JPG") == 0)
        					{
        						// Requests a sample size of 5 so the decoded bitmap is much
        						// smaller than the original in each dimension.
        						bfo.inSampleSize = 5;
        						bmImg = BitmapFactory.decodeFile(sSDCardImage, bfo);
        					}
        					else
        					{
        						bmImg = BitmapFactory.decodeFile(sSDCardImage);
        					}
        					
        					imgTran.setImageBitmap(bmImg);
        					
        					
        					if (sImgType.compareToIgnoreCase("JPG") == 0)
        					{
        						ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
        						// Re-encodes the downsampled bitmap at quality 100, so a JPG
        						// upload carries the reduced image, not the original file bytes.
        						bmImg.compress(Bitmap.CompressFormat.JPEG,100,imageByteStream);  
        						JPGImgBytes = imageByteStream.toByteArray();
        						System.out.println("JPG Image Len: " + JPGImgBytes.length);
        					}
        					
        					
        				}
	        		} catch (Exception ex) {
	        			System.out.println("Error: " + ex.toString());
		            }
		        }	
				break;
		        
	        // Returning from location settings, resultCode is ignored and the GPS state is read
	        // again instead.
	        case (PICK_GPS):
		        	try
					{
						if (!bApproxLoc)
						{
							lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);        		
							if (locationListener == null) locationListener = new MyLocationListener();
					
							if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		            		{
								// Unchecking fires the location listener, which sets iLocation to
								// 0.
								ChkLocation.setChecked(false);
		            		}
							else
							{
								iLocation = 1;
								// Updates are requested again only when no fix has been stored
								// yet.
								if ((dLati == 0) && (dLongi == 0))
									GetLocationValue();
							}
						}		
						SetTipQuality_Image();
						
					}
					catch (Exception ex)
					{
						System.out.println("Error: " + ex.toString());
					}
					break;
					
	        case (PICK_TipType):
	        	if (resultCode == Activity.RESULT_OK)		        	
		        {
		        	try {
		        		// Extract the selected tip type from the data
		                Bundle res = data.getExtras();
		                if (res != null)
		                {
		                    // Shows the chosen type from the "sTipType" extra; that text also
		                    // becomes part of the subject in GeneratePayload.
		                    txtSelectTip.setText(res.getString("sTipType"));
		                }
		        	}
		        	catch (Exception ex)
					{
						System.out.println("Error: " + ex.toString());
					}
		        }	

	        	break;
	        default:		 
	        	break;
	    }
    }
	/**
	 * Runs on the worker thread. It builds the payload and, with an attachment, appends "&i=" plus
	 * the URL-encoded escaped image string. It posts to r_sReport_A_Tip_Url and leaves the reply
	 * in SrvResponse.
	 */
	private void _doInBackgroundPostData()
	{

		StringBuffer sbTemp = null;
		
		try
		{
			
			String sPayload = GeneratePayload();
			System.out.println("Payload: " + sPayload);
			
			if (bHasAttachement)
			{
				sbTemp = new StringBuffer();
				
				StringBuffer sbImgData = new StringBuffer();				
				sbImgData.append(GetImageData());
							
				sbTemp.append(sPayload);
				// The one-argument URLEncoder.encode uses the platform default charset.
				sbTemp.append("&i=" + URLEncoder.encode(sbImgData.toString()));						
									
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();
				
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sReport_A_Tip_Url, sbTemp);
						
			}
			else
			{
				GetHttpConnection ObjHttpStuff = new GetHttpConnection();				
				sbTemp  = new StringBuffer();
				sbTemp.append(sPayload);
				SrvResponse = ObjHttpStuff.HttpPost(GlobalResources.r_sReport_A_Tip_Url, sbTemp);
			}
			
		}
		catch (Exception ex)
		{
			System.out.println("Error(_doInBackgroundPostData:2): " + ex.toString());
		}		
	}
	/**
	 * Runs on the UI thread after the worker ends. A null reply shows "Unable to reach"; a failed
	 * ChkXMLResult shows r_sSrvResError and then clears that global. Success uses the title
	 * "BrasaRel", and its type 1 OK button then finishes the activity.
	 */
	private void _doAfterServerResponse()
	{
		dialog.dismiss();
		if (SrvResponse != null) {
			
			XMLParsing ObjXMLParse = new XMLParsing();
			
			if (false == ObjXMLParse.ChkXMLResult(SrvResponse))
			{
				SrvResponse = "";
				ErrorDialog("Oops...", GlobalResources.r_sSrvResError, 1);
				GlobalResources.r_sSrvResError = null;
			}
			else
			{				
				ErrorDialog("BrasaRel", "Thank you for reporting a tip.", 1);
			}
		} else {
			ErrorDialog("Oops...", "Unable to reach BrasaRel.net", 1);
		}
        		
	}

	/**
	 * Builds the body fields in a fixed order: d, n, m, l (only when location is on), a, then
	 * t/p/k or p=1, then s and r, then b. For example, location on at 12.5,-3.25 with no picture,
	 * not anonymous and not a test gives "...&l=12.5, -3.25&a=0&p=1&s=0&r=...&b=ANDR". An
	 * exception mid-way returns the string built so far.
	 */
	private String GeneratePayload()
	{
		String sPayloadData = null;
		
		try
		{
			// The device ID is loaded from the database only when it is unset or equals "0.0.0".
			if ((GlobalResources.r_sDeviceID == null) || (0 == GlobalResources.r_sDeviceID.compareToIgnoreCase("0.0.0")))
			{
				GetDeviceID();
			}
			sPayloadData = "d=" + GlobalResources.r_sDeviceID;
			
			Calendar rightNow = new GregorianCalendar();
            // "hh" is a 12-hour clock with no AM/PM marker, so 13:05 and 01:05 on the same day
            // both give the time part 0105.
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyyhhmm");
            
			sPayloadData += "&n=" + sdf.format(rightNow.getTime());
			sPayloadData += "&m=" + URLEncoder.encode(txtComment.getText().toString());
			
			if (iLocation > 0)
			{
				// With no GPS fix, the cell-tower lookup runs here, synchronously on the worker
				// thread.
				if ((dLati == 0) && (dLongi == 0))
					GetLocationByID();				
				// Coordinates go in unencoded, with a literal comma and space between them.
				sPayloadData += "&l=" + dLati + ", " + dLongi;
			}
			
			if (iAnonymous > 0)
				sPayloadData += "&a=1";
			else
				sPayloadData += "&a=0";
				
			if (bHasAttachement)
			{
				sPayloadData += "&t=" + sImgType;
				sPayloadData += "&p=0";	
				sPayloadData += "&k=2";
			}
			else
			{
				sPayloadData += "&p=1";
			}
			
			if (iTestMsg > 0)
			{
				sPayloadData += "&s=1";
				sPayloadData += "&r=Test: Report-A-Tip";
			}
			else
			{
				sPayloadData += "&s=0";
				// Real tips get a subject of the tip type prefixed with "BrasaRel: "; test tips
				// use a fixed subject.
				sPayloadData += "&r=" + UrlEnDeCode.UrlEncode("BrasaRel: " + txtSelectTip.getText().toString());
			}
			
			sPayloadData += "&b=" + "ANDR";
		}
		catch (Exception ex)
		{
			System.out.println("Error(Payload): " + ex.toString());
		}
		
		return (sPayloadData);
	}
	
	
	/**
	 * Reads the 'DI' row from the General table into GlobalResources.r_sDeviceID; when no row
	 * exists, the global keeps its old value.
	 */
	private void GetDeviceID()
	{
		try
		{
			//Read the device identifier from the local database
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='DI'");
			
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				GlobalResources.r_sDeviceID = mCursor.getString(0).toString();
				System.out.println("DeviceID: " + GlobalResources.r_sDeviceID);
			}
			mCursor.close();
			ObjBrasaRelDB.CloseDB();
			
		}
		catch (Exception ex)
		{
			System.out.println("Error(GetDeviceID): " + ex.toString());
		}
		
	}
	
	/**
	 * Gets the raw bytes (the file for PNG, JPGImgBytes for JPG) and escapes them. It returns them
	 * as a Cp1252 string, or null if anything throws.
	 */
	private StringBuffer GetImageData()
    {
    	try
		{
			byte[] imgbytes = null;
			
			if ( 0 == sImgType.compareToIgnoreCase("PNG"))
			{
				//Get the image from SDCARD
				FileInputStream fis = new FileInputStream(sSDCardImage);
				// Sizes the buffer from available(), taking it as the whole file size for a local
				// file.
				imgbytes = new byte[fis.available()];
				fis.read(imgbytes,0,fis.available());
				
				
			}				
			else if ( 0 == sImgType.compareToIgnoreCase("JPG"))
			{
				imgbytes = JPGImgBytes;
			}
					
             String sTempImgData = new String(imgbytes, "Cp1252");
             // Writes the unescaped bytes, decoded as Cp1252, to the app-private file
             // NewImage.txt.
             CreateFile(sTempImgData, "NewImage.txt");
             
             int iZero = 0;
             int iByteAB = 0; //xAB
             int iByteAE = 0; //xAE
             int iByteAF = 0; //xAF
             int iXtrBytes = 0;
             
             //Count the xAB, xAE, xAF bytes that need an escape prefix
             for(int i = 0; i < imgbytes.length; i++) {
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
                 }//Switch            	 
             }
             
             //Escape xAB, xAE, xAF with a preceding xAF and replace zero bytes with xAB
             ByteArrayBuffer imgbytesESC = new ByteArrayBuffer(imgbytes.length + iXtrBytes);
             // Zero bytes are swapped one-for-one, so the output length is the input length plus
             // iXtrBytes. Example: 00 41 AB becomes AB 41 AF AB, so 3 bytes plus 1 extra gives 4.
             for(int i = 0; i < imgbytes.length; i++) {
            	 switch(imgbytes[i]) {
	                 case (byte)0xAB:
	                	 imgbytesESC.append((byte)0xAF);
	                	 imgbytesESC.append((byte)0xAB);
	                	 iByteAB++;
	                	 break;
	                 case (byte)0xAE:
	                	 imgbytesESC.append((byte)0xAF);	                	 
	                	 imgbytesESC.append((byte)0xAE);
	                	 iByteAE++;
		                 break;
	                 case (byte)0xAF:
	                	 imgbytesESC.append((byte)0xAF);	                	 
	                	 imgbytesESC.append((byte)0xAF);	                	 
	                	 iByteAF++;
	                	 break;
	                 case (byte)0x0:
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
             return (sTemp);
        					
			
		}
		catch (Exception ex)
		{			
			System.out.println("Error(Payload): " + ex.toString());
		}
    	
		return null;    	
	}
    
    /**
     * MODE_PRIVATE replaces any earlier file with the same name; IOException is swallowed, so a
     * failed write does not stop the upload.
     */
    private void CreateFile(String strFileData, String imgFileName) {
		try {
			
		    FileOutputStream fOut = openFileOutput(imgFileName, MODE_PRIVATE);
		    
		    OutputStreamWriter osw = new OutputStreamWriter(fOut, "Cp1252");
		    
		    osw.write(strFileData);
		    osw.flush();
		    osw.close();
		    
		} catch (IOException ioe) { 
		}
	}
    
    /**
     * Registers for GPS updates with 0 ms and 0 m thresholds, so every fix is delivered until
     * MyLocationListener removes itself.
     */
    private void GetLocationValue()
    {
    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);        		
		if (locationListener == null) locationListener = new MyLocationListener();
		lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
    
    // The GPS listener is removed when it gets a fix; one still waiting is removed here
    @Override
    protected void onDestroy() {
    	lm.removeUpdates(locationListener);
    	super.onDestroy();
    }
    
    /**
     * Adds a single "Info" item with id 1, which onOptionsItemSelected maps back to
     * ShowPleaseNote.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Info").setIcon(android.R.drawable.ic_menu_info_details);
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            ShowPleaseNote();
            break;
        default:
            break;
        }
        return false;
    }
    /**
     * Reads the GSM cell ID and LAC and passes them to GetLocationIDs, which fills dLati/dLongi on
     * success. A non-GSM cell location or any network error ends in the catch.
     */
    private void GetLocationByID()
	{
        // Get the CELLID 
        int cellID;
		int lac;
				
	        try {
	            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                cellID = location.getCid();
				lac = location.getLac();	                
	            
	            GetLocationIDs(cellID, lac);
	        } catch (Exception e) {
	        	// Runs on the worker thread that posts the tip, so the Toast is shown on the UI thread
	        	runOnUiThread(new Runnable() { public void run() { Toast.makeText(A_ReportTip.this, e.toString(), Toast.LENGTH_LONG).show(); } });
            }
	    }

	    /**
	     * Sends the cell IDs as a binary POST and parses the reply. Status 0 carries latitude and
	     * longitude as integers in millionths of a degree; for example, 48856613 becomes
	     * 48.856613. Any other status returns false and leaves the coordinates unchanged.
	     */
	    private boolean GetLocationIDs(int cellID, int lac) throws Exception {
	        URL url = new URL("http://www.google.com/glm/mmap");
	        URLConnection conn = url.openConnection();
	        HttpURLConnection httpConn = (HttpURLConnection) conn;
	        
	        httpConn.setRequestMethod("POST");
	        
	        httpConn.setDoOutput(true);
	        httpConn.setDoInput(true);
	        httpConn.connect();
	        
	        OutputStream outputStream = httpConn.getOutputStream();
	        
	        WriteData(outputStream, cellID, lac);
	        
	        InputStream inputStream = httpConn.getInputStream();
	        DataInputStream dataInputStream = new DataInputStream(inputStream);
	        
	        
	        
	        // The leading short and byte of the reply are skipped before the status int.
	        dataInputStream.readShort();
	        dataInputStream.readByte();
	        int code = dataInputStream.readInt();
	        if (code == 0) {
	        	
	        	double lat = (double) dataInputStream.readInt() / 1000000;
	        	double lng = (double) dataInputStream.readInt() / 1000000;
	        	// The remaining reply fields are read and discarded.
	        	dataInputStream.readInt();
	        	dataInputStream.readInt();
	        	dataInputStream.readUTF();
	        	
	        	dLati=lat;
	        	dLongi=lng;
	        	
	        	
	        	return true;
	        }
	        
	        return false;
	    }

	    /**
	     * Writes a fixed binary request with DataOutputStream (big-endian ints, writeUTF with a
	     * 2-byte length prefix); only cellID and lac vary between calls.
	     */
	    private void WriteData(OutputStream out, int cellID, int lac) throws IOException {
	        DataOutputStream dataOutputStream = new DataOutputStream(out);
	        dataOutputStream.writeShort(21);
	        dataOutputStream.writeLong(0);
	        dataOutputStream.writeUTF("en");
	        dataOutputStream.writeUTF("Android");
	        dataOutputStream.writeUTF("1.0");
	        dataOutputStream.writeUTF("Web");
	        dataOutputStream.writeByte(27);
	        dataOutputStream.writeInt(0);
	        dataOutputStream.writeInt(0);
	        dataOutputStream.writeInt(3);
	        dataOutputStream.writeUTF("");

	        dataOutputStream.writeInt(cellID);
	        dataOutputStream.writeInt(lac);

	        dataOutputStream.writeInt(0);
	        dataOutputStream.writeInt(0);
	        dataOutputStream.writeInt(0);
	        dataOutputStream.writeInt(0);
	        dataOutputStream.flush();
	    }
	    
    /**
     * Stores every fix in dLati/dLongi and unregisters once both values are nonzero; a fix with a
     * zero latitude or longitude keeps it listening.
     */
    private class MyLocationListener implements LocationListener
	{
		public void onLocationChanged(Location loc)
		{
			try
			{
				if (loc != null)
				{
					dLati = loc.getLatitude();
            		dLongi = loc.getLongitude();
            		
                	if (dLati != 0 && dLongi != 0)
                		lm.removeUpdates(this);
				}
				else
				{
					sFromString = null;
				}
			}
			catch (Exception ex)
			{
				Log.i("Error: ", ex.toString());
			}
			
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
    
    /**
     * Refreshes the quality indicator, then builds a dialog by iType. 1 is OK, which finishes the
     * activity only when the title is "BrasaRel". 2 offers location settings or "Use Approx". 3 is
     * the note with OK/Emergency. 4 is a plain OK. 5 is the Yes/No test-message prompt.
     */
    private void ErrorDialog (String sTag, String sMessage, int iType) {
    	
    	SetTipQuality_Image();

    	
		buildAlert = new AlertDialog.Builder(this);
		
		buildAlert.setTitle(sTag);		
		buildAlert.setMessage(sMessage);
		
		switch (iType)
		{
		case 1: //Normal Error Dialog with OK
			buildAlert.setPositiveButton(
    				android.R.string.ok,
    				new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int whichButton) {
    		    		if (0 == sTag.compareToIgnoreCase("BrasaRel"))
    		    			finish();    
    		    	}
    		    });
			break;
			
		case 2: //Provides the option to manage location settings	    		
			// iLocation is synced to the real GPS state before the dialog appears.
			if (ChkGPSStatus())
	    	{
	    		iLocation = 1;
	    	}
	    	else
	    	{
	    		iLocation = 0;
	    	}
			buildAlert.setPositiveButton("Settings",
			    	new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		Intent ii = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Returns through PICK_GPS, where the GPS state is read again.
                        startActivityForResult(ii, PICK_GPS);
			    		
			    	}
		    	});
			buildAlert.setNegativeButton("Use Approx",
			    	new DialogInterface.OnClickListener() {
					// Accepts location without GPS; GeneratePayload then uses the cell-tower
					// lookup when no fix exists.
					public void onClick (DialogInterface dialog, int arg1) {
		    			//Set bApprox to true
		    			bApproxLoc = true;
		    			iLocation = 1;

		    			SetTipQuality_Image();
					}
		    	});
			break;
		case 3:
			    
			buildAlert.setPositiveButton(
    				android.R.string.ok,
    				new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int whichButton) {    		    		
    		    		
    		    		if (ChkGPSStatus())
    	            	{
    	            		iLocation = 1;
    	            	}
    	            	else
    	            	{
    	            		ErrorDialog(
    	            				"BrasaRel", 
    	            				"Turn On Location Services to Allow " + GlobalResources.sDoubleQuotes + "BrasaRel" + GlobalResources.sDoubleQuotes +
    	            				" to determine your location accurately." 	            				
    	            			, 2);
    	            	}  
    	        		
    	        		SetTipQuality_Image();

    		    	}

    		    });
			
			buildAlert.setNegativeButton("Emergency",
			    	new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		ECall();    		    		
	    		        SetTipQuality_Image();
			    	}
			});
			
			break;
		case 4:
			buildAlert.setPositiveButton(
    				android.R.string.ok,
    				new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int whichButton) {    		    		
    		    	}
    		    });
			break;
			
		case 5: //Provides the option to yes and no to testmessage.
			buildAlert.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int arg1) {
					//Set Tip quality indicator and set testmsg indicator
					iTestMsg = 1;
					SetTipQuality_Image();
					}
			});
			buildAlert.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int arg1) {
					//Set Tip quality indicator and clear testmsg indicator
					ChkTestMsg.setChecked(false);
					iTestMsg = 0;
					SetTipQuality_Image();
					}
			});
			break;
		default:
			break;
		}
			 		    
		buildAlert.show();	
    	
    }
    
    /**
     * Confirms an emergency call. "Yes" re-checks GPS and opens the dialer with the number filled
     * in, without placing the call; "No" only re-checks GPS.
     */
    private void ECall() {
        buildAlert = new AlertDialog.Builder(this)
            .setTitle("Emergency?")
            .setMessage("Dial " + GlobalResources.r_sECallNumber + " now?")
            .setPositiveButton(android.R.string.yes, 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (ChkGPSStatus())
                	{
                		iLocation = 1;
                	}
                	else
                	{
                		ErrorDialog(
                				"BrasaRel", 
                				"Turn On Location Services to Allow " + GlobalResources.sDoubleQuotes + "BrasaRel" + GlobalResources.sDoubleQuotes +
                				" to determine your location accurately." 	            				
                			, 2);
                	}  
            		
            		SetTipQuality_Image();
		    		
		    		Intent ii = new Intent(Intent.ACTION_DIAL);
		            ii.setData(Uri.parse("tel:" + GlobalResources.r_sECallNumber));
		    		
		    		startActivity(ii);
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if (ChkGPSStatus())
                	{
                		iLocation = 1;
                	}
                	else
                	{
                		ErrorDialog(
                				"BrasaRel", 
                				"Turn On Location Services to Allow " + GlobalResources.sDoubleQuotes + "BrasaRel" + GlobalResources.sDoubleQuotes +
                				" to determine your location accurately." 	            				
                			, 2);
                	}  
                	
                	SetTipQuality_Image();
                }
            });
        buildAlert.show();
    }

}//Class
