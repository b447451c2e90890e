/*
 * Shows the details of one news item from the user's own uploads, fetched by id, and lets a
 * logged-in user report it. onCreateView reads the id from the arguments and the user fields from
 * shared preferences, binds the views, then starts GetNewsDetailsAsynctask, whose background step
 * posts to the server and fills the shared fields newsObj and arrNewsImg. Its onPostExecute, on
 * the UI thread, calls updateNewsDetails, which fills the text, the image strip and the
 * status-dependent controls and then calls updateRelatedNews. The flags isNewsSuccess and
 * isShowEditNewsOption carry state to onPrepareOptionsMenu, which runs again after each
 * invalidateOptionsMenu call. Reporting goes from reportDialog to ReportNewsAsynctask, and
 * onDestroyView cancels both tasks.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.MyNewsDetails;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.fragments.newsDetails.RelatedNews;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants.ServerResult;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.syrozo.kumaraswamy.utils.Constants.AC_NO_CLEAR;
import static com.syrozo.kumaraswamy.utils.Constants.ANALYTICS_ID;
import static com.syrozo.kumaraswamy.utils.Constants.ANALYTICS_TEST;
import static com.syrozo.kumaraswamy.utils.Constants.APP_PACKAGE_NAME;
import static com.syrozo.kumaraswamy.utils.Constants.NO_NETWORK_CONNECTION;
import static com.syrozo.kumaraswamy.utils.Constants.SERVER_CONNECTION_ERROR;
import static com.syrozo.kumaraswamy.utils.Constants.SHOW_LOG;
import static com.syrozo.kumaraswamy.utils.Constants.STATUS_DELETED;
import static com.syrozo.kumaraswamy.utils.Constants.STATUS_PUBLISHED;
import static com.syrozo.kumaraswamy.utils.Constants.TAG;
import static com.syrozo.kumaraswamy.utils.Constants.TIME_OUT_ERROR;
import static com.syrozo.kumaraswamy.utils.Constants.clickWaitingTime;
import static com.syrozo.kumaraswamy.utils.URLS.GET_NEWS_DETAILS_MY_UPLOADS_URL;
import static com.syrozo.kumaraswamy.utils.URLS.IMAGE_BASE_URL;
import static com.syrozo.kumaraswamy.utils.URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX;
import static com.syrozo.kumaraswamy.utils.URLS.REPORT_NEWS_URL;

/**
 * The host activity must be MyNewsDetails, because onResume, the comment click and the menu
 * handlers cast getActivity() to it, and that cast throws ClassCastException under any other host.
 * The fragment also needs an arguments Bundle, since onCreateView calls getString on
 * getArguments() with no check.
 */
public class MyNewsDetailsFragment extends Fragment {

    /**
     * Regular and bold fonts loaded from assets in onCreateView. They are set before findViewById
     * runs, because that method applies them to the views it binds; binding first would hand null
     * typefaces to setTypeface.
     */
    Typeface type, type_bold;
    ScrollView scrollView;
    ImageView newsDetailsImg, reportedByImg, publishedByImg, courtesyImg, img1, img2, img3, img4, img5, img6, relatedNews1Img;
    LinearLayout publishedByLayout, courtesyLayout, reportedAndPublishedByLayout, commentLayout, viewsLayout, reportNewsLayout, viewsCommentLayout, relatedNewsLayout, allImageLayout, allRelatedNewsLayout, banner_container, relatedNews1Layout;
    RelativeLayout refImgLayout1, refImgLayout2, refImgLayout3, refImgLayout4, refImgLayout5, refImgLayout6, progressLayout;
    TextView progressTV, relatedNewsTV, relatedNews1HeaderTV, relatedNews1CategoryTV, relatedNews1DateTV, authorNameTV, publishedByTV, newsTV, newsTopicTV, newsDateTV, viewsCountTV, commentCountTV, reportTV, courtesyNameTV,
            imgCountTV, noPermissionTV;
    /**
     * Elapsed-realtime timestamp, in milliseconds, of the last share tap that was acted on.
     * Starting at 0 lets the first tap through, because elapsedRealtime counts from boot and is
     * already large.
     */
    private long mLastClickTime = 0;
    /**
     * Inflater taken from the system service; updateRelatedNews uses it to build one row for each
     * related item.
     */
    LayoutInflater inflaterCustom;
    SharedPreferences sharedpreferences;
    /**
     * User fields read from preferences, with literal fallbacks when a key is absent. Both tasks
     * send userName and accessToken, and the report task also sends fullName. newsId comes from
     * the arguments and names the item to load, comment on, edit and report.
     */
    String accessToken, userName, fullName, newsId;
    /**
     * isNewsSuccess drives the share item and isShowEditNewsOption the edit item in
     * onPrepareOptionsMenu. Both start false, so neither item shows before a load has succeeded.
     */
    boolean loggedInFlag, isNewsSuccess = false, isShowEditNewsOption = false;
    /**
     * Kept in fields so onDestroyView can cancel whichever task is still running.
     */
    GetNewsDetailsAsynctask getNewsDetailsTask;
    ReportNewsAsynctask reportNewsTask;
    TextView news_detailsTV;
    /**
     * Assigned in the details task's background step, first to an empty bean and then to the
     * parsed bean on success; the UI-thread code that fills the screen reads it only after
     * onPostExecute.
     */
    NewsBean newsObj;
    Menu menu;
    /**
     * Thumbnail slot last tapped, as an index: slot 1 sets 0 and slots 2 to 5 set 1 to 4.
     */
    int selectedImgPos = 0;
    /**
     * Image paths of the loaded item, cleared and refilled in the details task's background step.
     * Slot 1 shows the main path, entries 1 to 4 feed slots 2 to 5 or slot 6, and the list size
     * picks the branch in updateNewsDetails that decides which slots show.
     */
    ArrayList<String> arrNewsImg = new ArrayList<String>();
    /**
     * updateRelatedNews assigns the row views to these shared fields on each pass of its loop, so
     * once it ends they refer to the last row built.
     */
    CardView relatedNews1CV;


    public MyNewsDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.news_list_item, container, false);
        // The id is read once here; the comment, edit and report paths all reuse this value.
        newsId = getArguments().getString("newsId");

        // A screen-view hit is sent each time the view is created.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(ANALYTICS_ID);
        t.setScreenName(ANALYTICS_TEST + " MyNewsDetailsFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (SHOW_LOG) {
            Log.e(TAG, APP_PACKAGE_NAME + "- MyNewsDetailsFragment");
        }

        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called, and the share and edit items would not be managed here.
        setHasOptionsMenu(true);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        inflaterCustom = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        findViewById(rootView);

        // Preferences are read here for the load request; the report click reads them again at tap
        // time.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        fullName = sharedpreferences.getString("fullName", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        // The field lives on the fragment instance, so it is reset whenever the view is recreated.
        selectedImgPos = 0;

        // Starting the task before the listeners below are attached is fine: onPostExecute is
        // posted to the UI thread, so it can only run after onCreateView has returned.
        getNewsDetailsTask = new GetNewsDetailsAsynctask(getActivity());
        getNewsDetailsTask.execute(GET_NEWS_DETAILS_MY_UPLOADS_URL);

        // Content and the no-permission text stay hidden until the load result arrives:
        // updateNewsDetails shows the scroll view on success, and the unauthorised case shows the
        // text.
        scrollView.setVisibility(View.GONE);
        noPermissionTV.setVisibility(View.GONE);

        // Opens the full-size main image, whichever thumbnail is selected. An empty path or the
        // literal text null opens nothing.
        newsDetailsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsObj.getPath() != null && !newsObj.getPath().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
                    Activity_Start.imageDetails(getActivity(), newsObj.getPath());
                }
            }
        });

        // Switches the host to the comment screen for this item; updateNewsDetails disables this
        // click unless the status is published.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyNewsDetails) getActivity()).changeToCommentFragment(newsId, true);
            }
        });

        reportNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again here so that a login done after the view was created,
                // for example through the login dialog below, is seen on the next tap.
                accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
                userName = sharedpreferences.getString("username", "GUEST");
                fullName = sharedpreferences.getString("fullName", "GUEST");
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                // Only a logged-in user gets the report dialog; anyone else gets the login prompt,
                // with AC_NO_CLEAR passed to it.
                if (loggedInFlag) {
                    reportDialog();
                } else {
                    Utils.loginAlertDialog(getActivity(), AC_NO_CLEAR, type, type_bold);
                }
            }
        });

        refImgLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 0;
                // Thumbnails load a small-size variant: the prefix followed by the file name after
                // the last "/". For example, "news/abc.jpg" and "abc.jpg" load
                // IMAGE_NEWS_SMALL_SIZE_PREFIX + "abc.jpg". A missing main image shows the error
                // image, as updateNewsDetails does.
                if (newsObj.getPath() != null && !newsObj.getPath().trim().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(newsObj.getPath())).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
                } else {
                    newsDetailsImg.setImageResource(R.mipmap.ic_error);
                }
                if (SHOW_LOG) {
                    Log.e(TAG, "refImgLayout1 OnClick");
                }
                // Exactly one of slots 1 to 5 gets the selected background square_s, and the other
                // four get square; each thumbnail handler repeats this pattern for its own slot.
                refImgLayout1.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);
            }
        });

        refImgLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 1;
                // updateNewsDetails makes this slot visible only when the list holds at least two
                // entries and entry 1 is non-empty, so entry 1 exists whenever the visible slot is
                // tapped.
                Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNewsImg.get(1))).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
                if (SHOW_LOG) {
                    Log.e(TAG, "refImgLayout2 OnClick");
                }
                refImgLayout2.setBackgroundResource(R.mipmap.square_s);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        refImgLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 2;
                // Same pattern with entry 2, whose slot updateNewsDetails shows only for lists of
                // three or more entries.
                Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNewsImg.get(2))).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
                if (SHOW_LOG) {
                    Log.e(TAG, "refImgLayout3 OnClick");
                }
                refImgLayout3.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        refImgLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 3;
                // Entry 3 backs slot 4, which updateNewsDetails shows only for lists of four or
                // more entries.
                Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNewsImg.get(3))).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
                if (SHOW_LOG) {
                    Log.e(TAG, "refImgLayout4 OnClick");
                }
                refImgLayout4.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        refImgLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 4;
                // updateNewsDetails shows slot 5 only when the list has exactly five entries; with
                // more entries, entry 4 appears in slot 6 instead and slot 5 is hidden.
                Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNewsImg.get(4))).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
                if (SHOW_LOG) {
                    Log.e(TAG, "refImgLayout5 OnClick");
                }
                refImgLayout5.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
            }
        });

        refImgLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImgPos = 4;
                if (newsObj.getPath() != null && !newsObj.getPath().equals("") && newsObj.getPath().equalsIgnoreCase("null")) {
                }
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MyNewsDetails) getActivity()).changeToolBarTitle("");
    }

    @Override
    public void onDestroyView() {
        // Tasks started from this view are cancelled when the view goes; cancel(true) keeps
        // onPostExecute from running after that. Without it, the callbacks would touch views and
        // getActivity() of a fragment that may be detached.
        if (getNewsDetailsTask != null) {
            getNewsDetailsTask.cancel(true);
        }
        if (reportNewsTask != null) {
            reportNewsTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items start as the menu resource defines them, and onPrepareOptionsMenu then sets
        // their visibility from the flags.
        inflater.inflate(R.menu.news_details_menu, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Debounce: a tap counts only if at least clickWaitingTime milliseconds have
                // passed since the last counted one. If clickWaitingTime were 1000 and the last
                // share ran at 5000, a tap at 5600 would be ignored and a tap at 6000 would share.
                if (SystemClock.elapsedRealtime() - mLastClickTime >= clickWaitingTime) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Shares the loaded bean's id and heading. The item is visible only after a
                    // published item has loaded, so newsObj holds parsed data by then.
                    Utils.shareNews(getActivity(), newsObj.getNewsId(), newsObj.getHeading());
                }
                break;

            case R.id.action_edit:
                // Opens the editor for this item; the edit item is visible only for a status that
                // is neither published nor deleted.
                MyNewsDetails newsDetailsObj = (MyNewsDetails) getActivity();
                newsDetailsObj.changeToCitizenJournalist(newsId, true);
                break;
            case android.R.id.home:
                MyNewsDetails newsDetailsObj1 = (MyNewsDetails) getActivity();
                // The toolbar's home button is handed to the host activity.
                newsDetailsObj1.onToolbarPressed();
                break;
        }
        // Reports every item id as handled, including ids not listed above.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The share item ends up visible only for a published item: onPostExecute sets the flag to
        // true on SUCCESS, and updateNewsDetails sets it back to false for any other status.
        if (isNewsSuccess) {
            menu.findItem(R.id.action_share).setVisible(true);
        } else {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        // The edit item shows only when updateNewsDetails has found a status that is neither
        // published nor deleted.
        if (isShowEditNewsOption) {
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            menu.findItem(R.id.action_edit).setVisible(false);
        }
    }

    /**
     * Binds every view field from the inflated root and applies the fonts. It must run after type
     * and type_bold are set and before the listeners in onCreateView are attached, since those
     * reference the bound fields.
     */
    public void findViewById(View rootView) {

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        newsDetailsImg = (ImageView) rootView.findViewById(R.id.newsDetailsImg);
        publishedByLayout = (LinearLayout) rootView.findViewById(R.id.publishedByLayout);
        courtesyLayout = (LinearLayout) rootView.findViewById(R.id.courtesyLayout);
        reportedAndPublishedByLayout = (LinearLayout) rootView.findViewById(R.id.reportedAndPublishedByLayout);
        relatedNewsLayout = (LinearLayout) rootView.findViewById(R.id.relatedNewsLayout);
        reportedByImg = (ImageView) rootView.findViewById(R.id.reportedByImg);
        publishedByImg = (ImageView) rootView.findViewById(R.id.publishedByImg);
        courtesyImg = (ImageView) rootView.findViewById(R.id.courtesyImg);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        img5 = (ImageView) rootView.findViewById(R.id.img5);
        img6 = (ImageView) rootView.findViewById(R.id.img6);
        imgCountTV = (TextView) rootView.findViewById(R.id.imgCountTV);
        imgCountTV.setTypeface(type_bold);
        allImageLayout = (LinearLayout) rootView.findViewById(R.id.allImageLayout);
        refImgLayout1 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout1);
        refImgLayout2 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout2);
        refImgLayout3 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout3);
        refImgLayout4 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout4);
        refImgLayout5 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout5);
        refImgLayout6 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout6);
        authorNameTV = (TextView) rootView.findViewById(R.id.authorNameTV);
        authorNameTV.setTypeface(type);
        publishedByTV = (TextView) rootView.findViewById(R.id.publishedByTV);
        publishedByTV.setTypeface(type);
        newsTV = (TextView) rootView.findViewById(R.id.newsTV);
        newsTV.setTypeface(type_bold);
        newsDateTV = (TextView) rootView.findViewById(R.id.newsDetailsDateTV);
        newsDateTV.setTypeface(type);
        newsTopicTV = (TextView) rootView.findViewById(R.id.newsTopicTV);
        newsTopicTV.setTypeface(type_bold);
        news_detailsTV = (TextView) rootView.findViewById(R.id.news_detailsTV);
        news_detailsTV.setTypeface(type);
        courtesyNameTV = (TextView) rootView.findViewById(R.id.courtesyNameTV);
        courtesyNameTV.setTypeface(type);
        viewsCountTV = (TextView) rootView.findViewById(R.id.viewsCountTV);
        viewsCountTV.setTypeface(type_bold);
        commentCountTV = (TextView) rootView.findViewById(R.id.commentCountTV);
        commentCountTV.setTypeface(type_bold);
        reportTV = (TextView) rootView.findViewById(R.id.reportTV);
        reportTV.setTypeface(type_bold);
        viewsLayout = (LinearLayout) rootView.findViewById(R.id.viewsLayout);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.commentLayout);
        reportNewsLayout = (LinearLayout) rootView.findViewById(R.id.reportNewsLayout);
        viewsCommentLayout = (LinearLayout) rootView.findViewById(R.id.viewsCommentLayout);
        banner_container = (LinearLayout) rootView.findViewById(R.id.banner_container);
        relatedNewsTV = (TextView) rootView.findViewById(R.id.relatedNewsTV);
        relatedNewsTV.setTypeface(type_bold);
        allRelatedNewsLayout = (LinearLayout) rootView.findViewById(R.id.allRelatedNewsLayout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noPermissionTV = (TextView) rootView.findViewById(R.id.noPermissionTV);
        noPermissionTV.setTypeface(type);

    }


    /**
     * Fills the screen from newsObj and arrNewsImg after a successful load. It is called only from
     * the details task's onPostExecute, on the UI thread, and it ends by building the related
     * list.
     */
    public void updateNewsDetails() {
        scrollView.setVisibility(View.VISIBLE);
        // The banner area is hidden on this screen.
        banner_container.setVisibility(View.GONE);

        // The heading and the two description fields may hold HTML markup, so they go through
        // Html.fromHtml before display.
        newsTV.setText(Html.fromHtml(newsObj.getHeading2()));
        authorNameTV.setText("Reported by: " + newsObj.getUploadedBy());
        viewsCountTV.setText(newsObj.getViewsStr());
        commentCountTV.setText(newsObj.getCommentsCountStr());
        // Status decides the controls. Published shows the views-and-comments row, enables comment
        // and report, and allows share. Deleted hides and disables all of these. Any other status
        // does the same but turns on the edit item.
        if (newsObj.getStatus().equalsIgnoreCase(STATUS_PUBLISHED)) {
            viewsCommentLayout.setVisibility(View.VISIBLE);
            commentLayout.setEnabled(true);
            reportNewsLayout.setEnabled(true);
            isNewsSuccess = true;
            isShowEditNewsOption = false;
            // Each branch ends with invalidateOptionsMenu, so onPrepareOptionsMenu runs again with
            // the new flags.
            getActivity().invalidateOptionsMenu();
        } else if (newsObj.getStatus().equalsIgnoreCase(STATUS_DELETED)) {
            viewsCommentLayout.setVisibility(View.GONE);
            commentLayout.setEnabled(false);
            reportNewsLayout.setEnabled(false);
            isNewsSuccess = false;
            isShowEditNewsOption = false;
            getActivity().invalidateOptionsMenu();
        } else {
            viewsCommentLayout.setVisibility(View.GONE);
            commentLayout.setEnabled(false);
            reportNewsLayout.setEnabled(false);
            isNewsSuccess = false;
            isShowEditNewsOption = true;
            getActivity().invalidateOptionsMenu();
        }

        // An empty editor name, or the literal text null, hides the edited-by row; otherwise it
        // shows with an "Edited by:" prefix.
        if (newsObj.getPublishedBy().equals("") || newsObj.getPublishedBy().equalsIgnoreCase("null")) {
            publishedByLayout.setVisibility(View.GONE);
        } else {
            publishedByLayout.setVisibility(View.VISIBLE);
            publishedByTV.setText("Edited by: " + newsObj.getPublishedBy());
        }

        // Profile pictures are relative paths appended to IMAGE_BASE_URL. A missing one shows
        // default_pic directly, and Picasso also shows default_pic while loading and on error.
        if (newsObj.getReportedByPic() != null && !newsObj.getReportedByPic().equals("") && !newsObj.getReportedByPic().equalsIgnoreCase("null")) {
            Picasso.with(getActivity()).load(IMAGE_BASE_URL + newsObj.getReportedByPic()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(reportedByImg);
        } else {
            reportedByImg.setImageResource(R.mipmap.default_pic);
        }
        if (newsObj.getPublishedByPic() != null && !newsObj.getPublishedByPic().equals("") && !newsObj.getPublishedByPic().equalsIgnoreCase("null")) {
            Picasso.with(getActivity()).load(IMAGE_BASE_URL + newsObj.getPublishedByPic()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(publishedByImg);
        } else {
            publishedByImg.setImageResource(R.mipmap.default_pic);
        }


        // The main image loads from its full path, unlike the small-size variant the thumbnail
        // handlers load, and it also fills thumbnail slot 1. Because of trim(), a path of only
        // spaces counts as missing.
        if (newsObj.getPath() != null && !newsObj.getPath().trim().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
            Picasso.with(getActivity()).load(IMAGE_BASE_URL + newsObj.getPath()).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(newsDetailsImg);
            Picasso.with(getActivity()).load(IMAGE_BASE_URL + newsObj.getPath()).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img1);

        } else {
            newsDetailsImg.setImageResource(R.mipmap.ic_error);
        }

        // The courtesy, reporter-and-editor and related-news sections are hidden on this screen.
        courtesyLayout.setVisibility(View.GONE);
        reportedAndPublishedByLayout.setVisibility(View.GONE);
        relatedNewsLayout.setVisibility(View.GONE);

        // Zero or one entry hides the strip. Otherwise entries 1 and up fill slots 2 onward. For
        // example, with three entries the strip shows, slots 2 and 3 show entries 1 and 2 if each
        // is non-empty, and slots 4 to 6 keep whatever visibility the layout gave them.
        switch (arrNewsImg.size()) {
            case 0:
                allImageLayout.setVisibility(View.GONE);
                break;
            case 1:
                allImageLayout.setVisibility(View.GONE);
                break;
            case 2:
                allImageLayout.setVisibility(View.VISIBLE);

                // An entry shows its slot only if it is non-null, not the text null and non-empty;
                // otherwise its slot is hidden. The strip thumbnails load the full path, like slot
                // 1.
                if (arrNewsImg.get(1) != null && !arrNewsImg.get(1).equalsIgnoreCase("null") && !arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img2);
                } else {
                    refImgLayout2.setVisibility(View.GONE);
                }

                break;
            case 3:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) != null && !arrNewsImg.get(1).equalsIgnoreCase("null") && !arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img2);
                } else {
                    refImgLayout2.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(2) != null && !arrNewsImg.get(2).equalsIgnoreCase("null") && !arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img3);
                } else {
                    refImgLayout3.setVisibility(View.GONE);
                }

                break;
            case 4:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) != null && !arrNewsImg.get(1).equalsIgnoreCase("null") && !arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img2);
                } else {
                    refImgLayout2.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(2) != null && !arrNewsImg.get(2).equalsIgnoreCase("null") && !arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img3);
                } else {
                    refImgLayout3.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(3) != null && !arrNewsImg.get(3).equalsIgnoreCase("null") && !arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img4);
                } else {
                    refImgLayout4.setVisibility(View.GONE);
                }

                break;
            case 5:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) != null && !arrNewsImg.get(1).equalsIgnoreCase("null") && !arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img2);
                } else {
                    refImgLayout2.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(2) != null && !arrNewsImg.get(2).equalsIgnoreCase("null") && !arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img3);
                } else {
                    refImgLayout3.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(3) != null && !arrNewsImg.get(3).equalsIgnoreCase("null") && !arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img4);
                } else {
                    refImgLayout4.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(4) != null && !arrNewsImg.get(4).equalsIgnoreCase("null") && !arrNewsImg.get(4).equals("")) {
                    refImgLayout5.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(4)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img5);
                } else {
                    refImgLayout5.setVisibility(View.GONE);
                }
                break;
            // More than five images: slots 2 to 4 show entries 1 to 3, slot 5 is hidden, and slot
            // 6 shows entry 4 with a "+N" count.
            default:
                if (arrNewsImg.get(1) != null && !arrNewsImg.get(1).equalsIgnoreCase("null") && !arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img2);
                } else {
                    refImgLayout2.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(2) != null && !arrNewsImg.get(2).equalsIgnoreCase("null") && !arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img3);
                } else {
                    refImgLayout3.setVisibility(View.GONE);
                }

                if (arrNewsImg.get(3) != null && !arrNewsImg.get(3).equalsIgnoreCase("null") && !arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img4);
                } else {
                    refImgLayout4.setVisibility(View.GONE);
                }
                refImgLayout5.setVisibility(View.GONE);

                if (arrNewsImg.get(4) != null && !arrNewsImg.get(4).equalsIgnoreCase("null") && !arrNewsImg.get(4).equals("")) {
                    refImgLayout6.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(IMAGE_BASE_URL + arrNewsImg.get(4)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(img6);
                } else {
                    refImgLayout6.setVisibility(View.GONE);
                }

                // The label counts the entries past the first five. For example, eight entries
                // give "+3".
                imgCountTV.setText("+" + (arrNewsImg.size() - 5));
                break;
        }
        // The short description is shown without an emptiness check; only the long description
        // below is hidden when empty or the text null.
        newsTopicTV.setText(Html.fromHtml(newsObj.getShortDecription()));
        if (!newsObj.getDescription().equalsIgnoreCase("null") && !newsObj.getDescription().equals("")) {
            news_detailsTV.setText(Html.fromHtml(newsObj.getDescription()));
        } else {
            news_detailsTV.setVisibility(View.GONE);
        }

        // parseDate is called twice, once for the null test and once for the text; null shows
        // "N/A".
        newsDateTV.setText(Utils.parseDate(newsObj.getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getUploadDate()));

        // The related list is built last, after the main fields are filled.
        updateRelatedNews();
    }

    /**
     * Builds one inflated row per related item into allRelatedNewsLayout, setting each row's
     * heading, date, small image and optional category.
     */
    public void updateRelatedNews() {
        // Clearing first stops rows from an earlier call piling up if the method runs again.
        allRelatedNewsLayout.removeAllViews();
        int relatedNewsSize = newsObj.getArrRelatedNews().size();
        for (int i = 0; i < relatedNewsSize; i++) {
            View convertView = inflaterCustom.inflate(R.layout.related_news_list_item, null);
            relatedNews1CV = (CardView) convertView.findViewById(R.id.relatedNews1CV);
            relatedNews1Layout = (LinearLayout) convertView.findViewById(R.id.relatedNews1Layout);
            relatedNews1Img = (ImageView) convertView.findViewById(R.id.relatedNews1Img);
            relatedNews1HeaderTV = (TextView) convertView.findViewById(R.id.relatedNews1HeaderTV);
            relatedNews1HeaderTV.setTypeface(type_bold);
            relatedNews1DateTV = (TextView) convertView.findViewById(R.id.relatedNews1DateTV);
            relatedNews1DateTV.setTypeface(type);
            relatedNews1CategoryTV = (TextView) convertView.findViewById(R.id.relatedNews1CategoryTV);
            relatedNews1CategoryTV.setTypeface(type);

            relatedNews1CV.setVisibility(View.VISIBLE);

            // Items are read by index from the bean's list; an empty list leaves the container
            // empty.
            RelatedNews relatedNewsObj = newsObj.getArrRelatedNews().get(i);

            relatedNews1HeaderTV.setText(relatedNewsObj.getHeading2());
            // Same date handling as the main item: an unparsable date shows "N/A".
            relatedNews1DateTV.setText(Utils.parseDate(relatedNewsObj.getUploadDate()) == null ? "N/A" : Utils.parseDate(relatedNewsObj.getUploadDate()));

            if (!relatedNewsObj.getImagePath().equals("") && !relatedNewsObj.getImagePath().equalsIgnoreCase("null")) {
                // Related items use the same small-size naming as the strip.
                Picasso.with(getActivity()).load(IMAGE_BASE_URL + IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(relatedNewsObj.getImagePath())).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(relatedNews1Img);
            } else {
                relatedNews1Img.setImageResource(R.mipmap.ic_error);
            }

            // The category label is hidden when it is empty, the text null or "Not Set".
            if (relatedNewsObj.getCategoryName().equals("") || relatedNewsObj.getCategoryName().equalsIgnoreCase("null") || relatedNewsObj.getCategoryName().equalsIgnoreCase("Not Set")) {
                relatedNews1CategoryTV.setVisibility(View.GONE);
            } else {
                relatedNews1CategoryTV.setVisibility(View.VISIBLE);
                relatedNews1CategoryTV.setText(relatedNewsObj.getCategoryName());
            }

            // The row index is stored as the tag so a click handler can tell which related item
            // was tapped.
            relatedNews1Layout.setTag(i);
            relatedNews1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int rowId = (int) view.getTag();
                }
            });
            allRelatedNewsLayout.addView(convertView);
        }
    }

    /**
     * Shows a title-less dialog asking for a reason. Submit checks the text, then starts
     * ReportNewsAsynctask and closes the dialog; cancel only closes it.
     */
    public void reportDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);
        TextView reportInfoTV = (TextView) dialog.findViewById(R.id.reportInfoTV);
        reportInfoTV.setTypeface(type);
        final EditText reportET = (EditText) dialog.findViewById(R.id.reportET);
        reportET.setTypeface(type);
        Button submit_button = (Button) dialog.findViewById(R.id.submit_button);
        submit_button.setTypeface(type_bold);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(type_bold);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean save = true;
                final String reportText = reportET.getText().toString();
                // Only an empty reason is rejected, with an error shown on the field and the
                // dialog left open; text of only spaces passes this check.
                if (reportText.length() == 0) {
                    reportET.setError("Please enter reason");
                    save = false;
                }
                if (save) {
                    reportNewsTask = new ReportNewsAsynctask(getActivity());
                    // Parameter order is what doInBackground expects: index 0 is the URL, 1 the
                    // news id and 2 the reason.
                    reportNewsTask.execute(REPORT_NEWS_URL, newsId, reportText);
                    // The dialog closes as soon as the task starts; the outcome arrives later as
                    // the task's toast or warning dialog.
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a report for one item in the background and shows the outcome. doInBackground stores a
     * ServerResult in result and returns the server's message, and onPostExecute switches on that
     * result.
     */
    public class ReportNewsAsynctask extends AsyncTask<String, Void, String> {

        Context mContext;
        /**
         * Written on the background thread and read in onPostExecute through getResult; AsyncTask
         * makes the background writes visible to onPostExecute.
         */
        protected ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;

        /**
         * The context is used for the connectivity check and for the warning dialogs.
         */
        ReportNewsAsynctask(Context context) {
            this.mContext = context;
        }

        public ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay shows on the UI thread before the request starts, and
            // onPostExecute hides it.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String errorMessage = null;
            // Without a network no request is made and the returned message stays null.
            if (!Utils.isConnected(mContext)) {
                result = ServerResult.NO_NETWORK_CONNECTION;
            } else {

                // Form fields of the report: the username is sent both as userName and as email,
                // and the reason goes in comment.
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("email", userName);
                nameValuePairs.put("newsId", params[1]);
                nameValuePairs.put("name", fullName);
                nameValuePairs.put("comment", params[2]);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                if (SHOW_LOG) {
                    // Only the keys are logged so the access token stays out of the log
                    Log.e(TAG, "ReportNewsAsynctask nameValuePairs: " + nameValuePairs.keySet());
                }

                String JsonResponse;
                try {
                    // A timeout is caught apart from other failures so that the user sees a
                    // timeout message instead of the general connection error.
                    JsonResponse = msgPostService.ExecPOSTRequest();

                } catch (SocketTimeoutException e) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "ReportNewsAsynctask : timeOutException");
                    }

                    result = ServerResult.TIME_OUT_ERROR;
                    return errorMessage;

                } catch (Exception localException) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "ReportNewsAsynctask localException: " + localException.getMessage());
                    }
                    result = ServerResult.SERVER_CONNECTION_ERROR;
                    return errorMessage;
                }

                // The parser reads the response header for an error code and message. Code 1 means
                // success, and every other code becomes PHP_ERROR with the server's message.
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (SHOW_LOG) {
                        Log.e(TAG, "ReportNewsAsynctask JsonResponse: " + JsonResponse);
                    }
                    parser.parserResponseHeader();
                    // Building a JSONObject checks that the body is a JSON object; otherwise a
                    // JSONException sends the flow to the catch below.
                    jObject = new JSONObject(JsonResponse);

                    if (parser.getErrorCode() == 1) {
                        //Success code here
                        result = ServerResult.SUCCESS;
                        errorMessage = parser.getErrorMessage();
                    } else {
                        //Failed code here
                        if (SHOW_LOG) {
                            Log.e(TAG, "ReportNewsAsynctask: Failed");
                        }
                        result = ServerResult.PHP_ERROR;
                        errorMessage = parser.getErrorMessage();
                    }


                } catch (JSONException e) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "ReportNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    }
                    result = ServerResult.SERVER_CONNECTION_ERROR;
                }

            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            // SUCCESS shows the server's message as a short toast; each other case opens a warning
            // dialog.
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(getActivity(), sresult, Toast.LENGTH_SHORT).show();

                    break;

                case NO_NETWORK_CONNECTION:
                    // The dismiss handler expects the returned TextView's tag to hold its Dialog,
                    // and it closes that dialog when the text is tapped.
                    TextView tv = Utils.warningAlertDialog(mContext, NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // A PHP error whose message is "Access Token invalid", compared without case,
                    // logs the user out before the message is shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    tv = Utils.warningAlertDialog(mContext, TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

            }
        }
    }


    /**
     * Loads the item's details in the background and shows them. doInBackground posts the stored
     * user fields and newsId, fills newsObj and arrNewsImg, and sets result; onPostExecute resets
     * the menu flags and shows the screen, the no-permission text or a warning dialog.
     */
    public class GetNewsDetailsAsynctask extends AsyncTask<String, Void, String> {

        Context mContext;
        protected ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;

        GetNewsDetailsAsynctask(Context context) {
            this.mContext = context;
        }

        public ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String errorMessage = null;
            // Without a network no request is made, and newsObj and arrNewsImg keep their earlier
            // values.
            if (!Utils.isConnected(mContext)) {
                result = ServerResult.NO_NETWORK_CONNECTION;
            } else {

                // The news id comes from the fragment field, not from params; only params[0], the
                // URL, is read.
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("newsId", newsId);
                // A fixed app value is sent with every details request.
                nameValuePairs.put("app", "hdk");

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                if (SHOW_LOG) {
                    // Only the keys are logged so the access token stays out of the log
                    Log.e(TAG, "GetNewsDetailsAsynctask nameValuePairs: " + nameValuePairs.keySet());
                }

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();

                } catch (SocketTimeoutException e) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "GetNewsDetailsAsynctask : timeOutException");
                    }

                    result = ServerResult.TIME_OUT_ERROR;
                    return errorMessage;

                } catch (Exception localException) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "GetNewsDetailsAsynctask: localException" + localException.getMessage());
                    }
                    result = ServerResult.SERVER_CONNECTION_ERROR;
                    return errorMessage;
                }

                // The bean is replaced and the image list cleared before parsing, so a failed or
                // non-success response leaves an empty bean and no images instead of data from an
                // earlier load.
                newsObj = new NewsBean();
                arrNewsImg.clear();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (SHOW_LOG) {
                        Log.e(TAG, "GetNewsDetailsAsynctask JsonResponse: " + JsonResponse);
                    }
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    // Code 1 is success, 100 is an unauthorised user, and any other code is
                    // PHP_ERROR; each case keeps the server's message.
                    if (parser.getErrorCode() == 1) {
                        //Success code here
                        result = ServerResult.SUCCESS;
                        // The parser gives both the bean and the image path list; the list is
                        // appended to the just-cleared field.
                        newsObj = parser.parseMyNewsDetails();
                        arrNewsImg.addAll(parser.getArrNewsDetailsImg());
                        errorMessage = parser.getErrorMessage();
                    } else if (parser.getErrorCode() == 100) {
                        //UnAuthorised code here
                        result = ServerResult.UNAUTHORISED_USER;
                        errorMessage = parser.getErrorMessage();
                    } else {
                        //Failed code here
                        if (SHOW_LOG) {
                            Log.e(TAG, "GetNewsDetailsAsynctask: Failed");
                        }
                        result = ServerResult.PHP_ERROR;
                        errorMessage = parser.getErrorMessage();
                    }


                } catch (JSONException e) {
                    if (SHOW_LOG) {
                        Log.e(TAG, "GetNewsDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    }
                    result = ServerResult.SERVER_CONNECTION_ERROR;
                }

            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Flags are reset and the menu refreshed before the switch, so share stays hidden for
            // any result but SUCCESS.
            progressLayout.setVisibility(View.GONE);

            isNewsSuccess = false;
            // Called again on each result so the fragment keeps taking part in the options menu.
            setHasOptionsMenu(true);
            // This assumes the fragment is still attached. onDestroyView cancels the task so that
            // this callback does not run after the fragment's view is gone.
            getActivity().invalidateOptionsMenu();

            switch (getResult()) {
                case SUCCESS:
                    isNewsSuccess = true;
                    if (SHOW_LOG) {
                        Log.e(TAG, "GetNewsDetailsAsynctask arrNewsImg.size(): " + arrNewsImg.size());
                    }
                    // isNewsSuccess is set before updateNewsDetails runs, and that method may turn
                    // it off again for a status other than published.
                    updateNewsDetails();
                    break;

                // An unauthorised user sees the server's message in noPermissionTV, and the
                // content stays hidden.
                case UNAUTHORISED_USER:
                    isNewsSuccess = false;
                    noPermissionTV.setVisibility(View.VISIBLE);
                    noPermissionTV.setText(sresult);
                    break;

                // A missing network shows a warning dialog; the content stays hidden and no retry
                // is started.
                case NO_NETWORK_CONNECTION:
                    TextView tv = Utils.warningAlertDialog(mContext, NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // Same logout rule as the report task: an "Access Token invalid" message logs
                    // the user out before the warning is shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    // A timeout shows its own warning dialog, which the tap handler closes through
                    // the Dialog stored in the view's tag.
                    tv = Utils.warningAlertDialog(mContext, TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

            }
        }
    }


}
