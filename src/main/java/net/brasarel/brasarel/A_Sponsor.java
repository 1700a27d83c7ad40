/*
 * Shows a sponsor screen whose image and buttons depend on the global sponsor settings and on an
 * optional plug message read from the local alert table. onCreate first loads the plug fields. It
 * then wires buttons that open web pages, a video, an email draft, or a menu that writes the
 * plug's calendar or contact XML into the device providers. While the screen is resumed, a timer
 * polls a global push-notification flag every few seconds. Depending on the flag, the timer jumps
 * to another screen, asks a main-thread handler to show a progress dialog, or dismisses that
 * dialog. The shared dialog field links the timer, the handler and the video request.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Also listens for the end of the plug audio clip started in onCreate.
 */
public class A_Sponsor extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Used both as the first delay and as the repeat period of the polling timer, so the flag is
	 * checked about every 3 seconds while resumed.
	 */
	static final int TASK_Delay = 3000;//ms
	static final String sTAG = "A_Sponsor"; //Debuging...
	
	/**
	 * Badge codes are stored as text under the "Badge" preference and switched on by the timer;
	 * KILL_BADGE doubles as the dialog id of the plug "More" menu.
	 */
	static final int KILL_BADGE = 1, NOTE_BADGE = 2, LOCK_BADGE = 3, INFO_BADGE= 4;
	static final int PLUG_BADGE = 5, SYNC_BADGE = 6;
		
	/**
	 * Set by ChkPlugMessage and true only when the alert table has a PLUG row; it decides whether
	 * the info button opens the plug menu or the sponsor page.
	 */
	private boolean bPlug = false; //If Plug info exists???
	/**
	 * The _id of the plug row, used later to update that same row after a calendar entry is added.
	 */
	int iRefId = 0;
	
	/*Sticker Setting*/
	static final String sBrasaRelFwd = "http://app-service.example/web/rsrc/forward.htm";
	/**
	 * Static and overwritten by each sticker request that gets a usable reply, so a failed request
	 * plays the last value held.
	 */
	static String sStickerVdo = "http://app-service.example/web/rsrc/Video/4Phone.mp4";
	/* Sticker Setting(Media Properties) */
	ProgressDialog dialog;
	
	//Plug Properties...
	private ImageView imgSponsor;
	private MediaPlayer mp; //PlugIn Auido Property...
	/**
	 * Plug values copied from the alert row; null means the column was absent or held the text
	 * "null".
	 */
	private String sPlugImage = null, sPlugPhone = null, sPlugAdo = null, sPlugVdo = null, sPlugCal = null, sPlugCard = null;
	private String sPlugNewLink = null, sPlugName = null, sTemp = null;
	/**
	 * Menu labels rebuilt on each info click and read by the KILL_BADGE dialog, which matches them
	 * by their text.
	 */
	private String[] sTempArr = null;
	private SharedPreferences BrasaRelPref; //For Keep IncommingMsgBadge No... 
		
	private Button btnInfo = null, btnSticker = null, btnMore = null;
	
	/**
	 * Kept so onPause and onStop can cancel the polling started in onResume.
	 */
	TimerTask timerTask = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Order below matters: the preferences must be loaded before ChkPlugMessage, which reads
        // PlugViewed from them. ChkPlugMessage must finish before the view setup, which reads
        // bPlug and the plug fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsor_ui);
        
        //for keep IncomingMsgBadgeMessage...
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this); 
        //Chk If any new Information exists from PlugIn Message Service... 
        ChkPlugMessage();
                
        try {
			imgSponsor = (ImageView)findViewById(R.id.sponsor_img);
			
			//Decoration Sponsors...
			if (GlobalResources.r_sSponsorName != null) {
				// The buttons are wired only for the built-in sponsor name, compared ignoring
				// case; other sponsors just get their image further down.
				if (GlobalResources.r_sSponsorName.compareToIgnoreCase("BrasaRel") == 0) {
					btnInfo = (Button)findViewById(R.id.btn_info_4_later);
					btnInfo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							GlobalResources.r_bTabNavigate = true; //Important...
							// Without a plug, this opens the sponsor page when one is set; with a
							// plug, it opens a menu only if there is a calendar, card or link to
							// offer.
							if (!bPlug) {
								if (GlobalResources.r_sSponsorAboutUrl != null) Redirect2Web();
							} else { //if PlugIn Msg...
								if (sPlugNewLink != null || sPlugCal != null || sPlugCard != null) {
									// Labels are joined with ";" and split back, so only present
									// items appear. With calendar and link set, the text is "Add
									// to My Calender;More Information" and splits into two items.
									// With only the calendar set, the trailing ";" adds no empty
									// item, since split drops trailing empty strings.
									sTemp = "";
									if (sPlugCal != null) sTemp += "Add to My Calender;"; //Cal Info...
									if (sPlugCard != null) sTemp += "Add To Contacts;"; //Card Info...
									if (sPlugNewLink != null) sTemp += "More Information";
									if (sTemp != null) sTempArr = sTemp.split(";");
									// onCreateDialog builds a dialog only once per id, so the old
									// one is removed to make it read the new sTempArr.
									removeDialog(KILL_BADGE); //Built again from the new sTempArr...
									showDialog(KILL_BADGE);
								}
							}
						}
					});
					
					btnSticker = (Button)findViewById(R.id.btn_get_sticker_4_later);
					btnSticker.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							GlobalResources.r_bTabNavigate = true; //Important...
							TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							// The query carries the device id, the phone's line number and b=s;
							// when the line number is not reported, the text "null" or nothing is
							// sent in its place.
							String sTemp = GlobalResources.r_sStickerBuyUrl + "?" + "d=" + GlobalResources.r_sDeviceID + "&p=" 
									+ mTelephonyMgr.getLine1Number() + "&b=" + "s";
							Intent i = new Intent(A_Sponsor.this, A_WebUrl.class);
							i.putExtra("sWebUrl", sTemp);
							startActivity(i);
						}
					});
					
					// This listener is replaced further down when a plug video exists, because a
					// view keeps only one click listener.
					Button btnPlay = (Button)findViewById(R.id.btn_vdo_4_later);
					btnPlay.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							GlobalResources.r_bTabNavigate = true; //Important...
							VdoFwd_Analitics("STICKER");
						}
					});
					
					Button btnFwd = (Button)findViewById(R.id.btn_fwd_later);
					btnFwd.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							GlobalResources.r_bTabNavigate = true; //Important...
							
							new Thread() { //Network off the UI thread...
								public void run() {
									//Get Data from server...
									GetHttpConnection ObjHttpCon = new GetHttpConnection();
									// Blocking fetch of the HTML used as the email body;
									// startActivity must then run on the main thread, hence
									// runOnUiThread.
									final String sData = ObjHttpCon.GetServerResponse(sBrasaRelFwd);
									
									runOnUiThread(new Runnable() {
										public void run() {
											Intent emailIntent = new Intent();
											emailIntent.setType("text/html");
											emailIntent.setAction(Intent.ACTION_VIEW); 
											// A mailto URI with ACTION_VIEW lets a mail app open a
											// draft with the fixed subject and the fetched HTML
											// turned into styled text.
											emailIntent.setData(Uri.parse("mailto:"));
											emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Best solution to save your life, for free");
											emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sData));
											startActivity(emailIntent);
										}
									});
								}
							}.start();
						}
					});
				}
			}
			// The plug image replaces the sponsor image; it is loaded from the local file path
			// header joined with the file-name part of the stored path.
			if (bPlug) { //if Plug Info exists...
				if (sPlugImage != null) //For Image...
				{
					imgSponsor.setImageBitmap(UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader 
							+ UseMyUtility.GetFileName(sPlugImage)));
				}
				if (sPlugVdo != null) //For Video...
				{
					// Makes the video button visible and points it straight at the plug video
					// instead of the sticker request.
					Button btnPlay = (Button)findViewById(R.id.btn_vdo_4_later);
					btnPlay.setVisibility(View.VISIBLE);
					btnPlay.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent i = new Intent(A_Sponsor.this,A_VdoView.class);
							i.putExtra("VdoUrl", sPlugVdo);
							startActivity(i);
						}
					});
				}
			} else { //if No Plug Available...
				// Without a plug, the built-in sponsor keeps the layout's image and any other
				// sponsor shows its stored image if one is set.
				if (GlobalResources.r_sSponsorName.toLowerCase().compareTo("brasarel") == 0) {
					/*Nothing*/
				} else {
					if (GlobalResources.r_sSponsorImg != null) {
						imgSponsor.setImageBitmap(UseMyUtility.GetImageBitmap(GlobalResources.r_sFilePathHeader 
								+ UseMyUtility.GetFileName(GlobalResources.r_sSponsorImg)));
					}
				}
			}
			
			/*For PlugIn Service...*/
			boolean bDone = false;
			// The plug audio plays only when the global first-start flag is set, with this
			// activity as completion listener.
			if (GlobalResources.r_bFirstStart) { //If it is first time start up...
				if (bDone == false) { 
					if (sPlugAdo != null) //For Auido...
					{
						mp = new MediaPlayer();
						mp.setDataSource(sPlugAdo);
						mp.setOnCompletionListener(this);
						mp.prepare(); //Prepare to play...
						mp.start(); //Start palying the song request...
					}
				}
			}
		} catch (Exception e) {
			// Every step above shares this catch, so a failure part-way leaves the later steps
			// undone.
			Log.e(sTAG, "onCreate: " + e.toString());
		}
    }
	
	/**
	 * Schedules a TimerTask on a new Timer thread, so every branch of the task runs off the main
	 * thread. That is why the sync case posts to a handler instead of opening the dialog itself.
	 */
	private void BackgroundProcess() {
		try {
			timerTask = new TimerTask() {
		       @Override public void run() {
		          Log.d("A_Sponsor", "Timer: " +"Running BackProcess...");
		          
		          // Flag 1 means a badge is waiting in preferences and 2 asks to close the
		          // progress dialog; other values, including the 3 set by the handler, are
		          // ignored.
		          if (GlobalResources.r_iPushNotification > 0) {
		        	  if (GlobalResources.r_iPushNotification == 1) //New Sync Inquery...
		        	  {
		        		  //get badge id 
		        		  int iBadge = Integer.valueOf(BrasaRelPref.getString("Badge", null));
		        		  // The badge is stored as a string, so "6" becomes SYNC_BADGE; a code
		        		  // with no case leaves the flag at 1 and is read again on the next tick.
		        		  switch(iBadge) {
		        		  	// The kill, note and lock cases clear the flag before leaving, so the
		        		  	// next screen does not react to the same badge; CLEAR_TOP drops
		        		  	// activities above an existing target instance.
		        		  	case KILL_BADGE: //Kill All Process...
		        		  		GlobalResources.r_iPushNotification = 0;
		        		  		Intent i = new Intent(A_Sponsor.this, A_Start.class);
		        		  		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		  		i.putExtra("KillMsg", true);
		        		  		startActivity(i);
		        		  		finish(); //Remove Message Body...
		        		  		break;
		        		  	case NOTE_BADGE: //Note Badge...
		        		  		GlobalResources.r_iPushNotification = 0;
		        		  		Intent i2 = new Intent(A_Sponsor.this, A_TurnOn.class);
		        		  		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		  		i2.putExtra("Badge", NOTE_BADGE);
		        		  		startActivity(i2);
		        		  		finish(); //Remove Message Body...
		        		  		break;
		        		  	case LOCK_BADGE: //Lock Message Sent by BrasaRel...
		        		  		GlobalResources.r_iPushNotification = 0;
		        		  		
		        		  		Intent i3 = new Intent(A_Sponsor.this, A_TurnOn.class);
		        		  		i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		  		startActivity(i3);
		        		  		finish(); //Remove Message Body...
		        		  		break;
		        		  	// The flag is not cleared here; the handler sets it to 3 on the main
		        		  	// thread, which stops later ticks from posting again.
		        		  	case SYNC_BADGE:
		        		  		PushNotification_Handler.sendEmptyMessage(SYNC_BADGE);
		        		  		break;
		        		  }
		        	  } else if (GlobalResources.r_iPushNotification == 2) { //dialog box dismiss...
		        		  	// Cleared first so the dismiss happens only once, even when no dialog
		        		  	// is open.
		        		  	GlobalResources.r_iPushNotification = 0; //Clear...
		        		  	Log.i("dialog: ", "Dismiss");
		        		  	if(dialog != null) {
		        		  		dialog.dismiss();
		        		  		Log.i("dialog: ", "Dismiss - Done");
        		  			}
		        	  }
		          }
		       }
		      };
		      Timer timer = new Timer();
		      // First run after TASK_Delay ms, then every TASK_Delay ms until the task is
		      // cancelled.
		      timer.schedule(timerTask, TASK_Delay, TASK_Delay);
		} catch (Exception e) {
			Log.i("Error(BackProcess): ", e.toString());
		}
	}
	
	/**
	 * Created as a field initializer on the main thread, so its messages run where dialogs may be
	 * shown.
	 */
	Handler PushNotification_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
                try
                {
                        switch(msg.what) {
                                case SYNC_BADGE: //Hardcode PushNotification Start...
                                	// Setting 3 moves the flag out of both timer branches, so no
                                	// second dialog is posted while this one is open; a later 2
                                	// from elsewhere makes the timer dismiss it.
                                	GlobalResources.r_iPushNotification = 3;
                                	dialog = ProgressDialog.show(A_Sponsor.this,  "BrasaRel:", "Working...", true);
                                	dialog.show();
                                	break;
                        }
                }
                catch(Exception ex)
                {
                	Log.e(sTAG, "PushNotification_Handler: " + ex.toString());
                }
        }
	};
		
	/**
	 * Starts a background request and shows a progress dialog at once. When the request ends, the
	 * worker posts back through a handler made on this main thread, which dismisses the dialog and
	 * acts on the tag.
	 */
	private void VdoFwd_Analitics(String nTag) {
		try {
			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					_doAfterServerResponse(nTag);
				}
			};
			
			new Thread() {
				@Override
				public void run() {
					// post data to the server in a separate thread
					_doInBackgroundPostData(nTag);
					// Posted after the request whether it succeeded or not, so the dialog is
					// always dismissed.
					uiThreadCallback.post(runInUIThread);
				}
			}.start();
			// Shown after the thread starts; because the post-back goes through the main thread's
			// queue, the dismiss cannot run before this line finishes.
			dialog = ProgressDialog.show(A_Sponsor.this,  "BrasaRel", "Loading...", true);
			dialog.show();
		} catch (Exception e) {
			System.out.println("ContinueRegistration: " + e.toString());
		}
	}
	
	/**
	 * Fetches the sticker video URL for this device and tag, URL-decodes the reply, and keeps it
	 * in the static sStickerVdo.
	 */
	private void _doInBackgroundPostData(String nTag) {
		try {
			GetHttpConnection ObjHttpCon = new GetHttpConnection();
			String SrvResponse = UrlEnDeCode.UrlDecode(ObjHttpCon.GetServerResponse("http://app-service.example/web/sulr.aspx?d="
					 + GlobalResources.r_sDeviceID + "&c=" + nTag));
			
			// Drops four characters from each end: a 12-character reply keeps characters 4 to 7. A
			// reply shorter than 8 characters throws, is caught, and leaves sStickerVdo unchanged.
			SrvResponse = SrvResponse.substring(4, SrvResponse.length() - 4);
			System.out.println("Response: " + SrvResponse);
					
			sStickerVdo = SrvResponse;
			
		} catch (Exception e) {
			System.out.println("ContinueRegistration: " + e.toString());
		}
	}
	
	/**
	 * Runs on the main thread after the request; only the STICKER tag has an action.
	 */
	private void _doAfterServerResponse(String nTag) {
		if (dialog != null) dialog.dismiss();
		if (nTag.compareToIgnoreCase("STICKER") == 0) {
			Intent i = new Intent(A_Sponsor.this,A_VdoView.class);
			i.putExtra("VdoUrl", sStickerVdo);
			startActivity(i);
		} else if (nTag.compareToIgnoreCase("STICKER") != 0) {
			//for other advertisement...
		}
	}
	
	/**
	 * Asks before calling: Yes starts ACTION_CALL at once, which needs the call-phone permission,
	 * and No just closes the dialog.
	 */
	private void CustomDialg(String sTitleTag, String sName, final String sPhone) {
		try {
			AlertDialog.Builder buildAlert = new AlertDialog.Builder(this)
			.setTitle(sTitleTag)
			.setMessage("Call " + sName + " ?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_CALL); 
					intent.setData(Uri.parse("tel:" + sPhone));
					startActivity(intent);
				} //On Click... 
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/*Do Nothing*/
				} //On Click...
			});
			buildAlert.show();
		} catch (Exception e) {
			Log.e("A_Sponsor", "CustomDialg: " + e.toString());
		}
	} //CustomDialg...
	
	/**
	 * Opens the sponsor about page in the app's web view activity, tagged with From set to
	 * Accessories.
	 */
	private void Redirect2Web() { //For Weblink...
		try {
			Intent i = new Intent(this, A_WebUrl.class);
			i.putExtra("sWebUrl", GlobalResources.r_sSponsorAboutUrl);
			i.putExtra("From", "Accessories");
			startActivity(i);
		} catch (Exception e) {
			Log.e("A_Sponsor", "Redirect2Web: " + e.toString());
		}
	} //Redirect2Web...
	
	/**
	 * Reads only the first PLUG row of the alert table and copies its columns by position into the
	 * plug fields; the database is closed in finally whatever happens.
	 */
	private void ChkPlugMessage() {
		Cursor eCursor = null;
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		
		try {
			ObjBrasaRelDB.OpenDB();
			
			eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT * FROM ICEinfo_Alert WHERE AType='PLUG'");
			
			if (eCursor.getCount() > 0) {
				eCursor.moveToFirst();
				bPlug = true;
				// The plug is shown: PlugViewed is consumed, and the home screen turns its tab line gray
				if (BrasaRelPref.getBoolean("PlugViewed", false)) {
					GlobalResources.r_iPLUGMsgViewed = 1;
					BrasaRelPref.edit().putBoolean("PlugViewed", false).commit();
				}
				iRefId = eCursor.getInt(0); //_id...
				// A column whose text equals "null", in any case, counts as absent and leaves its
				// field null.
				if (eCursor.getString(4).toString().compareToIgnoreCase("null") != 0) sPlugImage = eCursor.getString(4).toString(); //Image...
				if (eCursor.getString(5).toString().compareToIgnoreCase("null") != 0) sPlugName = eCursor.getString(5).toString(); //Name...
				if (eCursor.getString(7).toString().compareToIgnoreCase("null") != 0) sPlugNewLink = eCursor.getString(7).toString(); //WebLink...
				if (eCursor.getString(8).toString().compareToIgnoreCase("null") != 0) sPlugPhone = eCursor.getString(8).toString(); //Phone No...
				if (eCursor.getString(11).toString().compareToIgnoreCase("null") != 0) sPlugAdo = eCursor.getString(11).toString(); //Ado_FilePath...
				if (eCursor.getString(12).toString().compareToIgnoreCase("null") != 0) sPlugVdo = eCursor.getString(12).toString(); //Vdo_FilePath...
				if (eCursor.getString(13).toString().compareToIgnoreCase("null") != 0) sPlugCal = eCursor.getString(13); //Calender Data...
				if (eCursor.getString(14).toString().compareToIgnoreCase("null") != 0) sPlugCard = eCursor.getString(14); //Card Data...
			} else { //If not found plug msg then don't make any update...
				bPlug = false;
			}
			eCursor.close();
		} catch(Exception ex) {
			Log.e("A_Sponsor", "ChkPlugMessage: " + ex.toString());
		} finally {
			ObjBrasaRelDB.CloseDB();
		}
	} //ChkPlugMessage...
	
	/**
	 * The polling timer starts on every resume and is cancelled in onPause, so it only runs while
	 * the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BackgroundProcess(); //Load Back Process...
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops future runs of the task. Removing handler messages drops a pending sync
		// request, so no progress dialog opens after the screen is left. onStop repeats this, and
		// a second cancel has no effect.
		if (timerTask != null) timerTask.cancel();
		if (PushNotification_Handler != null) PushNotification_Handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (timerTask != null) timerTask.cancel();
		if (PushNotification_Handler != null) PushNotification_Handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * On regaining focus, the password flag takes priority over the off flag; each flag is cleared
	 * before acting so it triggers only once.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (GlobalResources.r_bChkPwd) {
				GlobalResources.r_bChkPwd = false;
				Intent i = new Intent(this, LA_Settings.class);
				startActivity(i);
			} else if (GlobalResources.r_bICEOff) { 
				GlobalResources.r_bICEOff = false; //Clear the state.
				finish(); //Close this...
			}
		}
	}

	/**
	 * Drops the player reference once the clip has finished.
	 */
	public void onCompletion(MediaPlayer arg0) {
		mp = null;
	}
	
	/**
	 * Builds the "More" menu from sTempArr. The click handler finds the action by its label, so
	 * these strings must match those built in the info button, ignoring case.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
			case KILL_BADGE:
				dialog = new AlertDialog.Builder(this)
		        .setTitle("More")
		        .setItems(sTempArr, new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						// If the calendar insert fails, the handler returns before clearing
						// anything, so the item stays and can be tried again.
						if (sTempArr[which].toString().compareToIgnoreCase("Add to My Calender") == 0) {
							//1st: Add General Info...
			        		if (!Add2Calender(getApplicationContext(),sPlugCal)) return; //Kept if not added...
			        		
			        		//2nd: Change alart type...
			        		sPlugCal = null;
			        		// After a successful insert, the row's AVCal column is set to the text
			        		// "null", which ChkPlugMessage treats as absent, so the calendar item
			        		// is not offered next time.
			        		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			        		ObjBrasaRelDB.OpenDB();
			        		Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("UPDATE ICEinfo_Alert SET AVCal='null' WHERE _id=" + iRefId);
			        		eCursor.close();
			        		ObjBrasaRelDB.CloseDB();
						} else if (sTempArr[which].toString().compareToIgnoreCase("Add To Contacts") == 0) {
							// The contact item stays in the menu after use, and choosing it again
							// adds the same card again.
							Add2Contact(sPlugCard);
						} else if (sTempArr[which].toString().compareToIgnoreCase("More Information") == 0) {
							Intent i = new Intent(A_Sponsor.this, A_WebUrl.class);
							i.putExtra("sWebUrl", sPlugNewLink);
							i.putExtra("From", "");
							startActivity(i);
						}
					}						
				}).create();
				break;
		}
		return dialog;
	}
	
	/**
	 * Parses the vCal XML into event fields and inserts one event into the calendar provider.
	 * Returns true only when the insert yields a URI; it returns false on a null insert or on any
	 * exception, which is shown in a toast.
	 */
	private static boolean Add2Calender(Context ctx, String sCalData) {
		try { //Parsing XML...
			String sEventName = null, sEventLoc = null, sEventNotes = null, sEventStDate = null, sEventEnDate = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			//Never resolve external entities...
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream mInputStream = new ByteArrayInputStream(sCalData.getBytes());
			Document xmlDoc =  builder.parse(mInputStream);

			//Parsing XML...
			Element root = xmlDoc.getDocumentElement(); //DataLoad...
			NodeList AllNodes = root.getElementsByTagName("*");
			String _ParentNode = "", _CurrentNode = "", sKey = "", sValue = "";
			// getElementsByTagName("*") lists every descendant element. Only ref elements directly
			// under a vCal element count, and only their first attribute, whose name is the key: a
			// ref with Location="x" sets sEventLoc to "x". A later ref with the same key
			// overwrites an earlier one.
			for (int i = 0; i < AllNodes.getLength(); i++) {
				_ParentNode = AllNodes.item(i).getParentNode().getNodeName();
				_CurrentNode = AllNodes.item(i).getNodeName();
				if (_ParentNode.compareTo("vCal") == 0) {
					if (_CurrentNode.compareTo("ref") == 0) {
						if (AllNodes.item(i).hasAttributes()) {
							sKey = AllNodes.item(i).getAttributes().item(0).getNodeName(); //key...
							sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString(); //Value...
							if (sKey.compareToIgnoreCase("EventID") == 0) { //EventID...
							} else if (sKey.compareToIgnoreCase("EventName") == 0) { //EventName...
								sEventName = sValue;
							} else if (sKey.compareToIgnoreCase("DtStart") == 0) { //Event Start Date...
								sEventStDate = sValue;
							} else if (sKey.compareToIgnoreCase("DtEnd") == 0) { //Event End Date...
								sEventEnDate = sValue;
							} else if (sKey.compareToIgnoreCase("Location") == 0) { //Location...
								sEventLoc = sValue;
							} else if (sKey.compareToIgnoreCase("Notes") == 0) { //Notes...
								sEventNotes = sValue;
							} //end of else if (for Notes Field)...
						} //End of Attributes ELSE body...
					} //end of if (for REF)...
				} //Endof if (for vCal)...
			} //end of for loop...
			
			Uri calendarUri = null, eventUri = null;
			// API level 7 and lower use the older calendar provider authority; later levels use
			// the com.android.calendar authority.
			if (Build.VERSION.SDK_INT <= 7) { //check if not Android 2.2
				calendarUri = Uri.parse("content://calendar/calendars");
				eventUri = Uri.parse("content://calendar/events");
			} else { //If 2.2 or greater than 2.2...
				calendarUri = Uri.parse("content://com.android.calendar/calendars");
				eventUri = Uri.parse("content://com.android.calendar/events");
			}
			
			Cursor cursor = ctx.getContentResolver().query(calendarUri, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String[] sColumnNames = cursor.getColumnNames();
				String value = "";
				do {
					for (String column : sColumnNames) {
						value += column + " = ";
						value += cursor.getString(cursor.getColumnIndex(column)) + " ||";
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
			
			ContentValues event = new ContentValues();
			event.put("calendar_id", "1");
			event.put("title", sEventName);
			event.put("description", sEventNotes);
			event.put("eventLocation", sEventLoc);
			event.put("eventTimezone", TimeZone.getDefault().getID());
			
			Calendar stDate = Calendar.getInstance();
			Calendar enDate = Calendar.getInstance();
			stDate.setTimeInMillis( System.currentTimeMillis());
			enDate.setTimeInMillis( System.currentTimeMillis());
	        
			// clear() zeroes every field, milliseconds included, so only the parsed parts below
			// set the time, read in the default time zone.
			stDate.clear(); enDate.clear();
			//Dates read "month/day/year hour:minute:second"...
			String[] sDate = sEventStDate.split(" ")[0].split("/"), sTime = sEventStDate.split(" ")[1].split(":");
			// A month part of 3 becomes MONTH 2 because Calendar counts months from 0. A time part
			// of 14:05:00 gives hour 14, minute 5 and second 0.
			stDate.set(Calendar.YEAR, Integer.valueOf(sDate[2]));
			stDate.set(Calendar.MONTH, Integer.valueOf(sDate[0]) - 1); //0 is for Jan
			stDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sDate[1]));
			stDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTime[0]));
			stDate.set(Calendar.MINUTE, Integer.valueOf(sTime[1]));
			stDate.set(Calendar.SECOND, Integer.valueOf(sTime[2]));
			// The end text is split the same way; a missing date or time part throws and ends in
			// the catch below.
			sDate = sEventEnDate.split(" ")[0].split("/"); sTime = sEventEnDate.split(" ")[1].split(":");
			enDate.set(Calendar.YEAR, Integer.valueOf(sDate[2]));
			enDate.set(Calendar.MONTH, Integer.valueOf(sDate[0]) - 1);
			enDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sDate[1]));
			enDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTime[0]));
			enDate.set(Calendar.MINUTE, Integer.valueOf(sTime[1]));
			enDate.set(Calendar.SECOND, Integer.valueOf(sTime[2]));
	        
			long sdate = stDate.getTimeInMillis();
			long edate = enDate.getTimeInMillis();
	        
			event.put("dtstart", sdate);
			event.put("dtend", edate);
			event.put("eventStatus", 1);
			event.put("hasAlarm", 1); 
			// A null URI means the provider did not store the row; the method then returns false
			// without a toast.
			if (ctx.getContentResolver().insert(eventUri, event) == null) return false;
			Toast.makeText(ctx, "Event Added",5000).show(); 
			return true;
		} catch (Exception e) {
			Toast.makeText(ctx, "Error: (Add2Cal)" + e.toString(),5000).show();
		}
		return false;
	} //Add2Calender...(Calender Add end)
	
	/**
	 * Parses the vCard XML the same way, creates one person, then adds phones, company, email and
	 * postal address linked by the new person's id. An error at any step is shown in a toast, and
	 * rows already inserted stay.
	 */
	private void Add2Contact(String sContactData) {
		try { //Parsing XML...				
			String sName = null, sOrgName = null, sPhCell = null, sPhWork = null, sPhHome = null;
			String sEmail = null, sStreet = null, sCity = null, sState = null, sZip = null, sCountry = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			//Never resolve external entities...
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream mInputStream = new ByteArrayInputStream(sContactData.getBytes());
			Document xmlDoc =  builder.parse(mInputStream);
			String _ParentNode = "", _CurrentNode = "", sKey = "", sValue = ""; //For Paring XML...
			
			//Parsing XML...
			Element root = xmlDoc.getDocumentElement(); //DataLoad...
			NodeList AllNodes = root.getElementsByTagName("*");
			for (int i = 0; i < AllNodes.getLength(); i++) {
				_ParentNode = AllNodes.item(i).getParentNode().getNodeName();
				_CurrentNode = AllNodes.item(i).getNodeName();
				if (_ParentNode.compareTo("vCard") == 0) {
					if (_CurrentNode.compareTo("ref") == 0) {
						if (AllNodes.item(i).hasAttributes()) {
							sKey = AllNodes.item(i).getAttributes().item(0).getNodeName(); //key...
							sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString(); //Value...
							// LastName is appended with a space to whatever FirstName set, so
							// FirstName must come first in the XML.
							if (sKey.compareToIgnoreCase("FirstName") == 0) sName = sValue;
							else if (sKey.compareToIgnoreCase("LastName") == 0) sName += " " + sValue;
							else if (sKey.compareToIgnoreCase("OrgName") == 0) sOrgName = sValue;
							else if (sKey.compareToIgnoreCase("PhCell") == 0) sPhCell = sValue;
							else if (sKey.compareToIgnoreCase("PhWork") == 0) sPhWork = sValue;
							else if (sKey.compareToIgnoreCase("PhHome") == 0) sPhHome = sValue;
							else if (sKey.compareToIgnoreCase("Email") == 0) sEmail = sValue;
							else if (sKey.compareToIgnoreCase("Street") == 0) sStreet = sValue;
							else if (sKey.compareToIgnoreCase("City") == 0) sCity = sValue;
							else if (sKey.compareToIgnoreCase("State") == 0) sState = sValue;
							else if (sKey.compareToIgnoreCase("Zip") == 0) sZip = sValue;
							else if (sKey.compareToIgnoreCase("Country") == 0) sCountry = sValue;
						} //Value...
					} //end of if (for REF)...
				} //Endof if (for vCard)...
			} //end of for loop...
			
			ContentValues values = new ContentValues();
			values.put(Contacts.People.NAME, sName);
			// The insert returns the new person's URI; querying it reads back the _ID that every
			// following row links to.
			Uri newPerson = getContentResolver().insert (Contacts.People.CONTENT_URI,  values);
			
			//Get PersonID...
			String sPersonID = null;
			Cursor pCursor = this.getContentResolver().query(newPerson, null, null, null, null); 
			if (pCursor.getCount() > 0)
			{
				pCursor.moveToFirst(); 
				sPersonID = pCursor.getString(pCursor.getColumnIndex(Contacts.People._ID));
			} pCursor.close();
			
			//For Cell Phone...
			values.clear();
			// Each detail row is inserted even when its value is null; values is cleared between
			// rows so no column carries over.
			values.put(Contacts.Phones.PERSON_ID, sPersonID);
			values.put(Contacts.Phones.NUMBER, sPhCell);
			values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);
			getContentResolver().insert(Contacts.Phones.CONTENT_URI, values);
			
			//For Home Phone...
			values.clear();
			values.put(Contacts.Phones.PERSON_ID, sPersonID);
			values.put(Contacts.Phones.NUMBER, sPhHome);
			values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);
			getContentResolver().insert(Contacts.Phones.CONTENT_URI, values);
			
			//For Work Phone...
			values.clear();
			values.put(Contacts.Phones.PERSON_ID, sPersonID);
			values.put(Contacts.Phones.NUMBER, sPhWork);
			values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);
			getContentResolver().insert(Contacts.Phones.CONTENT_URI, values); 
			
			//For Organization... 
			values.clear();
			values.put(Contacts.Organizations.PERSON_ID, sPersonID);
			values.put(Contacts.Organizations.COMPANY, sOrgName);
			getContentResolver().insert(Contacts.Organizations.CONTENT_URI, values);
			
			//for Email Address...
			values.clear();
			values.put(Contacts.ContactMethods.PERSON_ID, sPersonID);
			values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
			values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
			values.put(Contacts.ContactMethods.DATA, sEmail);
			getContentResolver().insert(                     
                                                     Contacts.ContactMethods.CONTENT_URI,
                                                     values);            
			
			//for Postal Address...
			values.clear();
			values.put(Contacts.ContactMethods.PERSON_ID, sPersonID);
			values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
			values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
			// The five address parts are joined with ", ", so street S, city C, state T, zip Z and
			// country K give "S, C, T, Z, K".
			values.put(Contacts.ContactMethods.DATA, sStreet + ", " + sCity + ", " + sState + ", " + sZip + ", " + sCountry);
			getContentResolver().insert(                     
                                                    Contacts.ContactMethods.CONTENT_URI,
                                                    values);
			
			// Shown once all inserts have returned, whatever each one returned.
			Toast.makeText(getApplicationContext(), "Contact Added", 5000).show();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Error: (Add2Contact)" + ex.toString(), 5000).show();
		}
	} //Add2Contact...
}
