/*
 * Builds the top accessories menu from one database: a fixed sticker row first, then one row per
 * accessory without a section, then one row per distinct section name. onListItemClick maps a list
 * position back to those three bands using iDirectName, the count of sectionless rows, so the
 * order rows are added in ShowListOptions must match that arithmetic. Sectionless rows open
 * A_WebUrl with optional buy and call extras, section rows open LA_Accessories_Entries with the
 * section name, and the sticker row opens A_Sticker.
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
 * Displays the BrasaRel Sticker and the other Accessories
 * 
 * 
 */
public class LA_Accessories extends ListActivity {

	/**
	 * Count of sectionless accessory rows; they occupy list positions 1 through iDirectName, right
	 * after the sticker row.
	 */
	int iDirectName = 0;

	int[] iAIDWithOutType;

	/**
	 * Parallel with sArrayBUrl and sArrayPhone, indexed by list position minus 1 for sectionless
	 * rows only; stays null when there are none.
	 */
	String[] sArrayDUrl = null;

	String[] sArrayBUrl = null;

	String[] sArrayPhone = null;

	/**
	 * Distinct section names in cursor order, indexed by position minus (iDirectName + 1).
	 */
	String[] sEntryParentName;

	String sMyPrefUrl = null;

	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.imgtext_listview_ui);
			ShowListOptions();
		} catch (Exception e) {
		}

	}

	private void ShowListOptions() {
		ArrayList<Communique> SettingsList = new ArrayList<Communique>();

		// Get BrasaRel Sticker as First Option
		Communique ObjSettings = new Communique("BrasaRel Sticker", Communique.iSticker);
		SettingsList.add(ObjSettings);

		
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		// Sectionless accessories are those whose Asect holds the text 'null', which this literal
		// comparison matches rather than SQL NULL.
		Cursor eCursor = ObjBrasaRelDB
				.ExecRawQuery("SELECT AID, Aname, Ainfo, Asell, APhone FROM Accessories WHERE Asect='null'");
		if (eCursor.getCount() > 0) {
			iDirectName = iDirectName + eCursor.getCount();
			iAIDWithOutType = new int[eCursor.getCount()];
			sArrayDUrl = new String[eCursor.getCount()];
			sArrayBUrl = new String[eCursor.getCount()];
			sArrayPhone = new String[eCursor.getCount()];
			eCursor.moveToFirst();
			for (int i = 0; i < eCursor.getCount(); i++) {
				sArrayDUrl[i] = eCursor.getString(2);
				sArrayBUrl[i] = eCursor.getString(3);
				sArrayPhone[i] = eCursor.getString(4);

				// Get the ImageID
				if (eCursor.getString(1).compareToIgnoreCase(
						"BrasaRel Wallet Card") == 0) {
					// Only the wallet card gets its own icon; every other sectionless accessory
					// uses the generic one.
					ObjSettings = new Communique(eCursor.getString(1), Communique.iBrasaRel_Card);
					SettingsList.add(ObjSettings);
				} else {
					ObjSettings = new Communique(eCursor.getString(1), Communique.iFocus_color);
					SettingsList.add(ObjSettings);
				}
				eCursor.moveToNext();
			}
		}

		eCursor.close();

		eCursor = ObjBrasaRelDB
				.ExecRawQuery("Select distinct(Asect) FROM Accessories WHERE Asect<>'null'");
		if (eCursor.getCount() > 0) {
			sEntryParentName = new String[eCursor.getCount()];
			eCursor.moveToFirst();
			for (int i = 0; i < eCursor.getCount(); i++) {
				sEntryParentName[i] = eCursor.getString(0);
				ObjSettings = new Communique(eCursor.getString(0), Communique.iFocus_color);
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
		if (position == 0)// Sticker page
		{
			Intent i = new Intent(this, A_Sticker.class);
			startActivity(i);
		} else if (position > 0 && position <= iDirectName) {
			// Direct entries follow the sticker row in cursor order
			int iIndex = (position - 1);
			// Example: with 2 sectionless rows, positions 1 and 2 land here and read array indexes
			// 0 and 1.
			Intent i = new Intent(this, A_WebUrl.class);
			i.putExtra("sWebUrl", sArrayDUrl[iIndex]);
			i.putExtra("From", "Accessories");

			// The buy and call flags are put only when the column was non-null, so each extra is
			// absent rather than false for rows without it.
			if (sArrayBUrl[iIndex] != null) {
				i.putExtra("bBuy", true);
				i.putExtra("sBuy", sArrayBUrl[iIndex]);
			}
			if (sArrayPhone[iIndex] != null) {
				i.putExtra("bCall", true);
				i.putExtra("sCall", sArrayPhone[iIndex]);
			}

			startActivity(i);

		} else {
			// Example: with iDirectName 2, position 3 reads sEntryParentName[0] and position 4
			// reads [1].
			Intent i = new Intent(this, LA_Accessories_Entries.class);
			i.putExtra("SectName",
					sEntryParentName[(position - (iDirectName + 1))]);
			startActivity(i);

		}

	}

}
