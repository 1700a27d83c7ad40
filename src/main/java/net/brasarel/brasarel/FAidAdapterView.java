/*
 * Builds a horizontal list row from a Communique: its image sits in a fixed 25-pixel-wide slot,
 * then its option text fills the remaining space, with the same margins on both.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FAidAdapterView extends LinearLayout {

	public FAidAdapterView(Context context, Communique commu) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Set Image parameters
		LinearLayout.LayoutParams ImgParams = new LinearLayout.LayoutParams(25, LayoutParams.WRAP_CONTENT);
		ImgParams.setMargins(10, 13, 10, 13);
		//Set Image for List
		ImageView ImgControl = new ImageView(context);
		ImgControl.setImageResource(commu.getImgResource());
		this.addView(ImgControl, ImgParams);

		// Set Communique Option Parameters
		LinearLayout.LayoutParams COptionNameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		COptionNameParams.setMargins(10, 13, 10, 13);
		//Set Option Communique for List
		TextView COptionNameControl = new TextView(context);
		COptionNameControl.setText(commu.getOption());
		COptionNameControl.setTextSize(17);
		COptionNameControl.setTextColor(Color.BLACK);
		this.addView(COptionNameControl, COptionNameParams);
	}
}
