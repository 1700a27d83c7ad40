/*
 * Lists the rows of SponsorCalls as two-line entries and, after the user confirms in a Yes/No
 * dialog, dials the tapped row's number through an ACTION_CALL intent. Column 2 becomes each
 * entry's name, column 3 its second line and column 4 the number dialed. Names and numbers are
 * copied into arrays in list order, so a click position indexes them directly.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Script to operate the responsive ListView Activity to list the business
 * contacts and to call them
 * 
 * 
 */
public class LA_CustomContact extends ListActivity {
	int iRowscount;
	/**
	 * Parallel arrays in list order: shown name and phone number for each SponsorCalls row; both
	 * stay null when the table is empty.
	 */
	String sConNameArr[] = null, sContactArr[] = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgtext_listview_ui);
		setTitle("BrasaRel: Business Contacts");
		PopulateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	private void PopulateList() {
		try {
			ArrayList<EContactsRes> EContactList = new ArrayList<EContactsRes>();

			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor eCursor = ObjBrasaRelDB
					.ExecRawQuery("Select * from SponsorCalls");
			if (eCursor.getCount() > 0) {
				sContactArr = new String[eCursor.getCount()];
				sConNameArr = new String[eCursor.getCount()];

				eCursor.moveToFirst();
				for (int i = 0; i < eCursor.getCount(); i++) {
					sConNameArr[i] = eCursor.getString(1);
					sContactArr[i] = eCursor.getString(3);

					// Every contact row is built with the same first argument, 12.
					EContactsRes ObjContacts = new EContactsRes(
							12, eCursor.getString(1),
							eCursor.getString(2));
					EContactList.add(ObjContacts);
					eCursor.moveToNext();
				}

			}

			eCursor.close();
			ObjBrasaRelDB.CloseDB();
			Image1_Text2_Adapter EConAdapter = new Image1_Text2_Adapter(this,
					EContactList);
			setListAdapter(EConAdapter);
			setSelection(0);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// Display a Custom Dialog for user operations
		CustomDialg("BrasaRel", sConNameArr[position], sContactArr[position]);

	}

	/**
	 * sPhone is final so the anonymous Yes listener can read it when the button is pressed later.
	 */
	private void CustomDialg(String sTitleTag, String sName, final String sPhone) {
		try {

			AlertDialog.Builder buildAlert = new AlertDialog.Builder(this)
					.setTitle(sTitleTag)
					.setMessage("Call " + sName + "?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Only the Yes button dials; No just dismisses the dialog.
									MakeACall(sPhone);

								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
			buildAlert.show();
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
		}

	}

	private void MakeACall(String sPNumber) {
		try {

			// ACTION_CALL places the call without waiting in the dialer, which Android allows only
			// with the CALL_PHONE permission; a refusal or other failure is caught and logged.
			Intent intent = new Intent(Intent.ACTION_CALL);
			// The stored number is appended as is after tel:, so any spaces or dashes in the table
			// reach the URI unchanged.
			intent.setData(Uri.parse("tel:" + sPNumber));
			startActivity(intent);

		} catch (Exception e) {
			Log.i("Call Custom Contact: ", e.toString());
		}

	}

}
