/*
 * Adapts a List<EContactsRes> for a list widget, drawing each entry with an
 * Image1_Text2_AdapterView. The list reference is kept as passed, so count and items always
 * reflect its current contents.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

//-----------------------------------Class
public class Image1_Text2_Adapter extends BaseAdapter{

    //-----------------------------------Data Member
    private List<EContactsRes> ContactsList; 
    private Context context;

    //-----------------------------------Constructor    
    public Image1_Text2_Adapter(Context context, List<EContactsRes> CommuniqueItems) 
    {
        this.context = context;
        this.ContactsList = CommuniqueItems;
    }
    
    //-----------------------------------getCount
    public int getCount() {
        return ContactsList.size();
    }

    //-----------------------------------getItem
    public Object getItem(int position) {
        return ContactsList.get(position);
    }

    //-----------------------------------getItemId
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when entries before it are added or
        // removed.
        return position;

    }

  //-----------------------------------getView
    public View getView(int position, View convertView, ViewGroup parent) {

    	// convertView is ignored, so every call builds a new row view. A position outside the list
    	// throws IndexOutOfBoundsException.
    	EContactsRes contacts = ContactsList.get(position);
    
        return new Image1_Text2_AdapterView(context, contacts);
    }

}
