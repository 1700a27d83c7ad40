package net.brasarel.brasarel;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen with four tabs, whose indexes match the TAB_* constants: 0 Emergency, 1 Contacts, 2
 * Tools, 3 Sponsor. While started, it polls the push state every TASK_Delay ms and colours the tab
 * divider lines.
 */
public class T_BrasaRelHome extends TabActivity {
	
	static final String sTAG = "T_BrasaRelHome";
	private ReadBrasaRelDB ObjReadBrasaRelDB;
	
	boolean bUStatus = false, bLockBrasaRel = false;
	private TabHost tabHost = null;
	
	private SharedPreferences BrasaRelPref;
    
    private TimerTask timerTask = null;
    
	private View View2 = null, View3 = null; 
	
	/*****************************/
	static final int TAB_Emergency = 0;		//GeneralPage
	static final int TAB_Contacts = 1;		//Contacts
	static final int TAB_Tools = 2;			//Tools
	static final int TAB_Sponsor = 3;		//Sponsor

	/*****************************/
	static final int INFO_BADGE = 4;		//view General infromation
	static final int PLUG_BADGE = 5;		//view PLUG
	
	/**
	 * The gray ids are kept distinct from 4 and 5 so one handler switch can tell "new" from
	 * "viewed".
	 */
	static final int INFO_BADGE_GRAY = 44;
	static final int PLUG_BADGE_GRAY = 55;
	/*****************************/

	static final int TASK_Delay = 5000;		//5 Sec
    
    /**
     * Created on the main thread, so messages posted from Timer threads change tabs on the UI
     * thread.
     */
    Handler TabNavigateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
        	switch (msg.what) {
        	case TAB_Emergency :
        		tabHost.setCurrentTab(TAB_Emergency);
            	break;
        	case TAB_Tools : 
        		tabHost.setCurrentTab(TAB_Tools);
        		break;
        	}
        }
    };
    
    /**
     * Runs on the UI thread, so the divider views may be touched here. State 3 set here is
     * replaced by 2 in UpdateAndDrawRedLine unless a view lookup throws there.
     */
    Handler PushNotification_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
        	try {
	        	switch (msg.what) {            	
	            case INFO_BADGE:
	            	GlobalResources.r_iPushNotification = 3;
	            	Log.d(sTAG, "INFO_BADGE: handler");
	            	UpdateAndDrawRedLine(INFO_BADGE);
	            	UseMyUtility.RemovePrefKey("", T_BrasaRelHome.this);
	            	break;
	            case PLUG_BADGE:
	            	GlobalResources.r_iPushNotification = 3;
	            	Log.d(sTAG, "PLUG_BADGE: handler");
	            	UpdateAndDrawRedLine(PLUG_BADGE);
	            	break;
				case INFO_BADGE_GRAY:
					UpdateAndDrawRedLine(INFO_BADGE_GRAY);
					break;
				case PLUG_BADGE_GRAY:
					GlobalResources.r_iPLUGMsgViewed = 0;
					UpdateAndDrawRedLine(PLUG_BADGE_GRAY);
					break;
				}
	        } catch(Exception ex){
	    		Log.e(sTAG, "PushNotification_Handler: " + ex.toString());
	        }
        }
    };
    
    @Override
	public void onCreate(Bundle icicle) {
    	// A failure anywhere in setup is only logged, and the screen keeps whatever tabs were
    	// already added.
    	try {
			super.onCreate(icicle);
			setContentView(R.layout.tabs_home_ui);
			
			BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Cleared on each start and set once the user opens Contacts or Tools, which cancels
			// the delayed jump to Emergency.
			GlobalResources.r_bTabNavigate = false;
			
			//Save: App's Running status
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.putBoolean("AppRunning", true);
			edit.commit();
			
			// Get the display in pixels
			GlobalResources.r_iWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			GlobalResources.r_iHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
			
			//Update: make a flag, to indicate that the whole "BrasaRel" UI has been displayed
			edit = BrasaRelPref.edit();				
			edit.putString("Display_UI", "done");
			edit.commit();
			
			//Try to see if it needs to notify the user: to see: General Information/PLUG Request!!
			SharedPreferences BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean bInfoViewed = BrasaRelPref.getBoolean("InfoViewed", false);
			
			// Runs after setContentView so the divider views exist. Info wins: if both flags are
			// set, only the Info line turns red.
			if (bInfoViewed) {
				GlobalResources.r_sTabStatus = "T";
				UpdateAndDrawRedLine(INFO_BADGE);
			}
			else if (BrasaRelPref.getBoolean("PlugViewed", false)) {
				UpdateAndDrawRedLine(PLUG_BADGE);
			}
			
			//Read the BrasaRel's data
			ReadBrasaRelDB_Data();
	    	
			tabHost = (TabHost)findViewById(android.R.id.tabhost);
		    
			tabHost.addTab(tabHost.newTabSpec("H")
	            .setIndicator("Emergency", getResources().getDrawable(R.drawable.emergency))
	            .setContent(new Intent(this, LA_GeneralInfo.class)));
			
			tabHost.addTab(tabHost.newTabSpec("E")
			.setIndicator("Contacts", getResources().getDrawable(R.drawable.contact))
			.setContent(new Intent(this, LA_Contacts.class)));
			
			tabHost.addTab(tabHost.newTabSpec("C")
			.setIndicator("Tools", getResources().getDrawable(R.drawable.tools))
		    .setContent(new Intent(this, LA_Tools.class)));
			
			tabHost.addTab(tabHost.newTabSpec("S")
			.setIndicator("Sponsor", getResources().getDrawable(R.drawable.sponsor))
			.setContent(new Intent(this, A_Sponsor.class)));
		    
		    setTitle("BrasaRel: Sponsor Details");
			
		    // Index 3 is Sponsor, which holds only because the tabs are added in the order H, E,
		    // C, S.
		    tabHost.setCurrentTab(TAB_Sponsor);
		    
			//Try to Navigate the user to a subScreen after specific Time (3-Secs)
			Timer timer4TabNavigate = new Timer();
			// Fires once after 3000 ms on a Timer thread, and only posts a message, because the
			// tab host belongs to the UI thread.
			TimerTask TabNavigateTask = new TimerTask() {
				
				public void run() {
					
					switch (GlobalResources.r_iShowTabIn3Sec) {
					case TAB_Emergency:
						//Transfer Control from any current screen to "Emergency"(Tab: Emergency)
						if (!GlobalResources.r_bTabNavigate)
							TabNavigateHandler.sendEmptyMessage(TAB_Emergency);		//Call the TabNavigateHandler()
						break;
					case TAB_Tools:
						//Transfer Control from any current screen to "Tools"(Tab: Tools)
						TabNavigateHandler.sendEmptyMessage(TAB_Tools);		//Call the TabNavigateHandler()
						break;
					}
				}
			};
			timer4TabNavigate.schedule(TabNavigateTask, 3000);
		    
		    // Attached after setCurrentTab(TAB_Sponsor), so the startup selection does not fire it and
		    // r_sTabStatus is not set to "S" then.
		    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		        @Override
		        public void onTabChanged(String tabId) {
		        	
		        	// The tags are the spec names given to addTab above.
		        	if(tabId.compareTo("H")==0)
		        	{
		        		setTitle("BrasaRel: Emergency");
		        		GlobalResources.r_bMove2ATab = true;	//Moving '2' a Tab
		        		GlobalResources.r_sTabStatus = "H";
		        	}
		        	else if (tabId.compareTo("E")==0){		//Contacts
		        		setTitle("BrasaRel: Contacts");
		        		GlobalResources.r_bMove2ATab = true;	//Moving '2' a Tab
		        		GlobalResources.r_bTabNavigate = true;
		        	}
		        	else if (tabId.compareTo("C")==0){		//Tools
		        		setTitle("BrasaRel: Tools");
		        		GlobalResources.r_bMove2ATab = true;	//Moving '2' a Tab
		        		GlobalResources.r_bTabNavigate = true;
		        	}
		        	else if (tabId.compareTo("S")==0) {		//Sponsor
		        		setTitle("BrasaRel: Sponsor");
		        		GlobalResources.r_bMove2ATab = true;	//Moving '2' a Tab
		        		GlobalResources.r_sTabStatus = "S";
		        	}
		        }
		    });
    	} catch(Exception ex){
    		
    		Log.e(sTAG, "onCreate: " + ex.toString());
    	}
	}
    
    /**
     * Called from each onResume, so each resume creates a new Timer and task. The first tick is
     * after 5000 ms, then every 5000 ms.
     */
    private void BackgroundProcess() {
        try{   
        	
        	timerTask = new TimerTask() {
                public void run() {
                	
                	Log.i(sTAG, "Timer: Running BackProcess..." + 
	    					GlobalResources.r_iPushNotification);
                	Log.i(sTAG, "AppRunning: " + 
	    					BrasaRelPref.getBoolean("AppRunning", false));
	    			
	    			// An alert viewed since the last tick turns its tab line gray
	    			if (GlobalResources.r_iINFOMsgViewed == 1) {
	    				GlobalResources.r_iINFOMsgViewed = 0;
	    				PushNotification_Handler.sendEmptyMessage(INFO_BADGE_GRAY);
	    			}
	    			if (GlobalResources.r_iPLUGMsgViewed == 1)
	    				PushNotification_Handler.sendEmptyMessage(PLUG_BADGE_GRAY);
	    			
	    			// State 2 is reset to 0 on the next tick, while 0 and values above 2 are left
	    			// as they are.
	    			if(GlobalResources.r_iPushNotification > 0)		//1:Push received; 2:Viewed Push received msg
	    			{
	    				if(GlobalResources.r_iPushNotification == 1)
	    				{							
	    					String sBadge = null;
	    					// Only "4" or "5" post a message. Any other number leaves the state at
	    					// 1, so it is checked again every tick.
	    					sBadge = BrasaRelPref.getString("Badge", null);    					
	    					if (sBadge != null) {					//Info[4]: or PLUG Request [5]
	    						int iBadge = Integer.valueOf(sBadge);
	    						
	    						switch(iBadge)
	    						{
	    						case INFO_BADGE :		//4: Push: General Information
	    							PushNotification_Handler.sendEmptyMessage(INFO_BADGE);
	    							break;
	    						case PLUG_BADGE :		//5: Push: PLUG Message
	    							PushNotification_Handler.sendEmptyMessage(PLUG_BADGE);
	    							break;
	    						}
	    					}
	    					else{
	    						// With no badge stored, the pending push is dropped.
	    						GlobalResources.r_iPushNotification = 0;
	    					}
	    				}
	    				else if (GlobalResources.r_iPushNotification == 2)
	    					GlobalResources.r_iPushNotification = 0;
	    			}
	             }
	        };
			
			Timer timer = new Timer();
			timer.schedule(timerTask, TASK_Delay, TASK_Delay);	//Call Timer task after regular delay
        }catch (Exception ex){
        	Log.e(sTAG, "BackProcess: " + ex.toString());
        }
	}
    
    /**
     * Hline_tabs2 marks Info and hline_tabs3 marks PLUG: red for new, dark gray once viewed. Must
     * run on the UI thread.
     */
    private void UpdateAndDrawRedLine(int iBadgeId)
    {
    	try {
	    	// Ids not listed, and zero or negative ids, still reach the line that sets state 2.
	    	if (iBadgeId > 0) {
		    	switch(iBadgeId) {
				case INFO_BADGE_GRAY :
					findViewById(R.id.hline_tabs2).setBackgroundColor(Color.DKGRAY);
					break;
				case PLUG_BADGE_GRAY :
					View3 = findViewById(R.id.hline_tabs3);
					View3.setBackgroundColor(Color.DKGRAY);
					break;
				case INFO_BADGE :		//4: Push: General Information
					View2 = findViewById(R.id.hline_tabs2);
					View2.setBackgroundColor(Color.RED);
					break;
				case PLUG_BADGE :		//5: Push: PLUG Message
					View3 = findViewById(R.id.hline_tabs3);
					View3.setBackgroundColor(Color.RED);
					break;
		    	}
	    	}
	    	
	    	// From here the next timer tick moves the state to 0.
	    	GlobalResources.r_iPushNotification = 2;
    	} catch(Exception ex) {
    		Log.e(sTAG, "UpdateAndDrawRedLine: " + ex.toString());
    	}
    }
    
    /**
     * The emergency numbers are read before the sponsor data. If ReadBrasaRelOnOff returns true, or
     * an SMS lock carried the user's password, this screen is replaced by A_TurnOn.
     */
    private void ReadBrasaRelDB_Data() {
		try {
			ObjReadBrasaRelDB = new ReadBrasaRelDB();
			
			if (!GlobalResources.r_bSponsorExpire)
				ObjReadBrasaRelDB.CheckCustomCallAndCommu();
			
			ReadCountryName();
			
			//UI already displayed but Sponsor's Details not read yet?
			if (GlobalResources.r_sWhichUI2Display!=null && 
					GlobalResources.r_sWhichUI2Display.compareTo("done")==0 &&
					GlobalResources.r_sSponsorName == null) {
				
				//Retrieve: Sponsor's Details
				ReadSponsorData ObjSponData = new ReadSponsorData();
				ObjSponData.SponsorData();
				//Retrieve: PH & PW Values
				ObjSponData.ReadPHValue();
				ObjSponData.ReadPWValue();
			}
			
			Util_ChkSMSType ObjSMSType = new Util_ChkSMSType();
			ObjSMSType.GetSMSType();		//Check: SMS Type
			ObjSMSType.ReadSMSLockStatus();
			
			// A received emergency or test SMS is shown; A_EAlert clears its kind when it closes
			if (GlobalResources.r_sICESMSFor != null && (GlobalResources.r_sICESMSFor.compareTo("BrasaRel") == 0
					|| GlobalResources.r_sICESMSFor.compareTo("ICEtest") == 0)) {
				Intent i = new Intent(T_BrasaRelHome.this, A_EAlert.class);
				i.putExtra("EData", GlobalResources.r_sICESMSData);
				if (GlobalResources.r_bICETestMsg)
					i.putExtra("EType", "T");
				startActivity(i);
			}
			
			if(ObjSMSType.ReadBrasaRelOnOff() || GlobalResources.r_bBrasaRelLock) {
				Intent i = new Intent(T_BrasaRelHome.this, A_TurnOn.class);
				startActivity(i);
				finish();
			}
		} catch(Exception ex) {
			Log.e(sTAG, ex.toString());
		}
	}
    
	/**
	 * Missing keys leave the matching globals null.
	 */
	private void ReadCountryName() {
		
		//Retrieve: Emergency numbers & name from PrefValues (SharePref)
    	GlobalResources.r_sCountryName = BrasaRelPref.getString("Country", null);		
    	GlobalResources.r_sECallNumber = BrasaRelPref.getString("ECall", null);			
    	GlobalResources.r_sAmbuCall = BrasaRelPref.getString("EACall", null);			
    	GlobalResources.r_sFireCall = BrasaRelPref.getString("EFCall", null);			
    	GlobalResources.r_sPoliceCall = BrasaRelPref.getString("EPCall", null);			
	}

	/**
	 * Checked whenever this window regains focus. Each flag that is set is cleared and starts
	 * A_Start, so two set flags start it twice.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {
			if (GlobalResources.r_bICEOff) {
    			finish();	//Finish 'current' activity
    			GlobalResources.r_bICEOff = false;
    			Intent i = new Intent(this, A_Start.class);	//Go 'back' to Main
    			startActivity(i);
			}
    		
    		if(GlobalResources.r_bEditModeData){
    			finish();	//Finish 'current' activity
    			GlobalResources.r_bEditModeData = false;
    			Intent i = new Intent(this, A_Start.class);	//Go 'back' to Main
    			startActivity(i);
    		}
    		if(GlobalResources.r_bCauseListChange){
    			finish();	//Finish 'current' activity
    			GlobalResources.r_bCauseListChange = false;
    			Intent i = new Intent(this, A_Start.class);	//Go 'back' to Main
    			startActivity(i);
    		}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		Log.i(sTAG, "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(sTAG, "onStop");
		
		// Stops the polling that onResume scheduled.
		if(timerTask != null)
			timerTask.cancel();
    	if(PushNotification_Handler != null)
    		PushNotification_Handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(sTAG, "onResume");
		
		BackgroundProcess();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(sTAG, "onPause");
		
		// Stops the polling that onResume scheduled.
		if(timerTask != null)
			timerTask.cancel();
    	if(PushNotification_Handler != null)
    		PushNotification_Handler.removeCallbacksAndMessages(null);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(sTAG, "onDestroy");
		
		//SaveApp's Running status
		SharedPreferences.Editor edit = BrasaRelPref.edit();
		edit.putBoolean("AppRunning", false);
		edit.commit();
	}
}
