package com.syrozo.kumaraswamy.utils;

/**
 * Endpoint and image addresses. The fields are static but not final. Each endpoint is built from
 * MAIN_BASE_URL once, when the class initializes, so reassigning MAIN_BASE_URL later leaves them
 * unchanged.
 */
public class URLS {

    /**
     * Keep the trailing slash: every endpoint below is this prefix plus a bare script name such as
     * checkLogin.php.
     */
    public static String MAIN_BASE_URL = System.getProperty("MAIN_BASE_URL", "https://www.news-backend.example/mobileapiver3/app/");
    /**
     * The image host has no "www" and a different path from MAIN_BASE_URL. Keep its trailing
     * slash, since the size prefixes start without one.
     */
    public static String IMAGE_BASE_URL = System.getProperty("IMAGE_BASE_URL", "https://news-backend.example/admin/");
    /**
     * The prefixes carry both the folder and the size marker. Appending one to IMAGE_BASE_URL and
     * then a file name "a.jpg" ends as news_images_medium/m-a.jpg.
     */
    public static String IMAGE_NEWS_MED_SIZE_PREFIX = "news_images_medium/m-";
    public static String IMAGE_NEWS_SMALL_SIZE_PREFIX = "news_images_small/s-";
    /**
     * The same address is written out literally in Utils.shareNews, so change both together.
     */
    public static String NEWS_URL_PREFIX = System.getProperty("NEWS_URL_PREFIX", "https://www.news-backend.example/newsdetails/");

    // Save guest GCM registration ID
    public static String GCM_REGISTRATION_URL = MAIN_BASE_URL
            + "saveGuestGcmId.php";

    // Login check
    public static String LOGIN_URL = MAIN_BASE_URL + "checkLogin.php";

    // Social Media Logins
    public static String SOCIAL_MEDIA_LOGIN_URL = MAIN_BASE_URL + "socialMediaLogin.php";

    // Register user
    public static String REGISTER_USER_URL = MAIN_BASE_URL + "registerUser.php";

    // Forgot password
    public static String FORGOT_PWD_URL = MAIN_BASE_URL + "forgotPassword.php";

    // Upload profile pic
    public static String UPLOAD_PROFILE_PIC_URL = MAIN_BASE_URL + "uploadProfilePic.php";

    // Change password
    public static String CHANGE_PWD_URL = MAIN_BASE_URL + "changePassword.php";

    // Notifications list
    public static String GET_NOTIFICATIONS_URL = MAIN_BASE_URL + "getNotifications.php";

    // Dash Board Data
    public static String GET_DASHBOARD_URL = MAIN_BASE_URL + "getDashboard.php";

    // Community news list
    public static String CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = MAIN_BASE_URL + "getCommunityNews.php";

    // Community news details
    public static String CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL = MAIN_BASE_URL + "communityNewsDetails.php";

    // Get News Reviews
    public static String GET_NEWS_REVIEWS_URL = MAIN_BASE_URL + "getNewsReviews.php";
    // Report News
    public static String REPORT_NEWS_URL = MAIN_BASE_URL + "reportNews.php";

    // -- To get the list of Leader
    public static String GET_LEADER_LIST_URL = MAIN_BASE_URL + "getLeadersList.php";

    // Get Leader Details
    public static String GET_LEADER_DETAILS_URL = MAIN_BASE_URL + "getLeaderDetails.php";
    // Leaders Submit Vote
    public static String LEADERS_SUBMIT_VOTE_URL = MAIN_BASE_URL + "addvote.php";

    // -- To get the list of discussion
    public static String GET_DISCUSSION_LIST_URL = MAIN_BASE_URL + "getDiscussionList.php";

    // Get Discussion Details
    public static String GET_DISCUSSION_DETAILS_URL = MAIN_BASE_URL + "getDiscussionDetails.php";
    // Submit Discussion Topic
    public static String SUBMIT_DISCUSSION_URL = MAIN_BASE_URL + "submitDiscussion.php";
    // Submit Reply
    public static String SUBMIT_REPLY_URL = MAIN_BASE_URL + "submitReply.php";
    // Discussion like status
    public static String DISCUSSION_LIKE_STATUS_URL = MAIN_BASE_URL + "likeDiscussion.php";
    // Dicussion Unlike Status
    public static String DISCUSSION_UNLIKE_STATUS_URL = MAIN_BASE_URL + "unlikeDiscussion.php";

    // My news uploads
    public static String GET_MY_NEWS_UPLOADS_URL = MAIN_BASE_URL + "getMyNewsUploads.php";

    // Upload news
    public static String UPLOADS_NEWS_URL = MAIN_BASE_URL + "uploadNews.php";

    // Update news
    public static String UPDATE_NEWS_URL = MAIN_BASE_URL + "updateNews.php";

    // Get News Details My Uploads
    public static String GET_NEWS_DETAILS_MY_UPLOADS_URL = MAIN_BASE_URL + "getNewsDetailsMyUploads.php";
    // Submit News Review
    public static String SUBMIT_NEWS_REVIEW_URL = MAIN_BASE_URL + "submitNewsReview.php";

    //-- To get the list of video
    public static String GET_VIDEOS_LIST_URL = MAIN_BASE_URL + "getVideoList.php";
}
