package com.syrozo.kumaraswamy.utils;

/**
 * App-wide constants: log switch and tag, analytics ids, screen and activity codes, news status
 * names and the user-facing error messages. showDialog and TEMP_PHOTO_FILE_NAME are shared state
 * and are assigned at run time.
 */
public class Constants {

    // Logging
    public static final boolean SHOW_LOG = false;
    public static final String TAG = "HDKumaraswamy";
    public static final String APP_PACKAGE_NAME = "com.syrozo.kumaraswamy";

    // Google Analytics
    public static final String ANALYTICS_ID = "UA-00000000-1";
    public static final String ANALYTICS_TEST = "HDKumaraswamy";

    // YouTube player
    public static final String YOU_TUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    public static final String TERMS_AND_CONDITIONS_URL = "https://www.news-backend.example/terms-and-conditions/";

    public static final String ACTIONBAR_TITLE_NEWS_DETAILS = "";

    // Number of items the server sends per page; a shorter page is the last one.
    public static final int PAGECOUNT = 20;

    // Taps within this many milliseconds of the last accepted one are ignored.
    public static final long clickWaitingTime = 1000;

    // Activity code handed to the login screen when it opens above the current screen.
    public static final int AC_NO_CLEAR = 11001;

    // Landing screen positions ("fragmentPos"); 11002 profile, 11003 discussion and 11004 submit
    // news are written out where they are used.
    public static final int GO_TO_PROMO_NOTIFICATION = 11005;
    public static final int GO_TO_VERTICAL_NEWS_LIST = 11007;

    // News details screens ("newsDetailsId"): open on the article or on its comments.
    public static final int NEWS_DETAILS_NEWS = 1;
    public static final int NEWS_DETAILS_COMMENT = 2;

    // News status names sent by the server (compared ignoring case).
    public static final String STATUS_PUBLISHED = "Published";
    public static final String STATUS_DELETED = "Deleted";

    // The dashboard shows the promotion dialog while this is true.
    public static boolean showDialog = false;

    // Name of the picture file taken by the camera or copied from the gallery.
    public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    // Messages shown to the user
    public static final String NO_NETWORK_CONNECTION = "No internet connection. Please check your network and try again.";
    public static final String SERVER_CONNECTION_ERROR = "Could not connect to the server. Please try again later.";
    public static final String TIME_OUT_ERROR = "The server took too long to respond. Please try again.";

    public enum ServerResult {
        SUCCESS, NO_NETWORK_CONNECTION, SERVER_CONNECTION_ERROR, PHP_ERROR, TIME_OUT_ERROR, UNAUTHORISED_USER
    }
}
