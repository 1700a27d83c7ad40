/*
 * Shows a web page in an embedded WebView, with up to two buttons below it whose labels and
 * actions depend on the intent extras. onCreate reads the extras into fields, and those fields
 * decide each button's label, visibility and listener. The buy button opens A_Sticker with the buy
 * URL, and the call button either dials the stored number or closes the screen. A progress dialog
 * stays up until a page finishes loading.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class A_WebUrl extends Activity {
	private String sWebUrl = null;
	/**
	 * True only when "From" equals "Accessories", ignoring case; any other non-null value,
	 * including "Preferences", leaves it false and takes the update/cancel branch.
	 */
	private boolean bFromAccessories = false;
	private boolean bShowBuy = false;
	private String sBuyUrl = null;
	private boolean bShowCall = false;
	private String sCallNumber = null;
	private String sFrom = null;	
	private WebView webview;
	private ProgressDialog progressBar;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_url);

		Button btn4Buy = (Button)findViewById(R.id.btn_web_buy);
		Button btn4Call = (Button)findViewById(R.id.btn_web_call);

		Bundle extras = getIntent().getExtras(); 
		
		if (extras != null) {
			sWebUrl = extras.getString("sWebUrl");
	       	// the corporate url points to the aspx page
			if (sWebUrl.compareToIgnoreCase("http://vendor.example/corporate") == 0) {
				sWebUrl = "http://vendor.example/corporate.aspx";
			}
			sFrom = extras.getString("From");
			// With no "From" extra, both show flags stay false, so both buttons are hidden and the
			// button row keeps its layout-defined visibility.
			if (sFrom != null) {
				if (sFrom.compareToIgnoreCase("Accessories") == 0) {
					bFromAccessories = true;
				}
				else if (sFrom.compareToIgnoreCase("Preferences") == 0) {
					bFromAccessories = false;
				}
				
				if (bFromAccessories) {
					btn4Buy.setText("Get It Now");
					bShowBuy = extras.getBoolean("bBuy");
					if (bShowBuy) {
						sBuyUrl = extras.getString("sBuy");
					}
					bShowCall = extras.getBoolean("bCall");
					if (bShowCall) {
						sCallNumber = extras.getString("sCall");
					}
				}
				else {
					btn4Buy.setText("Update");
					btn4Buy.setEnabled(false);
					btn4Call.setText("Cancel");
					// The call button is relabelled "Cancel" and forced on here, so its listener
					// is attached and closes the screen.
					bShowCall = true;
					bShowBuy = extras.getBoolean("bBuy");
					if (bShowBuy) {
						sBuyUrl = extras.getString("sBuy");
					}
				}
			}
		}

		LinearLayout layout4btn = (LinearLayout)findViewById(R.id.Layout4Btn);
		// The button row is made visible only when at least one button is in use.
		if (bShowBuy || bShowCall) {
			layout4btn.setVisibility(View.VISIBLE);			
		}
		
		if (bShowBuy) {
			btn4Buy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// goto purchase
					Intent i = new Intent(A_WebUrl.this, A_Sticker.class);
					i.putExtra("From", A_Sticker.FROM_BUY_URL);
					i.putExtra("sWebUrl", sBuyUrl);
					startActivity(i);
				}
			});
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space, so the other button does not
			// shift.
			btn4Buy.setVisibility(View.INVISIBLE);
		}
		
		if (bShowCall) {
			btn4Call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The label picks the action: "Cancel" finishes the activity; otherwise
					// sCallNumber is dialled, e.g. "5551234" becomes tel:5551234.
					if (btn4Call.getText().toString().compareToIgnoreCase("Cancel") == 0) {
						finish();
					}
					else {
						// call
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + sCallNumber));
						startActivity(intent);
					}
				}
			});
		}
		else {
			btn4Call.setVisibility(View.INVISIBLE);
		}

		webview = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		
		// The dialog goes up before loading starts; the isShowing check makes onPageFinished on
		// later page loads a no-op.
		progressBar = ProgressDialog.show(this, "", "Loading...");
		webview.setWebViewClient(new WebViewClient() {
			// Links, forms and redirects load in this view.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning true marks the navigation as handled, since loadUrl has already been
				// called on this view.
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(WebView view, String url){
				if(progressBar.isShowing()){
					progressBar.dismiss();
				}
			}         
		});
		webview.loadUrl(sWebUrl);
    }
}
