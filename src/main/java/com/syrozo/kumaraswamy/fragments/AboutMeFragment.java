package com.syrozo.kumaraswamy.fragments;

import android.support.v4.app.Fragment;

import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;

/**
 * Screen behind the drawer's about entry and the toolbar's politician picture. The same two tabs
 * as LeaderDetailsFragment, with the politician's own details (MyInfo) first and his website
 * (PartiesWebsite) second; both get a copy of this fragment's arguments.
 */
public class AboutMeFragment extends LeaderDetailsFragment {

    @Override
    Fragment newInfoTab() {
        return new MyInfo();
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
}
