/*
 * Turns BrasaRel off after confirmation. The button opens a Yes/No dialog, and Yes runs
 * SetTurnOff, which records the off state in the database and in GlobalResources before closing
 * the screen. No only dismisses the dialog.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Asks for confirmation before turning BrasaRel off.
 */
public class A_Local_Lock extends  Activity {

	Button btnLLDisable;
	private AlertDialog.Builder buildAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		    setContentView(R.layout.local_lock);
		    
        	btnLLDisable =(Button) findViewById(R.id.btn_ll_DICE);
   		   	// Gives the disable button the initial focus.
   		   	btnLLDisable.requestFocus();	
   		   	
   		    btnLLDisable.setOnClickListener(new View.OnClickListener() 
   		    { 
   		    	public void onClick(View arg0){
                   
   		    		buildAlert = new AlertDialog.Builder(A_Local_Lock.this).setTitle("BrasaRel").setMessage("Disable BrasaRel now?").
                     setPositiveButton("Yes",
                     new DialogInterface.OnClickListener() {
   	                	 public void onClick(DialogInterface dialog, int whichButton) {
	                   					SetTurnOff();
   	                	 }
   	 					}).setNegativeButton("No", 
   	 					new DialogInterface.OnClickListener() {
   	                	 	public void onClick(DialogInterface dialog, int whichButton) {
   	                   		
   	                		}
   	 					});
   		    			buildAlert.show();
   		    	}});  

	}
	/**
	 * Stores "ICEOFF" = "1" in the General table and then sets r_bICEOff, so the off state is kept
	 * in the database as well as in memory. The screen closes only after both are written.
	 */
	private void SetTurnOff()
	{
	 	DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
        ObjBrasaRelDB.OpenDB();
        ObjBrasaRelDB.Add2Table("General", "ICEOFF", "1");               
        ObjBrasaRelDB.CloseDB();
       	GlobalResources.r_bICEOff = true;
        finish();
	}
}
