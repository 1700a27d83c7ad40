/*
 * Lists every accessory whose section matches the SectName extra, one row per database row with
 * the same icon, and opens A_WebUrl for the tapped row with optional buy and call extras. No
 * header row is added, so list positions line up one-to-one with the URL and phone arrays filled
 * in the same cursor loop.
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
 * Displays the Accessories of one section
 * 
 * 
 */
public class LA_Accessories_Entries extends ListActivity {

	String[] sArrayDUrl = null;

	String[] sArrayBUrl = null;

	String[] sArrayPhone = null;

	String[] sEntryParentName;

	/**
	 * Stays null when the activity starts without extras, in which case the title ends in the text
	 * null.
	 */
	String sSectName = null;

	int[] iAIDWithOutType;

	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.imgtext_listview_ui);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				sSectName = extras.getString("SectName");
			}
			setTitle("BrasaRel: Accessories: " + sSectName);
			ShowListOptions();
		} catch (Exception e) {
		}

	}

	private void ShowListOptions() {
		ArrayList<Communique> SettingsList = new ArrayList<Communique>();

		// Escape quotes so the section name stays a literal
		String sSafeSectName = String.valueOf(sSectName).replace("'", "''");

		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		Cursor eCursor = ObjBrasaRelDB
				.ExecRawQuery("SELECT AID, Aname, Ainfo, Asell, APhone FROM Accessories WHERE Asect='"
						+ sSafeSectName + "'");
		if (eCursor.getCount() > 0) {

			iAIDWithOutType = new int[eCursor.getCount()];
			sArrayDUrl = new String[eCursor.getCount()];
			sArrayBUrl = new String[eCursor.getCount()];
			sArrayPhone = new String[eCursor.getCount()];
			eCursor.moveToFirst();
			for (int i = 0; i < eCursor.getCount(); i++) {
				sArrayDUrl[i] = eCursor.getString(2);
				sArrayBUrl[i] = eCursor.getString(3);
				sArrayPhone[i] = eCursor.getString(4);
				Communique ObjSettings = new Communique(eCursor.getString(1),
						Communique.iQube);
				SettingsList.add(ObjSettings);
				eCursor.moveToNext();
			}

		}

		eCursor.close();
		ObjBrasaRelDB.CloseDB();

		Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(this,
				SettingsList);
		setListAdapter(SettingsAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent i = new Intent(this, A_WebUrl.class);
		// Position indexes the arrays directly because rows were added in cursor order with
		// nothing placed before them.
		i.putExtra("sWebUrl", sArrayDUrl[position]);

		i.putExtra("From", "Accessories");

		// The buy flag follows this row's Asell column, while the address sent as sBuy is the same
		// fixed page for every row.
		if (sArrayBUrl[position] != null) {
			i.putExtra("bBuy", true);
			i.putExtra("sBuy",
					"http://shop.example/web/rsrc/plus/workinprogress.htm");
		}
		// The call extras carry this row's own APhone value.
		if (sArrayPhone[position] != null) {
			i.putExtra("bCall", true);
			i.putExtra("sCall", sArrayPhone[position]);
		}

		startActivity(i);

	}
}
