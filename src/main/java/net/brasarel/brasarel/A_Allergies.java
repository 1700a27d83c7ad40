/*
 * Shows the user's allergy note, name and an insurance summary on one screen, with a Flurry
 * analytics session opened in onStart and ended in onStop. onCreate first loads the allergy text
 * from the local Health table into the shared GlobalResources.r_sAllergy field, then fills the
 * labels from GlobalResources values.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class A_Allergies extends Activity {
	private TextView lblPreName = null;  
    private TextView lblPreEmail = null;  
    private TextView lblAllergy = null; 
    
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergy_ui);
        setTitle("BrasaRel: Allergies");
        FlurryAgent.onEvent("ALLERGIES_VIEW");
        // Must run before the labels are filled, since it sets GlobalResources.r_sAllergy, which
        // is read below.
        GetAllergyData();
        
        lblPreName = (TextView) findViewById(R.id.lblename);
		lblPreEmail = (TextView) findViewById(R.id.lblemail);
		lblAllergy = (TextView) findViewById(R.id.lbl_allergy_info);    
		lblPreName.setText(GlobalResources.r_sUName);
		lblAllergy.setText(GlobalResources.r_sAllergy);
		
		// Show the first word of the insurance provider followed by the reference number
		if(GlobalResources.r_sInsurancePro !=null && GlobalResources.r_sInsurancePro.contains(" ") ) {
			int iPos = GlobalResources.r_sInsurancePro.indexOf(" ");
			// A leading space gives 0 and is skipped. For "Gold Plan" with reference 42 the label
			// reads "Gold #42". Without a space the label keeps its layout text.
			if(iPos > 0) {
				lblPreEmail.setText(GlobalResources.r_sInsurancePro.toString().subSequence(0,iPos)+" #"+GlobalResources.r_sInsuranceRef);
			}
	   	}
    }
    /**
     * Takes the first sValue stored under key 'HA'. With no matching rows it stores " None known."
     * instead.
     */
    private void GetAllergyData() {
		DB_Open_BrasaRelDB ObjBrasaRelDB= new DB_Open_BrasaRelDB();
		try			
		{
			ObjBrasaRelDB.OpenDB();
			Cursor ACursor=ObjBrasaRelDB.ExecRawQuery("Select sValue from Health where sKey='HA'");
			
			if(ACursor.getCount() > 0) {
				ACursor.moveToFirst();
				GlobalResources.r_sAllergy = ACursor.getString(0).toString();
			} else {
				GlobalResources.r_sAllergy = " None known.";
			}
			ACursor.close();
			ObjBrasaRelDB.CloseDB();
			
		}
		catch(Exception ex)
		{
			// On failure the allergy field keeps whatever value it held before.
			System.out.println("Error: GetUserData(GetAllergy): "+ ex.toString());
		} finally {
			// Runs even when the query throws, so the database is closed on every path.
			ObjBrasaRelDB.CloseDB();
		}
		
	}
}
