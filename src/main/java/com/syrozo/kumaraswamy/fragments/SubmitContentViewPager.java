/*
 * Fragment that shows a two-tab pager, the submission form and the user's uploads, inside the host
 * LandingScreenTemp activity. onCreateView inflates the layout and sends one analytics screen
 * view. It then binds a FragmentPagerAdapter to the ViewPager, and the TabLayout follows that
 * pager for its tabs and titles. onResume resets the activity's shared toolbar, drawer selection
 * and title each time the screen comes back, and consumes the static back-navigation flags kept on
 * LandingScreenTemp.
 */
package com.syrozo.kumaraswamy.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;

/**
 * Screen behind the drawer's submit-content entry. It sets up the host toolbar and shows two tabs,
 * the submit form (SubmitContent) and the user's uploads (MyNewsUploads), and has no list or
 * server request of its own.
 */
public class SubmitContentViewPager extends Fragment {


    SharedPreferences sharedpreferences;
    Typeface type, type_bold;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.format_fragment, container, false);

        // A new tracker is built and one screen-view hit is sent on every onCreateView, so a view
        // recreated from the back stack is counted again.
        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker.setScreenName(Constants.ANALYTICS_TEST + " SubmitNews");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "com.syrozo.kumaraswamy.fragments - SubmitContentViewPager");
        }

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The tabs are child fragments, so they go through the child fragment manager.
        viewPager.setAdapter(new SubmitContentPagerAdapter(getChildFragmentManager()));
        // This must follow setAdapter, because setupWithViewPager creates one tab per adapter page
        // and labels it from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    /**
     * Shows the first tab, the submit form. MyNewsUploads calls this from its empty-state link.
     */
    public void MovePrevious() {
        // This only works after onCreateView has assigned viewPager; called earlier, it would
        // dereference null.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
        activity.toolbarIconsVisibility(true, false, false, false, true);
        activity.setDRAWER_POSITION(R.id.nav_submitNews);
        activity.changeToolBarTitle(getString(R.string.ic_menu_submit_content));

        // Both flags are static and shared across screens. Whichever screen resumes first after a
        // return clears them and restores the burger icon and the unlocked drawer, and later
        // resumes skip this block.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            activity.changeBurgerMenu(1.0f, 0.0f);
            activity.unlockDrawer();
        }
    }

    /**
     * Tab 0 is the submit form, tab 1 the user's uploads in the news community "80".
     */
    class SubmitContentPagerAdapter extends FragmentPagerAdapter {

        SubmitContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when it holds no fragment for that
            // position, so these instances are created once per child fragment manager and then
            // reused. Every position other than 0 falls through to the uploads tab; with getCount
            // at 2, that is position 1 only.
            if (position == 0) {
                return new SubmitContent();
            }
            Bundle bundle = new Bundle();
            bundle.putString("communityId", "80");
            Fragment myNewsUploads = new MyNewsUploads();
            myNewsUploads.setArguments(bundle);
            return myNewsUploads;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.tabSubmitNews);
            }
            return getString(R.string.tabMyUploads);
        }
    }
}
