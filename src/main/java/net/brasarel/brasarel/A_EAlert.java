/*
 * Shows an emergency alert screen built from intent extras: the message text, its type and an
 * expiry date. onCreate strips a fixed prefix from the message, then either shows it as a test or
 * splits it around "Reported" and "From:" into a header, a second line and a comma-separated
 * latitude/longitude pair. It then works out the whole days until expiry and wires three buttons:
 * call the sender held in GlobalResources, pick a contact whose number is dialled in
 * onActivityResult, or open the parsed coordinates in a map. onDestroy clears the shared sender
 * fields in GlobalResources.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class A_EAlert extends Activity {
	/**
	 * Both stay 0 unless both coordinates parse; the map button uses whatever values are here.
	 */
	double latitude = 0, longitude = 0;
	
	/**
	 * The two positions are character offsets into sSMSData after the prefix is removed; 0 means
	 * not found.
	 */
	int iEAlertID = 0,iFromPosi = 0,iReportedPosi = 0;
	boolean bApprox = false,bHasFrom = false,bTestMsg = false;
	String sTemp = null, sLati = null, sLongi = null,
    	   sSMSData = null,sExpDate = null,sEType = null;
	String[] sArray = null;
	
	TextView lblEMsg, lblEMsg2,lblENote;
	ImageView imgTop;
	
    Button btnCall, btnContact, btnLocation; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_alert);

        try{
            Bundle extras = getIntent().getExtras(); 
            if(extras != null)
            { 
            	// A missing extras bundle leaves every field at its default, so all the message
            	// branches below are skipped.
            	iEAlertID =extras.getInt("EID");
            	sSMSData = extras.getString("EData");
            	sExpDate = extras.getString("ExpDate");
            	sEType = extras.getString("EType");
            }                 
        }
        catch(Exception ex)
        {
            System.out.println("Error: " + ex.toString());  
        }        
        
        // compareTo returning 0 means the type is exactly "T".
        if(sEType != null && sEType.compareTo("T") == 0)
        	bTestMsg = true;

        //-- Strip the fixed message prefix
        if(sSMSData != null)
        {
        	// Keeps everything from index 10 on; a message of 10 characters or fewer becomes
        	// empty. For example, a 14-character message keeps its last 4 characters.
        	sSMSData = sSMSData.length() >= 10 ? sSMSData.substring(10,sSMSData.length()) : "";
        	sSMSData = UseMyUtility.lTrim(sSMSData);
        }
        
        if(sSMSData != null && !bTestMsg)
        {
        	
            if(sSMSData.contains("From:"))
            {
            	bHasFrom = true;
            	iFromPosi = sSMSData.indexOf("From:");
            }
          	
            // The presence test ignores case but the position is taken for "Reported" exactly.
            // With only another casing, indexOf returns -1, and the order check below then clears
            // bHasFrom.
            if(sSMSData.toLowerCase().contains("reported"))
            {
            	iReportedPosi = sSMSData.indexOf("Reported");
            }

            //-- Header, report line and location must appear in this order
            if(bHasFrom && (iReportedPosi < 1 || iFromPosi <= iReportedPosi))
            	bHasFrom = false;
                   	
            // The labels are looked up only here and in the test branch, so lblEMsg stays null
            // when the message is null.
            lblEMsg = (TextView)findViewById(R.id.lbl_ealert_Msg);
            lblEMsg2 = (TextView)findViewById(R.id.lbl_ealert_Msg2);
            
            // Example: "A is X Reported Y From: 1.5, 2.5" has "Reported" at 7 and "From:" at 18.
            // The header is "A is X", the second line is "Reported Y", the title name is "A", and
            // the location becomes 1.5 and 2.5. Each substring ends one character early so that
            // the separating space is dropped.
            if(bHasFrom)
            {
            	//-- Header Message
            	lblEMsg.setText(sSMSData.substring(0,iReportedPosi - 1));  
            	//-- 2nd line of message
            	lblEMsg2.setText(sSMSData.substring(iReportedPosi,iFromPosi - 1));
            	//-- ICE user name precedes "is"
                int iISindex = sSMSData.indexOf("is");             
                // indexOf finds the first "is", even inside a word. The > 0 guard avoids
                // substring(0, -1).
                if(iISindex > 0)
                {
                	sTemp = sSMSData.substring(0,iISindex - 1);
                	setTitle("BrasaRel: Emergency for "+ sTemp);
                }
                
                //-- Location follows "From:"
                sSMSData = sSMSData.substring(iFromPosi + 5, sSMSData.length());
                // "Approx" anywhere in the location text marks it approximate and later shows the
                // note label.
                if(sSMSData.contains("Approx"))
        			bApprox = true; 
                if(sSMSData.contains(","))
                {
                    sArray = sSMSData.split(",");
                    if(sArray.length > 1)
                    {
                    	sLati = sArray[0].toString().trim();
                    	if(bApprox)
                    	{
                    		// An approximate longitude carries trailing text. After lTrim,
                    		// everything from the first space on is cut, so "2.5 Approx" becomes
                    		// "2.5".
                    		sLongi = UseMyUtility.lTrim(sArray[1]);
                    		int iPos = sLongi.indexOf(" ");
                    		if(iPos >= 0)
                    			sLongi = sLongi.substring(0, iPos);
                    	}
                    	else
                    		sLongi = sArray[1].toString().trim();
                    }
                }

                if(sLati != null && sLongi != null)
                {
                	try
                	{
                		// If either value fails to parse, latitude and longitude are both left at
                		// 0 and only a log entry is written.
                		double dLati = Double.parseDouble(sLati.trim());
                		double dLongi = Double.parseDouble(sLongi.trim());
                		latitude = dLati;
                		longitude = dLongi;
                	}
                	catch(NumberFormatException ex)
                	{
                		Log.i("Emergency Alert Location: ", ex.toString());
                	}
                }	
            }
            else
            	lblEMsg.setText(sSMSData.substring(0,sSMSData.length()));

            if(bApprox)
            {           	
            	TextView lblApprox = (TextView)findViewById(R.id.lbl_ealert_note4Approx);
            	lblApprox.setText("Approximate Location Reference."); 
            }
        }
        else if(bTestMsg)
        {
    		// Clearing bTestMsg here means the expiry-note padding below takes the non-test
    		// branch. The shared r_bICETestMsg flag is reset too.
    		setTitle("BrasaRel: Emergency Test");
    		bTestMsg = false;
    		GlobalResources.r_bICETestMsg = false;
    		ImageView imgTop = (ImageView)findViewById(R.id.img_ealert);
    		imgTop.setImageResource(R.drawable.ealert_test);
            lblEMsg = (TextView)findViewById(R.id.lbl_ealert_Msg);
            lblEMsg.setText("This is a test - It is not an emergency!\n\n"+ sSMSData);
        }
        
        //-- Calculate days left until expiry
        //-- sExpDate format: "day month year"
        if(sExpDate != null)
        {
        	// Date.getYear counts from 1900, hence the + 1900. Calendar.set changes only the date
        	// fields, so both calendars keep the current time of day, and the difference below
        	// comes out in whole days.
        	Calendar CalToday = Calendar.getInstance(); 
        	CalToday.set(CalToday.getTime().getYear() + 1900,CalToday.getTime().getMonth(),CalToday.getTime().getDate());
        	
        	// The day and year are used as given; the month goes through UseMyUtility.GetCalMonth
        	// before Calendar.set. Fewer than three parts leaves the difference at 0, so no note
        	// is shown.
        	String[] sExpDateArray = sExpDate.split(" ");        	
        	Calendar CalExpire = Calendar.getInstance();
        	long lDaysDiff = 0;
        	try
        	{
        		if(sExpDateArray.length >= 3)
        		{
        			CalExpire.set(Integer.valueOf(sExpDateArray[2]),UseMyUtility.GetCalMonth(Integer.valueOf(sExpDateArray[1])),Integer.valueOf(sExpDateArray[0]));
        	
        			long lTodayMilliSec = CalToday.getTimeInMillis();
        			long lExpDateMilliSec = CalExpire.getTimeInMillis();        	
        			// Example: an expiry 3 days ahead gives 259200000 ms, and dividing by 86400000
        			// ms per day shows 3. An expiry today or in the past is not positive and shows
        			// no note.
        			lDaysDiff = lExpDateMilliSec - lTodayMilliSec;
        		}
        	}
        	catch(NumberFormatException ex)
        	{
        		Log.i("Emergency Alert Expiry: ", ex.toString());
        	}
        	
        	if (lDaysDiff > 0)
        	{
        	   	lblENote = (TextView)findViewById(R.id.lbl_ealert_note);
        	   	lblENote.setText("Note: This message will self destruct in "+ lDaysDiff/86400000 +" days. ");
        	   	if(bTestMsg)
        			lblENote.setPadding(5, 40, 0, 0);
        		else
        			lblENote.setPadding(5, 105, 0, 0);        	   	
        	}
        }
        
       // Call BrasaRel user
        btnCall = (Button)findViewById(R.id.btn_ealert_call);
        // ACTION_CALL dials at once without a confirmation screen. A null r_sSMSSender still
        // builds a "tel:null" URI, and any failure is only logged.
        btnCall.setOnClickListener(new View.OnClickListener() { 
             public void onClick(View arg0){
            	try
            	{ 
            		Intent intent = new Intent(Intent.ACTION_CALL);
            		intent.setData(Uri.parse("tel:"+GlobalResources.r_sSMSSender));
            		startActivity(intent);		            		
            	}
            	catch(Exception e)
            	{
            		Log.i("Emergency Alert Call: ",  e.toString());
            	}
            }});
        
       // Look up for Contact Number
        btnContact = (Button)findViewById(R.id.btn_ealert_contact);
        btnContact.setOnClickListener(new View.OnClickListener() { 
             public void onClick(View arg0){
                    ContactLookUP();
            }});

       // Show location on a map
        btnLocation = (Button)findViewById(R.id.btn_ealert_location);
        // INVISIBLE hides the button but keeps its space in the layout. It is hidden whenever the
        // From/Reported order check failed.
        if(!bHasFrom) btnLocation.setVisibility(View.INVISIBLE);
        btnLocation.setOnClickListener(new View.OnClickListener()
        {
        	
        	public void onClick(View v)
        	{
        		// Latitude and longitude are 0 when parsing failed, so the map then opens at 0,0.
        		// z=10 sets the zoom level.
        		startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitude + ", " + longitude + "?z=10")));
        	} });    	
    }
    
   /**
    * Request code 7 must match the case in onActivityResult, which reads the picked row.
    */
   private void ContactLookUP()
   {
       Intent i = new Intent(Intent.ACTION_PICK, Contacts.Phones.CONTENT_URI);
       startActivityForResult(i,7);
   }
   
   /**
    * Only the first row of the picked contact is used, and its NUMBER column is dialled directly.
    * A cancelled pick is ignored. managedQuery leaves the cursor's lifecycle to the activity.
    */
   public void onActivityResult(int reqCode, int resultCode, Intent data) {
       switch (reqCode) {
           case (7) :
               if (resultCode == Activity.RESULT_OK) {
                   Uri contactData = data.getData();
                   Cursor c =  managedQuery(contactData, null, null, null, null);
                   if (c.moveToFirst()) {
                	   String sPhone = c.getString(c.getColumnIndex(Contacts.Phones.NUMBER));
                           
                       //-- Direct Call
                       MakeACall(sPhone);
                   }
               }           
               break;
       }
   }
   
   private void MakeACall(String sPNumber)
   {
   		try
   		{ 
   			Intent intent = new Intent(Intent.ACTION_CALL);
   		    intent.setData(Uri.parse("tel:"+sPNumber));
   		    startActivity(intent);		            		
   		}
   		catch(Exception e)
   		{
   			Log.i("Call Sponsor: ",  e.toString());
   		}	            		
   }
   
    @Override
    protected void onDestroy() {    
        // Both shared fields are nulled when the screen is destroyed, so whatever reads them next
        // sees null.
        GlobalResources.r_sSMSSender = null;
        GlobalResources.r_sICESMSFor = null;
        
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }       
}
