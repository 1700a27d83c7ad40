/*
 * Lets the user start activation from this screen while the secure-profile flag is off. The flag
 * is read once in onCreate and not read again when A_Benefits returns. Instead, onActivityResult
 * hides only the button when request 8 ends with result code 1, and sets the layout visible.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the activation controls only while the "BrasaRel_Secure_Profile" preference is false.
 * Pressing the button opens A_Benefits for request code 8.
 */
public class A_Remote_Lock extends Activity {
	
	private SharedPreferences BrasaRelPref;
	
	// Variable to store shared preferences
	private boolean bBrasaRel_SecureProfile = false;
	
	/**
	 * Both views are kept as fields because onActivityResult changes their visibility.
	 */
	Button btnRLActiavte;
	
	LinearLayout ObjLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.remote_lock);
	    
	    BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Get profile flag value
		bBrasaRel_SecureProfile = BrasaRelPref.getBoolean("BrasaRel_Secure_Profile", false);
		
		ObjLayout = (LinearLayout)findViewById(R.id.LinearLayout4RemoteLock);
		// set listener for OK
		btnRLActiavte = (Button) findViewById(R.id.btn_RL_Activate);
		
		if(!bBrasaRel_SecureProfile)
		{
			ObjLayout.setVisibility(View.VISIBLE);
			btnRLActiavte.setVisibility(View.VISIBLE);
			btnRLActiavte.requestFocus();
			
			btnRLActiavte.setOnClickListener(new View.OnClickListener() 
			{

				public void onClick(View arg0) 
				{
					Intent i = new Intent(A_Remote_Lock.this, A_Benefits.class);
					i.putExtra("bFromSettings", true);
					A_Remote_Lock.this.startActivityForResult(i,8);
					
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int ireqCode, int resultCode, Intent data) 
	{
	    switch (ireqCode) 
	    {
	        case (8) : 
	        {
	        	// Any other result code, or any other request code, leaves the controls as they
	        	// are.
	        	if (resultCode == 1)
	        	{
					ObjLayout.setVisibility(View.VISIBLE);
					btnRLActiavte.setVisibility(View.INVISIBLE);
					
	        	}
	            break;
	        }
	    }
	}
}
