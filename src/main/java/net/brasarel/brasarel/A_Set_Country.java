/*
 * An Android screen where the user picks a country and chooses to call either one general
 * emergency number or separate ambulance, fire and police numbers. When created, it reads the
 * saved country from the default shared preferences, loads that country's numbers from the Country
 * table through DB_Open_CountryDB, and restores the checkboxes from the stored call keys. Tapping
 * the country field opens LA_Country for a result, and onActivityResult reloads the numbers for
 * the country left in GlobalResources.r_sTempCountry. Save writes the chosen numbers to the table
 * and to the preferences, then copies the preference keys into GlobalResources.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class A_Set_Country extends Activity {
	
	private SharedPreferences BrasaRelPref;
	private EditText  txtCountry, txtEnumber, txtAmbuNumber, txtFireNumber, txtPoliceNumber;
	private CheckBox ChkEmer, ChkAmb, ChkFire, ChkPolice;
	private DB_Open_CountryDB ObjCountryDb;
	private Button   btnSave,btnCancel = null;
	private AlertDialog.Builder buildAlert; 
	static final int PICK_REQUEST_Country = 1;
	/**
	 * Numbers loaded by GetEmergencyValue for the current country; save uses these rather than the
	 * text fields unless a loaded value is "0".
	 */
	String sCountryName="", sAmu="", sFire="", sPolice="", sEmergency=""; 
	String sTemp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_country);
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
		sCountryName = BrasaRelPref.getString("Country", null);
		// Text boxes
		txtEnumber = (EditText ) findViewById(R.id.txt_es_number);
		txtAmbuNumber = (EditText ) findViewById(R.id.txt_Ambulance_number);
		txtFireNumber = (EditText ) findViewById(R.id.txt_fire_number);
		txtPoliceNumber = (EditText ) findViewById(R.id.txt_police_number);
		//CheckBoxes
		ChkEmer = (CheckBox) findViewById(R.id.Chk_es_Emergency);
		ChkEmer.setOnCheckedChangeListener(ChkListener); 
		// The checkbox ids are replaced with 1 to 4 so ChkListener can switch on them, which is
		// why every findViewById for them must come first.
		ChkEmer.setId(1);
		ChkAmb = (CheckBox) findViewById(R.id.Chk_es_ambulance);
		ChkAmb.setOnCheckedChangeListener(ChkListener);
		ChkAmb.setId(2);
		ChkFire = (CheckBox) findViewById(R.id.Chk_es_fire);
		ChkFire.setOnCheckedChangeListener(ChkListener);
		ChkFire.setId(3);
		ChkPolice = (CheckBox) findViewById(R.id.Chk_es_police);
		ChkPolice.setOnCheckedChangeListener(ChkListener);
		ChkPolice.setId(4);
		// Text boxes
		txtCountry = (EditText ) findViewById(R.id.txt_es_country);
		txtCountry.setText(sCountryName);
		
		txtCountry.setOnClickListener(new View.OnClickListener() 
    		{ @Override
    			public void onClick(View arg0) {
    			Intent i = new Intent(A_Set_Country.this, LA_Country.class);
    			i.putExtra("iFrom", 0);
    			i.putExtra("CName", txtCountry.getText().toString());
    			startActivityForResult(i, PICK_REQUEST_Country); }
    		});
		// Setting the checkboxes here fires ChkListener; the stored call keys read below then
		// override the choice made from the table.
		GetEmergencyValue(sCountryName);
		//Get values from AppData
		sTemp = BrasaRelPref.getString("EACall", null);
		// Any stored ambulance value checks this box, and through ChkListener that unchecks
		// Emergency and greys its number.
		if(sTemp != null)	ChkAmb.setChecked(true);
		
		sTemp = BrasaRelPref.getString("EFCall", null);
		if(sTemp != null)	ChkFire.setChecked(true);
		
		sTemp = BrasaRelPref.getString("EPCall", null);
		if(sTemp != null)	ChkPolice.setChecked(true);
		
		btnSave= (Button) findViewById(R.id.btn_sel_country_save);
		btnSave.requestFocus();
		
		btnSave.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    			try {
    			// Clear old Emergency data before updating the new one
    			ClearEmergencyRef(); 
    			if(ChkEmer.isChecked())
    			{
    				// The number must be longer than one character: "9" is refused with a dialog,
    				// while "911" is saved.
    				if(txtEnumber.getText().toString().length() > 1)
    				{
    					Update2Database(sCountryName, txtEnumber.getText().toString());
    					UpdatePreferenceKeys("Country",sCountryName);
    					UpdatePreferenceKeys("ECall",txtEnumber.getText().toString());
    					// Emergency mode keeps only ECall, so the three specific keys are dropped.
    					RemoveKey("EACall"); RemoveKey("EFCall"); RemoveKey("EPCall");  // deletes respective keys in App data
    					finish();// This closes the activity
    				}
    				else //"Emergency number required"
    				{
    					// The activity stays open so the user can type a number.
    					buildAlert = new AlertDialog.Builder(A_Set_Country.this);
    					buildAlert.setTitle("BrasaRel");
    					buildAlert.setMessage("Emergency number required");
    					buildAlert.setPositiveButton("Ok", null);
    					buildAlert.show();
    				}
    			}
    			else
    			{
    				RemoveKey("ECall");
    				ObjCountryDb = new DB_Open_CountryDB();
    				ObjCountryDb.OpenDB();
    				// Ambulance
    				if( ChkAmb.isChecked())
    				{
    					// The loaded number wins unless it is "0" and the field holds something
    					// else. For example, loaded "0" and field "112" saves "112", but loaded
    					// "999" and a field edited to "112" still saves "999".
    					if((sAmu.compareTo("0")==0) && (txtAmbuNumber.getText().toString().compareTo("0")!= 0))
    					{
    						sAmu = txtAmbuNumber.getText().toString();
    					}
    					UpdatePreferenceKeys("EACall",sAmu);
    					// The update comes back as a Cursor, which is closed at once because only
    					// the write matters.
    					ObjCountryDb.ExecRawQuery("Update Country set Cmedi='" + EscapeSql(sAmu) +
    							"' where Cname='" + EscapeSql(sCountryName) + "'" ).close();
    						}
    				else RemoveKey("EACall");
    				// Fire
    				if(ChkFire.isChecked())
    				{
    					if((sFire.compareTo("0")==0) && (txtFireNumber.getText().toString().compareTo("0")!= 0))
    					{
    						sFire = txtFireNumber.getText().toString();
    					}
    					UpdatePreferenceKeys("EFCall",sFire);
    					ObjCountryDb.ExecRawQuery("Update Country set Cfire='" + EscapeSql(sFire) +
    							"' where Cname='" + EscapeSql(sCountryName) + "'" ).close();
    						}
    				else RemoveKey("EFCall");
    				// Police
    				if(ChkPolice.isChecked())
    				{
    					if((sPolice.compareTo("0")==0) && (txtPoliceNumber.getText().toString().compareTo("0")!= 0))
    					{
    						sPolice = txtPoliceNumber.getText().toString();
    					}
    					UpdatePreferenceKeys("EPCall",sPolice);
    					ObjCountryDb.ExecRawQuery("Update Country set Cpolice='" + EscapeSql(sPolice) +
    							"' where Cname='" + EscapeSql(sCountryName) + "'" ).close();
    					}
    				else  RemoveKey("EPCall");
    			ObjCountryDb.CloseDB();
    			UpdatePreferenceKeys("Country",sCountryName);
    			finish();
    			}
    			
    			// finish() does not end this method, so the globals cleared above are read back
    			// here from the preferences after every save, or a refused one.
    			ReadCountryName(); 
    			}
    			catch (Exception ex)
    			{
    				// Any failure is only printed, and the activity stays open.
    				System.out.println("Error(Select Country/Save): " + ex.toString());
    			} }});
		btnCancel = (Button) findViewById(R.id.btn_sel_country_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    			finish(); } });
	}

	/**
	 * Copies the five preference keys into the GlobalResources statics; a key that is absent gives
	 * null.
	 */
	private void ReadCountryName()
	{
		try {
			   GlobalResources.r_sCountryName = BrasaRelPref.getString("Country", null);
			   GlobalResources.r_sECallNumber = BrasaRelPref.getString("ECall", null);
			   GlobalResources.r_sAmbuCall    = BrasaRelPref.getString("EACall", null);
			   GlobalResources.r_sFireCall    = BrasaRelPref.getString("EFCall", null);
			   GlobalResources.r_sPoliceCall  = BrasaRelPref.getString("EPCall", null);
			} catch (Exception ex) {
				System.out.println("Error:(ReadCountryName): " + ex.toString());
			}
		
	}
	
	
	/**
	 * Keeps Emergency and the three specific boxes apart. Checking Emergency unchecks the others,
	 * and checking any of the others unchecks Emergency. Unchecking Emergency checks all three.
	 */
	private CompoundButton.OnCheckedChangeListener ChkListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton ChkView, boolean isChecked)
		{
			int ChkID = ChkView.getId();
			if(isChecked)
			{
				switch(ChkID)
				{
				case 1: //Emergency
					// Each uncheck re-enters this listener through its unchecked branch.
					ChkAmb.setChecked(false);
					ChkFire.setChecked(false);
					ChkPolice.setChecked(false);
					txtAmbuNumber.setEnabled(false); txtFireNumber.setEnabled(false); txtPoliceNumber.setEnabled(false);
					// Emergency is checked again because the cascading unchecks above run the
					// cases that clear it.
					ChkEmer.setChecked(true); 
					txtEnumber.setEnabled(true); txtEnumber.setTextColor(Color.BLACK);
					break;
				case 2: 
					// A specific service was chosen, so the general number is disabled and shown
					// grey.
					ChkEmer.setChecked(false); txtEnumber.setEnabled(false); txtEnumber.setTextColor(Color.LTGRAY);
					break;
				case 3: 
					ChkEmer.setChecked(false); txtEnumber.setEnabled(false); txtEnumber.setTextColor(Color.LTGRAY);
					break;
				case 4: 
					ChkEmer.setChecked(false); txtEnumber.setEnabled(false); txtEnumber.setTextColor(Color.LTGRAY);
					break;
				}
			}
			else
			{
				// default is all three third party numbers are enabled and row becomes write mode
				switch(ChkID)
				{
				case 1: //Emergency
					ChkAmb.setChecked(true);
					ChkFire.setChecked(true);
					ChkPolice.setChecked(true);
					txtAmbuNumber.setEnabled(true); txtFireNumber.setEnabled(true); txtPoliceNumber.setEnabled(true);
					break;
				case 2: 
					ChkEmer.setChecked(false); 
					break;
				case 3: 
					ChkEmer.setChecked(false); 
					break;
				case 4: 
					ChkEmer.setChecked(false); 
					break;
				}
			}
			}
	};
	
	private void UpdatePreferenceKeys(String sKey, String sValue)
	{
		SharedPreferences.Editor editor = BrasaRelPref.edit();
		editor.putString(sKey, sValue);
		// commit writes the value synchronously, so ReadCountryName sees it later in the same
		// save.
		editor.commit();
	}
	private void RemoveKey(String sKey)
	{
		SharedPreferences.Editor editor = BrasaRelPref.edit();
		editor.remove(sKey); //Erase the corresponding key
		editor.commit();  //Finished
	}
	/**
	 * Only the emergency and ambulance globals are nulled here; fire and police keep their values
	 * until ReadCountryName reloads all of them.
	 */
	private void ClearEmergencyRef() {
		GlobalResources.r_sECallNumber = null; //Emergency number
		GlobalResources.r_sAmbuCall = null;
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String EscapeSql(String sValue) {
		// For example, "Cote d'Ivoire" becomes "Cote d''Ivoire"; null is returned as is and shows
		// up in the query as the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	 
	@Override
	public void onActivityResult(int ireqCode, int resultCode, Intent data) {
		  // resultCode is not checked, so a cancelled pick still reloads, and falls back to United
		  // States when no temporary country is set.
		  switch(ireqCode) {
				case (PICK_REQUEST_Country) :
						if (GlobalResources.r_sTempCountry != null)
						{
							txtCountry.setText(GlobalResources.r_sTempCountry);
							GetEmergencyValue(GlobalResources.r_sTempCountry);
						}
						else
						{
							GetEmergencyValue("United States");
							txtCountry.setText("United States");
						}
						break;
		  }
	} 
 
	/**
	 * Fills the number fields and the saved values from column 4 (ambulance), column 5 (fire),
	 * column 3 (police) and column 6 (emergency). It also sets sCountryName, so a later save
	 * updates this country's row.
	 */
	private void GetEmergencyValue(String sCName)
	{
		try
		{
			ObjCountryDb = new DB_Open_CountryDB();
			Toast.makeText(A_Set_Country.this, "Selected Country: "+ sCName, 5000).show();
			ObjCountryDb.OpenDB();
			sCountryName = sCName;
			Cursor mCursor = ObjCountryDb.ExecRawQuery("Select * from Country where Cname='" + EscapeSql(sCName) + "'");
			int numRows = mCursor.getCount();
			// The columns are read only when a row matched; with no row the fields and the saved
			// values keep their old contents.
			mCursor.moveToFirst();  
			if(numRows > 0)
			{ 
				ChkAmb.setText("   Ambulance: ");
				txtAmbuNumber.setText(mCursor.getString(4)); 
				sAmu = mCursor.getString(4);
				ChkFire.setText("   Fire: ");
				txtFireNumber.setText(mCursor.getString(5));
				sFire = mCursor.getString(5);
				ChkPolice.setText("   Police: ");
				txtPoliceNumber.setText(mCursor.getString(3));
				sPolice = mCursor.getString(3);
				txtEnumber.setText(mCursor.getString(6));
				// A non-blank emergency number puts the screen into emergency mode.
				if((txtEnumber.getText().toString().trim().length() >0))
				{
					ChkEmer.setChecked(true);
					ChkAmb.setChecked(false);
					ChkFire.setChecked(false);
					ChkPolice.setChecked(false);
				}
				else if(ChkAmb.getText().toString().trim().length() >0)
				{
					ChkEmer.setChecked(false);
					ChkAmb.setChecked(true);				
					ChkFire.setChecked(true);
					ChkPolice.setChecked(true);
				}
			}
			mCursor.close();
			ObjCountryDb.CloseDB();

		} 
		catch (Exception ex) 
		{ System.out.println("Error:(GetCountryList): " + ex.toString());	}
	}

	/**
	 * Writes the general emergency number into the Cemer column of the named country's row; a
	 * failure is printed and nothing else happens.
	 */
	private void Update2Database(String sCName, String sNumber) {
		try {
			ObjCountryDb = new DB_Open_CountryDB();
			ObjCountryDb.OpenDB();
			Cursor eCoursor = ObjCountryDb.ExecRawQuery("UPDATE Country SET Cemer='" + EscapeSql(sNumber) + "' WHERE Cname='" + EscapeSql(sCName) + "'");
			eCoursor.close();
			ObjCountryDb.CloseDB();
		}
		catch (Exception ex)
		{ System.out.println("Error:(GetCountryList): " + ex.toString()); }
		}
}
