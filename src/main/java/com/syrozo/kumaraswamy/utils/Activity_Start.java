package com.syrozo.kumaraswamy.utils;

import android.app.Activity;
import android.content.Intent;

import com.syrozo.kumaraswamy.DiscussionDetailsActivity;
import com.syrozo.kumaraswamy.ImageDetails;
import com.syrozo.kumaraswamy.ImageDetailsViewPager;
import com.syrozo.kumaraswamy.InitialSlider;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.MyNewsDetails;
import com.syrozo.kumaraswamy.NewsDetails;
import com.syrozo.kumaraswamy.Registration_Page;
import com.syrozo.kumaraswamy.ResultScreen;

/**
 * Starts every screen with the extras it reads in onCreate. Holds static helpers only.
 */
public final class Activity_Start {
    private Activity_Start() {
    }

    /**
     * Opens a fresh dashboard in a cleared task, so every screen below it, the caller included,
     * is closed. fragmentPos picks the screen LandingScreenTemp shows first.
     */
    public static void dashboard(Activity context, int fragmentPos) {
        context.startActivity(dashboardIntent(context, fragmentPos));
    }

    private static Intent dashboardIntent(Activity context, int fragmentPos) {
        Intent intent = new Intent(context, LandingScreenTemp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentPos", fragmentPos);
        return intent;
    }

    /**
     * Clears the task and opens the login screen above a fresh dashboard, so back from the login
     * screen lands on the dashboard.
     */
    public static void login(Activity context, int activityCode) {
        Intent loginIntent = new Intent(context, Registration_Page.class);
        loginIntent.putExtra("activityCode", activityCode);
        context.startActivities(new Intent[]{dashboardIntent(context, 1), loginIntent});
    }

    /**
     * Opens the login screen above the current screen, which stays open beneath it.
     */
    public static void loginNoClear(Activity context, int activityCode) {
        Intent intent = new Intent(context, Registration_Page.class);
        intent.putExtra("activityCode", activityCode);
        context.startActivity(intent);
    }

    /**
     * Opens an article (NEWS_DETAILS_NEWS) or its comments (NEWS_DETAILS_COMMENT) from inside the
     * app. isNewsView is true for the article and false for the comments at every call site;
     * NewsDetails reads the mode from newsDetailsId alone, so it is not passed on.
     */
    public static void newsDetails(Activity context, String newsId, String newsHeading, int newsDetailsId, boolean isNewsView) {
        Intent intent = new Intent(context, NewsDetails.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("newsHeading", newsHeading);
        intent.putExtra("newsDetailsId", newsDetailsId);
        intent.putExtra("fromNotification", false);
        context.startActivity(intent);
    }

    /**
     * Opens one of the user's own uploads; newsDetailsId picks the article or the comments.
     */
    public static void myNewsDetails(Activity context, String newsId, int newsDetailsId) {
        Intent intent = new Intent(context, MyNewsDetails.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("newsDetailsId", newsDetailsId);
        intent.putExtra("fromNotification", false);
        context.startActivity(intent);
    }

    public static void discussionDetails(Activity context, String discussionId) {
        Intent intent = new Intent(context, DiscussionDetailsActivity.class);
        intent.putExtra("discussionId", discussionId);
        intent.putExtra("fromNotification", false);
        context.startActivity(intent);
    }

    /**
     * imagePath is relative to URLS.IMAGE_BASE_URL.
     */
    public static void imageDetails(Activity context, String imagePath) {
        Intent intent = new Intent(context, ImageDetails.class);
        intent.putExtra("imagePath", imagePath);
        context.startActivity(intent);
    }

    /**
     * activityCode names the list the viewer shows (11006: the images of the open article); pos
     * is the page it starts on.
     */
    public static void imageDetailsViewPager(Activity context, int pos, int activityCode) {
        Intent intent = new Intent(context, ImageDetailsViewPager.class);
        intent.putExtra("pos", pos);
        intent.putExtra("activityCode", activityCode);
        context.startActivity(intent);
    }

    /**
     * resultMessage is shown as HTML; leaving the result screen opens the dashboard at
     * fragmentPos.
     */
    public static void resultScreen(Activity context, String resultMessage, int fragmentPos) {
        Intent intent = new Intent(context, ResultScreen.class);
        intent.putExtra("resultMessage", resultMessage);
        intent.putExtra("fragmentPos", fragmentPos);
        context.startActivity(intent);
    }

    /**
     * Opens the intro slides and closes the caller (the splash), which has nothing left to show.
     */
    public static void initialSliderActivity(Activity context) {
        Intent intent = new Intent(context, InitialSlider.class);
        context.startActivity(intent);
        context.finish();
    }
}
