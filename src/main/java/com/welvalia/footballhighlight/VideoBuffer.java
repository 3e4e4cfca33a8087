/*
 * Builds a VideoView with an attached MediaController and starts streaming the url from the
 * launching intent's extra as soon as the activity is created.
 */
package com.welvalia.footballhighlight;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "highlightUrl" extra.
 */
public class VideoBuffer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_buffer);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		// Anchoring the controller to the video view places its play, pause and seek bar over the
		// video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("highlightUrl")));
		videoView.start();
	}
}
