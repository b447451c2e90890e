package com.syrozo.kumaraswamy.fragments;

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

import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;

/**
 * Screen behind the drawer's about entry and the toolbar's politician picture. Shows two tabs, the
 * politician's own details (MyInfo) and his website (PartiesWebsite). Both tabs get a copy of this
 * fragment's arguments: "leaderId" and "partyLogo" for MyInfo, "website" for PartiesWebsite.
 */
public class AboutMeFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.leader_details_tabs, container, false);

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - AboutMeFragment");
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new AboutMePagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be LandingScreenTemp.
        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
        activity.toolbarIconsVisibility(true, false, false, false, true);
        activity.setDRAWER_POSITION(R.id.nav_about);
        activity.changeToolBarTitle(getString(R.string.ic_menu_about));

        // Coming back from a pushed screen (e.g. notifications) restores the burger icon and the
        // drawer once.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            activity.changeBurgerMenu(1.0f, 0.0f);
            activity.unlockDrawer();
        }
    }

    class AboutMePagerAdapter extends FragmentPagerAdapter {

        AboutMePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new MyInfo();
            } else {
                fragment = new PartiesWebsite();
            }
            fragment.setArguments(new Bundle(getArguments()));
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.tabInfo);
            }
            return getString(R.string.tabWebsite);
        }
    }
}
