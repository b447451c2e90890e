/*
 * Stand-in for the YouTube player library's YouTubeInitializationResult
 * (com.google.android.youtube.player, on no registry). The stand-in player always initialises,
 * so no failure reason is ever reported.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
