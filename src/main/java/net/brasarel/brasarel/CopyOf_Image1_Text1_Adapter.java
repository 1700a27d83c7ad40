/*
 * Keeps Image1_Text1_Adapter's list, count and item handling and replaces only the row view.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//-----------------------------------Class: rows as Copy_Image1_Text1_AdapterView (LA_Tools)
public class CopyOf_Image1_Text1_Adapter extends Image1_Text1_Adapter{

    //-----------------------------------Constructor    
    public CopyOf_Image1_Text1_Adapter(Context context, List<Communique> CommuniqueItems) 
    {
        super(context, CommuniqueItems);
    }

    //-----------------------------------getView
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new Copy_Image1_Text1_AdapterView on every call, ignoring convertView, and uses
        // the parent's context instead of the one given to the constructor.
        return new Copy_Image1_Text1_AdapterView(parent.getContext(), (Communique) getItem(position));
    }

}
