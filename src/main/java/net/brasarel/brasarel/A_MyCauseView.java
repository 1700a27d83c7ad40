/*
 * Shows one cause record with donate, call and information actions for it. onCreate reads "From",
 * "ID" and "Name" from the launching intent, and the "From" value decides which tables supply the
 * description, image, phone and link. Both paths then load the matching MyCauseContri rows into
 * four parallel arrays. The donate dialog lists those rows, and each choice either sends a text
 * message from the device or starts a background request. That request stores its reply in
 * SrvResponse, which _doAfterServerResponse then handles on the UI thread.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class A_MyCauseView extends Activity{
	
	int i_ID=0;
	int i_CauseID=0;
	String sCName=null;
	String sCDesc=null;
	String sCImage=null;
	String sCLink=null;
	String sCPhone=null;
	String sQuery=null;
	String sMsgFileName=null;
	String sNewLink=null;
	/**
	 * These four arrays are parallel: index i of each holds the same MyCauseContri row, so one
	 * dialog item index selects all four values; they stay null when the cause has no contribution
	 * rows.
	 */
	String[] sCSCodeArray=null;
	String[] sCKeywordArray=null;
	String[] sCDonateArray=null;
	String[] sCProvider = null;
	
	//Object for Web View
	WebView mWebView;
	
	Button btnDonate;
	Button btnCall;
	Button btnInfo;
	
	String sFrom=null;
	
	ProgressDialog dialog;
	
	/**
	 * Written by the background thread in _doInBackgroundPostData and read by
	 * _doAfterServerResponse, which runs only after the Handler post that follows the write.
	 */
	String SrvResponse = null;
	
	//Bitmap for image view
	Bitmap bmImg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set the mycause layout
		setContentView(R.layout.mycause_contri_ui);
		
		try {
										
			//Read data from bundle plus those are set by caller
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				sFrom = extras.getString("From");
				i_ID=extras.getInt("ID");
				sCName=extras.getString("Name");
			}
		
			if (sCName!=null) {
				setTitle("BrasaRel: "+sCName);
			} else {
				setTitle("BrasaRel");
			}
						
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			
			//Open database
			ObjBrasaRelDB.OpenDB();
			
			Cursor eCursor;
			
			// On this path every display field comes from the MyCause row, and cdesc has each
			// GlobalResources.sSeprator turned back into a single quote; i_ID already holds the
			// cause id needed by the contribution query below.
			if (sFrom.compareToIgnoreCase("C")==0) {
				sQuery="Select cdesc, cimage, clink, cphone from MyCause where bselstatus='1' and causeid="+i_ID;
				eCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
				if (eCursor.getCount()>0) {
					eCursor.moveToFirst();
					sCDesc=eCursor.getString(0).toString().replace(GlobalResources.sSeprator, "'");
					sCImage=eCursor.getString(1).toString();
					sCLink=eCursor.getString(2).toString();
					sCPhone=eCursor.getString(3).toString();
				}
				
				eCursor.close();
			}
			
			// Here i_ID starts as an ICEinfo_Alert row id: RefId gives the cause id, AMessage
			// holds either a file name or plain text, and ANewLink can override the link. i_ID is
			// then replaced by the MyCause causeid so the contribution query uses the cause; if no
			// MyCause row matches, i_ID keeps the alert id.
			if (sFrom.compareToIgnoreCase("N")==0) {
				eCursor = ObjBrasaRelDB.ExecRawQuery("select RefId, AMessage, ANewLink from ICEinfo_Alert where AType='CAUSE' and _id="+i_ID);
				if (eCursor.getCount()>0) {
					eCursor.moveToFirst();
					i_CauseID=eCursor.getInt(0);
					sMsgFileName=eCursor.getString(1);
					sNewLink=eCursor.getString(2);
				}
				
				eCursor.close();
				
				sQuery="Select causeid, cimage, cphone from MyCause where causeid="+i_CauseID;
				eCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
				if (eCursor.getCount()>0) {
					eCursor.moveToFirst();
					i_ID=eCursor.getInt(0);
					sCImage=eCursor.getString(1).toString();
					sCPhone=eCursor.getString(2).toString();
				}
				
				eCursor.close();
			}
			
			
			//Find the contributiuon for the selected cause
			eCursor = ObjBrasaRelDB.ExecRawQuery("Select cscode, ckeyword, cdonate, cprovider from MyCauseContri where cid="+i_ID);
			
			// The arrays are sized from the row count and the cursor moves once per index, keeping
			// them aligned. Example: two rows give length-2 arrays, and picking dialog item 1 uses
			// the second row's code, keyword and provider. Only sCDonateArray gets the "Donate "
			// prefix, because it supplies the visible labels.
			if (eCursor.getCount()>0) {
				sCSCodeArray=new String[eCursor.getCount()];
				sCKeywordArray=new String[eCursor.getCount()];
				sCDonateArray=new String[eCursor.getCount()];
				sCProvider=new String[eCursor.getCount()];
				eCursor.moveToFirst();
				for(int i=0; i<eCursor.getCount(); i++) {
					sCSCodeArray[i]=eCursor.getString(0).toString();
					sCKeywordArray[i]=eCursor.getString(1).toString();
					sCDonateArray[i]="Donate "+ eCursor.getString(2).toString();
					sCProvider[i]=eCursor.getString(3).toString();
					eCursor.moveToNext();
				}
			}
				
			eCursor.close();
			ObjBrasaRelDB.CloseDB();
						
			ImageView imgMyCause = (ImageView) findViewById(R.id.Imageview_RC);
			
			//Get the image
			if (UseMyUtility.ChkFileExists(sCImage)) {
				//Read image using the image file name stored into the database
				bmImg = getImageBitmap(GlobalResources.r_sFilePathHeader+sCImage);
				// getImageBitmap returns null after an IOException, so the view may receive null
				// and show no picture.
				imgMyCause.setImageBitmap(bmImg);
			}
			
			//Get the description
			if (sFrom.compareToIgnoreCase("N")==0) {
				// A message that names an existing file is rendered as HTML in the WebView;
				// otherwise the message text itself goes into txtCauseDesc.
				if (UseMyUtility.ChkFileExists(sMsgFileName)) {
					ShowHtmlFromFiles(sMsgFileName);
				} else {
					if (sMsgFileName!=null) {
						TextView txtCauseDesc = (TextView) findViewById(R.id.txtCauseDesc);
						txtCauseDesc.setText(sMsgFileName);
					}
				}
				
				//Change the link if there is new link
				if (sNewLink!=null) {
					// The MyCause query on this path never reads clink, so the info button has a
					// link here only when the alert supplied one.
					sCLink=sNewLink;
				}
			} else {
				TextView txtCauseDesc = (TextView) findViewById(R.id.txtCauseDesc);
				txtCauseDesc.setText(sCDesc);
			}
						
			btnDonate=(Button) findViewById(R.id.btn_mycause_Donate);
			btnCall=(Button) findViewById(R.id.btnCall_mycause);
			btnInfo=(Button) findViewById(R.id.btninfo_mycause);
			
			//SetonClicklisteners
			//Donate
			btnDonate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(A_MyCauseView.this);
					builder.setTitle("Donate");
					builder.setItems(sCDonateArray, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	System.out.println("CProvider: "+sCProvider[item]);
					    	// A provider stored as the text "null" (any case, after trimming)
					    	// sends the donation as an SMS from the device, with the code as
					    	// destination and the keyword as body; any other provider goes through
					    	// the server request.
					    	if (sCProvider[item].trim().compareToIgnoreCase("null")==0) {	
					    		if (SendtxtMsg(sCSCodeArray[item], sCKeywordArray[item]))
					    			Toast.makeText(A_MyCauseView.this, "Thank you for your generosity.", Toast.LENGTH_LONG).show();
					    	} else {
					    		System.out.println("From server: "+sCSCodeArray[item]+", "+sCKeywordArray[item]);
					    		DonateFromServer(sCSCodeArray[item], sCKeywordArray[item]);
					    	}     
					    }
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					
				}
			});
			
			//Call
			btnCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					try {
						// CALL ACTION
						Intent intent = new Intent(Intent.ACTION_CALL);
						// ACTION_CALL starts the call straight away; any exception from starting
						// it is only logged, so the button then shows nothing.
						intent.setData(Uri.parse("tel:"+sCPhone));
						startActivity(intent);
					} catch (Exception e) {
						Log.i("Call: ", e.toString());
					}
				}
			});
			
			//Information
			btnInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// Only http and https links open a browser; a null or other link leaves the
					// button without effect.
					if (URLUtil.isHttpUrl(sCLink) || URLUtil.isHttpsUrl(sCLink)) {
						Uri uri=Uri.parse(sCLink);
						startActivity(new Intent (Intent.ACTION_VIEW, uri));
					}
				}
			});
			
		} catch (Exception ex) {
			// An exception anywhere above ends setup at that point, so later steps such as
			// attaching the button listeners are skipped.
			System.out.println ("Error (A_MyCauseView): " + ex.toString());
		}
	}
	
	//Text sending function
	private boolean SendtxtMsg(String destAddr, String mMessageText) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// The broadcast intent is empty and nothing listens for it, so a true result means
			// only that sendTextMessage did not throw.
			PendingIntent sentIntent=PendingIntent.getBroadcast(this, 0, new Intent(), 0);
			smsManager.sendTextMessage(destAddr, null, mMessageText, sentIntent, null);
			return true;
		} catch (Exception e) {
            Log.i("Error: ", e.toString());
            Toast.makeText(this, "Unable to send the donation message.", Toast.LENGTH_LONG).show();
            return false;
        }
	}
	
	/**
	 * The Handler is created on the calling UI thread, so the runnable posted at the end of the
	 * worker thread runs _doAfterServerResponse there. The progress dialog is shown after the
	 * thread starts and is dismissed only in _doAfterServerResponse.
	 */
	private void DonateFromServer (final String sCode, final String sKeyword) {
		try {
			
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					_doAfterServerResponse();	
				}
			}; 
			Thread opThread = new Thread() {
				public void run() {
					_doInBackgroundPostData(sCode, sKeyword);
					uiThreadCallback.post(runInUIThread);
				}
			};
			opThread.start();

			//Initiate the dialog and make it visible
			dialog = ProgressDialog.show(this, "BrasaRel: Registration", "Working...", true);
			dialog.show();
		} catch (Exception ex) {
			System.out.println("Error: "+ex.toString());
		}
	}
	
	private void _doInBackgroundPostData(String sCode, String sKeyword) {
		try {
			
			//Get device ID and email address
			String sPayload = "d="+GlobalResources.r_sDeviceID;
			// Only the email is URL-encoded; the device id, code and keyword are appended as
			// stored.
			sPayload=sPayload+"&a="+URLEncoder.encode(GlobalResources.r_sUEmail);	//email
			sPayload=sPayload+"&r="+"DONATE";
			sPayload=sPayload+"&s="+sCode;
			sPayload=sPayload+"&n="+sKeyword;
			
			//Build the service URL
			sPayload="http://usa.exchange.example:8008/ICEexch/mx.aspx?"+sPayload;
			
			//Send data to service URL
			GetHttpConnection ObjHttpCon=new GetHttpConnection();
			// The reply is URL-decoded below before _doAfterServerResponse passes it to the XML
			// result check.
			SrvResponse=ObjHttpCon.GetServerResponse(sPayload);
			
			//Decode url to original text
			SrvResponse=UrlEnDeCode.UrlDecode(SrvResponse);
			
		} catch (Exception ex) {
			System.out.println("Error: "+ex.toString());
		}
	}
	
	private void _doAfterServerResponse() {
		try {
			// Three outcomes: a null or empty reply shows the unreachable message, a failed XML
			// check shows GlobalResources.r_sSrvResError and clears SrvResponse, and otherwise the
			// thank-you message appears. Every branch dismisses the dialog and nulls it.
			if (SrvResponse!=null && SrvResponse.length()>0) {
				
				XMLParsing ObjXMLParse = new XMLParsing();
				
				//Check for error
				if (ObjXMLParse.ChkXMLResult(SrvResponse)==false) {
					dialog.dismiss();
					dialog=null;
					SrvResponse="";
					Toast.makeText(this, GlobalResources.r_sSrvResError, Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					dialog=null;
					Toast.makeText(this, "Thank you for your generosity.", Toast.LENGTH_LONG).show();
				}	
				
			} else {
				dialog.dismiss();
				dialog=null;
				Toast.makeText(this, "Unable to reach BrasaRel.net", Toast.LENGTH_LONG).show();
			}
		
		} catch (Exception ex) {
			System.out.println("Error: "+ex.toString());
		}
	}
	
	//Prepare a bit map from url link
	private Bitmap getImageBitmap(String url) {
	    Bitmap bm = null;
	    try {
	        // The path is opened through java.net.URL, so r_sFilePathHeader must form a scheme the
	        // platform can open; BitmapFactory returns null for data it cannot decode.
	        URL aURL = new URL(url);
	        URLConnection conn = aURL.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        bm = BitmapFactory.decodeStream(bis);
	        bis.close();
	        is.close();
	    } catch (IOException e) {
	       System.out.println("Error getting bitmap");
	    }
	    
	    return bm;
	}
	
	private void ShowHtmlFromFiles(String sPage) {
		
		try {
			mWebView = (WebView) findViewById(R.id.cause_webview);
			// The base URL is r_sFilePathHeader, so relative references inside the HTML resolve
			// against that location.
			mWebView.getSettings().setJavaScriptEnabled(true);
				
			if (sPage!=null) {
				String sHtmlData=ReadHtmlData(sPage);
				mWebView.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader, sHtmlData, "text/html", "utf-8", null);
			}
				 
		} catch (Exception ex) {
			 Log.d("Load Work Plan: ", ex.toString());
		}
	}
	
	/**
	 * Reads a file from the app's private storage one character at a time with the default
	 * charset; after an IOException it returns whatever was read so far, or an empty string.
	 */
	private String ReadHtmlData (String sFileName){
		 
		 CharArrayWriter bStrm = new CharArrayWriter();
		 
		 try {
			 FileInputStream inFile = openFileInput(sFileName);
	         InputStreamReader isr = new InputStreamReader(inFile);
             
	         while(true){
	             int ch = isr.read();
	             if(ch!=-1){
	            	 bStrm.write(ch);
	             }else{
	                 break;
	             }
	         }
	         
	         inFile.close();
		 } catch (IOException ex) {
			 Log.i("Error: ", ex.toString());
		 }
        
		 return bStrm.toString();
		 
	}
	
	@Override
	protected void onDestroy() {
		// Clears two shared GlobalResources fields whenever this screen is destroyed.
		GlobalResources.r_sSMSSender=null;
		GlobalResources.r_sICESMSFor=null;
		finish();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
