/*
 * Has the same shape as EContactsAdapter but works over Custom_EContactsRes items, each drawn by a
 * new EContacts_List_AdapterView. The recycled view passed to getView is never reused. getItemId
 * returns the position itself, so ids follow the list order and not the items.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class EContacts_List_Adapter extends BaseAdapter {
	private Context context;
	private List<Custom_EContactsRes> ContactsList;
	
	public EContacts_List_Adapter(Context context,List<Custom_EContactsRes> contactslist)
	{
	    this.context=context;
	    ContactsList=contactslist;
	}

	
	public int getCount() {
	    // Reads the caller's list on each call, so its changes count here once
	    // notifyDataSetChanged runs.
	    return ContactsList.size();
	}

	
	public Object getItem(int i) {
	    return ContactsList.get(i);
	}

	
	public long getItemId(int i) {
	    return i;
	}

	
	public View getView(int position, View view, ViewGroup viewgroup) {
		Custom_EContactsRes contacts=ContactsList.get(position);       
	    return new EContacts_List_AdapterView(context, contacts);
	
	}


	
}
