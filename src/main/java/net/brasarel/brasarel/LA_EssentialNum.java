/*
 * Lists the distinct section names in ESectionsEntry and opens LA_EssentialEntry for the tapped
 * section. GetListOptions runs once from onCreate. It keeps the names in sESNameArray in cursor
 * order and builds a matching row list for the adapter, so list position i shows array name i. A
 * click passes that name as the ESectionName extra, which LA_EssentialEntry reads to load its
 * entries.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_EssentialNum extends ListActivity {
    
    /**
     * Each index matches a list position. The array stays null when the table has no sections.
     */
    String sESNameArray[] = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);

        GetListOptions();
    }
    
    
    private void GetListOptions() {
    	try {
    		ArrayList<Communique> ENumList = new ArrayList<Communique>();
        	Communique  ObjENumList;
    		
    		DB_Open_BrasaRelDB  ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			Cursor      eCursor = null;
			eCursor = ObjBrasaRelDB.ExecRawQuery("Select distinct(secname) from ESectionsEntry");
	        if (eCursor.getCount() > 0) {
	        	sESNameArray = new String[eCursor.getCount()];
	        	eCursor.moveToFirst();
	        	for (int i = 0; i < eCursor.getCount(); i++) {
	        		sESNameArray[i] = eCursor.getString(0);
	        		// Seven known names, compared case-insensitively, each get their own
	        		// Communique constant. Any other name, such as "Taxis", gets
	        		// Communique.iFocus_color. Every row is added exactly once, which keeps the
	        		// array and the list aligned.
	        		if (eCursor.getString(0).compareToIgnoreCase("Airlines")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iAir);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Car Rental")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iCarRent);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Lost Credit Card")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iLostCard);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Hotels")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iHotels);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Information")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iInfo);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Insurance Claims")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iInsurance);
	        			ENumList.add(ObjENumList);
	        		} else if (eCursor.getString(0).compareToIgnoreCase("Travel Services")==0) {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iTravel);
	        			ENumList.add(ObjENumList);
	        		} else {
	        			ObjENumList = new Communique(eCursor.getString(0), Communique.iFocus_color);
	        			ENumList.add(ObjENumList);
	        		}
	        		eCursor.moveToNext();
	        	}
	        }
	        // The cursor is closed before the database that produced it.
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
    	
    	// The name at the clicked position is passed on. LA_EssentialEntry uses it in its title
    	// and queries the rows whose secname equals it.
    	if (position >= 0) {
    		Intent i = new Intent(this, LA_EssentialEntry.class);
			i.putExtra("ESectionName", sESNameArray[position]);
			startActivity(i);
    	}
	}
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
