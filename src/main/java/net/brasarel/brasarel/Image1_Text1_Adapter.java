/*
 * Serves a List of Communique items to a ListView, building one Image1_Text1_AdapterView per row.
 * The list is held, not copied, so the caller's later changes appear at the next getView.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

//-----------------------------------Class
public class Image1_Text1_Adapter extends BaseAdapter{

    //-----------------------------------Data Member
    private List<Communique> CommuniqueList; 
    private Context context;

    //-----------------------------------Constructor    
    public Image1_Text1_Adapter(Context context, List<Communique> CommuniqueItems) 
    {
        this.context = context;
        this.CommuniqueList = CommuniqueItems;
    }
    
    //-----------------------------------getCount
    public int getCount() {
        return CommuniqueList.size();
    }

    //-----------------------------------getItem
    public Object getItem(int position) {
        return CommuniqueList.get(position);
    }

    //-----------------------------------getItemId
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the item.
        return position;
    }

    //-----------------------------------getView
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call creates a new row view.
        return new Image1_Text1_AdapterView(context, CommuniqueList.get(position));
    }

}
