/*
 * Shows a menu of emergency-planning topics and opens a different screen for each tapped row.
 * GetListItems runs from onCreate and builds the rows in a fixed order. onListItemClick maps row
 * positions back to destinations by that same order, so the two must be changed together. A sixth,
 * federal-aid row is appended only when the global country name is exactly "United States".
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_EPlans extends ListActivity {
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);
            
        GetListItems(); // Populate list items HOME emergency plan, Disaster Recovery etc...
    }
    
    
    /**
     * Each row pairs a label with a Communique constant, and the whole list is handed to
     * Image1_Text1_Adapter. Any exception while building is logged at info level, and in that case
     * no adapter is set.
     */
    private void GetListItems() {
    	try {
    		ArrayList<Communique> CommuniList = new ArrayList<Communique>();
        	Communique  ObjCommu;
        	// Populate it with the values here
        	
        	ObjCommu = new Communique("First Aid", Communique.FAid);
        	CommuniList.add(ObjCommu);
        	
        	ObjCommu = new Communique("Disaster Recovery", Communique.DRec);
        	CommuniList.add(ObjCommu);
        	
        	ObjCommu = new Communique("Home Emergency Plan", Communique.HPlan);
        	CommuniList.add(ObjCommu);
        	
        	ObjCommu = new Communique("Work Emergency Plan", Communique.WPlan);
        	CommuniList.add(ObjCommu);
        	
        	ObjCommu = new Communique("Emergency Preparedness", Communique.iPreparedness);
        	CommuniList.add(ObjCommu);
        	
        	// The null check runs first, so compareTo is never called on a missing name. The match
        	// is exact and case-sensitive, so "united states" would not add the row. Because the
        	// row goes last, positions 0 to 4 are the same with or without it.
        	if (GlobalResources.r_sCountryName != null && GlobalResources.r_sCountryName.compareTo("United States")==0) {
        		ObjCommu = new Communique("Federal Disaster Aid", Communique.iFederal);
            	CommuniList.add(ObjCommu);
        	}
        	
        	Image1_Text1_Adapter weatherAdapter = new Image1_Text1_Adapter(this, CommuniList);
        	setListAdapter(weatherAdapter);
    	} catch (Exception ex) {
    		Log.i("Error: ", ex.toString());
    	}
    }
    
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent  intent;
    	// Positions follow the insertion order in GetListItems, from 0 for First Aid to 5 for
    	// Federal Disaster Aid. Position 5 exists only when the country check added that row. A
    	// position with no case does nothing.
    	switch (position) {
	    	case 0: // First Aid
	    		intent = new Intent(this, LA_FirstAid.class);
	    		startActivity(intent);
	    		break;
	    	case 1: // Disaster Recovery
	    		intent = new Intent(this, LA_Disaster.class);
	    		startActivity(intent);
	    		break;
	    	case 2: // Home Emergency Plan
	    		// Rows 2 and 3 open the same HTML screen and differ only in KeyiHtmlFor;
	    		// KeyiListID is fixed at 0 for both.
	    		intent = new Intent(this, A_DisplayHtml.class);
				intent.putExtra("KeyiListID", 0);
				intent.putExtra("KeyiHtmlFor", 4); // Home Emerg. Plan
				startActivity(intent);
	    		break;
	    	case 3: // Work Emergency Plan
	    		intent = new Intent(this, A_DisplayHtml.class);
				intent.putExtra("KeyiListID", 0);
				intent.putExtra("KeyiHtmlFor", 5); // Work Emerg. Plan
				startActivity(intent);
	    		break;
	    	case 4: // Emergency Preparedness
	    		intent = new Intent(this, LA_Preparedness.class);
	    		startActivity(intent);
	    		break;
	    	case 5: // Federal Disaster Aid
	    		// The web screen gets its target address and a From tag as string extras.
	    		Intent i = new Intent(this, A_WebUrl.class);
				i.putExtra("sWebUrl", "http://m.fema.gov/");
				i.putExtra("From", "Accessories");
				startActivity(i);
				break;
    	}      	
	}
}
