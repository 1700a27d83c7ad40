/*
 * Shows a list of emergency actions built from global settings and a local contacts database, and
 * maps each tapped row back to an action through list-position fields recorded while the list is
 * built. While the activity is in front, a timer polls a global push-notification flag every 3
 * seconds and either leaves for another screen or, through a Handler on the UI thread, shows a
 * progress dialog and later rebuilds the list. Opening the text-alert row starts a GPS request and
 * shows a confirmation dialog. Sending starts later from onWindowFocusChanged, which reads and
 * clears global flags when the window regains focus. Sending runs a worker thread that falls back
 * to a cell-tower lookup over HTTP when no GPS fix has arrived, then sends one SMS per flagged
 * contact on the UI thread.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LA_Contacts extends ListActivity {
    
	private static final String sTAG = "LA_Contacts";
	private SharedPreferences BrasaRelPref;
	/**
	 * Next free list position while the list is built; each added row takes this value as its
	 * position and then increments it.
	 */
	private int iLastIndex= 0;
	/**
	 * List positions of the ambulance, fire, police and text-alert rows; a missing service row
	 * keeps -1, while iSIndex is always assigned because the alert row is always added.
	 */
	private int iAIndex, iFIndex, iPIndex, iSIndex;
	/**
	 * Position of the business-contacts row; only assigned when GlobalResources.r_bHasCustomCall
	 * is true.
	 */
	private int iCustomCall;
	private int iEIndex;
	/**
	 * Used by onListItemClick both as the exclusive end of the contact rows and as the position of
	 * the essential-numbers row.
	 */
	private int iEssential;
	/**
	 * Set by ECall and EmerSMS so onListItemClick skips its checks for contact, business and
	 * essential rows.
	 */
	boolean bDone= false;
	/**
	 * Parallel to sContactNameArr: entry i is the contact shown at list position iSIndex + 1 + i.
	 */
	String[] sContactArr= null;
	String[] sContactNameArr= null;
	private LocationManager lm;
    private LocationListener locationListener;
    /**
     * Location text appended to the alert message; set by the GPS listener or the cell lookup, and
     * null means no location is known.
     */
    String sFromString;
    /**
     * Progress dialog shared by the sync flow and SMS sending; the timer task dismisses it when
     * the push flag becomes 2.
     */
    ProgressDialog dialog;
    int iRowscount;
    	
    
    /* For Push Notification */  
	TimerTask timerTask= null;
	/**
	 * Milliseconds both before the first poll and between polls.
	 */
	static final int TASK_Delay= 3000; 
	/**
	 * Badge codes compared against the integer parsed from the "Badge" preference in the timer
	 * task.
	 */
	static final int KILL_BADGE= 1;
	static final int NOTE_BADGE= 2;
	static final int LOCK_BADGE= 3;
	static final int INFO_BADGE= 4;
	static final int PLUG_BADGE= 5;
	static final int SYNC_BADGE= 6;	
	static final int PICK_REQUEST= 7;
	/**
	 * Message code telling PushNotification_Handler to rebuild the list on the UI thread.
	 */
	static final int UPDATE_UI= 10;
	/* End */
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);
        // The timer task reads the "Badge" string from these preferences.
        BrasaRelPref= PreferenceManager.getDefaultSharedPreferences(this);	//Shared Preference      
        
        // The list is built once here; onRestart and UPDATE_UI messages rebuild it.
        PopulateListItems();
    }
    
    /*
	 * Monitor Push Notification message
	 */
		private void BackgroundProcess() 
		{
			try
			{
			// Runs on the Timer's own thread, so list and dialog work for the sync case is posted
			// to PushNotification_Handler instead of done here. A flag of 1 means a regular
			// notification whose kind comes from the Badge preference, and 2 means a sync has
			// finished.
			timerTask= new TimerTask() 
			{
				@Override
				public void run() 
				{				
					Log.d("LA_Contacts", "Timer: Running BackProcess...");
					if (GlobalResources.r_iPushNotification > 0)
					{
						if (GlobalResources.r_iPushNotification==1)		//Regular Push Notification
						{
							// The badge code is stored as a string preference and parsed here; its
							// value picks the branch below.
							int iBadge = Integer.valueOf(BrasaRelPref.getString("Badge", null));
							
							switch (iBadge) 
							{
								case KILL_BADGE:
									// The flag is cleared before leaving so a later tick does not
									// repeat the action.
									GlobalResources.r_iPushNotification= 0;
									
									// Returns to the start screen with CLEAR_TOP and the KillMsg
									// extra, then finishes this screen.
									Intent i = new Intent (LA_Contacts.this, A_Start.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("KillMsg", true);		
									startActivity(i);
									finish();
									break;
								case NOTE_BADGE:
									GlobalResources.r_iPushNotification= 0;
									
									// Opens the turn-on screen and passes the badge code so it
									// knows why it was opened.
									Intent inoti = new Intent (LA_Contacts.this, A_TurnOn.class);
									inoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									inoti.putExtra("Badge", NOTE_BADGE);		
									startActivity(inoti);
									finish();
									break;
								case LOCK_BADGE:
									GlobalResources.r_iPushNotification= 0;
									
									// Opens the same screen as NOTE_BADGE but without the Badge
									// extra.
									Intent ilock = new Intent (LA_Contacts.this, A_TurnOn.class);
									ilock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(ilock);
									finish();
									break;
								// The flag is not cleared here; the handler sets it to 3, which
								// matches neither branch of run, so later ticks do nothing until
								// it becomes 2.
								case SYNC_BADGE:
									PushNotification_Handler.sendEmptyMessage(SYNC_BADGE);								
									break;
								// INFO_BADGE, PLUG_BADGE and unknown codes land here and leave the
								// flag at 1, so every later tick reaches this switch again.
								default:
								break;
							}
						}
						else if (GlobalResources.r_iPushNotification==2)
						{
							// Flag 2 ends a sync: it is cleared, the progress dialog closed and
							// the list rebuilt through the handler, since PopulateListItems sets
							// the adapter.
							GlobalResources.r_iPushNotification= 0;
							Log.i("dialog: ", "Dismiss");
							if (dialog != null)
							{
								dialog.dismiss();
								PushNotification_Handler.sendEmptyMessage(UPDATE_UI);	//Repopulate the listview
							}								
						}
					}
				}// end of run	
				
			};// end of timertask
			
			Timer timer= new Timer();
			// The first check runs 3000 ms after start and then every 3000 ms. A new Timer is
			// created on each onResume.
			timer.schedule(timerTask, TASK_Delay, TASK_Delay);				
			}
			catch (Exception ex)
			{
				// Failures while creating or scheduling the timer are only logged; no polling
				// happens for this resume.
				Log.i("Error(BackProcess): ", ex.toString());
			}		

		}
	
	 /**
	  * Created with the activity on the UI thread, so handleMessage runs there and may show
	  * dialogs and set the list adapter.
	  */
	 Handler PushNotification_Handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	        	try
	        	{
		        	switch (msg.what) 
		        	{
						case SYNC_BADGE:
		        			// Setting 3 stops the timer from posting SYNC_BADGE again on each
		        			// 3-second tick while the dialog is up.
		        			GlobalResources.r_iPushNotification= 3;
			        		// The dialog stays open until the timer sees flag 2 and dismisses it.
			        		dialog = ProgressDialog.show(LA_Contacts.this, "BrasaRel:", "Working...", true);
			        		dialog.show();
			        		break;
			        
			        	case UPDATE_UI:			 
		        			// Rebuilds the rows after a sync, since the contacts table may have
		        			// been rewritten.
		        			PopulateListItems();
			        		break;
			        	
			        	default:			        		
		        			break;
			        }
	        	}
	        	catch(Exception ex)
	        	{
	        		Log.e(sTAG, "PushNotification_Handler: " + ex.toString());
	        	}
	            
	        }; 
    };	
    /* End */    
	
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Each resume creates a fresh TimerTask and Timer; onPause and onStop cancel the task.
    	BackgroundProcess();
    }
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
    	// Rebuilds the rows so they match the current database and global numbers after returning
    	// from another screen.
    	PopulateListItems();		
	}
	
	@Override
    protected void onStop() 
    {
    	super.onStop();
		    	
    	// Cancelling stops further ticks. onResume schedules a new task when the activity comes
    	// back.
    	if (timerTask != null)    	
    		timerTask.cancel();
		
		// Drops queued SYNC_BADGE and UPDATE_UI messages so none run while the activity is
		// stopped.
		if (PushNotification_Handler != null)
			PushNotification_Handler.removeCallbacksAndMessages(null);
    } 
	@Override
    protected void onPause() 
    {
    	super.onPause();
		    	
    	// Cancelling here as well limits polling to the span between onResume and onPause.
    	if (timerTask != null)    	
    		timerTask.cancel();
		
		if (PushNotification_Handler != null)
			PushNotification_Handler.removeCallbacksAndMessages(null);
    } 
    
	 /**
	  * Builds rows in a fixed order: emergency call or the available service rows, the alert row,
	  * contact rows, the business row, and the essential row. Example: ambulance and police
	  * numbers set, fire missing, 2 contacts, custom calls on and sections present gives ambulance
	  * 0, police 1, alert 2, contacts 3 and 4, iEssential first 5, business 5, essential 6 with
	  * iEssential 6.
	  */
	 private void PopulateListItems() 
	    {
	    	try
	    	{    		
	    		ArrayList<EContactsRes> EContactList = new ArrayList<EContactsRes>();
	        	EContactsRes ObjContacts;	        	
	        	
	        	iLastIndex= 0;	//Indexes follow the list positions from the top
	        	iEIndex= iAIndex= iFIndex= iPIndex= -1;	//No row until one is added below
	        	
	        	if (GlobalResources.r_sECallNumber != null) //If Emergency number is available, do Not populate the rest categories
	        	{
	        			// In this branch this is the only row before the alert row, so iSIndex
	        			// becomes 1.
	        			ObjContacts = new EContactsRes(EContactsRes.E911, "Emergency Call", "(Will make an emergency call)");
	        			EContactList.add(ObjContacts);
	        			iEIndex= iLastIndex;
	        			iLastIndex++;
	        	}
	        	else
	        	{
	        		// Each service row takes the next free position only when its number is set,
	        		// so later rows move up when earlier ones are missing.
	        		if (GlobalResources.r_sAmbuCall != null)
		        	{
	        			iEIndex= -1;	//Since there is no Emergency call
		        		iAIndex= iLastIndex;
		        		iLastIndex++;
		        		
		        		ObjContacts = new EContactsRes(EContactsRes.EAmbu, "Call Ambulance", "(Will make a call to Medical help)");
		    			EContactList.add(ObjContacts);
		        	}
	        		
	        		if (GlobalResources.r_sFireCall != null)
		        	{
		        		iFIndex= iLastIndex;
		        		iLastIndex++;
		        		
		        		ObjContacts = new EContactsRes(EContactsRes.EFire, "Call Fire Brigade", "(Will make a call to Fire department)");
		    			EContactList.add(ObjContacts);
		        	}
	        		
	        		if (GlobalResources.r_sPoliceCall != null)
		        	{
	        			iPIndex= iLastIndex;
		        		iLastIndex++;
		        		
		        		ObjContacts = new EContactsRes(EContactsRes.EPolice, "Call Police", "(Will make a call to Police)");
		    			EContactList.add(ObjContacts);
		        	}
	        	}
	   
	        	// Always added; its position, 0 to 3, is what the switch in onListItemClick tests
	        	// for.
	        	ObjContacts = new EContactsRes(EContactsRes.ESMS, "Emergency Notification", "(Will broadcast a text alert)");
	    		EContactList.add(ObjContacts);
	    		iSIndex= iLastIndex;
	    		iLastIndex++;

	    		// One database connection serves both queries below and is closed after them.
	    		DB_Open_BrasaRelDB ObjBrasaRelDB= new DB_Open_BrasaRelDB();
		        ObjBrasaRelDB.OpenDB();    		
	    	
    			// Columns are read by index, so the table's column order matters: 1 is the name, 2
    			// the second line of the row, 3 the phone.
    			Cursor eCursor= ObjBrasaRelDB.ExecRawQuery("SELECT * FROM EContacts");
    			if (eCursor.getCount() > 0)
    			{
    				sContactNameArr= new String[eCursor.getCount()];
    				sContactArr= new String[eCursor.getCount()];
    				// Exclusive end of the contact rows; the essential-row check below may move
    				// it.
    				iEssential= iLastIndex + eCursor.getCount();    				
	        			    	
    				iLastIndex= iLastIndex + eCursor.getCount();
	        		
	        		// Cursor row i becomes list position iSIndex + 1 + i, which onListItemClick
	        		// relies on to index the arrays.
	        		eCursor.moveToFirst();
	        		for(int i=0;i < eCursor.getCount();i++)
	        		{
	        			sContactArr[i]= eCursor.getString(3);	//Phone
	        			sContactNameArr[i]= eCursor.getString(1);	//Name
	        			ObjContacts= new EContactsRes(EContactsRes.ECall, eCursor.getString(1), eCursor.getString(2));
		    			EContactList.add(ObjContacts);
		    			eCursor.moveToNext();
	        		}
	        	}
	        	eCursor.close();
	        	
	        	// The business row comes right after the contact rows.
	        	if (GlobalResources.r_bHasCustomCall)
	        	{
	        		ObjContacts= new EContactsRes(EContactsRes.WorkPlan, "Business Contacts", "(Work related emergencies)");
	    			EContactList.add(ObjContacts);
	    			iCustomCall= iLastIndex;
	    			iLastIndex++;
	        	}
	        	
	    		// Only whether the table has rows is checked; the essential row shows no table
	    		// data.
	    		eCursor= ObjBrasaRelDB.ExecRawQuery("SELECT * FROM ESectionsEntry");
    			if (eCursor.getCount() > 0)
    			{
    				// The essential row is always last, so iLastIndex is not advanced for it.
    				iEssential= iLastIndex;
    				ObjContacts= new EContactsRes(EContactsRes.iEssNumbers, "Essential Numbers", "(Traveler's emergency numbers)");
	    			EContactList.add(ObjContacts);
	        	}
	        	eCursor.close();
	    		ObjBrasaRelDB.CloseDB();    	
	        	
    			Image1_Text2_Adapter EConAdapter = new Image1_Text2_Adapter(this, EContactList);
	    		// setSelection(0) scrolls the rebuilt list back to the top.
	    		setListAdapter(EConAdapter);
	        	setSelection(0);
	    	}
	    	catch (Exception ex)
	    	{
	    		// Any failure, including a database error, skips setListAdapter and leaves the
	    		// previous rows on screen.
	    		System.out.println("Error: " + ex.toString());
	    	}
	    	
	    }//
	 
	 
	 /**
	     * Handles a click on a list item.
	     * 
	     * @param l The ListView where the click happened.
	     * @param v The view that was clicked.
	     * @param position The position of the view that was clicked.
	     * @param id The row id of the item that was clicked.
	     */
	    
	    @Override
	    protected void onListItemClick (ListView l, View v, int position, long id)
	    {
	        super.onListItemClick(l, v, position, id);

	        bDone= false;	//Set when a call or notification item handles the click
	        
	        // Prints the current row indexes to standard output for debugging.
	        System.out.println("Emer: " + iEIndex);
	        System.out.println("Ambu: " + iAIndex);
			System.out.println("Fire: " + iFIndex);
			System.out.println("Police: " + iPIndex);
			System.out.println("Notify: " + iSIndex);
			System.out.println("Last Index: " + iLastIndex);
			System.out.println("CustomCall: " + iCustomCall);
			System.out.println("Essential Numbers: " + iEssential);
	        
	        // Positions 0 to 3 are matched against the service and alert indexes, because which
	        // row sits there depends on which numbers are set. For example, with an emergency
	        // number, position 0 is the emergency call and 1 the alert.
	        switch (position)
	        {
	        	case 0:
	        		if (iEIndex == position)		//Do Emergency Call
	        		{
	        			// ECall only shows a confirmation; its first argument picks the analytics
	        			// event.
	        			ECall(0, GlobalResources.r_sECallNumber);	        			
		        	}
	        		else if (iAIndex == position)
	        		{
	        			ECall(1, GlobalResources.r_sAmbuCall);
	        		}
	        		else if (iFIndex == position)
	        		{
	        			ECall(2, GlobalResources.r_sFireCall);
	        		}
	        		else if (iPIndex == position)
	        		{
	        			ECall(2, GlobalResources.r_sPoliceCall);
	        		}
	        		break;
	        	case 1:
	        		// Position 1 is the alert row only when exactly one row precedes it.
	        		if (iSIndex == position)
	        			EmerSMS();
	        		else if (iFIndex == position)
	        		{
	        			ECall(2, GlobalResources.r_sFireCall);
	        		}
	        		else if (iPIndex == position)
	        		{
	        			ECall(2, GlobalResources.r_sPoliceCall);
	        		}
	        		break;
	        	case 2:
	        		if (iPIndex == position)
	        		{
	        			ECall(3, GlobalResources.r_sPoliceCall);
	        		}
	        		else if (iSIndex == position)
	        			EmerSMS();  
	        		break;
	        	case 3:
	        		// Position 3 is the alert row only when all three service rows precede it.
	        		if (iSIndex == position)
	        			EmerSMS();
	        		break;
	        }
	        
	        
	        // Contact, business and essential rows set no flag, so they are resolved here by
	        // comparing against the stored positions.
	        if (!bDone)	//If not in the above buttons
	        {
	        	if (iCustomCall == position)
		        {
		        	ShowCustomContacts();
		        }
	        	else if (position >= iSIndex + 1 && position < iEssential)
		        {
	        		CustomDialg("BrasaRel", sContactNameArr[position - (iSIndex + 1)], sContactArr[position - (iSIndex + 1)]);
		        }
	        	else if (position == iEssential)
		        {
	        		// Opens the essential-numbers screen.
	        		Intent i = new Intent (this, LA_EssentialNum.class);		        
					startActivity(i);     		
		        }	
	        }
	    }
	    
	    /*
	     * Emergency Calls
	     */
	    
	    //0-Emergency Call, 1-Amb, 2-Fire, 3-Police
	    private void ECall(int iType, String sPNumber)
	    {
	    	// Marks the click as handled before the dialog appears; nothing is dialed unless the
	    	// user picks Yes.
	    	bDone= true;
	    	
	    	// Only selects the analytics event name; every type shows the same dialog.
	    	switch (iType)
	    	{
	    		case 0:
	    			FlurryAgent.onEvent("CONTACTS_EMERGENCY_CALL");
	    			break;
	    		case 1:
	    			FlurryAgent.onEvent("CONTACTS_AMBULANCE_CALL");
	    			break;
	    		case 2:
	    			FlurryAgent.onEvent("CONTACTS_FIRE_CALL");
	    			break;
	    		case 3:
	    			FlurryAgent.onEvent("CONTACTS_POLICE_CALL");
	    			break;
	    	}
	    	
	    	// Stored in the shared buildAlert field, which CustomDialg also overwrites.
	    	buildAlert= new AlertDialog.Builder(this)
	    	.setTitle("Emergency?")
			.setMessage("Dial " + sPNumber + " now?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
	    		{
					// MakeECall opens the dialer with the number filled in rather than placing the
					// call.
					MakeECall(sPNumber);
				}})
			.setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{				
				}
			});
	    	buildAlert.show();
	    }
	    
	    
	    private AlertDialog.Builder buildAlert;
	    private void CustomDialg(String sTitleTag, String sName, String sPhone)
	    {
	    	try
    		{
		    	buildAlert= new AlertDialog.Builder(this)
		    	.setTitle(sTitleTag)
				.setMessage("Call " + sName + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
		    		{
						// Places the call directly through MakeACall once the user confirms.
						MakeACall(sPhone);
					}})
				.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{				
					}
				});
		    	buildAlert.show();
		    	
    		}
    		catch (Exception ex)
    		{
    			System.out.println("Error: " + ex.toString());
    		}
	    }
	    
	    private void MakeACall(String sPNumber)
	    {
	    	try 
	    	{
	    		FlurryAgent.onEvent("CONTACTS_EMERGENCY_CONTACT_CALL");
	    		// ACTION_CALL starts the call without the dialer step and needs the CALL_PHONE
	    		// permission; a failure such as a SecurityException is only logged.
	    		Intent intent = new Intent(Intent.ACTION_CALL);
	    		intent.setData(Uri.parse("tel:" + sPNumber));
				startActivity(intent);
			} 
	    	catch (Exception e) 
	    	{
	    		Log.i("Call Sponsor: ", e.toString());
	    	}
	    }
	    
	    private void MakeECall(String sPNumber)
	    {
	    	try 
	    	{	    		
	    		// ACTION_DIAL only opens the dialer, so the user still presses call.
	    		Intent intent = new Intent(Intent.ACTION_DIAL);
	    		intent.setData(Uri.parse("tel:" + sPNumber));
				startActivity(intent);
			} catch (Exception e) 
			{
				Log.i("Emergency call: ", e.toString());
			}
	    }
	    
	    private void ShowCustomContacts()
	    {
	    	CustomizeDialog customizeDialog= new CustomizeDialog (LA_Contacts.this);
			customizeDialog.show();
	    }
	    
	    private void EmerSMS()
	    {	    
	    	// Marks the click handled so onListItemClick does not also run its contact checks.
	    	bDone= true;
	    	FlurryAgent.onEvent("CONTACTS_VIEW_SEND_NOTIFICATION");
	    	
	    	boolean bHasEMsgContact;
	    	
	    	//Check if there is a contact to be notified
        	DB_Open_BrasaRelDB ObjBrasaRelDB= new DB_Open_BrasaRelDB();
            ObjBrasaRelDB.OpenDB();
            
    	    // Only contacts whose esms column is '1' receive alerts; here the count alone decides
    	    // which screen follows.
    	    Cursor MsgCursor= ObjBrasaRelDB.ExecRawQuery("SELECT ephone FROM EContacts WHERE esms='1'");
    	    if (MsgCursor.getCount() > 0)
    	    {
    	    	bHasEMsgContact = true;
    	    }
    	    else
    	    {
    	    	bHasEMsgContact = false;
    	    }
    	    
    	    MsgCursor.close();
    	    ObjBrasaRelDB.CloseDB();
    	    
    	    
    	    if (bHasEMsgContact)
    	    {
    	    	GetLocationValue();	//GPS fix taken while the user confirms
    	    	// Sending does not start here; onWindowFocusChanged starts it when
    	    	// GlobalResources.r_bSendSMSNofity is true as focus returns.
    	    	D_Pwd4Later TSMSDialog= new D_Pwd4Later(this, 1);
        		TSMSDialog.show();
    		}       	  	    
    	    else
    	    {	    	    	
    	    	//No contact to notify: show the info page
        		Intent i= new Intent(this, A_DisplayHtml.class);
        		// These extras choose which page the HTML screen displays.
        		i.putExtra("KeyiListID", 0);
        		i.putExtra("KeyiHtmlFor", 6);
        		startActivity(i);
    	    }
	    }
	    
	    /*
		 * Send SMS notifications
		 */	
	    
	    private void SendNotifySMS()
	    {
	    	FlurryAgent.onEvent("CONTACTS_VIEW_SEND_REAL_NOTIFICATION");
	    	
	    	// Created on the UI thread, so runInUIThread is posted back there once the worker
	    	// finishes.
	    	final Handler uiThreadCallback = new Handler();
	    	final Runnable runInUIThread = new Runnable() {
	    		        public void run() {
	    		            _doAfterServerResponse();
	    		        }
	    		    };
	    		    // The worker may block on the network lookup, so it runs off the UI thread;
	    		    // the SMS step is posted only after it returns.
	    		    new Thread() {
	    		        public void run() {
	    		            _doInBackground();
	    		            uiThreadCallback.post(runInUIThread);
	    		            
	    		        }
	    		    }.start();
	    		    // Shown right after the worker starts; _doAfterServerResponse dismisses it
	    		    // when all messages are sent.
	    		    dialog = ProgressDialog.show(LA_Contacts.this, "BrasaRel: Notification", "Working...", true);
	    		    dialog.show();
	    }
	    
	    
		private void _doInBackground()
		{		
			// schedule returns at once, so this one-shot 2000 ms timer does not delay the lookup
			// below; it only cancels itself when it fires.
			Timer timer;
			timer= new Timer();
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					timer.cancel();	//Need to cancel it otherwise it will keep running background
				}
			},2000); 
			
			// The cell lookup runs only when the GPS listener has not yet stored a location.
			if (sFromString == null)
				GetLocationByID();	//No GPS
		}
		
		private void _doAfterServerResponse() 
		{		
			// Same query as EmerSMS; this runs on the UI thread after the worker finishes.
			DB_Open_BrasaRelDB ObjBrasaRelDB= new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
		
			Cursor MsgCursor= ObjBrasaRelDB.ExecRawQuery("SELECT ephone FROM EContacts WHERE esms='1'");	    	    	
	    	if (MsgCursor.getCount() > 0)
	    	{
	    		MsgCursor.moveToFirst();
	    		for (int i=0;i < MsgCursor.getCount();i++)
	    		{
	    			// Each recipient's message is built separately with the time read at that
	    			// moment.
	    			SendSMS(MsgCursor.getString(0)); //Phone
	    			MsgCursor.moveToNext();
	    		}    		    		    		
	    	}    				 		
	    			    	
	    	MsgCursor.close();
  	    	ObjBrasaRelDB.CloseDB();	
	    	
			dialog.dismiss();
		}
		
		private void SendSMS(String sdestAddr)
		{
			// Twelve-hour time with an AM/PM marker, such as 03:07 PM.
			SimpleDateFormat timeFormatter = new SimpleDateFormat ("hh:mm aaa");
			
			Calendar cal = Calendar.getInstance();
			
			// The first three space-separated parts of the date text are joined as "a b, c" for
			// the header.
			String sTempArr[]= UseMyUtility.GetCalDate(cal, 4).split(" ");
			String sDateHeader= sTempArr[0] + " " + sTempArr[1] + ", " + sTempArr[2];	
			
			String sMsgHeader= "[BrasaRel] ";
			String mMessageText = GlobalResources.r_sUName + " is in a state of emergency. (Includes time and location reference) " ;
			mMessageText += "Reported " + sDateHeader + " " + timeFormatter.format(cal.getTime()) + " ";
			
			// Location is appended only when known: the GPS "From: lat, lng" text or the link from
			// the cell lookup.
			if (sFromString != null)
				mMessageText= sMsgHeader + mMessageText + sFromString;
			else
				mMessageText= sMsgHeader + mMessageText;	//If there is no GPS
			SendtxtMsg(sdestAddr, mMessageText);			
		}
		
		private void SendtxtMsg(String destAddr, String mMessageText)
		{
			try
			{
				SmsManager smsManager = SmsManager.getDefault();
				// A broadcast PendingIntent built from an empty Intent is passed as the sent
				// callback.
				PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
	            // Failures thrown by the send are only logged, and the loop in the caller moves on
	            // to the next contact.
	            smsManager.sendTextMessage(destAddr, null, mMessageText, sentIntent, null);
            
			}
			catch (Exception e)
			{
				Log.i("Error: ", e.toString());
			}			
		}
		
		
		/*
		 * Send test SMS messages
		 */
		
		private void SendTestSMS()
		{
			FlurryAgent.onEvent("CONTACTS_VIEW_SEND_TEST_NOTIFICATION");			
			
			// Built once and sent unchanged to every flagged contact.
			final String sTestMsgData= "[ICEtest] " + GlobalResources.r_sUName + " is using BrasaRel, a mobile emergency preparedness solution, " +
			                 "and has referenced you as an emergency contact. (http://app.example)";
			DB_Open_BrasaRelDB ObjBrasaRelDB= new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
		
			Cursor MsgCursor= ObjBrasaRelDB.ExecRawQuery("SELECT ephone FROM EContacts WHERE esms='1'");	    	    	
	    	if (MsgCursor.getCount() > 0)
	    	{
	    		MsgCursor.moveToFirst();
	    		for (int i=0;i < MsgCursor.getCount();i++)
	    		{
	    			SendtxtMsg(MsgCursor.getString(0).toString(), sTestMsgData);	//Phone
	    			MsgCursor.moveToNext();
	    		}			    		    		    		
	    	}
	    	
	    	MsgCursor.close();
  	    	ObjBrasaRelDB.CloseDB();	
		}
		
		
		/*
		 * Get GPS locations
		 */
		
		private void GetLocationValue()
		{
			// Acquire a reference to the system Location Manager
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
			// Define a listener that responds to location updates
			locationListener= new MyLocationListener();
						        			
			// Zero minimum time and distance ask for fixes as often as the provider gives them;
			// the listener removes itself after the first fix.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);			
		}
		
		private class MyLocationListener implements LocationListener 
		{

			public void onLocationChanged(Location loc) 
			{
				try
				{	
					if (loc != null)
					{						
						// The first non-null fix is stored as "From: lat, lng" and updates stop,
						// so later movement does not change the text.
						sFromString= "From: " + loc.getLatitude() + ", " + loc.getLongitude();												
						lm.removeUpdates(this);
					}
					else
					{
						// A null location clears any earlier text, so the alert goes out without
						// location.
						sFromString= null;
					}
				}
				catch(Exception ex)
				{
					Log.i("Error: ", ex.toString());
				}
			}
			
			public void onProviderDisabled(String provider) {}
			
			public void onProviderEnabled(String provider) {}
			
			public void onStatusChanged(String provider, int status, Bundle extras) {}					
		}
		
		private void GetLocationByID()
		{
			try
			{						
				// Runs on the SendNotifySMS worker thread.
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		        
				// The cast succeeds only for GSM cell locations; a different type or a null result
				// throws, and the catch shows the error as a toast.
				GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();		        
				int cellID= location.getCid();
				int lac= location.getLac();
				
				GetLocationIDs(cellID, lac);
			}
			catch(Exception e)
			{
				// Runs on the worker thread of SendNotifySMS, so the Toast is shown on the UI thread
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(LA_Contacts.this, e.toString(), Toast.LENGTH_LONG).show(); } });
			}		
		}
		
		/**
		 * Posts the cell id and area code in a binary request and parses the binary reply; a
		 * status of 0 stores an approximate-location link in sFromString, and the returned flag is
		 * not read by the caller.
		 */
		private boolean GetLocationIDs(int cellID, int lac) throws Exception 
		{
	        String urlString = "http://www.google.com/glm/mmap";
	        URL url = new URL(urlString);
	        URLConnection conn = url.openConnection();
	        HttpURLConnection httpConn = (HttpURLConnection)conn;
	        httpConn.setRequestMethod("POST");
	        httpConn.setDoOutput(true);
	        httpConn.setDoInput(true);
	        httpConn.connect();
	        
	        OutputStream outputStream= httpConn.getOutputStream();
	        WriteData(outputStream, cellID, lac);
	        
	        InputStream inputStream= httpConn.getInputStream();
	        DataInputStream dataInputStream= new DataInputStream(inputStream);
	        
	        //reading information
	        dataInputStream.readShort();
	        // A leading short and byte are read and discarded before the status.
	        dataInputStream.readByte();
	        // A status of 0 means the reply carries coordinates.
	        int code= dataInputStream.readInt();
	        boolean bSuccess;
	        if (code== 0) 
	        {
	            // Coordinates arrive as integers scaled by one million, for example 40712800
	            // becomes 40.7128.
	            double lat= (double) dataInputStream.readInt() / 1000000;
	            double lng= (double) dataInputStream.readInt() / 1000000;
	            // The remaining reply fields are read and ignored.
	            dataInputStream.readInt();
	            dataInputStream.readInt();
	            dataInputStream.readUTF();
	            
	            // The location becomes a link carrying lat and lng, marked as approximate.
	            sFromString= "http://app.example/loc.asp?lat=" + lat + "&lng=" + lng + "&t=approx";
	            bSuccess= true;
	        }
	        else 
	        	bSuccess= false;
	        return bSuccess;
	    }

	    //Write the cell id and location code
	    private void WriteData(OutputStream out, int cellID, int lac) throws IOException 
	    {
	        // Fields are written in the fixed order and widths the reply parsing expects; only
	        // cellID and lac change between calls.
	        DataOutputStream dataOutputStream= new DataOutputStream(out);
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
	        // Flushes so the whole request is written before getInputStream reads the reply.
	        dataOutputStream.flush();
	    }
	    
	    
	    /*
	     * Setup Menu
	     */
	    
	    private static final int iMenuItem1= Menu.FIRST;
	    
	    /**
	     * Adds one Info item that shows a plain message dialog.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	//Menu items
			menu.add(0, iMenuItem1, 0, "Info").setIcon(android.R.drawable.ic_menu_info_details);
	    	
	    			    	
	   		return super.onCreateOptionsMenu(menu);	    
	    }  	
	    
	   

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        switch (item.getItemId()) 
	        {
	        	case iMenuItem1 :
							        		
	        		// Type 2 gives the dialog only an OK button.
	        		ErrorDialog("BrasaRel", "You should inform your identified contacts that you have selected them for emergency notification in BrasaRel on your mobile phone.", 2);
	        		break;
	        
	        	default:
	        		break;
	        }
	        // Returning false lets the selection continue to other handlers.
	        return false;
	    }
	    
	    /**
	     * iMsgType 1 gives Yes and No buttons for the password request, 2 gives OK only, and any
	     * other value shows a dialog with no buttons.
	     */
	    private void ErrorDialog(String sDialogTitle, String sMessage, int iMsgType)
	  	{
	  			try
	  			{	  				
	  				AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
	  	    		buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
	  	    		    		
	  				buildDialogAlert.setTitle(sDialogTitle);
	  				buildDialogAlert.setMessage(sMessage);  	    		  	    		
	  	    		
	  	    		if (iMsgType==1)
	  	    		{
	  	    			buildDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	  	    			{
	  	    				public void onClick(DialogInterface dialog, int whichButton) 
	  	  				    {
	  	    					// The server request runs on a new thread; its reply is shown
	  	    					// through runOnUiThread because dialogs need the UI thread.
	  	    					new Thread() {
	  	    						public void run() {
	  	    							// The request is the register URL plus a query string
	  	    							// built from this activity, and the reply is URL-decoded
	  	    							// before being turned into a message.
	  	    							final String SrvResponse = UrlEnDeCode.UrlDecode(new GetHttpConnection().GetServerResponse(GlobalResources.r_sRegisterUrl + "?" + LA_Tools.GenRequestString(LA_Contacts.this)));
	  	    							// Tells what came of the request, once it is answered
	  	    							runOnUiThread(new Runnable() {
	  	    								public void run() {
	  	    									ErrorDialog("BrasaRel", LA_Tools.ForgotPwdMessage(SrvResponse), 2);
	  	    								}
	  	    							});
	  	    						}
	  	    					}.start();
	  	    				}
	  	  				});
	  	    			buildDialogAlert.setNegativeButton("No", new DialogInterface.OnClickListener()
	  				    {
	  				    	public void onClick(DialogInterface dialog, int whichButton)
	  				    	{
	  				    		// Choosing No opens the custom contacts dialog.
	  				    		CustomizeDialog customizeDialog= new CustomizeDialog(LA_Contacts.this);
	  				    		customizeDialog.show();
	  				    	}});
	  	    		}
	  	    		else if (iMsgType==2)
	  	    		{
	  	    			// A null listener means OK just closes the dialog.
	  	    			buildDialogAlert.setPositiveButton(android.R.string.ok, null); 	    			
	  	    		}
	  	    		    		
	  	    		buildDialogAlert.show();
	  			}
	  			catch (Exception ex)
	  			{
	  				System.out.println("ErrorDialog: " + ex.toString());
	  			}
	  	}
	    
	    /**
	     * Run specific actions after the activity window has finished 
	     * being created and is being displayed to the user.
	     */
	    
	    @Override
	    public void onWindowFocusChanged (boolean hasFocus)
	    {
	    	try
	    	{
	    		super.onWindowFocusChanged(hasFocus);
	        	
	        	// Flags are only checked when focus returns, such as after a dialog over this
	        	// window closes; the branches are tried in order and at most one runs.
	        	if (hasFocus)
	    		{
	        		if (GlobalResources.r_bSendSMSNofity)
	    			{
	    				// Cleared before sending so a later focus change does not send the
	    				// messages again.
	    				GlobalResources.r_bSendSMSNofity= false;
    					
	    				if (GlobalResources.r_bTestSMS)	//if true send test sms to the selected contacts             		
	    				{
	                		SendTestSMS();
	                		// The test flag is cleared only after the test messages are sent.
	                		GlobalResources.r_bTestSMS= false;
	    				}
	                	else
	                	{		
	                		SendNotifySMS();	                		
	                	}
	    			}
	        		else if (GlobalResources.r_bForgotPwd)
	    			{
	    				GlobalResources.r_bForgotPwd= false;
	    				// Type 1 asks whether to request the password, with Yes sending the
	    				// request.
	    				ErrorDialog("BrasaRel Forgot Password", "Send Password to\n" + GlobalResources.r_sUEmail, 1);	    				
	    			}
	        		else if (GlobalResources.r_iForgotPwd > 0)
	    			{			
	    				switch (GlobalResources.r_iForgotPwd)
	    				{
	    					case 1:
	    						// A result of 1 opens the custom contact list.
	    						GlobalResources.r_iForgotPwd= 0;
	    						
	    						Intent i= new Intent(this, LA_CustomContact.class);
	    						startActivity(i);
	    						break;
	    					case 2:	//Invalid password
	    						GlobalResources.r_iForgotPwd= 0;
	    						
	    						// A result of 2 shows an invalid-password toast.
	    						Toast.makeText(this, "Invalid password.", 5000).show();
	    						break;
	    				}
	    			}
	        		     		
	    		}
	    	}
	    	catch (Exception ex)
	    	{
	    		System.out.println("Error:(onWindowFocusChanged)" + ex.toString());
	    	}
	    }
}
