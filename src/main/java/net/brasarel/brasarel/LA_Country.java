/*
 * Shows every country from the country database sorted by name, preselects the one named by the
 * CName extra, and on a tap copies the chosen country's data into static fields of GlobalResources
 * before closing. Three ArrayAdapters are filled in one cursor pass, so the same position gives a
 * country's name, dialing code and emergency number. Which of those fields a tap writes depends on
 * the iFrom extra.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Displays Country list and its details
 * 
 * 
 */
public class LA_Country extends Activity {

	private DB_Open_CountryDB ObjCountryDb;
	private SharedPreferences BrasaRelPref;
	/**
	 * iCountryIndex holds the matching row's first column, used as a 1-based list position; iFrom
	 * chooses which fields a tap writes.
	 */
	private int iCountryIndex = 0, iFrom = 0;
	/**
	 * Country to preselect when the activity starts without extras; with extras it is replaced by
	 * the CName value.
	 */
	private String sTemp = null, sCountryName = "United States";

	private ArrayAdapter<CharSequence> adapter4CountryName;
	private ArrayAdapter<CharSequence> adapter4CountryCode;

	/**
	 * Never shown in a view; it is kept only so a tap can read the emergency number at the same
	 * position.
	 */
	private ArrayAdapter<CharSequence> adapter4CountryECall;

	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.country_list);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				iFrom = extras.getInt("iFrom");
				sCountryName = extras.getString("CName");
			}

			BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Must run before the adapter is attached, because it creates the adapters and
			// computes iCountryIndex.
			GetCountryList();

			ListView listView = (ListView) findViewById(R.id.countrylist);
			listView.setAdapter(adapter4CountryName);
			listView.setTextFilterEnabled(true);
			listView.setSelected(true);
			listView.setDividerHeight(1);
			listView.setFadingEdgeLength(10);

			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			listView.setOnItemClickListener(new ListViewOnClickListener());
			// The list is 0-based, so a matching row whose first column is 5 checks position 4;
			// with no match iCountryIndex stays 0 and -1 is passed.
			listView.setItemChecked(iCountryIndex - 1, true);
			listView.setSelection(iCountryIndex - 1);

			btnCancel = (Button) findViewById(R.id.btn_country_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Exception ex) {
			System.out.println("Error:(LA_Country_onCreate): " + ex.toString());
		}
	}

	private void GetCountryList() {
		try {

			ObjCountryDb = new DB_Open_CountryDB();
			ObjCountryDb.OpenDB();
			adapter4CountryName = new ArrayAdapter<CharSequence>(this,
					R.layout.country_list_ui);

			adapter4CountryCode = new ArrayAdapter<CharSequence>(this,
					R.layout.country_list_ui);

			adapter4CountryECall = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_list_item_1);

			Cursor mCursor = ObjCountryDb
					.ExecRawQuery("SELECT * FROM Country Order by Cname");

			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				adapter4CountryName.add(mCursor.getString(1));
				adapter4CountryCode.add(mCursor.getString(2));
				// A missing emergency number is stored as "0" so all three adapters keep equal
				// lengths and positions stay aligned.
				if (mCursor.getString(6) != null)
					adapter4CountryECall.add(mCursor.getString(6));
				else
					adapter4CountryECall.add("0");
				// The match ignores case, so a CName of "united states" still finds "United
				// States".
				if (sCountryName.compareToIgnoreCase(mCursor.getString(1)
						.toString()) == 0)
					iCountryIndex = Integer.parseInt(mCursor.getString(0));

				mCursor.moveToNext();
			}
			mCursor.close();

			Log.i("LA_Country", sCountryName);
			Log.i("LA_Country", String.valueOf(iCountryIndex));
			ObjCountryDb.CloseDB();

		} catch (Exception ex) {
			System.out.println("Error:(GetCountryList): " + ex.toString());
		} finally {
			// Closes the database again here so it is closed even when reading the cursor throws
			// partway.
			if (ObjCountryDb != null)
				ObjCountryDb.CloseDB();

		}

	}

	// Passes the chosen country back through GlobalResources
	private class ListViewOnClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			try {
				// iFrom 0 writes name, code and emergency number; 1 and 2 write only name and
				// code; any other value writes nothing, yet the screen still finishes.
				switch (iFrom) {
				case 0:
					GlobalResources.r_sTempCountry = adapter4CountryName
							.getItem(arg2).toString();
					GlobalResources.r_sTempCCode = adapter4CountryCode.getItem(
							arg2).toString();
					GlobalResources.r_sECallNumber = adapter4CountryECall
							.getItem(arg2).toString();

					break;

				case 1:
					GlobalResources.r_sTempCountry = adapter4CountryName
							.getItem(arg2).toString();
					GlobalResources.r_sTempCCode = adapter4CountryCode.getItem(
							arg2).toString();
					break;

				case 2:
					GlobalResources.r_sTempCountry = adapter4CountryName
							.getItem(arg2).toString();
					GlobalResources.r_sTempCCode = adapter4CountryCode.getItem(
							arg2).toString();
					break;

				default:
					break;
				}

				finish();

			} catch (Exception ex) {
				System.out.println("Error:(SetCountryNameNECall): "
						+ ex.toString());
			}
		}

	}
}
