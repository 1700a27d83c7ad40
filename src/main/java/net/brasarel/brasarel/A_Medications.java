/*
 * Shows the user's medications. onCreate loads the "HM" row of the Health table into
 * GlobalResources.r_sMedi, then fills the name, insurance and medication labels from
 * GlobalResources. A Flurry session spans onStart to onStop, and a view event is logged on create.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class A_Medications extends Activity{
	private TextView lblPreName  = null;
	private TextView lblPreEmail = null;
	private TextView lblMedi   = null;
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
        setContentView(R.layout.medication_ui);
        FlurryAgent.onEvent("MEDICATION_VIEW"); 
        setTitle("BrasaRel: Medications"); 
        // Runs before the labels are filled, so the medication label shows the freshly loaded
        // value.
        GetMediData();
        lblPreName  = (TextView) findViewById(R.id.lblename);
        lblPreEmail = (TextView) findViewById(R.id.lblemail);
        lblMedi     = (TextView) findViewById(R.id.lbl_medi_info);
    
        lblPreName.setText(GlobalResources.r_sUName);
        lblMedi.setText(GlobalResources.r_sMedi);
	
        // The insurance label shows the provider's first word, " #" and the reference; a provider
        // without a space leaves the label unchanged.
        if(GlobalResources.r_sInsurancePro != null && GlobalResources.r_sInsurancePro.contains(" "))
        {
     	   int iPos = GlobalResources.r_sInsurancePro.indexOf(" ");
     	   if(iPos > 0) 
     	   lblPreEmail.setText(GlobalResources.r_sInsurancePro.toString().subSequence(0, iPos) + " #" + GlobalResources.r_sInsuranceRef);
        }
	}    
	private void GetMediData()
    {
    	DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
    	try
    	{
    		ObjBrasaRelDB.OpenDB();
    		// Only the first matching row is read. With no row, the placeholder text is stored
    		// instead.
    		Cursor MCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HM'");
    		if (MCursor.getCount() > 0)
		    {
    			MCursor.moveToFirst();
			   	GlobalResources.r_sMedi = MCursor.getString(0).toString();
		   }
		   else
		   {
			   GlobalResources.r_sMedi  = " None prescribed.";
		   }		    	
		   MCursor.close();
		   ObjBrasaRelDB.CloseDB();	        
		}
		catch(Exception ex)
		{
		   System.out.println("Error: GetUserData(GetMedidata): " + ex.toString());
		}
		finally
		{
			// Runs on both paths, so after a successful read CloseDB is called a second time;
			// after a failure it is the only close.
			ObjBrasaRelDB.CloseDB();
		}        
	}    
}
