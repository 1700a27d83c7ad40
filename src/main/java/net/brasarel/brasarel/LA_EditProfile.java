/*
 * Lists profile sections and starts the matching wizard screen when a row is tapped. onCreate
 * fills nine rows in a fixed order, each with a numeric Communique code, and onListItemClick
 * relies on that order to pick the target activity. Every target receives an iFrom extra: 1 for
 * the wizard entry and 2 for the other rows. onActivityResult reacts only to request code
 * PICK_REQUEST with RESULT_OK, and then runs a query on the returned content URI.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_EditProfile extends ListActivity {
    
	/**
	 * Request code that onActivityResult matches against.
	 */
	static final int PICK_REQUEST = 7;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);
        
        try {
        	ArrayList<Communique> CommuniList = new ArrayList<Communique>();
        	Communique  ObjCommu;
        	// Populate it with the values here
        	ObjCommu = new Communique("Using Wizard", 48);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("About Me", 58);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("My Contact Info", 59);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("General Health", 42);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Chronic Illness", 49);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Allergies", 43);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Medications", 44);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Health History", 45);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Emergency Contacts", 46);
        	CommuniList.add(ObjCommu);
        	
        	Image1_Text1_Adapter EditProfileAdapter = new Image1_Text1_Adapter(this, CommuniList);
        	setListAdapter(EditProfileAdapter);
        	setSelection(0);
    	} catch (Exception ex) {
    		Log.i("Error: ", ex.toString());
    	}
    }
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent  i;
    	// Position i is the i-th row added in onCreate. Positions 0 and 1 both open A_Wiz_AboutMe
    	// and differ only by iFrom, 1 versus 2. A position above 8 matches no case and does
    	// nothing.
    	switch (position) {
    	
	    	case 0: // Using Wizard
	    		i = new Intent(this, A_Wiz_AboutMe.class);
				i.putExtra("iFrom", 1);
				startActivity(i);
				break;
				
	    	case 1: // Profile - About Me
	    		i = new Intent(this, A_Wiz_AboutMe.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 2: // My Contact Info
				i = new Intent(this, A_Wiz_MyContactInfo.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 3: // General Health
				i = new Intent(this, A_Wiz_GenHealth.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 4: // Chronic Illness
				i = new Intent(this, A_Wiz_Chronic.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 5: // Allergies
				i = new Intent(this, A_Wiz_Allergies.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 6: // Medications
				i = new Intent(this, A_Wiz_Medications.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 7: // Health History
				i = new Intent(this, A_Wiz_History.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
				
			case 8: // Emergency Contacts
				i = new Intent(this, A_Wiz_EContacts.class);
				i.putExtra("iFrom", 2);
				startActivity(i);
				break;
    	}
    }
    
    
    @Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		// Other request codes, and results other than RESULT_OK, are ignored.
		case (PICK_REQUEST):
			if (resultCode == RESULT_OK) {
				try {
					// If data is null, getData throws a NullPointerException, which the catch
					// below prints. managedQuery ties the returned cursor to this activity's
					// lifecycle.
					Uri contactData = data.getData();
					managedQuery(contactData, null, null, null, null);
				} catch (Exception ex) {
					System.out.println("Error: " + ex.toString());
				}
			}
			break;
		}
	}
    
}
