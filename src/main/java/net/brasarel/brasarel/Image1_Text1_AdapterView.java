/*
 * Builds a horizontal list row from a Communique: an optional image followed by a vertical column
 * holding the option text. Padding and the image margin grow when GlobalResources.r_iHeight
 * exceeds 600. Two option texts get their own colour, and one hint text is shown without an image.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Image1_Text1_AdapterView extends LinearLayout {

	public Image1_Text1_AdapterView(Context context, Communique commu) {
		super(context);
		LinearLayout MainToolsLayout;

		this.setOrientation(LinearLayout.HORIZONTAL);

		//********** Inflate Main Layout for Tool objects
		MainToolsLayout = new LinearLayout(context);
		MainToolsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// A height of 601 or more gets 15 on every side. A height of 600 or less gets 12 on the
		// left and 10 elsewhere.
		if (GlobalResources.r_iHeight > 600){
			MainToolsLayout.setPadding(15, 15, 15, 15);
		}else{
		MainToolsLayout.setPadding(12, 10, 10, 10);
		}

		// Set Image parameters
		ImageView ImgControl = new ImageView(context);
		ImgControl.setImageResource(commu.getImgResource());
		LinearLayout.LayoutParams ImgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (GlobalResources.r_iHeight > 600){
			ImgParams.setMargins(0, 0, 25, 0);
		}else{
		ImgParams.setMargins(0, 0, 15, 0);
		}
		
		// The alerts hint row is shown without an image
		if(commu.getOption().toString().compareToIgnoreCase("This area is for your permission based alerts.") == 0){
		}else{
			MainToolsLayout.addView(ImgControl, ImgParams);
		}
		
				
		//-----------------------------------Inflate Main Layout for Title and Detail objects
		LinearLayout TextToolsLayout;
		TextToolsLayout = new LinearLayout(context);
		TextToolsLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 makes the text column take all the width left after the image.
		TextToolsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
		MainToolsLayout.addView(TextToolsLayout);

		// Set Communique Option Parameters
		TextView txtNameView = new TextView(context);
		txtNameView.setText(commu.getOption());
	        txtNameView.setTextSize(18);
		// The match ignores case, so "EDIT SETTINGS" also turns blue.
		if (txtNameView.getText().toString().compareToIgnoreCase("Edit Settings") == 0){
		txtNameView.setTextColor(Color.BLUE);
		}else if (txtNameView.getText().toString().compareToIgnoreCase("Preferences") == 0){
				txtNameView.setTextColor(Color.RED);	
		}else{
	        	txtNameView.setTextColor(Color.BLACK);
		}
	        txtNameView.setGravity(Gravity.CENTER_VERTICAL);		
	        // Zero height with weight 1 stretches the label over the column's full height, and
	        // CENTER_VERTICAL then centres the text within it.
	        txtNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
	        txtNameView.setSingleLine(false);
	        TextToolsLayout.addView(txtNameView);	

		// Add MainToolsLayout to View
		this.addView(MainToolsLayout);
	}
}
