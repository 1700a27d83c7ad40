/*
 * Lists the causes whose bselstatus is '1' in the MyCause table and opens A_MyCauseView for the
 * tapped one, passing its id and name. Ids and names are kept in parallel arrays indexed by list
 * position. The list is rebuilt each time the window regains focus, and the activity finishes when
 * no cause is selected.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_MyCause extends ListActivity {

	/**
	 * Parallel arrays: index i is query row i and list position i.
	 */
	int[] iCIDArr = null;
	String[] sCNameArr = null;
	int iStartCauseList = 0;
	boolean bHasCause = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.imgtext_listview_ui);
        setTitle("BrasaRel: Preferred Causes");        
        GetListOptions();
    }    
    private void GetListOptions(){	    		
		try{	
			ArrayList<Communique> CommuniList = new ArrayList<Communique>();
			
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			// bselstatus is compared as the text '1'.
			Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("Select causeid, cname from MyCause where bselstatus='1'");
			if(eCursor.getCount() > 0){
				bHasCause = true;
				
				// Both arrays are sized to the row count, so the loop fills every slot once.
				iCIDArr = new int[eCursor.getCount()];
				sCNameArr = new String[eCursor.getCount()];
				
				eCursor.moveToFirst();	
				for(int i=0; i<eCursor.getCount(); i++)
				{
					iCIDArr[i] = eCursor.getInt(0);
					sCNameArr[i] = eCursor.getString(1);
					
					Communique ObjCommu = new Communique(eCursor.getString(1), Communique.Temp);
					CommuniList.add(ObjCommu);	
							
					eCursor.moveToNext();
				}
			}	
			eCursor.close();
			ObjBrasaRelDB.CloseDB();			
			
			if(bHasCause == false) {
				//No selected causes exist.
				if(ObjBrasaRelDB != null) {
					// ObjBrasaRelDB is never null here, so finish() always runs when no cause is
					// selected.
					finish();
				}
			}
			
			Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(this, CommuniList);			
			setListAdapter(SettingsAdapter);
			
			setSelection(0);		
		}catch(Exception ex){
			System.out.println("Error: " + ex.toString());				
		}			
	}
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	final Intent i = new Intent(this, A_MyCauseView.class);
		i.putExtra("From", "C");
		// The list holds only cause rows, so the position indexes the arrays directly.
		i.putExtra("ID", iCIDArr[position]);
		i.putExtra("Name", sCNameArr[position]);	
		startActivity(i);
    } 

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Focus comes back when other screens or dialogs close, so the state is reset and the list
      // re-queried to drop deselected causes. This focus path and onCreate both query the table at
      // startup.
      if (hasFocus) {
      	iCIDArr = null;
		sCNameArr = null;
		iStartCauseList = 0;
		bHasCause = false;
  		
      	GetListOptions();
      }
    }
	
}
