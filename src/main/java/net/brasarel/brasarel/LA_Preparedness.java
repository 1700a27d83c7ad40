/*
 * Shows three preparedness topics as a fixed list and, when one is tapped, opens A_DisplayHtml
 * with a number telling it which page to show.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_Preparedness extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.preparedness);

		ListOptions();
	}
	
	/**
	 * Builds the three rows in the order onListItemClick relies on.
	 */
	private void ListOptions() {
		ArrayList<Communique> SettingsList = new ArrayList<Communique>();

        Communique ObjSettings = new Communique("Get A Kit", Communique.iKit);
        SettingsList.add(ObjSettings);
        
        Communique ObjSettings1 = new Communique("Make A Plan", Communique.iPlan);
        SettingsList.add(ObjSettings1);

        Communique ObjSettings2 = new Communique("Be Informed", Communique.iInfo);
        SettingsList.add(ObjSettings2);
		
		Image1_Text1_Adapter SettingsAdapter = new 
        Image1_Text1_Adapter(this, SettingsList);
		setListAdapter(SettingsAdapter);
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position is the row's index in ListOptions, so that order must match this switch:
        // rows 0, 1 and 2 send KeyiHtmlFor 10, 11 and 12, and any other position does nothing.
        switch (position) {
	        case 0:
	        {
				Intent i = new Intent(this, A_DisplayHtml.class);
	            i.putExtra("KeyiHtmlFor", 10);
	            startActivity(i);
	        	break;
	        }
	        case 1:
	        {
	        	Intent i = new Intent(this, A_DisplayHtml.class);
	            i.putExtra("KeyiHtmlFor", 11);
	            startActivity(i);
	        	break;
	        }
	        case 2:
	        {
	        	Intent i = new Intent(this, A_DisplayHtml.class);
	            i.putExtra("KeyiHtmlFor", 12);
	            startActivity(i);
	        	break;
	        }
        }
	}
	
}
