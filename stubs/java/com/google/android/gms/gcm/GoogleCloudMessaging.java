/*
 * Stand-in for GoogleCloudMessaging (com.google.android.gms.gcm, from play-services-gcm, which is
 * not served here). The app only needs the scope it passes to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope of a push-messaging token ("GCM", the value LoginIntentService passes literally). */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
