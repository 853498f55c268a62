/*
 * Plays the app's raw "intro" video in a VideoView with standard media controls and keeps the
 * screen on during playback. The playback position is saved in onSaveInstanceState and sought to
 * when the activity is recreated, and the activity finishes when playback completes. Analytics
 * session calls follow the lifecycle.
 */
package com.obvavia.nfllondon.activities;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvavia.analytics.AnalyticsTracker;
import com.obvavia.nfllondon.R;

public class RawMediaPlayerActivity extends BaseFragmentActivity implements
		MediaPlayer.OnCompletionListener {
	private VideoView videoView;
	private MediaController mediaController;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsTracker.startSession(this);
		setTitleText("Media Player");
		super.onCreate(savedInstanceState);
		Uri videoUri;
		Resources resources = getResources();

		setContentView(R.layout.media_player);

		videoView = (VideoView) findViewById(R.id.surface);

		videoUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
				+ "://"
				+ getPackageName()
				+ "/"
				+ resources.getIdentifier("intro", "raw", getPackageName()));
		mediaController = new MediaController(RawMediaPlayerActivity.this);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setKeepScreenOn(true);
		videoView.setVideoURI(videoUri);

		// Resumes at the millisecond position saved before recreation; a fresh start plays from
		// the beginning.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_position")) {

				videoView.seekTo(savedInstanceState.getInt("current_position"));
			}

		}
		videoView.start();

	}
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.stopSession(this);
	}

	@Override
	public void onResume() {
		AnalyticsTracker.resumeSession(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.pauseSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyticsTracker.endSession(this);
	}

	@Override
	protected boolean isBackButtonEnabled() {

		return false;
	}

	@Override
	protected boolean isTitleEnabled() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Stores the current position in milliseconds for onCreate to seek to.
		outState.putInt("current_position", videoView.getCurrentPosition());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Finishing when playback completes closes the player without user action.
		finish();
	}
}
