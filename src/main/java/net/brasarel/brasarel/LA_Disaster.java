/*
 * Shows a fixed list of eighteen disaster types, all with the same icon, and opens A_DisplayHtml
 * in mode 3 for the tapped one. The tapped position itself is sent as KeyiListID, so the order in
 * which rows are added in onCreate is what decides which page each title opens; inserting or
 * reordering a title shifts every entry after it. No database is read, so the list is the same on
 * every start.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the known disaster types and their survival guides.
 * 
 */

public class LA_Disaster extends ListActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgtext_listview_ui);
		try {
			// Add order is the contract with A_DisplayHtml: the first title added is position 0
			// and Winter Storm, added last, is position 17.
			ArrayList<Communique> CommuniList = new ArrayList<Communique>();

			Communique ObjCommu = new Communique("Biological Attack Survial",
					Communique.DRecData);
			CommuniList.add(ObjCommu);

			Communique ObjCommu1 = new Communique("Earthquake Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu1);

			Communique ObjCommu2 = new Communique("Explosion Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu2);

			Communique ObjCommu3 = new Communique("Fire Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu3);

			Communique ObjCommu4 = new Communique("Flood Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu4);

			Communique ObjCommu5 = new Communique(
					"Hazardous Material Incident", Communique.DRecData);
			CommuniList.add(ObjCommu5);

			Communique ObjCommu6 = new Communique("Heat Emergency",
					Communique.DRecData);
			CommuniList.add(ObjCommu6);

			Communique ObjCommu7 = new Communique(
					"Household Chemical Emergency", Communique.DRecData);
			CommuniList.add(ObjCommu7);

			Communique ObjCommu8 = new Communique("Hurricane Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu8);

			Communique ObjCommu9 = new Communique("Landslide Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu9);

			Communique ObjCommu10 = new Communique("Nuclear Attack Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu10);

			Communique ObjCommu11 = new Communique(
					"Radiological Dispersion Device Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu11);

			Communique ObjCommu12 = new Communique("Thunderstorm Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu12);

			Communique ObjCommu13 = new Communique("Tornado Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu13);

			Communique ObjCommu14 = new Communique("Tsunami Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu14);

			Communique ObjCommu15 = new Communique("Volcanic Eruption Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu15);

			Communique ObjCommu16 = new Communique("Wildfire Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu16);

			Communique ObjCommu17 = new Communique("Winter Storm Survival",
					Communique.DRecData);
			CommuniList.add(ObjCommu17);

			// The list is attached only after all titles are added; an exception while building
			// skips this and leaves the list without an adapter.
			Image1_Text1_Adapter weatherAdapter = new Image1_Text1_Adapter(this,
					CommuniList);
			setListAdapter(weatherAdapter);
		} catch (Exception ex) {
			Log.i("Error: ", ex.toString());
		}
	}

	/**
	 * Once a known disaster option is selected, show its HTML page
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position is passed on unchanged as the page index.
		CallDisHtmlPage(position);
	}

	/**
	 * Example: tapping Fire Survival, the fourth row, sends KeyiListID 3 with KeyiHtmlFor 3;
	 * Biological Attack Survial sends 0.
	 */
	private void CallDisHtmlPage(int iListID) {
		try {
			Intent i = new Intent(this, A_DisplayHtml.class);
			i.putExtra("KeyiListID", iListID);
			// This screen always passes mode 3; LA_CustomCommunique passes 8 to the same activity,
			// so the mode tells A_DisplayHtml which screen the request came from.
			i.putExtra("KeyiHtmlFor", 3);
			startActivity(i);

		} catch (Exception e) {
			Log.d("Disaster : ", e.toString());
		}
	}

}
