/*
 * Plays a CPR audio track on repeat beside an HTML guide and offers a confirmed emergency call.
 * onCreate loads the bundled FA1.htm page, creates one MediaPlayer that every handler shares, and
 * wires three buttons. The call button asks before dialing GlobalResources.r_sECallNumber through
 * MakeACall; Start plays the track and registers this activity for completion, which restarts it;
 * Stop pauses it. Start and Stop swap visibility so only one is shown, and onDestroy releases the
 * player.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class A_CPR_Html extends Activity implements MediaPlayer.OnCompletionListener
{
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	public WebView wv;
	 Button btnStart,btnStop;
	MediaPlayer mp;
	 private AlertDialog.Builder buildAlert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_cpr_ui);
		
		
		DisplayHtmlPage();
		
		Button btnCall = (Button)findViewById(R.id.btn_CPR_Call);
		
		btnStart = (Button)findViewById(R.id.btn_CPR_Start);
		btnStop = (Button)findViewById(R.id.btn_CPR_Stop);
		
		// Built once here so Stop has a player to pause; Start rebuilds it only if it has become
		// null.
		mp = MediaPlayer.create(this, R.raw.cpr);
	
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				// Each tap builds a fresh confirmation dialog; only Yes places the call, while No,
				// like any AlertDialog button, just dismisses it.
				buildAlert =new AlertDialog.Builder(A_CPR_Html.this)
				.setTitle("Emergency?")
				.setMessage("Dial " + GlobalResources.r_sECallNumber + " now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() 							  
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						MakeACall(GlobalResources.r_sECallNumber);
						                       
					}
		        })
		        .setNegativeButton("No",new DialogInterface.OnClickListener() 
	            {
                   public void onClick(
		  					DialogInterface dialog, int whichButton) 
			  	  {//-------------No statements --------------------

				  }
	            });
	        buildAlert.show();
			}
		});
		
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				try
				{
					if(mp == null)
						mp = MediaPlayer.create(A_CPR_Html.this, R.raw.cpr);   
			    	// Setting the listener before start makes every finish call onCompletion, so
			    	// the track repeats until Stop pauses it.
			    	mp.setOnCompletionListener(A_CPR_Html.this);
			    	mp.start();	
			    	btnStop.setVisibility(View.VISIBLE);
					btnStart.setVisibility(View.INVISIBLE);
				}
				catch(Exception ex)
				{
					System.out.println("Play Bell: " + ex.toString());
				}
			}
		});
		
		btnStop.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0)
			{
				// Pausing keeps the playback position, so the next Start resumes mid-track rather
				// than from the beginning.
				mp.pause();
				
				btnStop.setVisibility(View.INVISIBLE);
				btnStart.setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	private void MakeACall(String sPNumber)
	{
		try
		{
		  // ACTION_CALL dials at once without opening the dialer; a failure such as a missing call
		  // permission is only logged and the screen stays as it is.
		  Intent intent = new Intent(Intent.ACTION_CALL);
		  intent.setData(Uri.parse("tel:" + sPNumber));
		  startActivity(intent);
				
		}catch (Exception e) {
			Log.i("Call Sponsor: ", e.toString());
		}
	}	
	private void DisplayHtmlPage()
	{
		try
		{
			wv = (WebView)findViewById(R.id.dis_webview);
			wv.loadUrl("file:///android_asset/FA1.htm");
		}
		catch(Exception ex)
		{
			Log.d("Legal ", ex.toString());
		}	
		
	}

	// Replays the CPR audio each time it finishes
	public void onCompletion(MediaPlayer arg0) 
	{	
		if(mp == null)
			mp = MediaPlayer.create(A_CPR_Html.this, R.raw.cpr);
		mp.start();	
	}

	// Stops the looping audio and frees the player when the screen closes
	@Override
	protected void onDestroy() {
		if(mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
