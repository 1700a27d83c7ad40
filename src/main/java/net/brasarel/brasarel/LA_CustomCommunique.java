/*
 * Lists the rows of the SponsorLinks table with a common icon and, on a tap, opens A_DisplayHtml
 * in mode 8 with a page name taken from the tapped row's third column. Titles and stored values
 * are kept in the same order, so a list position indexes sCommuArr directly.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Screen which displays list of companies
 */

public class LA_CustomCommunique extends ListActivity {

	int iRowscount;
	/**
	 * Third column of each SponsorLinks row in list order; stays null when the table is empty.
	 */
	String[] sCommuArr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgtext_listview_ui);
		setTitle("BrasaRel: Business Continuity Plans");
		PopulateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	private void PopulateList() {
		try {
			ArrayList<Communique> CommuniList = new ArrayList<Communique>();

			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor eCursor = ObjBrasaRelDB
					.ExecRawQuery("Select * from SponsorLinks");
			if (eCursor.getCount() > 0) {
				sCommuArr = new String[eCursor.getCount()];
				eCursor.moveToFirst();
				for (int i = 0; i < eCursor.getCount(); i++) {
					sCommuArr[i] = eCursor.getString(2);
					Communique ObjCommu = new Communique(eCursor.getString(1),
							Communique.iFocus_color);
					CommuniList.add(ObjCommu);
					eCursor.moveToNext();
				}

			}

			eCursor.close();
			ObjBrasaRelDB.CloseDB();
			Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(
					this, CommuniList);
			setListAdapter(SettingsAdapter);
			// Starts the list scrolled to the first row.
			setSelection(0);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(this, A_DisplayHtml.class);
		i.putExtra("KeyiListID", 0);
		i.putExtra("KeyiHtmlFor", 8);
		// UseMyUtility.GetFileName is applied to the stored value to build KeysHPage; KeyiListID
		// is always 0 from this screen.
		i.putExtra("KeysHPage", UseMyUtility.GetFileName(sCommuArr[position]));
		startActivity(i);

	}

}
