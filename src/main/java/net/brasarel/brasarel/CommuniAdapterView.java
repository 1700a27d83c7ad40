/*
 * Builds one horizontal list row for a Communique: a 25-pixel-wide icon taken from getImgResource,
 * followed by the option text in black at size 18.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CommuniAdapterView extends LinearLayout
{
    public CommuniAdapterView(Context context, Communique c) {
        super(context);
        setOrientation(HORIZONTAL);
        // Communique Logo
        LinearLayout.LayoutParams ImgParams =
            new LinearLayout.LayoutParams(25, LayoutParams.WRAP_CONTENT);
        ImgParams.setMargins(10, 10, 10, 10);
        ImageView ImgControl = new ImageView(context);
        ImgControl.setImageResource(c.getImgResource());
        addView(ImgControl, ImgParams);
        // Communique Option name
        LinearLayout.LayoutParams COptionNameParams =
            new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The label's top margin is 14 against the icon's 10, so the text sits 4 units lower than
        // the icon.
        COptionNameParams.setMargins(10, 14, 10, 10);
        TextView COptionNameControl = new TextView(context);
        COptionNameControl.setText(c.getOption());
        COptionNameControl.setTextSize(18);
        COptionNameControl.setTextColor(Color.BLACK);
        addView(COptionNameControl, COptionNameParams);
    }
}
