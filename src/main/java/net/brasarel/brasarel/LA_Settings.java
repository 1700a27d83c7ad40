package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings list screen. Each row's position in the list picks its action in onListItemClick, so
 * the order of rows must match that switch.
 */
public class LA_Settings extends ListActivity {
	private boolean bBrasaRel_SecureProfile = false;
	private SharedPreferences BrasaRelPref;
	private AlertDialog.Builder buildAlert;
	
	public static final String APlay_Key = "APlay";
	Timer timer;
	
	String sMissingReadLoud = "bMissingReadLoud";
	
	private ProgressDialog Prodialog = null;
	Bitmap bmImg = null;
	
	String sWallImage = GlobalResources.r_sFilePathHeader + "icewall.png";
	
	String sAmberYesNoTag = "";
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Any exception during setup is only logged, so a failure here can leave the screen without a
	 * list.
	 */
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);

			this.setContentView(R.layout.imgtext_listview_ui);

			// Get saved data
			BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
			bBrasaRel_SecureProfile = BrasaRelPref.getBoolean(
					"BrasaRel_Secure_Profile", false);

			ShowListOptions();
		} catch (Exception ex) {
			Log.i("Error: ", ex.toString());
		}
	}
	
	/**
	 * Rebuilds the rows from the stored secure-profile flag and the cause count. It runs again on
	 * every resume, so the list follows changes made on other screens.
	 */
	private void ShowListOptions() {
		ArrayList<Communique> SettingsList = new ArrayList<Communique>();
		Communique ObjSettings;

		// Get saved data
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
		// Row 0 changes meaning with the flag, and onListItemClick checks the same flag to choose
		// between refresh and activation.
		if (bBrasaRel_SecureProfile == true) {
			// BrasaRel Refresh
			ObjSettings = new Communique("Refresh from BrasaRel.net", Communique.iSync);
			SettingsList.add(ObjSettings);
		} else {
			// Activate profile
			ObjSettings = new Communique("Activate Profile on BrasaRel.net", Communique.iActivate);
			SettingsList.add(ObjSettings);
		}
		
		// Edit Profile
		ObjSettings = new Communique("Edit Profile", Communique.iEdit);
		SettingsList.add(ObjSettings);

		// Set country
		ObjSettings = new Communique("Set Country", Communique.iSetCountry);
		SettingsList.add(ObjSettings);

		// Lock
		ObjSettings = new Communique("Disable BrasaRel", Communique.ICEDisable);
		SettingsList.add(ObjSettings);

		// Remove personal data
		ObjSettings = new Communique("Remove Personal Data", Communique.ICEKill);
		SettingsList.add(ObjSettings);
		
		// Change password
		ObjSettings = new Communique("Change Password", Communique.iChgPassword);
		SettingsList.add(ObjSettings);
		
		// BrasaRel Wallpaper
		ObjSettings = new Communique("BrasaRel Wallpaper", Communique.ICEWallpaper);
		SettingsList.add(ObjSettings);
		
		// Cause List, only shown when causes exist
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("Select Count(cid) from MyCause");
		// The Cause List row is added only when MyCause has at least one row, so position 7 exists
		// only in that case.
		if (eCursor.getCount() > 0) {
			if (eCursor.getInt(0) > 0) {
				ObjSettings = new Communique("Cause List", Communique.iMyCause);
				SettingsList.add(ObjSettings);
			}
		}
		eCursor.close();
		ObjBrasaRelDB.CloseDB();
		
		// Set up and show the adapter
		Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(this, SettingsList);
		setListAdapter(SettingsAdapter);
	}
	
	/**
	 * The cases follow the row order from ShowListOptions: 0 refresh or activate, 1 edit, 2
	 * country, 3 lock, 4 remove data, 5 password, 6 wallpaper, 7 causes.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id ) {
		// Click on a list item, change screen look
		switch (position)
		{
		    case 0:
		    	if (bBrasaRel_SecureProfile == true)
		    	{
		    		// Refresh remote benefits
		    		Connect2Srv();
		    	} else {
		    		// Activate profile on server
		    		Intent ObjBenefits = new Intent(this, A_Benefits.class); 
		    		
		    		// Show remote
		    		ObjBenefits.putExtra("bFromSettings", true);
		    		
		    		startActivityForResult(ObjBenefits, 8);
		    	}
	  			break;

		    case 1:
		    	// Edit Profile
				Intent intent1 = new Intent(this, LA_EditProfile.class); 
				startActivity(intent1);
	  			break;
		    case 2:
		    	// Set country
		    	GlobalResources.r_bEditModeData = true;
				Intent intent2 = new Intent(this, A_Set_Country.class); 
				startActivity(intent2);
	  			break;
		    case 3:
		    	// Lock BrasaRel
		    	Intent intent3 = new Intent(this, T_BrasaRel_Lock.class);
		    	startActivity(intent3);
	  			break;
		    case 4:
		    	// Remove personal data - Kill BrasaRel 
		    	Intent intent4 = new Intent(this, T_BrasaRel_Kill.class);
		    	startActivity(intent4);
	  			break;
		    case 5:
				// The "Change Password" row opens A_Sticker with From 4. Request code 7 brings it
				// back to onActivityResult, which confirms the change.
				Intent i = new Intent(this, A_Sticker.class);
				i.putExtra("From", A_Sticker.FROM_CHANGE_PWD);
				startActivityForResult(i, 7);
                break;
		    case 6:
		    	buildAlert = new AlertDialog.Builder(this)
		    	 .setTitle("BrasaRel")
		    	 .setMessage("Set BrasaRel Wallpaper?")
		 		 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// YES, Do your work here
							bmImg = getImageBitmap(sWallImage);
							if (bmImg!= null)
							{          
								try {
									setWallpaper(bmImg);
									sendBroadcast(new Intent("android.intent.action.WALLPAPER_CHANGED"));
								} catch (Exception ex) {
									Log.i("Error: (BrasaRel as Wallpaper) ", ex.toString());
								}
							}
							return;
						}
					})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					});
		    	buildAlert.show();
		    	break;
		    case 7:
		    	// Cause List
		    	Intent LA_PCauesList = new Intent(this,LA_PCauesList.class);
      			startActivity(LA_PCauesList);
      			break;
		}
	}
	
	/**
	 * Runs the sync on a background thread, then posts the follow-up to the Handler. The Handler
	 * is created here on the UI thread, so the follow-up runs there.
	 */
	private void Connect2Srv() {
		try {
			// Create a handler in the ui thread upon which some things will be posted later.
			// Define the code block to be executed
			// The execution is actually postponed
			final Handler uiThreadCallback = new Handler ( ); 
			final Runnable runInUIThread = new Runnable() { 
				public void run() {
					// This is the part we want to run in the UI thread
					_doAfterServerResponse ( );
				}
			};
        
		// Create a new background thread 
		// Then start it...
			new Thread() {
				public void run() {
					_doInBackgroundPostData(); // Execute some (look up time-consuming) code in background
					uiThreadCallback.post(runInUIThread);// Post the postponed execution code to be run in the UI thread
				}
			}.start();
			
			// Show a progress bar
			Prodialog = ProgressDialog.show(this, "BrasaRel: ", 
			"Working...", 
			true);
			Prodialog.show();
		} catch (Exception ex) {
			System.out.println("Connect2Srv: " + ex.toString());
		}
	}
	
	private void _doInBackgroundPostData() {
		new SyncData(this);
	}
	
	/**
	 * Closes the progress dialog 7000 ms after the sync returns. The timer cancels itself after
	 * that single run.
	 */
	private void _doAfterServerResponse() {
		// After post, some UI updating has to be don, e.g. dismiss a progress bar
		final Timer timer4Working = new Timer();
		timer4Working.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Prodialog != null) {
					Prodialog.dismiss();
				}
				// Stops the timer
				timer4Working.cancel(); 
			}
		}, 7000);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// After activation, the flag is read again and the list rebuilt, so row 0 changes from
			// Activate to Refresh.
			case 8:
				// Activate profile on server
				if (resultCode == 1)
				{
					// Get saved data
					bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
					ShowListOptions();
				}
				break;
			case 7:
				// Change password
				if (resultCode == 1)
				{
					// Info
					ErrorDialog("BrasaRel", "Password changed.");
				}
				break;
		}
	}
	private void ErrorDialog(String sTag,String sMessage)
	{
		buildAlert = new AlertDialog.Builder(LA_Settings.this);
		buildAlert.setTitle(sTag);
		buildAlert.setMessage(sMessage);
		buildAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
		
			 }
		});

	    buildAlert.show();
	}
	
	/**
	 * When the screen gets focus back after BrasaRel has been switched off elsewhere, it closes
	 * itself.
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (GlobalResources.r_bICEOff == true)
			{
				finish();
			}		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("LA_Settings", "onResume");
		
		// Read data from DB and act accordingly
		ShowListOptions();
	}
	
	/**
	 * Loads a bitmap through a URL connection; here that is a file: URL. It returns null on an
	 * IOException.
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
            Log.e("", "Error getting bitmap", e);
        }
        return bm;
    }
}
