/*
 * Stand-in for the Google Analytics client (com.google.android.gms.analytics). The served one
 * cannot live beside firebase-messaging here (each needs another play-services-basement), so the
 * app compiles against this one. It hands out trackers that record and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
