/*
 * Shows nine first-aid topics and opens the content for the tapped one. onCreate builds the rows
 * in a fixed order. onListItemClick sends position 2 (CPR) to a dedicated screen and every other
 * position to the shared HTML screen, with the position as the item index. Reordering the rows
 * therefore changes which content each label opens.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_FirstAid extends ListActivity {
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);
        
        try {
        	ArrayList<Communique> CommuniList = new ArrayList<Communique>();
        	Communique  ObjCommu;
        	// Populate it with the values here
        	
        	ObjCommu = new Communique("Assisting Unconscious Person", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Cardiac Arrest & Angina Pain", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("CPR: Cardio Pulmonary Resuscitation", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Heat-Induced illnesses", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Prevent Choking", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Insect Bites", Communique.FAidData);
        	CommuniList.add(ObjCommu);        	
        	ObjCommu = new Communique("Recovery Position", Communique.FAidData);
        	CommuniList.add(ObjCommu);        	        	
        	ObjCommu = new Communique("Treating Burns", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	ObjCommu = new Communique("Treating Allergies", Communique.FAidData);
        	CommuniList.add(ObjCommu);
        	
        	Image1_Text1_Adapter weatherAdapter = new Image1_Text1_Adapter(this, CommuniList);
        	setListAdapter(weatherAdapter);
    	} catch (Exception ex) {
    		Log.i("Error: ", ex.toString());
    	}
    }
    
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Position 2 is the CPR row. Any other tap, for example Treating Burns at position 7,
    	// becomes CallFAidHtmlPage(7).
    	if (position == 2) {
    		CallCPRHtmlPage();
    	} else {
    		CallFAidHtmlPage(position);
    	}
	}


    /**
     * KeyiListID carries the list position itself, so A_DisplayHtml receives 0 to 8 except 2.
     * KeyiHtmlFor 2 differs from the 4 and 5 sent by the emergency-plans list. A failure to start
     * the screen is logged at debug level.
     */
    private void CallFAidHtmlPage(int iListID) {
    	try {
			Intent  i = new Intent(this, A_DisplayHtml.class);
			i.putExtra("KeyiListID", iListID);
			i.putExtra("KeyiHtmlFor", 2); // FirstAid
			startActivity(i);
		} catch (Exception e) {
			Log.d("First Aid: ", e.toString());
		}
	}
    

    private void CallCPRHtmlPage() {
    	try {
			// The CPR screen is started with no extras.
			Intent  i = new Intent(this, A_CPR_Html.class);
			startActivity(i);
		} catch (Exception e) {
			Log.d("A_CPR_Html: ", e.toString());
		}
	}
}
