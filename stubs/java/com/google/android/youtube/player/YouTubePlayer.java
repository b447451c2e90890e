/*
 * Stand-in for the YouTube player library's YouTubePlayer (com.google.android.youtube.player, on
 * no registry; the real player runs inside the YouTube app). It plays nothing: cueVideo only
 * records the video id, which tests read with getCuedVideoId().
 */
package com.google.android.youtube.player;

public class YouTubePlayer {

    /** Something that can initialise a player (YouTubePlayerView). */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether the player could be initialised. */
    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String cuedVideoId;

    YouTubePlayer() {
    }

    /** Loads the video without playing it; here it is only recorded. */
    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    /** Test hook: the id last passed to cueVideo, or null if none was cued. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
