/*
 * Builds a tools menu as a list of Communique rows and keeps a parallel string of their labels,
 * joined by ';', which onListItemClick splits to turn a tapped position back into a label and open
 * the matching screen. While the activity is started, a timer checks the shared push-notification
 * flag every three seconds and either moves to another screen or hands list and dialog work to a
 * main-thread Handler. Each time the window gains focus it reads the shared forgot-password flags.
 * The Yes button of the confirmation sends the request on a background thread and shows the
 * server's answer once that thread posts back.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LA_Tools extends ListActivity {
	/**
	 * Row labels in the order they were added, so element i of its split matches row i of the
	 * adapter; null until the first AppendListOption call.
	 */
	String sListOptions = null;
	
	// Local variable for Notify Alerts
	String[] sSMSID = null;
	String[] sSMSData = null;
	String[] sSMSPhone = null;
	String[] sEDate = null;
		
	// ListView reset
	int iStartIndex = 0;
	int iEndIndex = 0;
	int iSMyCause = 0;
	int iEMyCause = 0;
	int iSNotifyAlert = 0;
	int iENotifyAlert = 0;
	/**
	 * Set by PopulateListItems and read only to derive iStartIndex.
	 */
	boolean bHasUS = false;
	boolean bHasCustom = false;
	boolean bRegistered = false;
	/**
	 * Records whether the password dialog was opened from the Business Continuity Plans row (true)
	 * or from Edit Settings (false), so onWindowFocusChanged knows which screen to open after a
	 * correct password.
	 */
	boolean bClickedLinks = false;
	
	// BackgroundProcess
	static final int TASK_Delay = 3000;
	/**
	 * Default shared preferences, kept so the timer task can read the "Badge" value on its own
	 * thread.
	 */
	private SharedPreferences BrasaRelPref; 
	/**
	 * The task scheduled by the latest BackgroundProcess call; onPause and onStop cancel it, which
	 * stops its repeats.
	 */
	TimerTask timerTask = null;
	
	// For Forgot Password
	private ProgressDialog dialog = null;
	private GetHttpConnection ObjHttpCon;
	/**
	 * Written by the background thread and read on the main thread after the post; reset to null
	 * first, so a failed request shows the "unable to reach" text.
	 */
	private String SrvResponse = null;

	// For Logging/Debugging
	static final String sTAG = "LA_Tools";

	/**
	 * Badge codes stored as strings under the "Badge" preference; PLUG_BADGE (5) matches no case
	 * in the timer switch, so it does nothing there.
	 */
	final static int KILL_BADGE = 1;
	final static int NOTE_BADGE = 2;
	final static int LOCK_BADGE = 3;
	final static int INFO_BADGE = 4;
	final static int PLUG_BADGE = 5;
	final static int SYNC_BADGE = 6;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgtext_listview_ui);
        
		// Read BrasaRel preferences
        BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
        GlobalResources.r_sUPwd = BrasaRelPref.getString("UPwd", null);

        GlobalResources.r_iShowTabIn3Sec = 0;
		PopulateListItems();
    }
	    

	/**
	 * The task first runs 3000 ms after scheduling and then every 3000 ms on the Timer's thread,
	 * not on the main thread.
	 */
	private void BackgroundProcess() {
		try {
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					
					Log.d(sTAG, "Timer: Running BackProcess...");
					// Flag 1 means a badge is waiting in preferences, 2 means the progress dialog
					// should close, and any other positive value (such as 3) matches neither
					// branch.
					if(GlobalResources.r_iPushNotification>0) {
						if(GlobalResources.r_iPushNotification==1) {
							// Get Messsage
							int iBadge = Integer.valueOf(BrasaRelPref.getString("Badge", null));					
					
							switch(iBadge)
							{
							// The flag is cleared before leaving, so no later tick acts on the
							// same badge; CLEAR_TOP removes the activities above A_Start, and the
							// KillMsg extra is passed along.
							case KILL_BADGE:
							// Kill message: return to the start screen
					            GlobalResources.r_iPushNotification=0;
					            
					            Intent i = new Intent(LA_Tools.this, A_Start.class);
					            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            i.putExtra("KillMsg", true);
					            startActivity(i);
					            LA_Tools.this.finish();
								break;
							case NOTE_BADGE:
								GlobalResources.r_iPushNotification=0;
								
					            Intent IntentNote = new Intent(LA_Tools.this, A_TurnOn.class);
					            IntentNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            IntentNote.putExtra("Badge", NOTE_BADGE);
					            startActivity(IntentNote);
					            LA_Tools.this.finish();
								break;
							case LOCK_BADGE:
								GlobalResources.r_iPushNotification=0;
					            
					            Intent IntentLock = new Intent(LA_Tools.this, A_TurnOn.class);
					            IntentLock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            startActivity(IntentLock);
					            LA_Tools.this.finish();
								break;
							// INFO and SYNC change the list or show a dialog, so they are sent to
							// the Handler to run on the main thread instead of the timer thread.
							case INFO_BADGE:
								PushNotification_Handler.sendEmptyMessage(INFO_BADGE);
								break;
							case SYNC_BADGE:
								PushNotification_Handler.sendEmptyMessage(SYNC_BADGE);
								break;
							}					
						} else if(GlobalResources.r_iPushNotification==2) {
							// Value 2 ends the wait that SYNC_BADGE began; the flag is cleared
							// first, so only one tick dismisses the dialog.
							GlobalResources.r_iPushNotification = 0;
							Log.i("dialog: ", "Dismiss");
							if(dialog!=null) {
								dialog.dismiss();
								Log.i("dialog: ", "Dismiss - Done");
							}
						}
					}
				}
			};
			
			// A new Timer is made on every call, and only its task is kept.
			Timer timer = new Timer();
			timer.schedule(timerTask, TASK_Delay, TASK_Delay);
		} catch(Exception ex) {
			Log.i("Error(BackProcess): ", ex.toString());
		}
	}
	
	// The BroadCast - Push Notification
	Handler PushNotification_Handler = new Handler() {
        // The Handler is built during activity construction, so these messages run on the main
        // thread.
        @Override 
        public void handleMessage(Message msg) 
        {
        	try	{            
        		switch(msg.what) {
	        	case INFO_BADGE:
        			PopulateListItems();
	        		break; 
	        		
	        	case SYNC_BADGE:
	        		// Moving the flag to 3 keeps it positive but matches neither timer branch, so
	        		// SYNC does not fire again while the dialog stays up until the flag becomes 2.
	        		GlobalResources.r_iPushNotification = 3;
	        		dialog = ProgressDialog.show(LA_Tools.this, "BrasaRel:", "Working...", true);
	        		dialog.show();
	        		break;
        		}
        	} catch(Exception ex) {
        		Log.e(sTAG, "PushNotification_Handler: " + ex.toString());
        	}
        }
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The timer restarts on every start; since pause and stop both cancel the task, each
		// visible period has one live task.
		BackgroundProcess();
	}
	
	@Override
	protected void onStop() {
		if(timerTask!=null) {
			timerTask.cancel();
		}
		
		if(PushNotification_Handler!=null) {
			// Drops queued INFO/SYNC messages so they cannot rebuild the list or open a dialog
			// after the screen has left the foreground.
			PushNotification_Handler.removeCallbacksAndMessages(null);
		}
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		if(timerTask!=null) {
			timerTask.cancel();
		}
		
		if(PushNotification_Handler!=null) {
			PushNotification_Handler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}
	
	/**
	 * Every row added to CommuniList is paired with an AppendListOption call with the same label,
	 * in the same order; onListItemClick depends on this. Example, country "United States" with no
	 * custom communique: Your Community(0), Emergency Planning(1), Accessories(2),
	 * Sticker/Card(3), My Cause(4), Notification Alerts(5), Edit Settings(6), Tell-A-Friend(7),
	 * About BrasaRel(8).
	 */
	private void PopulateListItems() {
		try {
			ArrayList<Communique> CommuniList = new ArrayList<Communique>();
			
	    	if (GlobalResources.r_sCountryName != null) { 
		    	// For United States only
		       	if(GlobalResources.r_sCountryName.compareTo("United States")==0) {
		       		bHasUS = true;
		       		
		       		// US Communique
			  		Communique ObjCommu = new Communique("Your Community", Communique.NTL);
			  		CommuniList.add(ObjCommu);
			  		AppendListOption("Your Community");
		       	}
	    	}  
	    	
    		// Local Communique
	  		Communique ObjCommu = new Communique("Emergency Planning", Communique.iEPlans);
	  		CommuniList.add(ObjCommu);
	  		AppendListOption("Emergency Planning");
	  		
	  		if(GlobalResources.r_bHasCustomCommu) {
	  			// Custom Communique
		  		Communique ObjCommu1 = new Communique("Business Continuity Plans", Communique.WPlan);
		  		CommuniList.add(ObjCommu1);
		  		AppendListOption("Business Continuity Plans");
		  		
		  		bHasCustom = true;
	  		}
	  		
	  		//Accessories
	  		Communique ObjCommu1 = new Communique("Accessories", Communique.iAccessories);
	  		CommuniList.add(ObjCommu1);
	  		AppendListOption("Accessories");
	  		
	  		// Sticker and wallet card, My Cause: onListItemClick opens them by these names
	  		CommuniList.add(new Communique("BrasaRel Sticker/Card", Communique.iBrasaRel_Card));
	  		AppendListOption("BrasaRel Sticker/Card");
	  		CommuniList.add(new Communique("My Cause", Communique.iMyCause));
	  		AppendListOption("My Cause");
	  		
	  		// Notify Alerts
  			Communique ObjCommu2 = new Communique("Notification Alerts", Communique.iNotifyAlert);
  			CommuniList.add(ObjCommu2);
  			AppendListOption("Notification Alerts");
	    		    	
	    	// Configure List
	    	if(bRegistered == true) {
	    		if(bHasCustom == true && bHasUS == true) {
	    			iStartIndex = 4;
	    		} else if(bHasUS == true) {
	    			iStartIndex = 3;
	    		} else if(bHasCustom == true) {
	    			iStartIndex = 2;
	    		} else {
	    			iStartIndex = 1;
	    		}
	    	} else {
	    		if(bHasUS == true) {
	    			iStartIndex = 2;
	    		} else {
	    			iStartIndex = 1;
	    		}
	    	}
	    	    		
	   		// Preferences
	   		Communique ObjCommu3 = new Communique("Edit Settings", Communique.iSettings);
	   		CommuniList.add(ObjCommu3);
	   		AppendListOption("Edit Settings");
	   		
	   		// Tell-A-Friend
	   		Communique ObjMix = new Communique("Tell-A-Friend", Communique.iTellFriend);
	   		CommuniList.add(ObjMix);
	   		AppendListOption("Tell-A-Friend");
	   		
			// About
	   		Communique ObjAbout = new Communique("About BrasaRel", Communique.iAboutBrasaRel);
	   		CommuniList.add(ObjAbout);
	   		AppendListOption("About BrasaRel");
	    			
	    	System.out.println("Index (Start): " + iStartIndex);
	    	System.out.println("Index (S-MyCause): " + iSMyCause);
	    	System.out.println("Index (E-MyCause): " + iEMyCause);
	    	System.out.println("Index (S-NotifyAlert): " + iSNotifyAlert);
	    	System.out.println("Index (E-NotifyAlert): " + iENotifyAlert);
	    	
			// The adapter gets the rows just built; setListAdapter replaces any earlier adapter.
			CopyOf_Image1_Text1_Adapter ToolsAdapter = new CopyOf_Image1_Text1_Adapter(this, CommuniList);
	    	setListAdapter(ToolsAdapter);
		} catch(Exception ex) {
			// If any step throws, no new adapter is set and the earlier list stays on screen.
			Log.i("Error: ", ex.toString());
		}
    }
	
	/**
	 * Example: null then "A" gives "A", then "B" gives "A;B"; a label containing ';' would split
	 * into two elements and shift every later position.
	 */
	private void AppendListOption(String sValue) {
		if(sListOptions!=null) {
			sListOptions += ";" + sValue;
		} else {
			sListOptions = sValue;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		  // The array is rebuilt on each click and indexed by the tapped position; labels are
		  // compared ignoring case, so each string here must match the one added in
		  // PopulateListItems.
		  String [] sOptionArray = sListOptions.split(";");
		  // This row and Edit Settings open the same password dialog; bClickedLinks is what later
		  // sends the user to a different screen.
		  if(sOptionArray[position].compareToIgnoreCase("Business Continuity Plans")==0 ) {
			  bClickedLinks = true;
			  ShowSponsorCommunique();
		  } else if(sOptionArray[position].compareToIgnoreCase("Your Community")==0) {
			  Intent i = new Intent(LA_Tools.this, A_Community.class);
			  startActivity(i);
		  } else if(sOptionArray[position].compareToIgnoreCase("Emergency Planning")==0) {
			  Intent i = new Intent(LA_Tools.this, LA_EPlans.class);
			  startActivity(i);
		  } else if(sOptionArray[position].compareToIgnoreCase("Accessories")==0) {
		  	Intent intent = new Intent(LA_Tools.this, LA_Accessories.class);
		  	startActivity(intent);
		  } else if(sOptionArray[position].compareToIgnoreCase("BrasaRel Sticker/Card")==0) {
		  	Intent intent = new Intent(LA_Tools.this, T_BrasaRel_Sticker_Card.class);
		  	startActivity(intent);
		  } else if(sOptionArray[position].compareToIgnoreCase("Notification Alerts")==0) {
			  // Started for a result, so onActivityResult rebuilds the list when the alerts screen
			  // closes.
			  ShowNotifyAlerts();
		  } else if(sOptionArray[position].compareToIgnoreCase("Edit Settings")==0) {
			  bClickedLinks = false;

			  CustomizeDialog customizeDialog = new CustomizeDialog(LA_Tools.this);
			  customizeDialog.show();
		  } else if(sOptionArray[position].compareToIgnoreCase("Tell-A-Friend")==0) {
			  	Intent intent = new Intent(LA_Tools.this, A_Sticker.class);
			  	intent.putExtra("From", A_Sticker.FROM_TELL_FRIEND);
			    startActivity(intent);
		  } else if(sOptionArray[position].compareToIgnoreCase("About BrasaRel")==0) {
			  	Intent intent = new Intent(LA_Tools.this, A_Sticker.class);
			  	intent.putExtra("From", A_Sticker.FROM_ABOUT);
			    startActivity(intent);
		  } else if(sOptionArray[position].compareToIgnoreCase("My Cause")==0) {
			  // An analytics event is logged before My Cause opens.
			  FlurryAgent.onEvent("COMMUIQUE_CAUSE"); 
			  ShowMyPreCause();
		  }  
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Only the notification-alert request is handled, and resultCode is not checked, so the
	     // list is rebuilt however that screen closed.
	     switch(requestCode) {
	         case (PICK_REQUEST_Notification_Alert) : {
	        	 ClearLocalResource();
	        	 PopulateListItems();
	        	 break;
	         }
	     }
	} 

	
	/**
	 * Opens the same password dialog as Edit Settings; an exception is only printed.
	 */
	private void ShowSponsorCommunique() {
		 try	{
			CustomizeDialog customizeDialog = new CustomizeDialog(LA_Tools.this);
			customizeDialog.show();
		 }
		 catch(Exception ex)
		 {
			 System.out.println("Error(ShowSponsorCommuqnie): " + ex.toString());
		 }
	}
	
	private void ShowMyPreCause() {
		// Calling the My Cause page
		Intent i = new Intent(LA_Tools.this, LA_MyCause.class);
		startActivity(i);
	}

	
	/**
	 * Request code that onActivityResult matches to rebuild the list.
	 */
	static final int PICK_REQUEST_Notification_Alert = 1;
	private void ShowNotifyAlerts() {
		  // Calling the Notification Alerts page
		  Intent i = new Intent(LA_Tools.this, LA_NotifyAlerts.class);
		  startActivityForResult(i, PICK_REQUEST_Notification_Alert);
	}
	
	/**
	 * Resets the local alert arrays and the shared E arrays before the list is rebuilt;
	 * sListOptions, iSMyCause and iEMyCause are left as they are.
	 */
	private void ClearLocalResource() {
		sSMSID = null;
		sSMSData = null;
		sSMSPhone = null;
		sEDate = null;
		iStartIndex = 0;
		iSNotifyAlert = 0;
		iENotifyAlert = 0;
		GlobalResources.r_ArrEID = null;
		GlobalResources.r_ArrESender = null;
		GlobalResources.r_ArrEAlerts = null;
		GlobalResources.r_ArrEDate = null;				 
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		  // Only gaining focus counts; the flags come from other screens or dialogs, and each is
		  // cleared before it is acted on, so the same result does not repeat the next time focus
		  // returns.
		  if(hasFocus) {
			  // Check for Forgot Password
			  if(GlobalResources.r_bForgotPwd) {
				  GlobalResources.r_bForgotPwd = false;
				  ErrorDialog("BrasaRel Forgot Password", "Send Password to\n" + GlobalResources.r_sUEmail, 1);
			  } else {
				  if(GlobalResources.r_iForgotPwd>0) { 
					  switch(GlobalResources.r_iForgotPwd) {				  
					  // 1 means the password was accepted: open the custom communique screen or
					  // Settings, depending on which row opened the dialog.
					  case 1:
						  GlobalResources.r_iForgotPwd = 0;
						  if(bClickedLinks) {
							  Intent i = new Intent(LA_Tools.this, LA_CustomCommunique.class);
							  startActivity(i);
						  } else {
							  Intent i = new Intent(LA_Tools.this, LA_Settings.class);
							  startActivity(i);
						  }
						  
						  break;
					  // 2 means the password was rejected, so only a toast is shown.
					  case 2:
						  GlobalResources.r_iForgotPwd = 0;
						  Toast.makeText(this, "Invalid password.", 5000).show();
						  break;
					  }				  
				  }
			  }
		  }
	}
	
	/**
	 * iMsgType 1 gives Yes (send the request) and No (reopen the password dialog), 2 gives a
	 * single OK, and any other value gives a dialog without buttons.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage, int iMsgType) {
		try{
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(LA_Tools.this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			if(iMsgType==1) {
				buildDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int whichButton)
	              {
	            	  Update2Server();
	              }
	            });
				buildDialogAlert.setNegativeButton("No", new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int whichButton)
	              {
	            	  CustomizeDialog customizeDialog = new CustomizeDialog(LA_Tools.this);
					  customizeDialog.show();
	              }
	            });
			} else if(iMsgType==2) {
				buildDialogAlert.setPositiveButton(android.R.string.ok, null);
			}
			buildDialogAlert.show();				
		} catch(Exception e) {
			System.out.println("ErrorDialog: " + e.toString());
		}
	}
	
	/**
	 * Called from a dialog click on the main thread. The posted Runnable cannot run until this
	 * method returns, so dialog is already assigned when _doAfterServerResponse checks it.
	 */
	private void Update2Server() {
		try {
			
			// For Thread
			final Handler uiThreadCallback = new Handler();
		    final Runnable runInUIThread = new Runnable()
		    {
		    	@Override
		       public void run()
		       {
		           _doAfterServerResponse();
		       }
		    };
		    
		    //Runs in the background thread
		    new Thread()
		    {
		    	@Override
		       public void run()
		       {
		           // Server call here
		    		_doInBackgroundPostData();
		           // The post happens even when the request threw, so the progress dialog is
		           // always closed.
		           uiThreadCallback.post(runInUIThread);
		       }
		    }.start();
			         
		    // Progress Dialog (Show)
		    dialog = ProgressDialog.show(LA_Tools.this, "BrasaRel", "Working...", true);                
		    dialog.show();
			
		} catch(Exception ex) {
			System.out.println("Update2Server: " + ex.toString());
		}
	}
	
	/**
	 * Sends the request as a GET query on the register URL and URL-decodes the reply; any
	 * exception leaves SrvResponse null.
	 */
	private void _doInBackgroundPostData() {
		SrvResponse = null;
		try {
			 String SrvRequest = GenRequestString(this);
			 System.out.println("Payload: " + GlobalResources.r_sRegisterUrl + "?" + SrvRequest);
			 
			ObjHttpCon = new GetHttpConnection();
			SrvResponse = UrlEnDeCode.UrlDecode(ObjHttpCon.GetServerResponse(GlobalResources.r_sRegisterUrl + "?" + SrvRequest));
			System.out.println("SrvResponse: " + SrvResponse);
			
		} catch(Exception ex) {
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}
	
	private void _doAfterServerResponse() {
		// With no dialog, nothing is shown; otherwise the reply is turned into an OK-only message.
		if(dialog!=null) {
			dialog.dismiss();
			ErrorDialog("BrasaRel", ForgotPwdMessage(SrvResponse), 2);
		}
	}
	
	// What the forgot-password reply tells the user, also on Turn On and the Contacts tab
	static String ForgotPwdMessage(String SrvResponse) {
		// Null or empty means no reply, a failed XML check shows the shared server-error text, and
		// anything else counts as success.
		if(SrvResponse == null || SrvResponse.length() == 0)
			return "Unable to reach BrasaRel.net";
		if(new XMLParsing().ChkXMLResult(SrvResponse) == false)
			return GlobalResources.r_sSrvResError;
		return "Password has been sent to " + GlobalResources.r_sUEmail;
	}
	
	// The forgot-password request, also sent from the Contacts tab
	static String GenRequestString(Context cx) {
		// Example shape: app=forgot&d=<device id>&v=A&t=<timestamp>&b=ANDR&a=<encoded
		// email>&c=<version>&bxml=1; only the email is URL-encoded, and an exception returns the
		// string built up to that point.
		String sPayloadData = null;
		try	{			
			sPayloadData = "app=forgot";						
			sPayloadData += "&d=" + GlobalResources.r_sDeviceID;
			sPayloadData += "&v=A";
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp(); 
			sPayloadData += "&b=ANDR";		
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(PreferenceManager.getDefaultSharedPreferences(cx).getString("UEmail", null));
			// sTAG goes in as the class name; GetVersionName takes only the package from the
			// ComponentName, so the result is this app's version.
			sPayloadData += "&c=" + GetVersionName(cx, sTAG);
			sPayloadData += "&bxml="+1;		
		} catch(Exception ex) {
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}
		return sPayloadData;
	}
	
	public static String GetVersionName(Context context, String className) {
        String versionName = null;
        try {
            // The package comes from the context; className only fills the component's class and
            // does not affect the lookup.
            ComponentName comp = new ComponentName(context, className);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return versionName;
    }

}
