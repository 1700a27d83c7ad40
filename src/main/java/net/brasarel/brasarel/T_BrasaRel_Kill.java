/*
 * Shows a two-tab screen for removing personal data: tab "L" embeds the A_Local_Kill activity and
 * tab "R" embeds A_Remote_Kill. Each tab carries a label and an icon, and the listener resets the
 * window title when the user switches tabs.
 */
package net.brasarel.brasarel;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

public class T_BrasaRel_Kill extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabHost tabHost = getTabHost();
        // Inflating with attachToRoot true adds the tabs_rl_kill views directly to the host's tab
        // content frame.
        LayoutInflater.from(this).inflate(R.layout.tabs_rl_kill, 
        		tabHost.getTabContentView(), true);
        
        tabHost.addTab(tabHost.newTabSpec("L")
                .setIndicator("Locally", getResources().getDrawable(R.drawable.kill4tab))
                .setContent(new Intent(this, A_Local_Kill.class)));
        
        tabHost.addTab(tabHost.newTabSpec("R")
                .setIndicator("Remotely", getResources().getDrawable(R.drawable.r_kill4tab))
                .setContent(new Intent(this, A_Remote_Kill.class)));

        tabHost.setCurrentTab(0);
        
        // Attached after the first tab is selected, so it fires only on later switches; both ids
        // set the same title.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	if(tabId.compareTo("L")==0)
            		setTitle("BrasaRel: Remove Personal Data");
            	else if (tabId.compareTo("R")==0)
            		setTitle("BrasaRel: Remove Personal Data");
            }
        });
    }
}
