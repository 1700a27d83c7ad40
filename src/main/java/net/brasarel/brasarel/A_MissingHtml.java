/*
 * Shows an HTML page in a WebView with a call button, in one of two modes. With no extras, it
 * loads a bundled asset page, titles itself as a missing alert and dials a fixed number. With
 * extras, it reads the named file from app-private storage and renders it against
 * GlobalResources.r_sFilePathHeader. The button then dials the number passed in "sPhone" and the
 * title uses "sTitle".
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class A_MissingHtml extends Activity {
	 public WebView wv;
     public Button btnCallHotline;
	 final String mimeType = "text/html";
	 final String encoding = "utf-8";
	 
     String  sPhoneNumber = null, sHtmlPage = null, sTitle = null;
     /**
      * Stays true only when the intent has no extras bundle at all.
      */
     boolean bFromMisssing = true;
    
     
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_callbtn_ui);
	
		btnCallHotline = (Button)findViewById(R.id.btnCallHotline);

		try
        {
            Bundle extras = getIntent().getExtras(); 
            if(extras != null)
            { 
            	// Any extras bundle switches the mode; keys missing from it leave the phone, page
            	// and title null.
            	bFromMisssing = false;
            	sPhoneNumber = extras.getString("sPhone");
            	sHtmlPage = extras.getString("sHtmlPage");
            	sTitle = extras.getString("sTitle");
            }                 
        }
        catch(Exception ex)
        {
            System.out.println("Error: " + ex.toString());        
	    }
		
		if(bFromMisssing == true)
		{
			setTitle("BrasaRel: Missing Alert");
			Legal_HtmlPage(); 
			btnCallHotline.setText("Call Hotline");
			sPhoneNumber = "18008435678";
		}
		else
		{
			setTitle("BrasaRel: "+ sTitle);
			btnCallHotline.setText("Call");
			ShowHtmlFromFiles(sHtmlPage);
		}
		
		// The number is read when the button is clicked, so whichever branch ran above supplies
		// it. ACTION_CALL dials without a confirmation screen, and failures are only logged.
		btnCallHotline.setOnClickListener(new View.OnClickListener() { 
	         public void onClick(View arg0){
	        	try
	        	{ 
	        		Intent intent = new Intent(Intent.ACTION_CALL);
	        		intent.setData(Uri.parse("tel:"+sPhoneNumber));
	        		startActivity(intent);		            		
	        	}
	        	catch(Exception e)
	        	{
	        		Log.i("Call Hotline: ",  e.toString());
	        	}	           
		}});	
	}
	
	private void Legal_HtmlPage()
	{    
		try
		{
			wv = (WebView) findViewById(R.id.MAWebView);   
			wv.loadUrl("file:///android_asset/mkids_A001.html");     
		}catch (Exception ex){Log.d("Error: ", ex.toString());}  
	}
   
   private void ShowHtmlFromFiles(String sPage)
   {    
	   try
	   {	   
		   wv = (WebView) findViewById(R.id.MAWebView);  
		   // A null page name leaves the WebView empty.
		   if (sPage != null)
		   {
		   		String sHtmlData = ReadHtmlData(sPage);   
		   		// The base URL lets relative links and images in the page resolve against
		   		// r_sFilePathHeader.
		   		wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader,sHtmlData, "text/html", "utf-8", null);
		   }
	   }
	   catch (Exception ex){Log.d("Load Work Plan: ", ex.toString());}	   
   }
   
   /**
    * openFileInput opens the named file in the app's private files directory. It is read one
    * character at a time with the default charset. On an IOException the text read so far is
    * returned, which is empty if the open failed.
    */
   private String ReadHtmlData(String sFileName)
   {
	    CharArrayWriter bStrm = new CharArrayWriter();

	    try
	    {
	        FileInputStream inFile = openFileInput(sFileName);   	        
	      	InputStreamReader isr = new InputStreamReader(inFile);
			
			int ch;
			while((ch=isr.read())!=-1)
			{
				bStrm.write(ch);
			}
			inFile.close();	       		        
	    }
	    catch(IOException e)
	    {
	        Log.i("Error: ", e.toString()); 
	    }
	    return bStrm.toString();
   }
   
	@Override
		protected void onDestroy() {    
	    super.onDestroy();
	    finish();
	}
}
