/*
 * Handles C2DM broadcasts. Registration intents store the device's registration ID in the default
 * shared preferences. Message intents are acted on only while the secure-profile preference is on:
 * the numeric "badge" extra is saved, run as an action, and normally followed by a status-bar
 * notification. onReceive picks the path by intent action and hands registration to
 * handleRegistration. The message path writes the badge and the UI choice to preferences and
 * GlobalResources, runs the badge's action, then calls Notification_Alert only when the
 * "AppRunning" preference is false. The BrasaRelPref and sNotifyMsg fields carry state between
 * these steps.
 */
package net.brasarel.brasarel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * Badge codes that arrive as the "badge" extra; a positive code outside 1 to 6 matches no case
	 * in onReceive.
	 */
	static final int KILL_BADGE = 1;
	static final int NOTE_BADGE = 2;
	static final int LOCK_BADGE = 3;
	static final int INFO_BADGE = 4;
	static final int PLUG_BADGE = 5;
	static final int SYNC_BADGE = 6;
	
	static final String sNotify_Title = "BrasaRel";
	static final String sWhichUI2Display = "Display_UI";
	
	private SharedPreferences BrasaRelPref;
	private String sNotifyMsg = null;
		
	/**
	 * The ID is fixed, so each new notification replaces the one still showing instead of
	 * stacking.
	 */
	static final int NOTIFICATION_ID = 111; // Unique Id
	private String sRegID = null;
	
	boolean bAppRunning = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	      
		int iBadge = 0;
		// Only API level 8 and above handle broadcasts; on older releases every intent is ignored.
		if (Build.VERSION.SDK_INT > 7) {
		    
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(context, intent);
			} 
	        else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
	        	// Here to check BrasaRel secured profile or not			
	        	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(context);
  	
	        	// With the secure profile off, push messages are dropped and nothing is saved.
	        	boolean bSecure = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);  
	        	if (bSecure) {
		        	String BadgeIndicator = intent.getExtras().getString("badge");
					// The extra is parsed as a decimal int; a missing or non-numeric badge throws
					// NumberFormatException here, before any preference is written.
					iBadge = Integer.parseInt(BadgeIndicator);
				
					// Save the Badge No and set to Badge UI
					SharedPreferences.Editor ed1 = BrasaRelPref.edit();
					// A badge of 0 or below is still saved and still switches the display to the
					// badge UI, but it skips the action and the notification below.
					ed1.putString("Badge", String.valueOf(iBadge));
					ed1.commit();
				
					ed1 = BrasaRelPref.edit();
					ed1.putString(sWhichUI2Display, "Badge");
					ed1.commit();
					
					GlobalResources.r_sWhichUI2Display = "badge";

					// Check whether app running or not
					bAppRunning = BrasaRelPref.getBoolean("AppRunning", false);
				
					if (iBadge > 0) {
						// The receiver only flags a running app through r_iPushNotification; in
						// that case no notification is posted further down.
						if (bAppRunning) {
							GlobalResources.r_iPushNotification = 1;
						}
					
						// An unknown positive badge, for example 9, runs no action and leaves
						// sNotifyMsg as it was, null on a fresh receiver, for the notification.
						switch(iBadge){
							case KILL_BADGE:
								sNotifyMsg = "Remove BrasaRel data";
								UseMyUtility.KillBrasaRel(context);
																										
								break;
							case NOTE_BADGE:
								sNotifyMsg = "Disable BrasaRel";
								// Push msg
								ed1 = BrasaRelPref.edit();
								// The "msg" extra is stored only for NOTE_BADGE; other badges
								// leave the NoteMsg saved earlier untouched.
								ed1.putString("NoteMsg", intent.getExtras().getString("msg"));
								ed1.commit();	
								break;
							case LOCK_BADGE:
								sNotifyMsg = "Disable BrasaRel";
								
								break;
							case INFO_BADGE:
								// Call Update_Token Script
								Token_Update Obj_Token_Update = new Token_Update();
								Obj_Token_Update.UpdToken2Srv(context, 1);
							
								sNotifyMsg = "BrasaRel Notification";
															
								break;
							case PLUG_BADGE:
								// Call Update_Token Script
								Token_Update Obj_Token_Update1 = new Token_Update();
								Obj_Token_Update1.UpdToken2Srv(context, 1);
								
								sNotifyMsg = "BrasaRel Notification";
								
								break;
							case SYNC_BADGE:						
								new SyncData(context);
							
								sNotifyMsg = "BrasaRel profile updated";
								
								break;								 
						}
					
						if (!bAppRunning) {	// App not running
							// The Tools tab is queued only for an info badge that arrives while
							// the app is not running.
							if (iBadge == INFO_BADGE) {
								GlobalResources.r_iShowTabIn3Sec = T_BrasaRelHome.TAB_Tools;
							}
						
							Notification_Alert(context, sNotify_Title, sNotifyMsg);
						} 
					}
	        	}
	        }
		}
    }
    
    /**
     * Posts a sound-only notification that opens A_Start when tapped and clears itself. Any
     * exception is logged under the "C2DM" tag and otherwise swallowed.
     */
    private void Notification_Alert(Context cx, String sTitle, String sMsg) {
    	try
		{ 
    		NotificationManager manger = (NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);

			// The ticker always uses sNotify_Title, whatever sTitle is passed.
			CharSequence NotificationTicket = sNotify_Title;
			CharSequence NotificationTitle  = sTitle;
			CharSequence NotificationContent = sMsg;

			Notification notification = new Notification(R.drawable.icon,NotificationTicket,System.currentTimeMillis());
			 
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(cx, A_Start.class);  
			PendingIntent contentIntent = PendingIntent.getActivity(cx, 0, notificationIntent, 0);

			notification.setLatestEventInfo(cx,NotificationTitle,NotificationContent,contentIntent);
			manger.notify(NOTIFICATION_ID, notification);
		}
		catch(Exception ex){
			Log.e("C2DM",ex.toString()) ;
		}

    }
    
    /**
     * An error extra only adds a line to Error.LOG. An intent that carries "unregistered", or has
     * no ID, changes nothing.
     */
    private void handleRegistration(Context ctx, Intent intent) {
    	
    	String id = intent.getStringExtra("registration_id");
    	String error = intent.getStringExtra("error");
    	
    	if (error != null) {
    		UseMyUtility.Dump2SDCard("Error.LOG", true, "Fail", "Error on receiving");
    		
    	} else if (intent.getStringExtra("unregistered") == null && id != null) {
    		
        	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(ctx);
 	
        	sRegID = BrasaRelPref.getString("C2DM_RegID", null);
			
        	if (sRegID != null) {
        		// IDs are compared ignoring case, so an ID that differs only in letter case is not
        		// saved again.
        		if (sRegID.compareToIgnoreCase(id) != 0) {	// Not same, new RegId
        			// Save New RegID
        			SharedPreferences.Editor edit = BrasaRelPref.edit();
					
        			edit.putString("C2DM_RegID", id);
        			edit.commit(); 
        			
        			UseMyUtility.Dump2SDCard("C2DM.LOG", true, "C2DM_RegID: Update", id);
        		}
        	} else {	// First Time Receiving
        		SharedPreferences.Editor edit = BrasaRelPref.edit();
				
    			edit.putString("C2DM_RegID", id);
    			edit.commit();
        		
        		UseMyUtility.Dump2SDCard("C2DM.LOG", true, "C2DM_RegID: New", id);
        	}

    	}
    }
}
