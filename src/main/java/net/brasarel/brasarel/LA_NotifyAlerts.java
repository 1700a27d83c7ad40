/*
 * Lists a "Preferences" row, when a "MyPrefUrl" preference is stored, followed by the names of
 * ICEinfo_Alert rows with AType 'INFO', or a placeholder row when there are none. A tap opens
 * LocalBrowser for the Preferences row or A_RefMessage for an alert. A long press offers Delete
 * for alert rows, which removes the row and rebuilds the list. List positions map to array indices
 * by subtracting one when the Preferences row is present. An empty alert list, opening an alert
 * and deleting one each turn a true "InfoViewed" preference false and set
 * GlobalResources.r_iINFOMsgViewed to 1.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class LA_NotifyAlerts extends ListActivity {

	private SharedPreferences BrasaRelPref;
	int[] iEAlertIDArr = null;
	String[] sEAlertDataArr = null;
	String[] sExpDteArr = null;
	String[] sETypeArr = null;
	
	String sHeader = "[";
	String sFooter = "]";
	
	/**
	 * Half-open range of list positions, from iSEAlert up to but not including iEEAlert, checked
	 * in onListItemClick.
	 */
	int iSEAlert = 0;
	int iEEAlert = 0;
	
	/**
	 * Ids and names of the INFO rows, index 0 being the first alert row; they stay null when the
	 * query finds no rows.
	 */
	int[] i_IDArray = null;
	String[] s_AType = null;
	String[] s_AName = null;
	String[] s_AMsg = null;	
	
	/**
	 * Read once in onCreate. Whether it is null decides both the Preferences row and the position
	 * offset.
	 */
	String sMyPrefUrl = null;
	
	int iEAlert_Counter = 0;
	int iIAlert_Counter = 0;
	/**
	 * True only when a real row (Preferences or an alert) is listed. The placeholder alone leaves
	 * it false, so taps and long presses do nothing.
	 */
	boolean bNotEmptyList = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.imgtext_listview_ui);
		setTitle("BrasaRel: Notification Alerts");
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(this);
        sMyPrefUrl = BrasaRelPref.getString("MyPrefUrl", null);
                        
        PopulateListItems();
        // Needed for long presses to reach onCreateContextMenu.
        registerForContextMenu( getListView() );
	}	
		
	private void PopulateListItems(){
		// Created outside the try so the finally block can close it after both success and
		// failure.
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();		
		try{
			ArrayList<Communique> CommuniList = new ArrayList<Communique>();		
			
			if(sMyPrefUrl != null) {
				Communique ObjCommu = new Communique("Preferences", Communique.iFocus_color);
				CommuniList.add(ObjCommu);	
				bNotEmptyList = true;
			}
			
			ObjBrasaRelDB.OpenDB();	            
			final Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT _id, AName FROM ICEinfo_Alert WHERE AType='INFO'");
			// Example: with a stored URL and two INFO rows, positions are 0 Preferences, 1 and 2
			// alerts, and the arrays hold two entries.
			if(eCursor.getCount() > 0){
				bNotEmptyList = true;
				eCursor.moveToFirst();						

				i_IDArray = new int[eCursor.getCount()];
				s_AName = new String[eCursor.getCount()];

				for(int i=0; i<eCursor.getCount(); i++)
				{
					i_IDArray[i] = eCursor.getInt(0);
					s_AName[i] = eCursor.getString(1);

					Communique ObjCommu = new Communique(eCursor.getString(1), Communique.iFocus_color);
					CommuniList.add(ObjCommu);								
					eCursor.moveToNext();
				}
			}else{
				Communique ObjCommu = new Communique("This area is for your permission "
						+"based alerts.", Communique.iSpacer);
				CommuniList.add(ObjCommu);
				
				// The placeholder itself counts as viewing the INFO area, so the flag is cleared
				// here too.
				if(BrasaRelPref.getBoolean("InfoViewed", false) == true){							
					GlobalResources.r_iINFOMsgViewed = 1;
					SharedPreferences.Editor edit = BrasaRelPref.edit();
					edit.putBoolean("InfoViewed", false);
					edit.commit();
				}
			}
			if(eCursor != null){
            	eCursor.close();
            }					
			
			Image1_Text1_Adapter SettingsAdapter = new Image1_Text1_Adapter(this, CommuniList);			
			setListAdapter(SettingsAdapter);
		}catch(Exception ex){
			System.out.println("Error:(GetListOptions) " + ex.toString());				
		}finally{
			if(ObjBrasaRelDB != null){
				ObjBrasaRelDB.CloseDB();
			}	
		}		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		Intent i;				
		try{												
			boolean bDone = false;		
			if(bNotEmptyList == true){
				// Position 0 is the Preferences row only when a URL is stored; otherwise it is the
				// first alert.
				if(position == 0 && sMyPrefUrl != null){
					//Selected Preferences
					i = new Intent(this, LocalBrowser.class);
					startActivity(i);
				}else{						
					if(iEAlertIDArr != null){
						if(iEAlertIDArr.length > 0){
							if(position >= iSEAlert && position < iEEAlert) {	
								bDone = true;
								i = new Intent(this, A_EAlert.class);
								i.putExtra("EID", iEAlertIDArr[position]);
								i.putExtra("EData", sEAlertDataArr[position]);
								i.putExtra("ExpDate", sExpDteArr[position]);
								i.putExtra("EType", sETypeArr[position]);
								startActivity(i);
							}						
						}
					}	

					if(bDone == false) {
						if(i_IDArray != null){	

							if(BrasaRelPref.getBoolean("InfoViewed", false) == true){							
								GlobalResources.r_iINFOMsgViewed = 1;
								SharedPreferences.Editor edit = BrasaRelPref.edit();
								edit.putBoolean("InfoViewed", false);
								edit.commit();
							}
							
							// Example: with a URL stored, position 2 maps to iIndex 1, the second
							// alert.
							final int iIndex;
							if(sMyPrefUrl == null) {
								iIndex = position;
							}else {
								iIndex = position - 1;
							}

							i = new Intent(this, A_RefMessage.class);					
							i.putExtra("ID", i_IDArray[iIndex]);
							i.putExtra("Name", s_AName[iIndex]);

							startActivity(i);						
						}
					}
				}			
			}
		}catch(Exception e){
			System.out.println("Error: onListItemClick: "+e.toString());
		}
	}    
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		try{
			 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;    	 
	    	 // Delete is offered only on alert rows: any position when no URL is stored, and
	    	 // positions above 0 when one is.
	    	 if(bNotEmptyList == true){	    		 
		   		 if(sMyPrefUrl == null) { 
		   			 if(i_IDArray != null){		    		
		   				 menu.add( 0, 1, 0, "Delete");
		   			 }
		   		 }else {
		   			 if(info.position > 0){ 			 
		   				 if(i_IDArray != null){	    		 
		   					 menu.add( 0, 1, 0, "Delete");				    	 
		   				 }
		   			 }
		   		 }
	    	 }
	     	
		}catch(Exception e){
			System.out.println("Error: onCreateContextMenu: "+e.toString());
		}    	
	}	
	@Override
    public boolean onContextItemSelected( MenuItem item ) {
		try{
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	    	
	    	switch ( item.getItemId() ) {
	    	// Matches the item id 1 given to menu.add in onCreateContextMenu.
	    	case 1: // Delete
	    		 final int iIndex; 
				 // Uses the same position-to-index offset as onListItemClick.
				 if(sMyPrefUrl == null) { 
					 iIndex = info.position;
				 }else {
					 iIndex = info.position-1;
				 }
				 if(i_IDArray != null){	    		
		    		 DeleteICEinfo(i_IDArray[iIndex]);				    
		    	 }
				 
				 if(BrasaRelPref.getBoolean("InfoViewed", false) == true){							
						GlobalResources.r_iINFOMsgViewed = 1;
						SharedPreferences.Editor edit = BrasaRelPref.edit();
						edit.putBoolean("InfoViewed", false);
						edit.commit();
				 }
	    		break;
	    	}
		}catch(Exception e){
			System.out.println("Error: onCreateContextMenu: "+e.toString());
		}
    	// Returning false lets normal context-menu processing continue instead of consuming the
    	// selection.
    	return false;
    }	
	
	@SuppressWarnings("deprecation")
	private void DeleteICEinfo(int iID){
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();	
			
			final Cursor dCursor = ObjBrasaRelDB.ExecRawQuery("DELETE FROM ICEinfo_Alert WHERE _id="+iID);
			
			dCursor.close();
			ObjBrasaRelDB.CloseDB();
			
			// Reset before repopulating, because PopulateListItems assigns the arrays and sets
			// bNotEmptyList only when rows exist; deleting the last alert would otherwise leave
			// old ids mapped to positions.
			iEAlertIDArr = null;
			sEAlertDataArr = null;
			iSEAlert = 0;
			iEEAlert = 0;
			
			i_IDArray = null;
			s_AName = null;
			s_AType = null;
									
			iIAlert_Counter = 0;
			iEAlert_Counter = 0;
			bNotEmptyList = false;				
			
			PopulateListItems();
			
		}catch(Exception ex){
			System.out.println("Error: Delete ICEinfo_Alert: "+ex.toString());	  
		}
	}
	
}
