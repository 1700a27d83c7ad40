/*
 * Gives the user a confirmation step before local data removal. The button's click builds a Yes/No
 * dialog. Yes calls UseMyUtility.KillBrasaRel, closes the screen and sets
 * GlobalResources.r_bICEOff; No only dismisses the dialog.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Asks for confirmation, then removes BrasaRel data through UseMyUtility.KillBrasaRel.
 */
public class A_Local_Kill extends  Activity {

	Button btnLKRemove;
	private AlertDialog.Builder buildAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		    setContentView(R.layout.local_kill);
		    
        	btnLKRemove =(Button) findViewById(R.id.btn_lk_Remove);
   		   	// Gives the remove button the initial focus, so a key press acts on it directly.
   		   	btnLKRemove.requestFocus();	
   		   	
   		    btnLKRemove.setOnClickListener(new View.OnClickListener() 
   		    { 
   		    	public void onClick(View arg0){
                   
   		    		// A new builder and dialog are made on every click.
   		    		buildAlert = new AlertDialog.Builder(A_Local_Kill.this).setTitle("BrasaRel").setMessage("Remove BrasaRel Data?").
                     setPositiveButton("Yes",
                     new DialogInterface.OnClickListener() {
   	                	 public void onClick(DialogInterface dialog, int whichButton) {
	                   					UseMyUtility.KillBrasaRel(A_Local_Kill.this);
	                   					// finish() only marks the activity to close; the flag
	                   					// assignment after it still runs within this callback.
	                   					finish();	                   					
	 									// Marks BrasaRel as off in memory after the data is
	 									// removed.
	 									GlobalResources.r_bICEOff = true;	                   					
   	                	 }
   	 					}).setNegativeButton("No", 
   	 					new DialogInterface.OnClickListener() {
   	                	 	// Empty on purpose: AlertDialog dismisses itself when a button is
   	                	 	// pressed.
   	                	 	public void onClick(DialogInterface dialog, int whichButton) {
   	                   		
   	                		}
   	 					});
   		    			buildAlert.show();
   		    	}});  
	}
}
