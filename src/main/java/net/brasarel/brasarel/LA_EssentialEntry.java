/*
 * Shows the entries of one section and, on a tap, either opens a stored HTML page or offers to
 * dial a number. The section name arrives as the ESectionName extra. GetListOptions reads every
 * ESectionsEntry row for that section and fills three parallel arrays indexed by list position
 * next to the displayed list. onListItemClick reads those arrays back by position, so they must
 * stay in the same order as the adapter's rows. Without a section name no list is built.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_EssentialEntry extends ListActivity {
    
    /**
     * These three arrays are parallel: index i holds the phone (column 5), extra page path (column
     * 6) and name (column 3) of list row i. They stay null when the section has no rows.
     */
    String  sEPhoneArray[] = null;
    String	sEXtraArray[] = null;
    String	sENameArray[] = null;
    
    private AlertDialog.Builder buildAlert;
    
    int iESID = 0;
    String sESName = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);

        try {
        	// extras is null when the activity was started without any, so sESName stays null and
        	// neither the title nor the list is set.
        	Bundle extras = getIntent().getExtras();
        	if (extras !=null) {
        		sESName = extras.getString("ESectionName");
        		setTitle("BrasaRel: " + sESName);
        	}
        	
        	if (sESName != null) {
        		GetListOptions();	// Populate list items of the selected section
        	}
    	} catch (Exception ex) {
    		System.out.println("Error: " + ex.toString());
    	}
    }
    
    
    private void GetListOptions() {
    	try {
    		ArrayList<Communique> ENumList = new ArrayList<Communique>();
        	Communique  ObjENumList;
    		
    		DB_Open_BrasaRelDB  ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			Cursor      eCursor = null;
			// Quotes in the section name are doubled so they stay inside the SQL literal
			eCursor = ObjBrasaRelDB.ExecRawQuery("Select * from ESectionsEntry where secname='" + sESName.replace("'", "''") + "'");
	        // On an empty result the arrays stay null, but an empty adapter is still set below.
	        if (eCursor.getCount() > 0) {
	        	sEPhoneArray = new String[eCursor.getCount()];
	        	sEXtraArray = new String[eCursor.getCount()];
	        	sENameArray = new String[eCursor.getCount()];
	        	eCursor.moveToFirst();
	        	// Each pass reads the current row and then advances. With 3 rows, indices 0, 1 and
	        	// 2 each get columns 3, 5 and 6 of the matching row.
	        	for (int i = 0; i < eCursor.getCount(); i++) {
	        		sENameArray[i] = eCursor.getString(3);
	        		sEPhoneArray[i] = eCursor.getString(5);
	        		sEXtraArray[i] = eCursor.getString(6);
	        		
	        		ObjENumList = new Communique(eCursor.getString(3), Communique.iCall);
		        	ENumList.add(ObjENumList);
	        		
	        		eCursor.moveToNext();
	        	}
	        }
	        // The cursor and the database are closed before the adapter is built. The adapter only
	        // holds Communique objects made from the cursor's strings, not the cursor itself.
	        eCursor.close();
			ObjBrasaRelDB.CloseDB();
			
			Image1_Text1_Adapter ENumAdapter = new Image1_Text1_Adapter(this, ENumList);
        	setListAdapter(ENumAdapter);
			setSelection(0);
    	} catch (Exception ex) {
    		System.out.println("Error: " + ex.toString());
    	}
    }
    
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	if (position >= 0) {
    		try {
    			// An extra page takes precedence. When column 6 is set, the phone is only
    			// forwarded to the page screen, and nothing happens if the file check fails. A
    			// call is offered only when there is no extra page and a phone exists.
    			if (sEXtraArray[position] != null) {
    				if (UseMyUtility.ChkFileExists(sEXtraArray[position])) {
		    			Intent i = new Intent(this, A_MissingHtml.class);
						i.putExtra("sPhone", sEPhoneArray[position]);
						i.putExtra("sHtmlPage", sEXtraArray[position]);
						i.putExtra("sTitle", sENameArray[position]);
						startActivity(i);
    				}
    			} else if (sEPhoneArray[position] != null) {
    				MakeACall(sEPhoneArray[position], sENameArray[position]);
    			}
    		} catch (Exception ex) {
    			System.out.println("Error_onListItemClick: " + ex.toString());
    		}
    	}
	}
    
    
    private void MakeACall(final String sPNumber, final String sCallTo) {
    	// The number is dialled only after the user picks Yes, and No closes the dialog.
    	// ACTION_CALL places the call directly rather than opening the dialer, and Android
    	// requires the CALL_PHONE permission for it.
    	buildAlert = new AlertDialog.Builder(this)
			.setTitle("BrasaRel")
			.setMessage("Call " + sCallTo + " now?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + sPNumber));
					startActivity(intent);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			}); 	
		buildAlert.show();
    }
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
