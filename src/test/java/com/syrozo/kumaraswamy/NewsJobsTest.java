/*
 * Robolectric tests for the landing screen's dashboard list and for the vertical community news
 * pager reached from its drawer. The dashboard RecyclerView is given a 20000-pixel height so every
 * row binds, then read row by row. The backend's requests table, filtered by endpoint, shows which
 * pages were asked for and in what order. Feeds are opened through onNavigationItemSelected and
 * read from the pager's current child pages. The tests also cover paging, pull to refresh, offline
 * retries, the empty state, a refused token, date and view-count formatting, and sharing with and
 * without storage.
 */
package com.syrozo.kumaraswamy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrozo.kumaraswamy.adapter.NewsListRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.fragments.VerticalViewPagerNewsList;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/** Dashboard and the community news pager, as the landing screen opens them. */
public class NewsJobsTest extends AppTest {

    private static LandingScreenTemp landing() {
        // setup() takes the controller through create, start and resume before the activity is
        // returned.
        return dashboardScreen().setup().get();
    }

    /** Lays the list out tall enough that every row is bound. */
    private static RecyclerView layOut(RecyclerView list) {
        // 1080 pixels wide and 20000 high. It returns the list so a call can sit inside
        // row(layOut(list), i) within a poll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Fails with the position in its message when that row is not bound, instead of the
        // NullPointerException that MyNewsJobsTest.row gives.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<Map<String, String>> requests(String endpoint) {
        // Keeps the table's order, so get(0) is the first call to the endpoint and get(1) the
        // second; an empty list means no call.
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : backend.table("requests"))
            if (endpoint.equals(r.get("endpoint")))
                found.add(r);
        return found;
    }

    @Test
    public void dashboardShowsCoverCardsAdsAndBadgeAndOpensAndSharesNews() {
        backend.update("news", "newsId", "7", "imagePath", "n7.jpg"); // a plain file name
        LandingScreenTemp activity = landing();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.newsList);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // a short page is the last one: scrolling to its end asks for no more
        list.scrollBy(0, 100000);
        idle(500);
        // One getDashboard call: the seven seeded news fit in one page, so reaching the end asks
        // for no more.
        assertEquals(1, requests("getDashboard").size());
        layOut(list);

        // 7 published news: cover header, 7 cards, the ad and promotion rows, the footer
        assertEquals(11, list.getAdapter().getItemCount());
        // Row 0 is the header. Its cover layout shows, its card is hidden, and its pager holds
        // three cover items.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.latestNewsLayout).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.allNewsCV).getVisibility());
        ViewPager cover = (ViewPager) row(list, 0).findViewById(R.id.pager);
        assertEquals(3, cover.getAdapter().getCount());
        assertEquals("District cricket team wins the final", text(row(list, 1), R.id.newsHeaderTV));
        // startsWith because, as the date test shows, getTime for an earlier day adds more after
        // the time.
        assertTrue(text(row(list, 1), R.id.newsDateTV).startsWith("07 Jun 2024 06:05"));
        waitUntil(() -> MyNewsJobsTest.loaded((ImageView) row(layOut(list), 1).findViewById(R.id.newsImg)));
        // The ad row sits at position 5 and the promotion row at 8 among the cards.
        assertEquals("Fresh Dairy", text(row(list, 5), R.id.native_ad_title));
        assertEquals("Send us the news from your area: tap Submit News.", text(row(list, 8), R.id.appDesc2));
        // every news item has its card, newest first
        StringBuilder cards = new StringBuilder();
        // Rows 1 to 9 are scanned, and any row without a heading view or a visible card is
        // skipped. That drops the ad and promotion rows and leaves the seven news as their first
        // heading words, newest first.
        for (int i = 1; i < 10; i++)
            if (row(list, i).findViewById(R.id.newsHeaderTV) != null && row(list, i).findViewById(R.id.allNewsCV).getVisibility() == View.VISIBLE)
                cards.append(text(row(list, i), R.id.newsHeaderTV).split(" ")[0]).append(',');
        assertEquals("District,Lake,Health,Farmers,Village,New,Monsoon,", cards.toString());
        assertEquals("6", ((TextView) activity.findViewById(R.id.notificationTV)).getText().toString());

        // Tapping the card starts NewsDetails with news id 7 as an extra.
        row(list, 1).findViewById(R.id.allNewsCV).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("7", details.getStringExtra("newsId"));

        // Time is allowed to pass before the share tap, as MyNewsJobsTest does before its share.
        // The link ends with id 7 and the hyphenated heading.
        idle(1500);
        row(list, 1).findViewById(R.id.shareNewsTV).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/newsdetails/7-district-cricket-team-wins-the-final"));
    }

    @Test
    public void reboundDashboardRowsShowOnlyTheirOwnParts() {
        // Ten empty beans give the adapter ten positions; only the view types matter here.
        ArrayList<NewsBean> news = new ArrayList<NewsBean>();
        for (int i = 0; i < 10; i++)
            news.add(new NewsBean());
        LandingScreenTemp activity = landing();
        // The adapter is driven by hand, outside any RecyclerView, so one holder can be bound
        // again at another position, as a recycled row would be.
        NewsListRecyclerAdapter adapter = new NewsListRecyclerAdapter(activity, news, "");
        FrameLayout parent = new FrameLayout(activity);
        // the ad slot bound before the ads came shows the ad once they are there
        RecyclerView.ViewHolder ad = adapter.createViewHolder(parent, adapter.getItemViewType(5));
        // Before changeData supplies ads, the ad slot at 5 keeps its unit GONE.
        adapter.bindViewHolder(ad, 5);
        assertEquals(View.GONE, ad.itemView.findViewById(R.id.native_ad_unit).getVisibility());
        // An empty news list with a new AdBean brings the ads in; binding the same holder again at
        // 5 now shows the unit.
        adapter.changeData(new ArrayList<NewsBean>(), "", "", new AdBean());
        adapter.bindViewHolder(ad, 5);
        assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.native_ad_unit).getVisibility());
        // the loading footer bound again as a news card hides its spinner
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(9));
        // Position 9 is the loading footer with its spinner visible; bound again at 1 as a news
        // card, the same holder must hide that spinner.
        adapter.bindViewHolder(row, 9);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.progressent).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.progressent).getVisibility());
    }

    /** Adds published news 101..(100 + count) to a community, newer than the seeded ones. */
    private void addNews(String communityId, int count) {
        // Each copy starts from news 7's row, so it keeps that row's status and other columns.
        // Only the id, the community and both headings change, and the LinkedHashMap keeps the
        // copied column order.
        for (int i = 1; i <= count; i++) {
            Map<String, String> n = new LinkedHashMap<String, String>(backend.row("news", "newsId", "7"));
            n.put("newsId", String.valueOf(100 + i));
            n.put("communityId", communityId);
            n.put("heading", "Extra news " + i);
            n.put("heading2", "Extra news " + i);
            backend.insert("news", n);
        }
    }

    @Test
    public void dashboardLoadsPageTwoAtTheEndAndPullToRefreshReloadsPageOne() {
        // Twenty extra news fill page 1, 1 + 20 + 2 + 1 = 24 rows, so the seven seeded news arrive
        // on page 2.
        addNews("80", 20);
        LandingScreenTemp activity = landing();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.newsList);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // header, 20 news, two slots, footer
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals(1, requests("getDashboard").size());

        // Scrolling to the end asks for page 2, adding its seven news for 24 + 7 = 31 rows.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() > 24);
        assertEquals("2", requests("getDashboard").get(1).get("pageNo"));
        // page 2 (the 7 seeded news) follows page 1 directly, then the footer
        assertEquals(31, list.getAdapter().getItemCount());
        layOut(list);
        // The header and page 1's 22 rows fill positions 0 to 22, so news 7, the first of page 2,
        // lands at 23.
        assertEquals("District cricket team wins the final", text(row(list, 23), R.id.newsHeaderTV));

        // The refresh is a third call with pageNo 1, and the list shrinks back to one page of 24
        // rows.
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer));
        waitUntil(() -> requests("getDashboard").size() == 3 && list.getAdapter().getItemCount() == 24);
        assertEquals("1", requests("getDashboard").get(2).get("pageNo"));
    }

    @Test
    public void dashboardLoadsAfterAPauseAndAsksAgainAfterFailedLoads() {
        addNews("80", 20);
        backend.clear("ads");
        ActivityController<LandingScreenTemp> screen = dashboardScreen();
        // The dashboard's setup runs inside pausedWhileLoading, so the first page loads around a
        // pause.
        pausedWhileLoading(screen, screen::setup);
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.newsList);
        // a page without ads shows its news
        waitUntil(() -> list.getAdapter().getItemCount() == 24);

        // page 2 fails offline; the next scroll to the end asks for it again
        online(false);
        list.scrollBy(0, 100000);
        // The offline scroll ends in the no-network warning; the list must stay at 24 rows, since
        // the count later jumps to 31.
        warned(Constants.NO_NETWORK_CONNECTION);
        online(true);
        // Scrolling up and then back to the end reaches the end again, which asks for page 2 once
        // more.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 31);
        // Index 1 is pageNo 2, so the offline try left no logged request.
        assertEquals("2", requests("getDashboard").get(1).get("pageNo"));

        // a failed pull to refresh stops the spinner
        online(false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.get().findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        warned(Constants.NO_NETWORK_CONNECTION);
        // After the failed refresh the spinner must be off, not left running.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void withoutNewsTheDashboardAndTheFeedShowTheEmptyMessage() {
        // Every news is marked Deleted, so neither the dashboard nor the community feed has any
        // item.
        for (Map<String, String> n : backend.table("news"))
            backend.update("news", "newsId", n.get("newsId"), "status", "Deleted");
        LandingScreenTemp activity = landing();
        waitUntil(() -> activity.findViewById(R.id.noNewsTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.newsList).getVisibility());

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_news));
        // The feed's own pager must be hidden and the same noNewsTV message shown.
        waitUntil(() -> activity.findViewById(R.id.verticalViewPager) != null
                && activity.findViewById(R.id.verticalViewPager).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNewsTV).getVisibility());
    }

    @Test
    public void dashboardEndsTheSessionWhenTheServerRefusesTheToken() {
        loginSeededUser();
        // The stored token is replaced with one the backend refuses. The dashboard must show the
        // dialog, restore the guest token, clear loggedIn and start Registration_Page.
        prefs().edit().putString("accessToken", "EXPIREDTOKEN").commit();
        LandingScreenTemp activity = landing();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Access Token invalid", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMsgTV)).getText().toString());
        assertEquals(BackendServer.GUEST_TOKEN, prefs().getString("accessToken", ""));
        // A default of true means a removed key would fail this check too, so loggedIn must have
        // been stored as false.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals(Registration_Page.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardDatesCountTimeOnTheSameDayAndViewsCountInThousands() {
        String now = "2024-06-07 18:05:00";
        // getTime(now, then): within a minute either way is Just Now, minutes and then hours count
        // on the same day, and an earlier day gets a full date. A gap of 1 h 55 min reads 1 hour
        // ago, so hours round down. parseDate returns null for the slash format, and parseViews
        // keeps numbers below 1000 but turns 1540 into 1.5K.
        assertEquals("Just Now", Utils.getTime(now, "2024-06-07 18:04:30"));
        assertEquals("Just Now", Utils.getTime(now, "2024-06-07 18:06:00"));
        assertEquals("5 minutes ago", Utils.getTime(now, "2024-06-07 18:00:00"));
        assertEquals("1 hour ago", Utils.getTime(now, "2024-06-07 16:10:00"));
        assertEquals("3 hours ago", Utils.getTime(now, "2024-06-07 15:00:00"));
        assertTrue(Utils.getTime(now, "2024-06-06 23:00:00").startsWith("06 Jun 2024 11:00"));
        assertEquals("06 Jun 11:00 PM", Utils.getTimeWithoutYear(now, "2024-06-06 23:00:00"));
        assertNull(Utils.parseDate("07/06/2024"));
        assertEquals("999", Utils.parseViews(999));
        assertEquals("1.5K", Utils.parseViews(1540));
    }

    private static VerticalViewPagerNewsList openFeed(LandingScreenTemp activity, int menuId) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // The fragment in container_frame is remembered so the wait can need a different one
        // there. Opening one feed over another then never returns the old fragment.
        Object before = activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(menuId));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_frame) != before
                && ((VerticalViewPager) activity.findViewById(R.id.verticalViewPager)).getAdapter().getCount() > 0);
        return (VerticalViewPagerNewsList) activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    /** The page of the vertical pager now showing the given heading (or ad title). */
    private static View page(LandingScreenTemp activity, String title) {
        // Searches only the pager's current children, the pages it has built around its current
        // item. Ad pages are found by native_ad_title and news pages by latestNewsTV. Throws
        // AssertionError when no page shows the title.
        idle(100);
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.verticalViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View heading = page.findViewById(R.id.native_ad_title) != null ? page.findViewById(R.id.native_ad_title) : page.findViewById(R.id.latestNewsTV);
            if (title.equals(((TextView) heading).getText().toString()))
                return page;
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void communityNewsPagesThroughItsItemsWithAdsMovesToTopOpensAndSharesNews() {
        LandingScreenTemp activity = landing();
        openFeed(activity, R.id.nav_news);
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.verticalViewPager);
        Map<String, String> request = requests("getCommunityNews").get(0);
        // The news feed asks for community 80; the party feed opened later asks for 75.
        assertEquals("80", request.get("communityId"));
        // news 7..1 of community 80 with the ad page at position 2
        assertEquals(8, pager.getAdapter().getCount());
        View first = page(activity, "District cricket team wins the final");
        assertEquals("By Newsroom Desk", text(first, R.id.reportedByTV));
        assertEquals("Sports", text(first, R.id.latestCategoryTypeTV));
        // Position 2 is the ad page. Position 7, the last one, is the oldest news, and getting
        // there must not ask for a second page.
        pager.setCurrentItem(2);
        page(activity, "Fresh Dairy");
        pager.setCurrentItem(7);
        page(activity, "Monsoon rains fill the district reservoirs");
        assertEquals(1, requests("getCommunityNews").size());

        // The move-to-top button shows away from the start, and a tap brings the pager back to
        // item 0.
        View moveToTop = activity.findViewById(R.id.action_moveTopImg);
        assertEquals(View.VISIBLE, moveToTop.getVisibility());
        moveToTop.performClick();
        assertEquals(0, pager.getCurrentItem());
        first = page(activity, "District cricket team wins the final");

        // shareLatestNewsTV opens NewsDetails for news 7 rather than sharing.
        first.findViewById(R.id.shareLatestNewsTV).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("7", details.getStringExtra("newsId"));

        // sharing asks for storage first, then shares the picture of the card with its link
        idle(1500);
        // Without the permission, the share tap asks for WRITE_EXTERNAL_STORAGE. Robolectric
        // records that as a started ACTION_REQUEST_PERMISSIONS intent, and nothing else is
        // started.
        first.findViewById(R.id.shareNewsImg).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        idle(100);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // The permission is granted, and the result is delivered by calling
        // onRequestPermissionsResult directly. The chooser then wraps a JPEG stream ending in
        // news.jpg and text holding the link.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("news.jpg"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/newsdetails/7-district-cricket-team-wins-the-final."));
        // when the picture cannot be written, the link is shared without one
        ShadowEnvironment.setExternalStorageDirectory(new File(context().getCacheDir(), "unmounted").toPath());
        // With external storage moved to another directory, the share falls back to text/plain
        // with no stream but the same link.
        idle(1500);
        first.findViewById(R.id.shareNewsImg).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/newsdetails/7-district-cricket-team-wins-the-final."));

        // A plain file name for news 12; the party feed's four pages show its youth wing page,
        // whose picture must still load.
        backend.update("news", "newsId", "12", "imagePath", "n12.jpg"); // a plain file name
        openFeed(activity, R.id.nav_partyNews);
        assertEquals("75", requests("getCommunityNews").get(1).get("communityId"));
        pager = (VerticalViewPager) activity.findViewById(R.id.verticalViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        View youth = page(activity, "Youth wing holds a blood donation camp");
        waitUntil(() -> MyNewsJobsTest.loaded((ImageView) youth.findViewById(R.id.latestNewsImg)));
    }

    @Test
    public void communityNewsLoadsTheNextPageNearTheEnd() {
        // 20 news give 20 + 4 ad pages = 24 items.
        addNews("75", 20);
        LandingScreenTemp activity = landing();
        openFeed(activity, R.id.nav_partyNews);
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.verticalViewPager);
        // 20 news and 4 ad pages
        assertEquals(24, pager.getAdapter().getCount());
        // Item 17 asks for nothing yet; moving to 18 triggers page 2 with pageNo 2, growing the
        // pager to 27.
        pager.setCurrentItem(17);
        idle(200);
        assertEquals(1, requests("getCommunityNews").size());
        pager.setCurrentItem(18);
        waitUntil(() -> pager.getAdapter().getCount() == 27);
        assertEquals("2", requests("getCommunityNews").get(1).get("pageNo"));
        pager.setCurrentItem(26);
        // The last item, 26, shows a seeded party news from page 2.
        page(activity, "Party meets to plan the village outreach");
        // back on the first ad page, the ad is still there
        pager.setCurrentItem(2);
        // After the adapter grew, the first ad page at index 2 still shows the ad.
        page(activity, "Fresh Dairy");
    }

    @Test
    public void communityNewsLoadsAfterAPauseAndAsksAgainForAPageThatFailed() {
        addNews("75", 20);
        // The landing screen is fully set up first; only the party feed is opened inside
        // pausedWhileLoading, and it must still reach 24 pages.
        ActivityController<LandingScreenTemp> screen = dashboardScreen().setup();
        idle(100);
        NavigationView drawer = (NavigationView) screen.get().findViewById(R.id.nav_view);
        pausedWhileLoading(screen, () -> {
            screen.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_partyNews));
            idle(100);
        });
        VerticalViewPager pager = (VerticalViewPager) screen.get().findViewById(R.id.verticalViewPager);
        waitUntil(() -> pager.getAdapter().getCount() == 24);

        online(false);
        // Offline, reaching item 18 gives the warning and adds no pages.
        pager.setCurrentItem(18);
        warned(Constants.NO_NETWORK_CONNECTION);
        online(true);
        // away and back: the page that asks for more is built again
        pager.setCurrentItem(10, false);
        idle(100);
        // Jumping to 10 without smooth scrolling and back to 18 builds that page again, which asks
        // once more. Index 1 being pageNo 2 shows the offline try logged nothing.
        pager.setCurrentItem(18);
        waitUntil(() -> pager.getAdapter().getCount() == 27);
        assertEquals("2", requests("getCommunityNews").get(1).get("pageNo"));
    }
}
