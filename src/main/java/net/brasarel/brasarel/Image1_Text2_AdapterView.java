/*
 * Builds one list row in code: a horizontal wrapper holding an icon on the left and a vertical
 * column of two black text lines, a larger name over a smaller tag, all read from one
 * EContactsRes. Padding and icon margins switch to larger values when GlobalResources.r_iHeight
 * exceeds 600, and that field is read while the row is built, so its value at that moment decides
 * the spacing.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Image1_Text2_AdapterView extends LinearLayout {

	/**
	 * Row view with an image, a name and a tag line
	 * 
	 * @param context
	 * @param EConReference
	 */
	public Image1_Text2_AdapterView(Context context, EContactsRes EConReference) {
		super(context);

		// This is where we create our row appearance
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout MainToolsLayout = new LinearLayout(context);
		// FILL_PARENT height lets the inner layout stretch to the full row height, which the
		// weighted text column below relies on to split its space.
		MainToolsLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
		// Example: with r_iHeight 800 the row gets 15 px padding on every side; at 480 it gets 12
		// left, 7 top, 10 right and 7 bottom.
		if (GlobalResources.r_iHeight > 600)
			MainToolsLayout.setPadding(15, 15, 15, 15);
		else
			MainToolsLayout.setPadding(12, 7, 10, 7);

		ImageView ImgControl = new ImageView(context);
		ImgControl.setImageResource(EConReference.getImgResource());
		LayoutParams ImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		if (GlobalResources.r_iHeight > 600)
			ImgParams.setMargins(0, 12, 25, 0);
		else
			ImgParams.setMargins(0, 10, 15, 0);

		MainToolsLayout.addView(ImgControl, ImgParams);

		LinearLayout TextToolsLayout = new LinearLayout(context);
		// The name sits above the tag.
		TextToolsLayout.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 gives the text column whatever width is left after the icon and
		// its right margin.
		TextToolsLayout.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 1));
		MainToolsLayout.addView(TextToolsLayout);

		TextView txtNameView = new TextView(context);
		txtNameView.setText(EConReference.getConName());
		txtNameView.setTextSize(18);
		txtNameView.setTextColor(Color.BLACK);
		txtNameView.setGravity(Gravity.TOP);
		// Both text views use height 0 and weight 1, so the column's height is split evenly; TOP
		// and BOTTOM gravity then push the name up and the tag down within their halves.
		txtNameView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));

		TextToolsLayout.addView(txtNameView);

		TextView txtTagView = new TextView(context);
		txtTagView.setText(EConReference.getConTag());
		txtTagView.setTextSize(13);
		txtTagView.setTextColor(Color.BLACK);
		txtTagView.setGravity(Gravity.BOTTOM);
		txtTagView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		TextToolsLayout.addView(txtTagView);

		// add the complete row layout to the layout container for this row
		this.addView(MainToolsLayout);

	}

}
