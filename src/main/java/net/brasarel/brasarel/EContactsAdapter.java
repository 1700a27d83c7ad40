/*
 * A list adapter over a caller-owned list of EContactsRes that builds a RelativeAdapterView for
 * each position. getView ignores the recycled view and makes a new one on every call. Item ids are
 * positions, so they change whenever the list is reordered.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class EContactsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and not copied; changes made to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<EContactsRes> ContactsList;
	
	public EContactsAdapter(Context context,List<EContactsRes> contactslist)
	{
	    this.context=context;
	    ContactsList=contactslist;
	}

	
	public int getCount() {
	    return ContactsList.size();
	}

	
	public Object getItem(int i) {
	    return ContactsList.get(i);
	}

	
	public long getItemId(int i) {
	    return i;
	}

	
	public View getView(int position, View view, ViewGroup viewgroup) {
		EContactsRes contacts=ContactsList.get(position);       
	    return new RelativeAdapterView(context, contacts);
	
	}


	
}
