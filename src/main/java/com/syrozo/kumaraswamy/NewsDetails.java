/*
 * Shows one news item by swapping fragments into the container layout: an article web view, a
 * related-news fragment or a comments fragment. onCreate takes the news id and heading from a
 * viewed link's last path segment or from intent extras, then uses newsDetailsId to pick the first
 * fragment. That field, together with isFromFCMNotification and the saved launch intent, later
 * decides where back and the toolbar home button lead: back to the article, to the dashboard, or
 * out of the screen.
 */
package com.syrozo.kumaraswamy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsFragment;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsWebView;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsReview;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class NewsDetails extends AppCompatActivity{
    private Toolbar mToolbar;
    private ActionBar actionBar;
    /**
     * newsDetailsId is read by onBackPressed, and changeToNewsDetails resets it to the news value.
     */
    int newsDetailsId; String newsId; String newsHeading; boolean isFromFCMNotification;
    Intent intentCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        intentCheck = getIntent();
        // A viewed link has no extras, so id and heading come from the path: segment
        // 123-big-news-today splits into 123 and big, news, today; Arrays.toString gives [big,
        // news, today], the substring drops the brackets and removing commas leaves big news
        // today. A segment with no dash gives [] and so an empty heading.
        if (Intent.ACTION_VIEW.equals(intentCheck.getAction())) {
            Uri data = intentCheck.getData();
            String lastpath = data.getLastPathSegment();
            String[] arr=lastpath.split("-");
            newsId =arr[0];
            String temp= Arrays.toString(Arrays.copyOfRange(arr, 1, arr.length));
            newsHeading = temp.substring(1, temp.length() - 1).replace(",", "");
            newsDetailsId = Constants.NEWS_DETAILS_NEWS;
            isFromFCMNotification = false;
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, " Data:" + data+" lastpath: "+lastpath);
        } else {
            // Any other launch needs extras under these keys; a missing boolean reads as false.
            newsId = getIntent().getExtras().getString("newsId");
            newsHeading = getIntent().getExtras().getString("newsHeading");
            newsDetailsId = getIntent().getExtras().getInt("newsDetailsId");
            isFromFCMNotification = getIntent().getExtras().getBoolean("fromNotification");
        }
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, " NewsDetails newsId: " + newsId);
            Log.e(Constants.TAG, " NewsDetails newsHeading: " + newsHeading);
        }
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME+" - NewsDetails");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar=getSupportActionBar();
        actionBar.setTitle(Constants.ACTIONBAR_TITLE_NEWS_DETAILS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Only the comment id opens comments first, and any other value opens the article; false
        // keeps this first fragment off the back stack.
        if(newsDetailsId==Constants.NEWS_DETAILS_COMMENT)
            changeToCommentFragment(newsId, false);
        else
            changeToNewsDetails(newsId, newsHeading, false);
    }

    public void setUpActionBar(){
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onToolbarPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // From comments, back swaps the article in instead of leaving, and that call resets
        // newsDetailsId, so the next press takes another path. Notification launches go to the
        // dashboard instead of to whatever was below.
        if(newsDetailsId==Constants.NEWS_DETAILS_COMMENT)
            changeToNewsDetails(newsId, newsHeading, false);
        else if(isFromFCMNotification){
            Activity_Start.dashboard(this, 1);  finish();
        }
        else {
            super.onBackPressed();
        }

    }
    /**
     * Unlike back, home never returns from comments to the article, and a viewed link also leads
     * to the dashboard. intentCheck is set in onCreate, so the outer else only matters before that
     * has run.
     */
    public void onToolbarPressed(){
        if (intentCheck != null) {
            if (Intent.ACTION_VIEW.equals(intentCheck.getAction())) {
                Activity_Start.dashboard(this, 1);  finish();
            } else if (isFromFCMNotification) {
                Activity_Start.dashboard(this, 1);  finish();
            } else
                finish();
        }
        else{

            if (isFromFCMNotification) {
                Activity_Start.dashboard(this, 1);  finish();
            } else
                finish();
        }

    }

    public void changeToolBarTitle(String title){
     getSupportActionBar().setTitle(title);
    }

    /**
     * With isAddToBackStack the tag is newsId plus the yyyyMMdd_HHmmss time, so a repeat for the
     * same id within one second finds that tag and replaceFragment drops it.
     */
    public void changeToNewsDetails(String newsId, String newsHeading, boolean isAddToBackStack) {
        newsDetailsId=Constants.NEWS_DETAILS_NEWS;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        bundle.putString("newsHeading", newsHeading);
        NewsDetailsWebView fragment = new NewsDetailsWebView();
        fragment.setArguments(bundle);
        actionBar.setTitle("");
        if (isAddToBackStack) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            replaceFragment(fragment, newsId + timeStamp);
        }
        else {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout,fragment).commit();
        }
    }
    /**
     * Uses NewsDetailsFragment rather than the web view, always goes on the back stack and leaves
     * newsDetailsId unchanged.
     */
    public void changeToRelatedNewsDetails(String newsId){
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment fragment = new NewsDetailsFragment();
        fragment.setArguments(bundle);
        actionBar.setTitle("");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(fragment, newsId+timeStamp);
    }

    public void changeToCommentFragment(String newsID, boolean isAddToBackStack) {
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsID);
        Fragment fragment = new NewsReview();
        fragment.setArguments(bundle);
        if(isAddToBackStack)
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            replaceFragment(fragment, newsID+timeStamp);
        }
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout,fragment).commit();
    }
    /**
     * The back stack entry is named after the fragment class, while lookup goes by the caller's
     * tag; if a fragment with that tag exists nothing happens, otherwise it replaces the container
     * content and is pushed on the back stack.
     */
    private void replaceFragment (Fragment fragment , String newTag) {
        String backStateName = fragment.getClass().getName();
        String fragmentTag = newTag;

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragmentPopped = manager.findFragmentByTag(fragmentTag);
        if (fragmentPopped==null){ //fragment not in back stack, create it
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.containerLayout, fragment, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
}
