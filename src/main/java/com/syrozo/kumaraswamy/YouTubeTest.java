/*
 * Plays a single YouTube video whose id arrives in the "videoId" extra. onCreate starts the player
 * view with the API key and registers this activity as the callback. On success the player is kept
 * and the video is cued, not started; on failure the activity only logs when logging is on.
 */
package com.syrozo.kumaraswamy;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.syrozo.kumaraswamy.utils.Constants;

public class YouTubeTest extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	YouTubePlayerView playerView;
	YouTubePlayer youTubePlayer;
	String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_test);
		// The launching intent must carry extras; otherwise getExtras() returns null and this call
		// throws.
		videoId = getIntent().getExtras().getString("videoId");
		Tracker youTubeTest = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
		youTubeTest.setScreenName(Constants.ANALYTICS_TEST+" YouTubeTest: "+videoId);
		youTubeTest.send(new HitBuilders.ScreenViewBuilder().build());
		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME+" - YouTubeTest videoId: " + videoId);
		playerView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
		// Initialization runs asynchronously; the result arrives through one of the two callbacks
		// below.
		playerView.initialize(Constants.YOU_TUBE_API_KEY, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		this.youTubePlayer = youTubePlayer;
		// After a restore the player keeps its earlier video and position, so the video is cued
		// only on a fresh start.
		if (!wasRestored) {
			// cueVideo loads the video without playing it until the user presses play.
			this.youTubePlayer.cueVideo(videoId);
		}
		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "YouTubeTest: onInitializationSuccess()");
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "YouTubeTest: onInitializationFailure()");
	}
}
