/*
 * Stand-in for the YouTube player library's YouTubeBaseActivity (com.google.android.youtube.player;
 * the library is on no registry and needs the YouTube app as its host). A plain Activity that can
 * hold a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
