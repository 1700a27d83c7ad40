/*
 * Shows the wallet card screen; its button opens A_WebUrl with the sticker purchase URL, adding
 * the device ID, the phone number from TelephonyManager and a fixed b=c flag as query parameters.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

public class A_WalletCard extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_card_ui);
        setTitle("BrasaRel: Wallet Card"); 
        
        Button btnWCard = (Button)findViewById(R.id.btn_get_wcard);
        btnWCard.setOnClickListener(new View.OnClickListener() { 
		    @Override
		    public void onClick(View arg0) {
		    	//Start the wallet card builder in browser
		    	TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		    	// Built by plain concatenation; for example, device ID D and number N give
		    	// ?d=D&p=N&b=c.
		    	String sWebUrl = GlobalResources.r_sStickerBuyUrl + "?" + "d=" + GlobalResources.r_sDeviceID + "&p=" + mTelephonyMgr.getLine1Number() + "&b=c";
		    	Intent i = new Intent(A_WalletCard.this, A_WebUrl.class);
		    	i.putExtra("sWebUrl", sWebUrl);
		    	startActivity(i);
		    }
		});


    }

}
