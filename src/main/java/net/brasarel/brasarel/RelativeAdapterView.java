/*
 * Builds one list row in code from an EContactsRes: an image on the left, and to its right two
 * black text lines, a larger name above a smaller tag.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RelativeAdapterView extends RelativeLayout{
	public RelativeAdapterView(Context context, EContactsRes ObjEConRes)
	{
		super(context);
		RelativeLayout.LayoutParams ImgParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImgParams.setMargins(10, 10, 10, 10);
		
		ImageView ImgControl = new ImageView(context);
		ImgControl.setImageResource(ObjEConRes.getImgResource());
		// The ids 1 and 2 are what the RIGHT_OF and BELOW rules refer to, so changing them means
		// changing those rules too.
		ImgControl.setId(1);
		addView(ImgControl,ImgParams);

		LayoutParams CNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		CNameParams.setMargins(10, 10, 10, 1);
		CNameParams.addRule(RelativeLayout.RIGHT_OF,1);
		
		TextView CNameControl = new TextView(context);
		CNameControl.setText(ObjEConRes.getConName());
		CNameControl.setId(2);
		CNameControl.setTextSize(18);
		CNameControl.setTextColor(Color.BLACK);
		addView(CNameControl,CNameParams);

		LayoutParams CTagParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		CTagParams.setMargins(10, 1, 10, 10);
		CTagParams.addRule(RelativeLayout.RIGHT_OF,1);
		// The tag sits right of the image and below the name, so it stacks under the name instead
		// of overlapping it.
		CTagParams.addRule(RelativeLayout.BELOW,2);

		TextView CTagControl = new TextView(context);
		CTagControl.setText(ObjEConRes.getConTag());
		CTagControl.setTextSize(13);
		CTagControl.setTextColor(Color.BLACK);
		addView(CTagControl,CTagParams);

	}
}
