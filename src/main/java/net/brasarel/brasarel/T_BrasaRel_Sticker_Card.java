/*
 * Shows two icon-only tabs, since each indicator label is empty: "S" embeds A_Sticker and "C"
 * embeds A_WalletCard. The listener switches the window title between the sticker and wallet card
 * names as the user moves between them.
 */
package net.brasarel.brasarel;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

public class T_BrasaRel_Sticker_Card extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Needed here because the listener below is attached after the first tab is selected, so
        // it never sets the starting title.
        setTitle("BrasaRel Sticker");

        TabHost tabHost = getTabHost();
        // Reuses the tabs_rl_lock layout, attached directly into the tab content frame.
        LayoutInflater.from(this).inflate(R.layout.tabs_rl_lock, 
        		tabHost.getTabContentView(), true);
        
        tabHost.addTab(tabHost.newTabSpec("S")
                .setIndicator("", getResources().getDrawable(R.drawable.sticker4tabs))
                .setContent(new Intent(this, A_Sticker.class)));
        
        tabHost.addTab(tabHost.newTabSpec("C")
                .setIndicator("", getResources().getDrawable(R.drawable.card4tabs))
                .setContent(new Intent(this, A_WalletCard.class)));

        tabHost.setCurrentTab(0);
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	if(tabId.compareTo("S")==0)
            		setTitle("BrasaRel Sticker");
            	else if (tabId.compareTo("C")==0)
            		setTitle("BrasaRel Wallet Card");
            }
        });
    }
}
