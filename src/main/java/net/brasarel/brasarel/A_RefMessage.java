/*
 * Displays one alert row from the ICEinfo_Alert table, looked up by the row id passed in the
 * launching intent, and turns its optional columns into actions. onCreate copies the columns into
 * fields, treating the literal text 'null' as absent. It then shows the message either as an HTML
 * file in a WebView or as plain text, and reveals the call, info and video buttons only for fields
 * that are present. The info button opens a list dialog whose labels, built in onCreate, are
 * matched back by text in onCreateDialog to add a calendar event, add a contact or open the link.
 * Calendar and contact data arrive as small XML documents whose ref elements each carry one
 * attribute naming a field.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class A_RefMessage extends Activity {
	
	/**
	 * Row id of the alert, taken from the "ID" extra; while it stays 0 nothing is read from the
	 * database.
	 */
	int iRefId = 0;
	String sRefName = null;
	/**
	 * sMsg through sVCard hold the alert's optional columns; null means the column held the text
	 * 'null' or was not read, and each one decides whether its view or button is shown.
	 */
	String sMsg = null;
	String sNewLink = null;
	String sPhone = null;
	String sVdo = null;
	String sVCal = null;
	String sVCard = null;
	
    /**
     * Static, so it is shared by all instances and holds whichever activity ran onCreate last.
     */
    static Context cx = null;
    
    WebView wv;
    
    Button btnCall;
    Button btnInfo;
    Button btnPlay;
    
    /**
     * Labels of the info dialog, split from sTemp; onCreateDialog shows them and compares the
     * chosen one against fixed texts, so the labels built here and the texts tested there must
     * match.
     */
    String[] sTempArr = null;
    
    String sTemp = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.refmsg);
	    cx = this;
	    
	    	    
	    try
		{
	    	Bundle extras = getIntent().getExtras();//The bundle for the intent
			if(extras != null)
			{
				// Without extras iRefId stays 0 and the title keeps its default.
				iRefId = extras.getInt("ID");
				sRefName = extras.getString("Name");
				setTitle("BrasaRel: " + sRefName);
			}
			
			if(iRefId > 0)
			{
				DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
				ObjBrasaRelDB.OpenDB();
				// The id is placed straight into the SQL text; only the first matching row is
				// read, and its columns are read by position in the order of this SELECT list.
				Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT AName, AMessage, ANewLink, APhone, AVideo, AVCal, AVCard FROM ICEinfo_Alert WHERE _id="+iRefId);
    			if(eCursor.getCount() > 0)
    			{
    				eCursor.moveToFirst();
    			
	    			// A column is taken only if its text is not 'null' in any letter case, the
	    			// same marker this class writes back after adding a calendar event.
	    			if(eCursor.getString(0).toString().compareToIgnoreCase("null")!=0)
	    					sRefName = eCursor.getString(0).toString();
					if(eCursor.getString(1).toString().compareToIgnoreCase("null")!=0)
	    					sMsg = eCursor.getString(1);
					if(eCursor.getString(2).toString().compareToIgnoreCase("null")!=0)
	    					sNewLink = eCursor.getString(2);
					if(eCursor.getString(3).toString().compareToIgnoreCase("null")!=0)
	    					sPhone = eCursor.getString(3);
					if(eCursor.getString(4).toString().compareToIgnoreCase("null")!=0)
	    					sVdo= eCursor.getString(4);
					if(eCursor.getString(5).toString().compareToIgnoreCase("null")!=0)
	    					sVCal = eCursor.getString(5);
					if(eCursor.getString(6).toString().compareToIgnoreCase("null")!=0)
	    					sVCard = eCursor.getString(6);
    			}
				// The cursor and database are closed before any view work, so the later steps use
				// only the copied fields.
				eCursor.close();
				ObjBrasaRelDB.CloseDB();
			}
			if(sMsg != null)
			{
				// If the file name that UseMyUtility.GetFileName derives from the message exists
				// according to UseMyUtility.ChkFileExists, that file's HTML is shown; otherwise
				// the raw message text goes into the text view.
				boolean bFile=UseMyUtility.ChkFileExists(UseMyUtility.GetFileName(sMsg));
				if(bFile)
					ShowHtmlFromFiles(UseMyUtility.GetFileName(sMsg));
				else if(sMsg != null)
				{
				TextView txtCauseDesc = (TextView) findViewById(R.id.txtCauseDesc);
				txtCauseDesc.setText(sMsg);
				}
			}
			/////////////////////////////////////////////////////////////////////////////////
			// set listener for Call
			btnCall = (Button) findViewById(R.id.btnCall_RM);
			// set listener for Info
			btnInfo = (Button) findViewById(R.id.btninfo_RM);
			// set listener for Video
			btnPlay = (Button) findViewById(R.id.btnVdo_RM);
			
			// The call button appears only when a phone column was present.
			if(sPhone != null)
			{
				btnCall.setVisibility(View.VISIBLE);
				btnCall.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View arg0) 
					{
						try
						{
							// ACTION_CALL places the call directly instead of opening the dialer;
							// any failure to start it, such as a refused call permission, is only
							// logged.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:"+sPhone));
							startActivity(callIntent);
						}
						catch(Exception e)
						{
							Log.i("Call: ", e.toString());
						}
					}
				});
			}
			
			// One info button covers up to three actions, and the labels keep the fixed order
			// calendar, contacts, more information.
			if(sNewLink != null || sVCal != null || sVCard != null)
			{
				sTemp = "";
				if(sVCal != null)
				{sTemp += "Add to My Calender"+";";}
				if(sVCard != null)
				{sTemp += "Add To Contacts"+";";}
				if(sNewLink != null)
				{sTemp += "More Information";}
				if(sTemp != null)
				{
					// split drops trailing empty pieces, so with only a calendar and a contact the
					// text 'Add to My Calender;Add To Contacts;' gives two labels, not three.
					sTempArr = sTemp.split(";");
				}
				
				btnInfo.setVisibility(View.VISIBLE);
				btnInfo.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View arg0)
					{
						// Dialog id 1 is built by onCreateDialog; the Activity creates it on the
						// first call and reuses it afterwards.
						showDialog(1);
					}
				});
			}
			
			if(sVdo != null)
			{
				btnPlay.setVisibility(View.VISIBLE);
				
				btnPlay.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View arg0)
					{
						// The video column is handed on unchanged as the "VdoUrl" extra.
						Intent i = new Intent(A_RefMessage.this, A_VdoView.class);
						i.putExtra("VdoUrl", sVdo);
						startActivity(i);
					}
				});
				
			}
			//////////////////////////////////////////////////////////////////////////////////
		}
    	catch(Exception ex)
		{
			// Any failure while loading data or wiring views is printed and ends setup at that
			// step, so buttons handled after it keep their layout state.
			System.out.println("Error: (A_RefMessage)" + ex.toString());
		}
	}
	
	/**
	 * Shows The Html Files
	 * @param sPage
	 */
	private void ShowHtmlFromFiles(String sPage)
	{
		try
		{
			// The WebView is looked up here rather than in onCreate, so it is touched only when a
			// message file exists.
			wv = (WebView) findViewById(R.id.refmsg_webview);
			
			if(sPage != null)
			{
				String sHtmlData = ReadHtmlData(sPage);
				
				// The HTML is loaded as text, with GlobalResources.r_sFilePathHeader as the base
				// URL against which relative links in the page resolve.
				wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader,sHtmlData.toString(),"text/html","utf-8", null);
			}
		}
		catch (Exception ex)
		{
			Log.d("Load Work Plan: ", ex.toString());
		}
	}
	
	/**
	 * Reads a file from this app's private storage through openFileInput, one character at a time,
	 * using the platform default charset. On an IOException the error is logged and whatever was
	 * read so far is returned, which is an empty string if opening failed.
	 */
	private String ReadHtmlData(String sFileName)
	{
		CharArrayWriter bStrm = new CharArrayWriter();
		int ch;
		try
		{
			FileInputStream inFile = openFileInput(sFileName);
			
			InputStreamReader isr = new InputStreamReader(inFile);
			while ((ch = isr.read()) != -1)
			{
				bStrm.write(ch);
			}
			inFile.close();
		} catch (IOException e) {
		Log.i("Error: ", e.toString());
		}
		
		return(bStrm.toString());
	}
	
	@Override
	protected void onDestroy() 
	{
		
		// Clears two shared GlobalResources fields when this screen is destroyed, so code reading
		// them afterwards sees null.
		GlobalResources.r_sSMSSender = null;
		GlobalResources.r_sICESMSFor = null;

		finish();
		super.onDestroy();
  		
	}
	
	/**
	 * Builds the info list for id 1 from sTempArr as it stood when the dialog was first created;
	 * any other id gives null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog;
	    
	    switch(id) 
		{
	        case 1:
	            dialog = new AlertDialog.Builder(this)
	                .setTitle("More")
	                .setItems(sTempArr, new DialogInterface.OnClickListener()
	                {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    // The 'which' argument contains the index position
	                    // of the selected item
	                	if(sTempArr[which].toString().compareToIgnoreCase("Add to My Calender")==0)
	                		{
	                			// If adding the event fails, the handler returns before clearing
	                			// sVCal or the database, so the item stays offered.
	                			if(!Add2Calender(getApplicationContext(),sVCal))
	                				return;
	                			// Once the event is added, the column is set to the text 'null', the
	                			// marker onCreate treats as empty. The calendar item is then not
	                			// offered the next time this alert is opened.
	                			sVCal = null;
	                			//Update the database
	                			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
								ObjBrasaRelDB.OpenDB();
								// The UPDATE goes through the same raw-query helper used for
								// reads, so the cursor it returns is simply closed.
								Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("UPDATE ICEinfo_Alert SET AVCal='null' WHERE _id="+iRefId);
								eCursor.close();
								ObjBrasaRelDB.CloseDB();
							}
	                	else if(sTempArr[which].toString().compareToIgnoreCase("Add To Contacts")==0)
	                		Add2Contact(sVCard);
	                	else if(sTempArr[which].toString().compareToIgnoreCase("More Information")==0)
	                	{
	                		// The link opens in A_WebUrl, passed as "sWebUrl" together with an
	                		// empty "From" extra.
	                		Intent i = new Intent(A_RefMessage.this, A_WebUrl.class);
							i.putExtra("sWebUrl", sNewLink);
							i.putExtra("From", "");
							startActivity(i);
	                	}
	                }
	                }).create();
	            break;
	        default:
	            dialog = null;
	            break;
	    }
	    return dialog;
	}
	
	/**
	 * Reads an XML document in which each <ref> child of a <vCal> element carries one attribute.
	 * The attribute's name selects the field and its value is the content. It then inserts one
	 * event into the device calendar, and returns whether it was added. Every error is dropped
	 * silently, with no toast.
	 */
	private static boolean Add2Calender(Context ctx,String sCalData)
	{
		try
		{
			String sEventName = null;
			String sEventLoc = null;
			String sEventStDate = null;
			String sEventEnDate =null;
			String sEventNotes = null;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException pce)
			{
			}
	    	// If the parser does not support the feature, the exception is ignored and parsing
	    	// goes ahead with the factory defaults.
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	    	// getBytes uses the platform default charset; a null or unparsable document throws,
	    	// and the method returns false.
	    	Element root = builder.parse(new ByteArrayInputStream(sCalData.getBytes())).getDocumentElement();
	    	
	    	// getElementsByTagName("*") lists every descendant element of the root in document
	    	// order, not the root itself, so ref elements are found at any depth as long as their
	    	// direct parent is named vCal, which may be the root.
	    	NodeList AllNodes = root.getElementsByTagName("*");
	        for(int i=0; i<AllNodes.getLength(); i++)
	        {
	        	String _ParentNode = AllNodes.item(i).getParentNode().getNodeName();
	        	String _CurrentNode = AllNodes.item(i).getNodeName();
	        	if(_ParentNode.compareTo("vCal")==0)
	        	{
	        		if(_CurrentNode.compareTo("ref")==0 && 
	        			AllNodes.item(i).hasAttributes())
	        		{
	        			// Only the first attribute of each ref is read; a later ref with the same
	        			// key replaces an earlier value, and unknown keys are skipped.
	        			String sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			String sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			
	        			if(sKey.compareToIgnoreCase("EventID")==0)
	        			{
	        				// EventID is not used
	        			}
	        			else if(sKey.compareToIgnoreCase("EventName")==0)
	        			{
	        				sEventName= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("DtStart")==0)
	        			{
	        				sEventStDate= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("DtEnd")==0)
	        			{
	        				sEventEnDate= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Location")==0)
	        			{
	        				sEventLoc= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Notes")==0)
	        			{
	        				sEventNotes= sValue;
	        			}
	        			
	        		} 
	        	}
	        	
	        }
	        Uri uri = null;
	        Uri eventsUri = null;
	        // API level 7 and below use the older provider authority; later levels use
	        // com.android.calendar.
	        if (Build.VERSION.SDK_INT <= 7) {
	            // Older calendar provider authority
	            uri = Uri.parse("content://calendar/calendars");
	            eventsUri = Uri.parse("content://calendar/events");
	        }
	        else
	        {
	            // Newer calendar provider authority
	            uri = Uri.parse("content://com.android.calendar/calendars");
	            eventsUri = Uri.parse("content://com.android.calendar/events");
	        }
	        
	        Cursor managedCursor = ctx.getContentResolver().query(uri, null, null, null, null);
	        if(managedCursor !=null && managedCursor.getCount() > 0 )
	        {
	            
	            managedCursor.moveToFirst();
	            String sTable = "";
	            String sColumn = "";
	            String[] _ColName = managedCursor.getColumnNames();
	            for(String colName : _ColName)
	            {
	            	sTable += colName +" = ";
	            	sColumn += managedCursor.getString(managedCursor.getColumnIndex(colName))+" ||";
	            }
	            do
	            {
	            	sTable = "";
	            	sColumn = "";
	            	for(String colName : _ColName)
		            {
		            	sTable += colName +" = ";
		            	sColumn += managedCursor.getString(managedCursor.getColumnIndex(colName))+" ||";
		            }
	            }
	            while(managedCursor.moveToNext());

	            managedCursor.close();
	        }
	        
	        ContentValues event = new ContentValues();
	        // The event is written to calendar id 1, whatever the calendars query returned.
	        event.put("calendar_id", "1");
	        event.put("title", sEventName);
	        event.put("description", sEventNotes);
	        event.put("eventLocation", sEventLoc);
	        event.put("eventTimezone", TimeZone.getDefault().getID());
	        
	        Calendar stDate = Calendar.getInstance();
	        Calendar enDate = Calendar.getInstance();
	        
	        stDate.setTimeInMillis(System.currentTimeMillis());
	        enDate.setTimeInMillis(System.currentTimeMillis());
	        // clear resets every field, so only the parsed values below are set and milliseconds
	        // are zero; the fields are read in the default time zone.
	        stDate.clear();
	        enDate.clear();
	        // DtStart must be month/day/year, a space, then hour:minute:second; for example
	        // '3/7/YYYY 14:05:00' gives MONTH 2, DAY_OF_MONTH 7, HOUR_OF_DAY 14. A missing DtStart
	        // or any other layout throws, and the method returns false.
	        String[] sArray = sEventStDate.split(" ");
	        String[] sDate = (sArray[0]).split("/");
	        String[] sTime = (sArray[1]).split(":");
	        
	        stDate.set(Calendar.YEAR, Integer.valueOf(sDate[2]));
	        stDate.set(Calendar.MONTH, Integer.valueOf(sDate[0]) - 1); // 0-11 so 1 less
	        stDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sDate[1]));
	        
	        stDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTime[0]));
	        stDate.set(Calendar.MINUTE, Integer.valueOf(sTime[1]));
	        stDate.set(Calendar.SECOND, Integer.valueOf(sTime[2]));
	        
	        sArray = null;
	        sDate = null;
	        sArray = null;
	        
	        // DtEnd must follow the same layout as DtStart.
	        sArray = sEventEnDate.split(" ");
	        sDate = (sArray[0]).split("/");
	        sTime = (sArray[1]).split(":");
	        
	        enDate.set(Calendar.YEAR, Integer.valueOf(sDate[2]));
	        enDate.set(Calendar.MONTH, Integer.valueOf(sDate[0]) - 1); // 0-11 so 1 less
	        enDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sDate[1]));

	        enDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTime[0]));
	        enDate.set(Calendar.MINUTE, Integer.valueOf(sTime[1]));
	        enDate.set(Calendar.SECOND, Integer.valueOf(sTime[2]));
	        
	        long sdate = stDate.getTimeInMillis();
	        long edate = enDate.getTimeInMillis();

	        event.put("dtstart", sdate);
	        event.put("dtend", edate);
	        
	        // status: 0~ tentative; 1~ confirmed; 2~ canceled
	        event.put("eventStatus", 1);
	        event.put("hasAlarm", 1); // 0~ false; 1~ true
	        
	        // A null result from insert means the provider did not add the row, so false is
	        // returned and no toast is shown.
	        if(ctx.getContentResolver().insert(eventsUri, event) == null)
	        	return false;
	        Toast.makeText(ctx, "Event Added", 5000).show();
	        return true;
		}
		catch(Exception e)
		{
		}		
		return false;
	}
	
	/**
	 * Adds one contact through the legacy Contacts provider from an XML document shaped like the
	 * calendar one: ref children of a vCard element, each ref's first attribute naming a field.
	 * Errors are shown in a toast rather than returned.
	 */
	private void Add2Contact(String sContactData)
	{
		try
		{
			String sName = null;
	        String sOrgName = null;
	        String sPhCell = null;
	        String sPhWork = null;
	        String sPhHome = null;
	        String sEmail = null;
	        String sStreet = null;
	        String sCity = null;
	        String sState = null;
	        String sZip = null;
	        String sCountry = null;
	        
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Refuse DOCTYPE declarations where the parser supports it
	        try
	        {
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        }
	        catch(ParserConfigurationException pce)
	        {
	        }
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	    	Document dom = builder.parse(new ByteArrayInputStream(sContactData.getBytes()));
	    	Element root = dom.getDocumentElement();
	    	
	    	NodeList AllNodes = root.getElementsByTagName("*");
	        for(int i=0; i<AllNodes.getLength(); i++)
	        {
	        	String _ParentNode = AllNodes.item(i).getParentNode().getNodeName();
	        	String _CurrentNode = AllNodes.item(i).getNodeName();
	        	if(_ParentNode.compareTo("vCard")==0)
	        	{
	        		if(_CurrentNode.compareTo("ref")==0 && 
	        			AllNodes.item(i).hasAttributes())
	        		{
	        			String sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			String sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			
	        			// LastName is appended to whatever FirstName set, so FirstName must come
	        			// first: FirstName 'A' then LastName 'B' gives 'A B', while the reverse
	        			// order leaves only 'A'.
	        			if(sKey.compareToIgnoreCase("FirstName")==0)
	        			{
	        				sName = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("LastName")==0)
	        			{
	        				sName += " "+sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("OrgName")==0)
	        			{
	        				sOrgName = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("PhCell")==0)
	        			{
	        				sPhCell= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("PhWork")==0)
	        			{
	        				sPhWork= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("PhHome")==0)
	        			{
	        				sPhHome= sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Email")==0)
	        			{
	        				sEmail = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Street")==0)
	        			{
	        				sStreet  = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("City")==0)
	        			{
	        				sCity = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("State")==0)
	        			{
	        				sState = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Zip")==0)
	        			{
	        				sZip = sValue;
	        			}
	        			else if(sKey.compareToIgnoreCase("Country")==0)
	        			{
	        				sCountry = sValue;
	        			}
	        		} 
	        	}
	        	
	        }
	        
	        ContentValues values = new ContentValues();
	        values.put(Contacts.People.NAME, sName);
	        
	        // The person row is inserted first, and its URI is then queried for the _ID that every
	        // following row references.
	        Uri uri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
	        
	        Cursor pCur = getContentResolver().query(uri, null, null, null, null);
	        String sPersonID = null;
	        if (pCur.getCount() > 0) 
	        {
	        	pCur.moveToFirst();
		        sPersonID = pCur.getString(pCur.getColumnIndex(Contacts.People._ID));
		        
	        }
	        pCur.close();
	        
	        // Add Phone
	        values.clear();
	        // Three phone rows are added, mobile, home and work, each inserted whether or not that
	        // field was present.
	        values.put(Contacts.Phones.PERSON_ID, sPersonID);
	        values.put(Contacts.Phones.NUMBER, sPhCell);
	        values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);
	        getContentResolver().insert(Contacts.Phones.CONTENT_URI,values); 
	        
	        values.clear();
	        values.put(Contacts.Phones.PERSON_ID, sPersonID);
	        values.put(Contacts.Phones.NUMBER, sPhHome);
	        values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);
	        getContentResolver().insert(Contacts.Phones.CONTENT_URI,values); 
	        
	        values.clear();
	        values.put(Contacts.Phones.PERSON_ID, sPersonID);
	        values.put(Contacts.Phones.NUMBER, sPhWork);
	        values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);
	        getContentResolver().insert(Contacts.Phones.CONTENT_URI,values); 
	        
	        //company
	        values.clear();
	        values.put(Contacts.Organizations.PERSON_ID, sPersonID);
	        values.put(Contacts.OrganizationColumns.COMPANY, sOrgName);
	        getContentResolver().insert(Contacts.Organizations.CONTENT_URI,values); 
	        
	        // Add home e-mail
	        values.clear();
	        values.put(Contacts.ContactMethods.PERSON_ID, sPersonID);
	        values.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_EMAIL);
	        values.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
	        values.put(Contacts.ContactMethodsColumns.DATA, sEmail);
	        getContentResolver().insert(Contacts.ContactMethods.CONTENT_URI,values);
	        
	        // Add home postal address
	        values.clear();
	        values.put(Contacts.ContactMethods.PERSON_ID, sPersonID);
	        values.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_POSTAL);
	        values.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
	        // The postal address is stored as one text value, the five parts joined by ', ', e.g.
	        // 'S, C, St, Z, Co'.
	        values.put(Contacts.ContactMethodsColumns.DATA, sStreet+", "+sCity+", "+sState+", "+sZip+", "+sCountry);
	        getContentResolver().insert(Contacts.ContactMethods.CONTENT_URI,values);
	        
	        Toast.makeText(getApplicationContext(), "Contact Added", 5000).show();
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error: (Add2Contact)"+ex.toString(), 5000).show();
		}
	}
}
