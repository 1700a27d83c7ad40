/*
 * Shows a fixed list of tip categories and hands the chosen one back to the calling activity.
 * Entries that begin with a space are drawn as grey section headers and cannot be picked. Picking
 * an ordinary category sets RESULT_OK with its text under "sTipType" and finishes. Picking
 * "Workplace Violence" first opens a dialog asking for an organisation name, which is appended to
 * the returned text.
 */
package net.brasarel.brasarel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class LA_TipType extends ListActivity {
	/**
	 * The order here is the order on screen. A leading space marks a header, and a lone " " gives
	 * an empty grey separator row.
	 */
	private String[] sArrayTipType = new String[] {
		"Aggravated Assault",
		"Arson-Fire",
		" Drugs and Narcotics",
		"Distribution",
		"Transportation",
		" Hate Crime",
		"Race",
		"Religion",
		"Ethnicity/National Origin",
		"Disability",
		"Sexual Orientation",
		" ",
		"Human Trafficking",
		"Murder",
		"Police Brutality",
		"Public Corruption",
		" Sex Crimes",
		"Rape",
		" Theft and Robbery",
		"Larceny (Theft)",
		"Motor Vehicle Theft",
		" ",
		"Terrorism",
		"Workplace Violence",
		"Other"
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new MyListAdapter(this));
	}
	
	private class MyListAdapter extends BaseAdapter {
		private Context mContext; 
		
		public MyListAdapter(Context context) {
			mContext = context;
		}
		
		public int getCount() {
			return sArrayTipType.length;
		}
		
		/**
		 * Returning false makes the ListView ask isEnabled for each row, so header rows cannot be
		 * clicked and returned as a tip type.
		 */
		public boolean areAllItemsEnabled()
		{
			return false;
		}
		
		// Entries starting with a space are section headers and not selectable
		public boolean isEnabled(int position) {
			if( sArrayTipType[position].startsWith(" ")) {
				return false;
			}
			return true; 
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
			
		/**
		 * Rows are recycled, so both branches set padding, colours and size. For example, a reused
		 * header view must get its white background back before it shows a category.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.test_list, parent, false);
			} else {
				tv = (TextView) convertView;
			}
				
			if(! sArrayTipType[position].startsWith(" ")) {
				tv.setPadding(10, 12, 0, 12);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextSize(18);
				tv.setTextColor(Color.BLACK);
			} else {
				tv.setPadding(9, 0, 0, 0);
				tv.setBackgroundColor(Color.GRAY);
				tv.setTextSize(18);
				tv.setTextColor(Color.WHITE);
			}
			   
			tv.setText(sArrayTipType[position]);
			
			return tv;
		}
		
	}
	
	 protected void onListItemClick(ListView l, View v, int position, long id) {
        	// This needs an exact, case-insensitive match with the array entry, so renaming that
        	// entry alone would skip the name dialog.
        	if (sArrayTipType[position].compareToIgnoreCase("Workplace Violence") == 0)
        	{
        		// Managed dialogs are built by onCreateDialog only on first use and reused
        		// afterwards, so text typed earlier can still be in the field.
        		showDialog(DIALOG_Workplace_Name);
        	}else{
        		Intent ObjIntent = new Intent();
        		ObjIntent.putExtra("sTipType", sArrayTipType[position]);
        		setResult(RESULT_OK, ObjIntent);
        		finish();
        	}
     }
	 private static final int DIALOG_Workplace_Name = 1;
	 
	 @Override
	 protected Dialog onCreateDialog(int id) {
	            Dialog dialog = null;
	            switch(id) {
	                case DIALOG_Workplace_Name:
	                	// Inflate your view
		                LayoutInflater factoryDelName = LayoutInflater.from(this);                
		                final View textEntryView = factoryDelName.inflate(R.layout.dialog_workplace_name, null);
		                dialog = new AlertDialog.Builder(this)
		                    .setIcon(R.drawable.alert_dialog_icon)
		                    .setTitle("BrasaRel")
		                    .setView(textEntryView)
		                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                            EditText txtOrgName = (EditText)textEntryView.findViewById(R.id.txt_RTip_OrgName);
		                            Intent ObjIntent = new Intent();
		                    		// An empty field still returns "Workplace Violence: " with
		                    		// nothing after the colon.
		                    		ObjIntent.putExtra("sTipType", "Workplace Violence: " + txtOrgName.getText().toString());
		                    		setResult(RESULT_OK, ObjIntent);
		                    		finish();
		                        }
		                    })
		                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                        // Cancel only closes the dialog, and the list stays open with no
		                        // result set.
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                        }
		                    })
		                    .create();
		                break;
	            }
	            // Any id other than DIALOG_Workplace_Name returns null.
	            return dialog;
	        }
}
