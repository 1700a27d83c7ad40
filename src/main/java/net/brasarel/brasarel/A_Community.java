/*
 * Shows a downloaded threat-level image with the time it was last refreshed, and links to the
 * tip-report screen. The refresh time is kept in the General table under key 'ND': GetNTDate reads
 * it and inserts the current time when the row is missing. The update button downloads on a worker
 * thread, saving the bytes to private storage through CreateFile, then posts
 * _doAfterServerResponse to the UI thread, which stamps the new time, reloads the label and image
 * and closes the progress dialog. A missing image file blanks the label and shows a spacer
 * instead.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class A_Community extends Activity 
{
	/**
	 * Most recent decoded image; it is null when decoding fails, which leaves the ImageView empty.
	 */
	Bitmap bmImg = null;
  //------------ NATIONAL THREAT LEVEL -----------------------
    private ImageView imgNTLevel;
    private TextView lbllastUpdate;
    private GetHttpConnection ObjHttpCon;
	ProgressDialog dialog;
	private String Url_NTLevel = "http://www.dhs.gov/threat_level/current_new.gif";
	/**
	 * Local path that getImageBitmap opens as a URL; the download itself is saved under the name
	 * GetFileName derives from Url_NTLevel, and ChkFileExists is asked about the bare name.
	 */
	private String sNTLImgFile = GlobalResources.r_sFilePathHeader + "current_new.gif";
private Button btnReportTip = null;
 	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_nt_level);
        
        lbllastUpdate = (TextView) findViewById(R.id.txtlastupdate);
       
        
        imgNTLevel =(ImageView)findViewById(R.id.img_NTLevel);

        try
        {
        	// On first run GetNTDate also inserts the current time, so later updates in
        	// _doAfterServerResponse have a row to overwrite.
        	lbllastUpdate.setText("Last updated: " + GetNTDate());
        	
        	if(UseMyUtility.ChkFileExists("current_new.gif"))
            {
        		bmImg = getImageBitmap(sNTLImgFile);
        		 imgNTLevel.setImageBitmap(bmImg);
            }
        	else
        	{
        		lbllastUpdate.setText("");
        		imgNTLevel.setImageResource(R.drawable.spacer);
        	}
	        	
            Button button; 
            button =(Button)findViewById(R.id.btnNTLUpdate); 
            button.setOnClickListener(new View.OnClickListener() { 
            	public void onClick(View arg0) 
        		{
            		// Created inside onClick on the main thread, so runnables posted to it run
            		// there and may touch the views.
            		Handler uiThreadCallback = new Handler();
    				final Runnable runInUIThread = new Runnable() 
    				{
    					public void run() 
    					{
    						_doAfterServerResponse();
    					}
    				};

    				// Download in the background, then update the UI on the main thread
    				new Thread() 
    				{
    					public void run() 
    					{
    						_doInBackgroundPostData();
    						uiThreadCallback.post(runInUIThread);
    					}
    				}.start();

    				dialog = ProgressDialog.show(A_Community.this,
    						"BrasaRel", "Working...", true);
    				dialog.show();

            	}
            	});
            
            
            btnReportTip = (Button)findViewById(R.id.btnReportTip);
            btnReportTip.setOnClickListener(new View.OnClickListener() 
    		{
    			
    			public void onClick(View arg0)
    			{
    				Intent i = new Intent(A_Community.this, A_ReportTip.class);
    				startActivity(i);
    			}
    		});
        }
        catch(Exception ex)
        {
        	System.out.println("Error (onCreate): " + ex.toString());
        }
    }
    private void _doInBackgroundPostData()
	{
		  ObjHttpCon = new GetHttpConnection();
			  
	      // A non-http URL skips the download, yet the UI callback still runs and re-reads
	      // whatever file is already present.
	      if(URLUtil.isHttpUrl(Url_NTLevel))
          {
              CreateFile(ObjHttpCon.GetImageResponse(Url_NTLevel),UseMyUtility.GetFileName(Url_NTLevel));
              
          }
	}
    private void _doAfterServerResponse()
	{
		 DB_Open_BrasaRelDB  ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try
		{
			// The pattern gives month-day-year, a 12-hour clock with no AM/PM field, and a zone
			// name, so 14:07:09 prints as 02:07:09.
			SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy hh:mm:ss zzz");
			Date CurrentTime = new Date(); 
		    
		   //-- Update last updated date and time --------------
			 ObjBrasaRelDB.OpenDB();
			 // Overwrites the existing ND row; an UPDATE that matches nothing changes nothing,
			 // which is why GetNTDate's earlier insert matters.
			 ObjBrasaRelDB.ExecRawQuery("Update General set sValue='" + formatter.format(CurrentTime) + "' where sKey='ND'");
			 ObjBrasaRelDB.CloseDB();
			 
		   //------------ Get last updated date and time
		   lbllastUpdate.setText("Last updated: " + GetNTDate());
		   
		   if(UseMyUtility.ChkFileExists("current_new.gif"))
           {
		    	bmImg = getImageBitmap(sNTLImgFile);
		    	imgNTLevel.setImageBitmap(bmImg);
           }
		   else
	    	{
			   lbllastUpdate.setText("");
	    		imgNTLevel.setImageResource(R.drawable.spacer);
	    	}
		   dialog.dismiss();
		}
		catch(Exception ex)
		{
			System.out.println("Error: " + ex.toString());
		}
		finally
		{
			// Runs even when a step above throws; after a normal run CloseDB is called a second
			// time.
			ObjBrasaRelDB.CloseDB();
		}
		
	}
    /**
     * Writes the downloaded bytes to app-private storage, replacing any earlier file of that name;
     * only IOException is caught and logged.
     */
    private void CreateFile(byte[] imageData,String imgFileName)
	{
	   try
       {
		   FileOutputStream imgFileOut = openFileOutput(imgFileName, Context.MODE_PRIVATE);
		   imgFileOut.write(imageData);
		   imgFileOut.flush();
		   imgFileOut.close();
	   }
	   catch (IOException ex) 
       {
		   System.out.println("Error (IO): " + ex.toString());
	   }
	}
	/**
	 * Returns the first sValue found for key ND; otherwise formats the current time, stores it
	 * with Add2Table and returns that same string.
	 */
	private String  GetNTDate()
	{
		String sResult;
		DB_Open_BrasaRelDB  ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		 ObjBrasaRelDB.OpenDB();
		 Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General where sKey='ND'");
		 if (mCursor.getCount() > 0)
	      {
	           mCursor.moveToFirst();
	           sResult =  mCursor.getString(0).toString();
	           mCursor.close();
	      }
		 else
		 {
			 // ---If record not exists in General table, enter one record and return the same date 
			SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy hh:mm:ss zzz");
			Date CurrentTime = new Date(); 
		    sResult = formatter.format(CurrentTime);
			 
			ObjBrasaRelDB.Add2Table("General", "ND", sResult);
		 }
		 ObjBrasaRelDB.CloseDB();
		 return sResult;
	}
	/**
	 * Opens the given string through URLConnection and decodes the stream; returns null if an
	 * IOException occurs or the data isn't a decodable image.
	 */
	private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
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
}
