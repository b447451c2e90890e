/*
 * Shows one news item by swapping fragments in containerLayout, all keyed by the newsId extra:
 * MyNewsDetailsFragment for the article, MyNewsReview for its comments and SubmitContentEdit for
 * editing. onCreate picks the first fragment from the newsDetailsId extra. From then on the
 * newsDetailsId field drives back navigation: from comments, back shows the article; from the
 * article, back opens the dashboard after a notification launch and otherwise behaves normally.
 * Each change method either replaces the fragment without history or pushes a tagged back-stack
 * entry through replaceFragment.
 */
package com.syrozo.kumaraswamy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;

import com.syrozo.kumaraswamy.fragments.MyNewsDetailsFragment;
import com.syrozo.kumaraswamy.fragments.MyNewsReview;
import com.syrozo.kumaraswamy.fragments.SubmitContentEdit;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyNewsDetails extends AppCompatActivity
{

    private ActionBar actionBar;
    private Toolbar mToolbar;
    String newsId;
    Menu menu;
    int newsDetailsId;
    boolean isFromFCMNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        // getExtras() is dereferenced with no check, so the launching Intent must carry extras; a
        // missing newsDetailsId reads as 0 and a missing fromNotification as false.
        newsId = getIntent().getExtras().getString("newsId");
        newsDetailsId = getIntent().getExtras().getInt("newsDetailsId");
        isFromFCMNotification = getIntent().getExtras().getBoolean("fromNotification");

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "com.civic.civicnews - MyNewsDetails");
            Log.e(Constants.TAG, "NewsDetails newsId: " + newsId);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        if (newsDetailsId == Constants.NEWS_DETAILS_COMMENT) {

            changeToCommentFragment(newsId, false);
        } else {

            changeToNewsDetails(newsId, false);
        }
    }




    @Override
    public void onBackPressed() {
        // Back from comments replaces them with the article instead of leaving, and a second back
        // then takes the else branch.
        if (newsDetailsId == Constants.NEWS_DETAILS_COMMENT) {

            changeToNewsDetails(newsId, false);
        } else {
            if (isFromFCMNotification) {

                // The dashboard is started before finish(), so a screen opened from a notification
                // gives way to the dashboard instead of just closing.
                Activity_Start.dashboard(this, 1);
                finish();
            } else {

                super.onBackPressed();
            }
        }
    }

    /**
     * Unlike onBackPressed, this always closes the activity, even in comment mode; only
     * notification launches open the dashboard first.
     */
    public void onToolbarPressed() {

        if (isFromFCMNotification) {

            Activity_Start.dashboard(this, 1);
            finish();
        } else {

            finish();
        }
    }


    public void changeToolBarTitle(String title) {

        actionBar.setTitle(title);
    }

    public void changeToNewsDetails(String newsId, boolean isAddToBackStack) {

        // The article is shown now, so back no longer swaps to it but leaves.
        newsDetailsId = Constants.NEWS_DETAILS_NEWS;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment fragment = new MyNewsDetailsFragment();
        fragment.setArguments(bundle);
        // Clears any title left behind by changeToCitizenJournalist.
        changeToolBarTitle("");

        if (isAddToBackStack) {
            // The tag is newsId plus a timestamp with one-second resolution. A second push for the
            // same news within the same second gets the same tag and is skipped by replaceFragment
            // while the first fragment can still be found.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            replaceFragment(fragment, newsId + timeStamp);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();
        }
    }


    public void changeToCommentFragment(String newsId, boolean isAddToBackStack) {

        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment fragment = new MyNewsReview();
        fragment.setArguments(bundle);

        if (isAddToBackStack) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            replaceFragment(fragment, newsId + timeStamp);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();
        }
    }

    public void changeToCitizenJournalist(String newsId, boolean isAddToBackStack) {

        // This title is not reset when SubmitContentEdit is popped from the back stack; only a
        // later changeToNewsDetails clears it.
        changeToolBarTitle("Citizen Journalist");

        Fragment fragment = new SubmitContentEdit();
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        fragment.setArguments(bundle);

        if (isAddToBackStack) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            replaceFragment(fragment, newsId + timeStamp);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();
        }
    }




    /**
     * Pushes the fragment into containerLayout under newTag, with a back-stack entry named after
     * the fragment's class, so back pops to the previous fragment.
     */
    private void replaceFragment(Fragment fragment, String newTag) {
        String backStateName = fragment.getClass().getName();

        String fragmentTag = newTag;

        FragmentManager manager = getSupportFragmentManager();

        Fragment currentFrag = manager.findFragmentByTag(fragmentTag);

        // Skip if a fragment with this tag is already shown
        if (currentFrag == null) {

            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.containerLayout, fragment, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

}
