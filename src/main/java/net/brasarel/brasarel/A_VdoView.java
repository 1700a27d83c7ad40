/*
 * Opens a video screen and starts playback at once from the VdoUrl extra, with a MediaController
 * attached to the VideoView for play, pause and seek.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

// Plays the video at the extra VdoUrl
public class A_VdoView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		setTitle("BrasaRel: Video");

		VideoView vdoView = (VideoView) findViewById(R.id.surface_view);
		vdoView.setMediaController(new MediaController(this));
		vdoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VdoUrl")));
		vdoView.start();
	}
}
