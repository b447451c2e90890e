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

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;

/**
 * Pushed screen for one leader, opened from the leaders grid. Shows two tabs, the leader's details
 * (LeaderInfo) and the party website (PartiesWebsite). Both tabs get a copy of this fragment's
 * arguments: "leaderId" and "partyLogo" for LeaderInfo, "website" for PartiesWebsite. The host
 * sets the toolbar title before this screen is shown.
 */
public class LeaderDetailsFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.leader_details_tabs, container, false);

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - " + getClass().getSimpleName());
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new LeaderDetailsPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    /** The first tab's screen. */
    Fragment newInfoTab() {
        return new LeaderInfo();
    }

    class LeaderDetailsPagerAdapter extends FragmentPagerAdapter {

        LeaderDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = position == 0 ? newInfoTab() : new PartiesWebsite();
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
