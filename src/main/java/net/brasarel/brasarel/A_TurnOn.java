/*
 * Screen for turning the app back on: it shows the user name and an optional lock note, and the
 * Enable button opens a CustomizeDialog. The password dialog built in onCreateDialog checks the
 * typed text against GlobalResources.r_sUPwd. On a match it clears either the SMS lock or the
 * ICEOFF rows, then opens T_BrasaRelHome. On each focus gain, onWindowFocusChanged reads the
 * static forgot-password flags in GlobalResources. A confirmed reset runs Update2Server, which
 * sends a GET request on a worker thread and shows the decoded reply back on the UI thread.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class A_TurnOn extends Activity {

	/**
	 * Static, so once any launch sets it to true, later instances in the same process also show
	 * the stored note.
	 */
	private static boolean		bNoteMsg = false;
	private SharedPreferences   BrasaRelPref;
	private ProgressDialog 		dialog;
	private GetHttpConnection	ObjHttpCon;
	private String				SrvResponse = null;
	/**
	 * Preference key that is written with "done" when a password reset succeeds.
	 */
	public static final String sWhichUI2Display = "Display_UI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enable_brasarel_ui);
		
        //Intent Extra Bundle -------------------------------------------------
		Bundle extras = getIntent().getExtras();
		// Any extras at all turn the note on; their contents are not read.
		if(extras != null)
			bNoteMsg = true;
       
        //---------------------------------------------------------------------		
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);

		TextView lblename = (TextView) findViewById(R.id.lblename);
		lblename.setText(GlobalResources.r_sUName); 
		
        Button btnEnable = (Button) findViewById(R.id.btn_TOff_unlock); 
        Button btnCancel = (Button) findViewById(R.id.btn_TOff_cancel); 

        // If GlobalResources.r_sNote4lock is also set, the assignment just below runs later and
        // replaces this stored note with the SMS text.
        if(bNoteMsg)
        {
			String sNoteMsg = BrasaRelPref.getString("NoteMsg", null);
			TextView lblLockNote = (TextView) findViewById(R.id.lbl_locknote);
			lblLockNote.setText(sNoteMsg);        	
        }
        // The text of an ICEnote SMS
        if(GlobalResources.r_sNote4lock != null)
        	((TextView) findViewById(R.id.lbl_locknote)).setText(GlobalResources.r_sNote4lock);
		
 	
        // The dialog class is used as is; what it shows is defined outside this activity.
        btnEnable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
                    
            		CustomizeDialog customizeDialog=new CustomizeDialog(A_TurnOn.this);           		
            		customizeDialog.show();
            		
                }  
            });  
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
                   finish();
                }  
            });  
        
	}	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only id 1 builds a dialog; any other id returns null.
        switch(id) {
        case 1:
        {
            LayoutInflater factory = LayoutInflater.from(this);  
            final View textEntryView = factory.inflate(R.layout.password, null);
            
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("")
            .setView(textEntryView)
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    
                	try
                	{
                		EditText txtPwd = (EditText) textEntryView.findViewById(R.id.txt_dialog_pwd);
                		// compareTo returning 0 requires an exact, case-sensitive match. A null
                		// stored password makes this throw, and the catch below only logs it.
                		if(txtPwd.getText().toString().compareTo(GlobalResources.r_sUPwd) == 0)
                		{	
                			// The field is cleared before leaving, so a reused dialog does not
                			// show the old entry.
                			txtPwd.setText("");
                			txtPwd.clearFocus();
                			                			
                			// A lock raised by SMS is undone through ClearSMSLock, which also
                			// deletes the ICESMS rows. Otherwise the ICEOFF rows are deleted and
                			// r_bICEOff is reset.
                			if(GlobalResources.r_bBrasaRelLock)
                			{
                				//*******************************************************
                				ClearSMSLock();
                				//*******************************************************
                			}
                			else
                			{
                    			//Delete Those SMS From the Table
                    			//*******************************************************
                    			DeleteSMS("ICEOFF");
                    			//*******************************************************
                			
                    			GlobalResources.r_bICEOff = false;
                			}
                				
                        	Intent i = new Intent(A_TurnOn.this, T_BrasaRelHome.class);
                			startActivity(i);
                			
                			// Finishing keeps Back from returning to this screen once the app is
                			// on again.
                			finish();
                		}
                		else
                		{
                			Toast.makeText(A_TurnOn.this, "Invalid password.", 5000).show();
                			txtPwd.setText("");
                		}                		
                	}
                	catch(Exception ex)
                	{
                		System.out.println("Password Dialog: " + ex.toString());
                	}                	
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .create();
        }        
        }
        return dialog;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Focus returns whenever a dialog closes or another activity comes back, so each flag is
    	// reset before it is acted on and each outcome is handled only once.
    	if(hasFocus)
    	{
            if(GlobalResources.r_bForgotPwd)
            {
            	// Reset first, because the confirmation dialog itself changes focus and would
            	// otherwise fire this branch again.
            	GlobalResources.r_bForgotPwd = false;
        		ErrorDialog("BrasaRel Forgot Password", "Send Password to\n" + GlobalResources.r_sUEmail, 1);
            }
            else
            {
            	// 1 means the reset worked and 2 means it failed. Any other positive value is left
            	// untouched and ignored.
            	if(GlobalResources.r_iForgotPwd > 0)
            	{
            		switch(GlobalResources.r_iForgotPwd)
            		{
            			case 1: //Success
            				{
            					GlobalResources.r_iForgotPwd = 0;
            					
            					// Marks setup as done, then removes Badge and NoteMsg and the
            					// ICEOFF rows. Each edit is committed on its own and synchronously.
            					SharedPreferences.Editor prefEdit = BrasaRelPref.edit();				
            					// Each edit is committed on its own, so the stored state is
            					// updated step by step in this order.
            					prefEdit.putString(sWhichUI2Display, "done");
            					prefEdit.commit();
            		    		
            		    		//Delete the Badge from the Profile.
            		    		prefEdit = BrasaRelPref.edit();				
            	    			prefEdit.remove("Badge");
            	    			prefEdit.commit();   
            	    			
            	    			//NoteMsg Delete
            		    		prefEdit = BrasaRelPref.edit();				
            	    			prefEdit.remove("NoteMsg");
            	    			prefEdit.commit();       			
            	    			DeleteSMS("ICEOFF");
            	    			ClearSMSLock();	// and the lock of an ICElock or ICEnote SMS
            					
            		    		// General data is reloaded before the home screen opens, so the
            		    		// screen starts from the cleared state.
            		    		Read_Health_Data ObjRead_Health_Data = new Read_Health_Data();
            					ObjRead_Health_Data.ReadGeneralData();
            		    		  
            		    		Intent i = new Intent(A_TurnOn.this, T_BrasaRelHome.class);
            		    		startActivity(i);
            				   	finish();
            				}
        		    		break;
            			
            			case 2: //Failure
            				GlobalResources.r_iForgotPwd = 0;
        	    			Toast.makeText(this, "Invalid password.", 5000).show();
            				break;
            		}            		
            	}            	
            }
    	}
    }
    
	/**
	 * iMsgType 1 builds a Yes/No confirmation and 2 builds an OK-only notice. Any other value
	 * shows the message with no buttons.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage, int iMsgType)
	{
		try
		{
	        AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
			
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);			
			
			if(iMsgType == 1)
			{
				buildDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		        {
					public void onClick(DialogInterface dialog,int whichButton)
		            {
						// Yes sends the reset request; No falls back to the same dialog the Enable
						// button opens.
						Update2Server();
					}		
				});
				
		        buildDialogAlert.setNegativeButton("No", new DialogInterface.OnClickListener() 
		        {
					public void onClick(DialogInterface dialog,int whichButton)
		            {
		        		CustomizeDialog customizeDialog=new CustomizeDialog(A_TurnOn.this);           		
		        		customizeDialog.show();				
					}		
				});				
			}
			else if(iMsgType == 2)
			{
				buildDialogAlert.setPositiveButton(android.R.string.ok, null);
			}
			buildDialogAlert.show();
		}
		catch(Exception ex)
		{
			System.out.println("ErrorDialog: " + ex.toString());
		}
	}	
	
	private void Update2Server()
	{
		try
		{    		
			// The Handler is created on the UI thread, so the posted Runnable runs there rather
			// than on the worker thread.
			final Handler uiThreadCallback = new Handler();
	        final Runnable runInUIThread = new Runnable() 
	        {
	            public void run() 
	            {
	                _doAfterServerResponse();
	            }
	        };
	        
	        // The worker thread starts before the progress dialog is assigned. The posted callback
	        // still finds it set, because the UI thread cannot run the callback until this method
	        // returns.
	        new Thread() 
	        {
	    		public void run() 
	            {
	                _doInBackgroundPostData();
	                uiThreadCallback.post(runInUIThread);
	             }
	 		}.start();        		 		
				 		        	   		 
	        //---------------Progress Dialog
        	dialog = ProgressDialog.show(this , "BrasaRel" , "Working...", true);
        	// ProgressDialog.show already displays the dialog; this call shows it again.
        	dialog.show();
			//---------------
		}
		catch(Exception ex)
		{
			System.out.println("Update2Server: " + ex.toString());
		}
	}

	private void _doInBackgroundPostData()
	{
		// Reset first, so a failed request leaves null here for _doAfterServerResponse to pass on.
		SrvResponse = null;
		try
		{
			String SrvRequest = GenRequestString();
			System.out.println("Payload: " + (GlobalResources.r_sRegisterUrl + "?" + SrvRequest));	
			//Send the PayLoad --------------------------------------------------
			ObjHttpCon = new GetHttpConnection();
			// The decoded response is checked in _doAfterServerResponse.
			SrvResponse = UrlEnDeCode.UrlDecode(ObjHttpCon.GetServerResponse(GlobalResources.r_sRegisterUrl + "?" + SrvRequest));
			System.out.println("SrvResponse: " + SrvResponse);
			//--------------------------------------------------------------------
		}
		catch(Exception ex)
		{
			System.out.println("_doInBackgroundPostData: " + ex.toString());
		}
	}
	
	private void _doAfterServerResponse()
	{
		// The reply is only shown while a progress dialog exists, which ties the message to a
		// request started from Update2Server.
		if (dialog != null) 
		{
			dialog.dismiss();    
			// Type 2 gives an OK-only dialog, so reading the reply ends the flow.
			ErrorDialog("BrasaRel", LA_Tools.ForgotPwdMessage(SrvResponse), 2);
		}
		//End of Progress Bar Part
	}
	
	/**
	 * Builds the query in a fixed order, for example "app=forgot&d=<device
	 * id>&v=A&t=<timestamp>&b=ANDR&a=<encoded email>&c=<version name>&bxml=1". Only the email is
	 * URL-encoded. If a step throws, the text built so far is returned, or null if it failed at
	 * the start.
	 */
	private String GenRequestString()
	{
		String sPayloadData = null;
		
		try
		{
			sPayloadData = "app=forgot";
			sPayloadData = sPayloadData + "&d=" + GlobalResources.r_sDeviceID;
			sPayloadData = sPayloadData + "&v=A";
			sPayloadData = sPayloadData + "&t=" + UseMyUtility.GetTimeStamp();
			sPayloadData = sPayloadData + "&b=ANDR";
			// The email comes from the "UEmail" preference, which may differ from
			// GlobalResources.r_sUEmail shown in the confirmation text.
			sPayloadData = sPayloadData + "&a=" + UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));
			sPayloadData = sPayloadData + "&c=" + GetVersionName(this, "LA_Tools");
			sPayloadData = sPayloadData + "&bxml=1";			
		}
		catch(Exception ex)
		{
			System.out.println("Error: (GenRequestString)" + ex.toString());
		}		
			
		return sPayloadData;
	}
	
	/**
	 * The ComponentName is only used for its package name, which comes from the context. So cls
	 * does not affect the result, and the app's own version name is returned. If the package
	 * lookup fails, null is returned.
	 */
	public static String GetVersionName(Context context, String cls)
	{
	    String versionName = null;
	    try 
	    {
	        ComponentName comp = new ComponentName(context, cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        versionName = pinfo.versionName;
	    } 
	    catch(PackageManager.NameNotFoundException e){}
	    
	    return versionName;
	}
	
	/**
	 * Clears the SMS sender, data, target and note globals and drops the lock flag. It then
	 * removes the ICESMS rows, so the lock does not come back from the table.
	 */
	private void ClearSMSLock()
	{
		GlobalResources.r_sICESMSFor = null;
		GlobalResources.r_sICESMSData = null;
		GlobalResources.r_sSMSSender = null;
		GlobalResources.r_sNote4lock = null;
		GlobalResources.r_bBrasaRelLock = false;
		DeleteSMS("ICESMS");
	}
	
	/**
	 * Deletes every General row whose sKey equals sKeyData; no matching rows means nothing is
	 * deleted. Open, delete and close run in this order on a new helper each call, and any
	 * exception is only logged.
	 */
	private void DeleteSMS(String sKeyData)
	{
		try
		{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			ObjBrasaRelDB.ExecRawQuery("Delete from General Where sKey='" + sKeyData + "'");
			ObjBrasaRelDB.CloseDB();
		}
		catch(Exception ex)
		{
			System.out.println("Error (A_TurnOn DeleteSMS): " + ex.toString());
		}
	}	
}
