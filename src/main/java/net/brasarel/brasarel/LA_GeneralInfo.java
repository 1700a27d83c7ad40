/*
 * Shows the user's photo, name, insurance line and health text, read into GlobalResources fields
 * by ReadGeneralInfo, above a three-row list that opens the Allergies, Medications and History
 * screens. Tapping the photo, once a "UserImg" preference exists, swaps the main layouts for a
 * full-size image until Done is pressed. While the activity is resumed, a Timer task polls
 * GlobalResources.r_iPushNotification every 3000 ms on a background thread. A flag of 1 leads to
 * navigation away based on the "Badge" preference, or to a sync progress dialog; a flag of 2
 * closes that dialog and refreshes the data through the Handler on the UI thread. onPause and
 * onStop cancel the task and drop pending Handler messages.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LA_GeneralInfo extends ListActivity {

	private static final String sTAG = "LA_GeneralInfo";
	
	/**
	 * Gates the FlurryAgent event sent in onCreate; it starts false.
	 */
	boolean bFlurryStarted = false;
	private SharedPreferences BrasaRelPref;
	private TextView lblGInfo = null;
	private TextView lblPreName = null;
	private TextView lblPreEmail = null;
	private ImageView ImgUserPhoto = null;
	ProgressDialog dialog;
	/**
	 * Set true by the first photo tap while a "UserImg" preference exists and not reset in this
	 * class, so later taps still open the full view.
	 */
	boolean bShowFullImage = false;
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.general_ui);
		
		if(bFlurryStarted == true) {
			FlurryAgent.onEvent("EMERGENCY_VIEW");
		}		
		// The default preferences supply "UserImg" for the photo and "Badge" for the polling task.
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);		
		lblPreName = (TextView) findViewById(R.id.lblename);
		lblPreEmail = (TextView) findViewById(R.id.lblemail);
		lblGInfo = (TextView) findViewById(R.id.lbl_general_info);
		ImgUserPhoto = (ImageView) findViewById(R.id.Pre_sicon);		
		// Must follow the findViewById calls above, because it writes into those labels and the
		// image view.
		ReadAndShowData();
		
		ImgUserPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-read on every tap, so a photo stored after onCreate is still shown in full.
				String sTempUserImage = BrasaRelPref.getString("UserImg", null);
				if(sTempUserImage != null) {
					bShowFullImage = true;
				}
				if(bShowFullImage == true) {
					// Full-image mode shows the absolute layout and the full image and hides the
					// relative layout and the button row; Done reverses exactly these four.
					AbsoluteLayout ALayout_GeneralUI = (AbsoluteLayout) findViewById(R.id.ALayout_GeneralUI);
					ALayout_GeneralUI.setVisibility(View.VISIBLE);
					
					RelativeLayout RLayout = (RelativeLayout) findViewById(R.id.RLayout_GeneralUI);
					RLayout.setVisibility(View.INVISIBLE);
					
					LinearLayout LLayout = (LinearLayout) findViewById(R.id.LLayout_4_GeneralUI_Buttons);
					LLayout.setVisibility(View.INVISIBLE);
					
					ImageView ImgUserFull = (ImageView) findViewById(R.id.imgUser_Full);						
					ImgUserFull.setVisibility(View.VISIBLE);
					
					if(sTempUserImage != null) {
						ImgUserFull.setImageBitmap(UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader+sTempUserImage));
					}
					Button btnDone = (Button) findViewById(R.id.btn_Done_FullImg);
					// A new listener replaces the previous one on each tap; it captures the four
					// views found in this call.
					btnDone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
							ALayout_GeneralUI.setVisibility(View.INVISIBLE);
							ImgUserFull.setVisibility(View.INVISIBLE);
							RLayout.setVisibility(View.VISIBLE);
							LLayout.setVisibility(View.VISIBLE);
						}						
					});					
				}				
			}
		});
		AMHListOptions();
	}	
	/**
	 * Holds the latest scheduled task so onPause and onStop can cancel it; each BackgroundProcess
	 * call replaces it.
	 */
	TimerTask timerTask = null;
	
	/**
	 * The first run comes after TASK_Delay and repeats every TASK_Delay ms. run() executes on the
	 * Timer's thread, which is why dialog and data work is posted to PushNotification_Handler.
	 */
	private void BackgroundProcess(){	
		try{
			timerTask = new TimerTask()
			{
				public void run() {				
					Log.d(sTAG, "Timer: Running BackProcess...");
					// Zero means nothing is pending. 3, set by the handler during a sync, matches
					// neither branch, so ticks do nothing until the flag becomes 2.
					if(GlobalResources.r_iPushNotification > 0){	
						if(GlobalResources.r_iPushNotification == 1){
							// "Badge" must hold a decimal integer string. INFO_BADGE, PLUG_BADGE
							// or any other value matches no case and leaves the flag at 1, so the
							// same badge is read again on the next tick.
							final int iBadge = Integer.valueOf( BrasaRelPref.getString("Badge", null) );
							switch(iBadge){
							// Badges 1 to 3 reset the flag before leaving, then start the next
							// screen with FLAG_ACTIVITY_CLEAR_TOP and finish this one.
							case KILL_BADGE:
								//Get out from the application as soon as possible...
								GlobalResources.r_iPushNotification = 0;									
								Intent i1 = new Intent(LA_GeneralInfo.this, A_Start.class);
								i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i1.putExtra("KillMsg", true);
								startActivity(i1) ; 			
								finish();	
								break;
							case NOTE_BADGE:
								GlobalResources.r_iPushNotification = 0;
								Intent i2 = new Intent(LA_GeneralInfo.this, A_TurnOn.class);
								i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i2.putExtra("Badge", NOTE_BADGE);
								startActivity(i2) ;							
								finish();		
								break;
							case LOCK_BADGE:
								//The user has been Lock out from the application. 
								GlobalResources.r_iPushNotification = 0;
								Intent i3 = new Intent(LA_GeneralInfo.this, A_TurnOn.class);
								i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i3) ;							
								finish();		
								break;
							case SYNC_BADGE:
								// The flag is not reset here; the handler sets it to 3, which
								// stops further SYNC_BADGE posts.
								PushNotification_Handler.sendEmptyMessage(SYNC_BADGE);
								break;
							}			
						}else if(GlobalResources.r_iPushNotification == 2){
							//The sync process has been completed.
							GlobalResources.r_iPushNotification = 0;
							Log.i("dialog: ", "Dismiss");		
							// With no dialog shown from this screen, the flag is still cleared but
							// no refresh is posted.
							if(dialog != null){
								dialog.dismiss();
								PushNotification_Handler.sendEmptyMessage(UPDATE_UI);	
							}					
						}
					}			
				}
			};							
			Timer timer = new Timer();							
			timer.schedule(timerTask, TASK_Delay, TASK_Delay);	    	
		}catch(Exception ex){
			Log.i("Error(BackProcess): ", ex.toString());
		}		
	}	
	
	/**
	 * Codes compared against the "Badge" preference. UPDATE_UI differs from every badge code, so
	 * the two Handler message kinds stay distinct.
	 */
	static final int KILL_BADGE 			= 1;
	static final int NOTE_BADGE 			= 2;
	static final int LOCK_BADGE 			= 3;
	static final int INFO_BADGE 			= 4;
	static final int PLUG_BADGE 			= 5;
	static final int SYNC_BADGE 			= 6;
	/**
	 * Used both as the initial delay and as the repeat period, in milliseconds.
	 */
	static final int TASK_Delay 			= 3000;
	static final int UPDATE_UI          	= 10;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and its messages run on the UI thread.
	 */
	Handler PushNotification_Handler = new Handler(){			
		public void handleMessage(Message msg) {			
			try{
				switch (msg.what){										
				case SYNC_BADGE:
					GlobalResources.r_iPushNotification = 3;
					// Stored in the field so the timer thread can dismiss it once the flag turns
					// 2.
					dialog = ProgressDialog.show(LA_GeneralInfo.this, "BrasaRel:", "Working...", true);
					dialog.show();													
					break;
				case UPDATE_UI:							
					ReadAndShowData();
					break;
				}
			} catch (Exception ex) {
				Log.e(sTAG, "PushNotification_Handler: "+ ex.toString());	
			}
		}
	};
	
	/**
	 * The three fields are nulled first so values from an earlier read are not shown if
	 * ReadGeneralInfo leaves them unset. Any exception is swallowed, which can leave the labels
	 * partly updated.
	 */
	private void ReadAndShowData(){		
		try{	
			GlobalResources.r_sInsurancePro      		= null;
    		GlobalResources.r_sInsuranceRef      		= null;
			GlobalResources.r_sHealthInfo 		 		= null;
			
			String sTempUserImage = BrasaRelPref.getString("UserImg", null);
			if(sTempUserImage != null){
				ImgUserPhoto.setImageBitmap(UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader+sTempUserImage));
			}			
			ReadGeneralInfo ObjReadGenInfo = new ReadGeneralInfo();
			ObjReadGenInfo.GetUserPerInfo();
			ObjReadGenInfo.GetHealthInfo();
			
			lblPreName.setText(GlobalResources.r_sUName);
			
			if(GlobalResources.r_sHealthInfo != null) {
				lblGInfo.setText(GlobalResources.r_sHealthInfo + "\n");
			}
			// Only the first word of the provider is shown: "Gold Plan" with reference "77" gives
			// "Gold #77", and "Gold" gives "Gold #77". A blank provider, or one starting with a
			// space (iPos 0), leaves the label unchanged.
			if(GlobalResources.r_sInsurancePro != null && GlobalResources.r_sInsurancePro.toString().trim().length() > 0){
				if(GlobalResources.r_sInsurancePro.contains(" ")){
					int iPos = GlobalResources.r_sInsurancePro.indexOf(" ");
					if(iPos > 0) {
						lblPreEmail.setText(GlobalResources.r_sInsurancePro.toString().subSequence(0, iPos) + " #"+GlobalResources.r_sInsuranceRef);
					}
				}else {
					lblPreEmail.setText(GlobalResources.r_sInsurancePro.toString() + " #"+GlobalResources.r_sInsuranceRef);
				}
			}
			if(GlobalResources.r_sHealthInfo != null) {
				lblGInfo.setText(GlobalResources.r_sHealthInfo+"\n");			
			}			
				
		}catch(Exception ex){			
		}		
	}	
	@Override
	protected void onResume() {
		super.onResume();	
		// A new Timer and task are created on each resume. onPause and onStop cancel the current
		// task.
		BackgroundProcess();
	}
	@Override
	protected void onRestart() {// after onStop	
		super.onRestart();		
		// Reloads the shown data each time the activity returns after onStop.
		ReadAndShowData();				
	}
	@Override
    protected void onStop() {
       super.onStop();	
       // onPause normally runs before onStop, so this repeats that cleanup; calling cancel on an
       // already cancelled TimerTask just returns false.
       if(timerTask != null){
			timerTask.cancel();		
		}
		if(PushNotification_Handler != null){
			// Passing null removes every pending SYNC_BADGE and UPDATE_UI message, so none runs
			// while the activity is stopped.
			PushNotification_Handler.removeCallbacksAndMessages(null);			
		}
    }
	@Override
    protected void onPause() {
       super.onPause();	
		if(timerTask != null){
			timerTask.cancel();		
		}
		if(PushNotification_Handler != null){
			PushNotification_Handler.removeCallbacksAndMessages(null);			
		}    
    }
	
	/**
	 * Row order must match the position cases in onListItemClick: 0 Allergies, 1 Medications, 2
	 * History.
	 */
	private void AMHListOptions(){	
			
		ArrayList<Communique> SettingsList = new ArrayList<Communique>();	
		
		Communique ObjSettings = new Communique("Allergies", Communique.iEAllery);
		SettingsList.add(ObjSettings);
		
		final Communique ObjSettings1 = new Communique("Medications", Communique.iEMedi);
		SettingsList.add(ObjSettings1);
		
		final Communique ObjSettings2 = new Communique("History", Communique.iEHistory);
		SettingsList.add(ObjSettings2);	
				
		Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(this, SettingsList);		
		
		setListAdapter(SettingsAdapter);
		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		switch(position){
		case 0:		
			// The title of this activity is changed before the sub-screen starts and stays changed
			// on return.
			setTitle("BrasaRel: Allergies");
			Intent i = new Intent(this, A_Allergies.class);
			startActivity(i);
			break;
		case 1:		
			setTitle("BrasaRel: Medications");
			Intent i2 = new Intent(this, A_Medications.class);
			startActivity(i2);
			break;
		case 2:		
			setTitle("BrasaRel: History");
			Intent i3 = new Intent(this, A_History.class);
			startActivity(i3);
			break;		
		}
	}
}
