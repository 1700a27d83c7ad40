/*
 * Builds one list row: an icon and the Communique label, laid out with padding and margins that
 * grow on screens taller than 600 in GlobalResources.r_iHeight. The label sits inside a weighted
 * RelativeLayout so that a red dot can be placed to its right. The dot appears only on the
 * "Notification Alerts" row, and only when the "InfoViewed" preference is true.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class Copy_Image1_Text1_AdapterView extends LinearLayout
{
    public Copy_Image1_Text1_AdapterView(Context context, Communique c) 
    {
        super(context);
   
        setOrientation(HORIZONTAL);
               
        boolean bNotificationAlert = false;
        
        LinearLayout MainToolsLayout = new LinearLayout(context);
        MainToolsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
     	                
        // Taller screens get 15 padding on all sides; others get 12 on the left and 10 elsewhere.
        if(GlobalResources.r_iHeight  > 600)
        	MainToolsLayout.setPadding(15, 15, 15, 15);
        else
        	MainToolsLayout.setPadding(12,10, 10, 10);
                
        // Communique Logo
        ImageView ImgControl = new ImageView(context);
        ImgControl.setImageResource(c.getImgResource());
       
        LinearLayout.LayoutParams ImgParams =
        								new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      
        
        // The gap between icon and text is 25 on screens taller than 600 and 15 otherwise.
        if(GlobalResources.r_iHeight   > 600)
       
        	ImgParams.setMargins(0, 0, 25, 0);
       
        else 
        	
        	ImgParams.setMargins(0, 0, 15, 0);
        
        MainToolsLayout.addView(ImgControl, ImgParams); 
       
        RelativeLayout RelLayout = new RelativeLayout(context);        
        // Zero width with weight 1 makes this layout take all the width left after the icon.
        RelLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT,1.0f));        
        MainToolsLayout.addView(RelLayout);
        
        
               
        TextView txtNameView = new TextView(context);
        // Id 1 is the anchor that the red dot's RIGHT_OF rule refers to, so the two must stay in
        // step.
        txtNameView.setId(1);	// Set Id = 1
    
        txtNameView.setText(c.getOption());
      
        txtNameView.setTextSize(18);
        
        // Labels are matched ignoring case, so only an "Edit Settings" row is drawn in blue.
        if (txtNameView.getText().toString().compareToIgnoreCase("Edit Settings") == 0)
        	txtNameView.setTextColor(Color.BLUE);
        else
        	txtNameView.setTextColor(Color.BLACK);
        
        // The preference is read only for the "Notification Alerts" row; every other row never
        // shows the dot.
        if (txtNameView.getText().toString().compareToIgnoreCase("Notification Alerts") == 0)
        {
        	SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
        	
        	if (myPref.getBoolean("InfoViewed", false) == true) 
        		bNotificationAlert = true;
        }

        txtNameView.setGravity(Gravity.CENTER_VERTICAL);
        txtNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtNameView.setSingleLine(true);
    
        RelativeLayout.LayoutParams CNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);        
        
        txtNameView.setLayoutParams(CNameParams);
        
        RelLayout.addView(txtNameView);
        
        if (bNotificationAlert) 
        {
        	ImageView ImgRedDot = new ImageView(context);
            ImgRedDot.setImageResource(R.drawable.red_dot);
            ImgRedDot.setPadding(15, 6, 0, 0);
            RelativeLayout.LayoutParams ImgRedParam = new 
            					RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Puts the dot right after the label's own width, because the label is WRAP_CONTENT
            // rather than full width.
            ImgRedParam.addRule(RelativeLayout.RIGHT_OF, 1);
            
            RelLayout.addView(ImgRedDot, ImgRedParam);
        }
      
        addView(MainToolsLayout);        
    }
}
