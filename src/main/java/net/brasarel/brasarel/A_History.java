/*
 * Shows the user's medical history. onCreate first loads the "HH" row of the Health table into
 * GlobalResources.r_sHistory, then fills the name, insurance and history labels from
 * GlobalResources. A Flurry session spans onStart to onStop, and a view event is logged on create.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class A_History extends Activity{
	private TextView lblPreName  = null;
	private TextView lblPreEmail = null;
	private TextView lblHistory = null;
	@Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
       	}
   @Override
   protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
   	}
   @Override
	protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.history_ui);
       FlurryAgent.onEvent("HISTORY_VIEW"); 
       setTitle("BrasaRel: History"); 
       // Must run before the labels are filled, so the history label shows the value just loaded
       // rather than an older one.
       GetHistoryData();
       lblPreName  = (TextView) findViewById(R.id.lblename);
       lblPreEmail = (TextView) findViewById(R.id.lblemail);
       lblHistory  = (TextView) findViewById(R.id.lbl_history_info);
       lblPreName.setText(GlobalResources.r_sUName);
       lblHistory.setText(GlobalResources.r_sHistory);
   
       // The insurance label shows the provider's first word, " #" and the reference; for example,
       // provider "First Second" with reference 42 gives "First #42". The iPos > 0 check skips a
       // provider that starts with a space.
       if(GlobalResources.r_sInsurancePro != null && GlobalResources.r_sInsurancePro.contains(" "))
       {
    	   int iPos = GlobalResources.r_sInsurancePro.indexOf(" ");
    	   if(iPos > 0) 
    		   lblPreEmail.setText(GlobalResources.r_sInsurancePro.toString().subSequence(0, iPos) + " #" + GlobalResources.r_sInsuranceRef);
       }
   }
   private void GetHistoryData()
   {    
	   DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	   try
	   {
		   ObjBrasaRelDB.OpenDB();
		   // Only the first matching row is read. With no row, the placeholder text is stored
		   // instead.
		   Cursor HCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HH'");
		   if (HCursor.getCount() > 0)
		   {
			   HCursor.moveToFirst();
			   GlobalResources.r_sHistory = HCursor.getString(0).toString();
		   }
		   else
		   {
			   GlobalResources.r_sHistory = " None identified. ";
		   }		    	
		   HCursor.close();
		   ObjBrasaRelDB.CloseDB();	        
	   }
	   catch(Exception ex)
	   {
		   System.out.println("Error: GetUserData(GetHistoryData): " + ex.toString());
	   }
   }  
}
