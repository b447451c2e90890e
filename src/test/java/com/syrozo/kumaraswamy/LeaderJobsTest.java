/*
 * Tests the leader screens reached from the navigation drawer: the leaders grid, the details view
 * with its info and website tabs, long-press voting for logged-in users and guests, the refused
 * vote on an expired token, and the About screen. The class also provides static helpers that
 * DiscussionJobsTest imports: dashboard() starts the landing screen, select() picks a drawer item,
 * shown() returns the fragment in the container, and row() forces layout so a list position has a
 * view. arrow() and drawerLock() read the toolbar toggle's progress and the drawer's lock mode, so
 * the tests can check the back-arrow state on details and its reset on return. Before each test
 * the static back flags of LandingScreenTemp are cleared.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.AboutMeFragment;
import com.syrozo.kumaraswamy.fragments.LeaderDetailsFragment;
import com.syrozo.kumaraswamy.fragments.LeaderInfo;
import com.syrozo.kumaraswamy.fragments.Leaders;
import com.syrozo.kumaraswamy.fragments.MyInfo;
import com.syrozo.kumaraswamy.fragments.PartiesWebsite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaderJobsTest extends AppTest {

    @Before
    public void clearBackFlags() {
        // These fields are static and would otherwise carry a value left by one test into the
        // next.
        LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
        LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
    }

    static LandingScreenTemp dashboard() {
        // Advances the clock 100 ms after setup, so the first screen settles before the test
        // touches it.
        LandingScreenTemp landing = dashboardScreen().setup().get();
        idle(100);
        return landing;
    }

    static void select(LandingScreenTemp landing, int menuId) {
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // Calls the activity's menu handler directly with the drawer item instead of tapping the
        // drawer, then advances the clock 100 ms.
        landing.onNavigationItemSelected(nav.getMenu().findItem(menuId));
        idle(100);
    }

    static Fragment shown(LandingScreenTemp landing) {
        // The fragment now in container_frame, or null if there is none.
        return landing.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    /**
     * Scrolls and then forces measure and layout on a 1080 × 1920 area, so the holder at that
     * position exists; if the row still isn't laid out, the holder lookup returns null and the
     * call throws.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the child fragments of a tabbed fragment for the first one of the given type, and
     * returns null if none matches.
     */
    static <T extends Fragment> T tab(Fragment tabs, Class<T> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static int imageRes(View parent, int id) {
        ImageView image = (ImageView) parent.findViewById(id);
        // 0 when the image has no drawable, otherwise the resource id its drawable was created
        // from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private float arrow(LandingScreenTemp landing) {
        Toolbar toolbar = (Toolbar) landing.findViewById(R.id.toolbar);
        // The drawer-arrow toggle's progress: 0 shows the menu icon and 1 the back arrow.
        return ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress();
    }

    private int drawerLock(LandingScreenTemp landing) {
        return ((DrawerLayout) landing.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    /** Opens the leaders grid from the drawer and taps the leader at the given grid position. */
    private View openLeader(LandingScreenTemp landing, int position) {
        select(landing, R.id.nav_leaders);
        RecyclerView grid = (RecyclerView) shown(landing).getView().findViewById(R.id.leadersgrid);
        // The grid is ready when it holds all 4 leaders.
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        row(grid, position).findViewById(R.id.otherLayout).performClick();
        // Details count as loaded only once the details fragment, its info tab and that tab's
        // visible scroll view are all present.
        waitUntil(() -> shown(landing) instanceof LeaderDetailsFragment
                && tab(shown(landing), LeaderInfo.class) != null
                && tab(shown(landing), LeaderInfo.class).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return tab(shown(landing), LeaderInfo.class).getView();
    }

    @Test
    public void leadersGridOpensDetailsWithInfoAndWebsiteTabsAndBackReturnsToGrid() {
        LandingScreenTemp landing = dashboard();
        select(landing, R.id.nav_leaders);
        RecyclerView grid = (RecyclerView) shown(landing).getView().findViewById(R.id.leadersgrid);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        View cell = row(grid, 0);
        assertEquals("Mohan Example", text(cell, R.id.leadername));
        // Both images start as ic_empty_large, so the test waits until each has been replaced.
        waitUntil(() -> imageRes(cell, R.id.partyLogo) != R.mipmap.ic_empty_large
                && imageRes(cell, R.id.leadergrid_image) != R.mipmap.ic_empty_large);
        assertEquals(R.mipmap.ic_launcher, imageRes(row(grid, 3), R.id.leadergrid_image));

        View info = openLeader(landing, 0);
        assertEquals("Mohan Example", text(landing.findViewById(R.id.toolbar), R.id.toolbarTitleTV));
        // The clock moves 600 ms so the toggle's animation ends before its progress is read.
        idle(600);
        assertEquals(1.0f, arrow(landing), 0.01f);
        // On details the drawer is locked closed and the toggle shows the back arrow.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(landing));
        assertEquals("Mohan Example", text(info, R.id.leadername));
        assertEquals("Party: Sample People's Party", text(info, R.id.leaderpartyname));
        assertEquals("Date of birth: 1960-04-12", text(info, R.id.leaderbirth));
        assertEquals("Education: B.Com", text(info, R.id.leadereduation));
        assertEquals("Current position: Member of the Assembly", text(info, R.id.leadercurrent));
        assertEquals("Has represented the constituency for two terms.", text(info, R.id.contentinfo));
        assertEquals("https://www.example.org/mohan", text(info, R.id.websiteLinkTV));
        assertEquals("https://wiki.example.org/Mohan_Example", text(info, R.id.wiki));
        assertEquals("https://www.facebook.com/example.mohan", text(info, R.id.facebook));
        assertEquals("50%", text(info, R.id.upVotePerTV));

        PartiesWebsite website = tab(shown(landing), PartiesWebsite.class);
        RelativeLayout web = (RelativeLayout) website.getView().findViewById(R.id.partiesweblayout);
        // The WebView is taken as the last child of the website layout.
        WebView webView = (WebView) web.getChildAt(web.getChildCount() - 1);
        assertEquals("https://www.example.org/mohan", shadowOf(webView).getLastLoadedUrl());

        landing.onBackPressed();
        idle(600);
        assertTrue(shown(landing) instanceof Leaders);
        assertEquals("Our Leaders", text(landing.findViewById(R.id.toolbar), R.id.toolbarTitleTV));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(landing));
        // Back restores the unlocked drawer and the menu icon.
        assertEquals(0.0f, arrow(landing), 0.01f);
    }

    @Test
    public void leaderWithoutLinksHidesTheLinksCard() {
        LandingScreenTemp landing = dashboard();
        View info = openLeader(landing, 3);
        assertEquals("Suresh Placeholder", text(info, R.id.leadername));
        // With no links, birth date or education, those parts are hidden and default_pic stands in
        // for the photo.
        assertEquals(View.GONE, info.findViewById(R.id.linksCV).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.leaderbirth).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.leadereduation).getVisibility());
        assertEquals(R.mipmap.default_pic, imageRes(info, R.id.leaderphoto));
    }

    @Test
    public void loggedInLongPressVotesAndTheAnswersPercentagesAndVotedStateShow() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard();
        View info = openLeader(landing, 1);
        assertEquals("75%", text(info, R.id.upVotePerTV));
        assertEquals(R.mipmap.finger_print, imageRes(info, R.id.downVoteFingerPrintImg));

        // A vote takes a long press, and this one is a down vote, which moves the up share from
        // 75% to 67%.
        info.findViewById(R.id.downVoteFingerPrintImg).performLongClick();
        waitUntil(() -> text(info, R.id.upVotePerTV).equals("67%"));
        assertEquals("33%", text(info, R.id.downVotePerTV));
        assertEquals(R.mipmap.voted, imageRes(info, R.id.downVoteFingerPrintImg));
        assertEquals(R.mipmap.downvote_s, imageRes(info, R.id.downVoteImg));
        // The other fingerprint image has no drawable once a vote is cast.
        assertEquals(0, imageRes(info, R.id.upVoteFingerPrintImg));
        Map<String, String> request = backend.row("requests", "endpoint", "addvote");
        assertEquals("2", request.get("leaderId"));
        // The stored request has leaderId 2 and isUpVote N for the down vote.
        assertEquals("N", request.get("isUpVote"));

        // Opened again, the stored vote shows as the voted state.
        landing.onBackPressed();
        idle(600);
        View again = openLeader(landing, 1);
        assertEquals(R.mipmap.voted, imageRes(again, R.id.downVoteFingerPrintImg));
        assertEquals("33%", text(again, R.id.downVotePerTV));
    }

    @Test
    public void leaderScreensLoadAfterAPauseAndAVoteSentJustBeforeLeavingIsKept() {
        loginSeededUser();
        ActivityController<LandingScreenTemp> screen = dashboardScreen().setup();
        LandingScreenTemp landing = screen.get();
        idle(100);
        pausedWhileLoading(screen, () -> select(landing, R.id.nav_leaders));
        RecyclerView grid = (RecyclerView) shown(landing).getView().findViewById(R.id.leadersgrid);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        pausedWhileLoading(screen, () -> {
            row(grid, 0).findViewById(R.id.otherLayout).performClick();
            idle(100);
        });
        waitUntil(() -> tab(shown(landing), LeaderInfo.class) != null
                && tab(shown(landing), LeaderInfo.class).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);

        // The long press and the back press both happen between holdTasks and releaseTasks;
        // afterwards the vote must still reach the backend.
        holdTasks();
        tab(shown(landing), LeaderInfo.class).getView().findViewById(R.id.upVoteFingerPrintImg).performLongClick();
        landing.onBackPressed();
        idle(600);
        releaseTasks();
        waitUntil(() -> backend.row("votes", "userId", "2") != null);
        idle(500);
        // The app also stays on the grid after the held vote completes.
        assertTrue(shown(landing) instanceof Leaders);

        pausedWhileLoading(screen, () -> select(landing, R.id.nav_about));
        waitUntil(() -> tab(shown(landing), MyInfo.class) != null
                && tab(shown(landing), MyInfo.class).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestLongPressGetsTheLoginPromptAndAnExpiredTokenLogsOut() {
        LandingScreenTemp landing = dashboard();
        View info = openLeader(landing, 1);
        info.findViewById(R.id.upVoteFingerPrintImg).performLongClick();
        idle(100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's login button opens registration, and no addvote request is made.
        prompt.findViewById(R.id.loginBtn).performClick();
        assertEquals(Registration_Page.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertNull(backend.row("requests", "endpoint", "addvote"));

        // A stored login whose token the server no longer knows: the vote is refused, the user
        // is logged out and the percentages stay as they were.
        loginSeededUser();
        // Puts in a token that the backend does not know.
        prefs().edit().putString("accessToken", "EXPIREDTOKEN").commit();
        info.findViewById(R.id.upVoteFingerPrintImg).performLongClick();
        waitUntil(() -> !prefs().getBoolean("loggedIn", false));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Access Token invalid", ((TextView) warning.findViewById(R.id.alertMsgTV)).getText().toString());
        assertEquals("75%", text(info, R.id.upVotePerTV));
        // The refused vote stores nothing.
        assertNull(backend.row("votes", "userId", "2"));
    }

    @Test
    public void aboutFromDrawerAndPoliticianIconShowsLeader2WithoutVotesAndTheWebsite() {
        LandingScreenTemp landing = dashboard();
        select(landing, R.id.nav_about);
        waitUntil(() -> shown(landing) instanceof AboutMeFragment && tab(shown(landing), MyInfo.class) != null
                && tab(shown(landing), MyInfo.class).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        View info = tab(shown(landing), MyInfo.class).getView();
        assertEquals("About", text(landing.findViewById(R.id.toolbar), R.id.toolbarTitleTV));
        assertEquals("Ramesh Sample", text(info, R.id.leadername));
        assertEquals("Current position: Leader of the Legislature Party", text(info, R.id.leadercurrent));
        // The About screen hides the vote controls.
        assertEquals(View.GONE, info.findViewById(R.id.voteLayout).getVisibility());
        waitUntil(() -> imageRes(info, R.id.partyLogo) != R.mipmap.ic_empty_large);
        // The About screen requests leader 2's details.
        assertEquals("2", backend.row("requests", "endpoint", "getLeaderDetails").get("leaderId"));
        RelativeLayout web = (RelativeLayout) tab(shown(landing), PartiesWebsite.class).getView().findViewById(R.id.partiesweblayout);
        WebView webView = (WebView) web.getChildAt(web.getChildCount() - 1);
        assertEquals("https://civicportal.example/communitydetails/80", shadowOf(webView).getLastLoadedUrl());

        select(landing, R.id.nav_home);
        // The politician image on home opens the same About screen and checks its drawer item.
        landing.findViewById(R.id.politicianImg).performClick();
        waitUntil(() -> shown(landing) instanceof AboutMeFragment && tab(shown(landing), MyInfo.class) != null);
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_about).isChecked());
    }
}
