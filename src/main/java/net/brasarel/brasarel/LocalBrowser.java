/*
 * Shows a web page with JavaScript enabled above two buttons: Update calls the page's callJS
 * function with the device ID, and Cancel closes the activity. A progress dialog shown before the
 * first load is dismissed once a page finishes. Every link tapped inside the page loads the same
 * start page instead of its own target.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class LocalBrowser extends Activity {
	private Button btnUpdate;
	private Button btnCancle;  
	private WebView webView;
	private ProgressDialog progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_url);
		
		LinearLayout Layout4Btn = (LinearLayout) findViewById(R.id.Layout4Btn);
		Layout4Btn.setVisibility(View.VISIBLE);
		
		btnUpdate = (Button) findViewById(R.id.btn_web_buy);
		btnCancle = (Button) findViewById(R.id.btn_web_call);
		btnUpdate.setText("Update");
		btnCancle.setText("Cancel");
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ID is placed between single quotes in a javascript: URL, so it reaches
				// callJS as a string argument in the page already loaded.
				webView.loadUrl("javascript:callJS('" + GlobalResources.r_sDeviceID + "')");
			}
		});
		
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalBrowser.this.finish();
			}
		});
	
		// Show Progress Dialog
		progressBar = ProgressDialog.show(LocalBrowser.this, "", "Loading...");
	
		// Set WebViewClient
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the navigation, so the clicked
				// URL is never loaded.
				view.loadUrl("http://webhost.example/prefs.htm");
				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
			
		});
		
		webView.loadUrl("http://webhost.example/prefs.htm");
	}

}
