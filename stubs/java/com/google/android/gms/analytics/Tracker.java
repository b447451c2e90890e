/*
 * Stand-in for the Google Analytics Tracker (com.google.android.gms.analytics), which cannot be
 * used beside firebase-messaging here. It keeps no screen name and sends no hit.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
