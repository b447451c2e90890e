/*
 * Robolectric tests that open the article screen with an intent carrying a news id, a heading and
 * a details mode, then drive it the way a reader would. They go through the web article, the
 * page's "cn" script bridge, the native details fragment, the comments list and the report dialog.
 * Results are checked through views, the intents the activity starts and the rows the in-process
 * backend stores. The shared helpers re-read the fragment in the container after each step,
 * because the screen swaps fragments as the reader moves. Login state lives in shared preferences,
 * so loginSeededUser must run before a report is expected to reach the backend.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsFragment;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsWebView;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsReview;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen (NewsDetails): web article, native details, pictures, comments, report and share. */
public class ArticleJobsTest extends AppTest {

    /**
     * Builds and fully starts the activity with fromNotification false, then idles the main looper
     * for 100 ms so posted fragment work has run before the test inspects the container.
     */
    private static NewsDetails open(String newsId, String heading, int newsDetailsId) {
        Intent intent = new Intent(context(), NewsDetails.class).putExtra("newsId", newsId).putExtra("newsHeading", heading)
                .putExtra("newsDetailsId", newsDetailsId).putExtra("fromNotification", false);
        NewsDetails activity = Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Answers whatever fragment sits in the container right now; the screen replaces it when
     * moving between article, comments and native details, so tests call this again instead of
     * keeping an old reference.
     */
    private static Fragment shown(NewsDetails activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Calls a method of the article page's "cn" bridge as the page's links do. */
    private static void pageCalls(NewsDetails activity, String method, Object... args) {
        // The object the page's links reach is read from the web view's shadow by its registered
        // name; its class is not known here, so its methods are found by name.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.xWebView)).getJavascriptInterface("cn");
        // Every public method whose name matches is invoked with the same arguments; if no method
        // matches, nothing is called and only the idle below runs.
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(method)) {
                // Lets the reflective call go through even when the bridge's class itself is not
                // public.
                m.setAccessible(true);
                try {
                    m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    // Turns a reflection failure, including an exception thrown inside the bridge
                    // method, into a test failure.
                    throw new AssertionError(e);
                }
            }
        // The bridge typically swaps fragments; idling lets those transactions and their posted
        // work complete before the caller checks the screen.
        idle(100);
    }

    /** Has the article load its page through a recording web view provider; answers {url, post data}. */
    private static Object[] posted(NewsDetailsWebView article, WebView web) {
        // The web view's real provider is kept so the proxy can forward every call to it and the
        // view keeps behaving as before.
        final Object provider = ReflectionHelpers.getField(web, "mProvider");
        final Object[] posted = new Object[2];
        // A dynamic proxy stands in front of the provider: all calls pass through unchanged, and
        // postUrl also records its URL and body into the two-slot array.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postUrl")) {
                        posted[0] = args[0];
                        // The post body arrives as bytes and is turned back into text with the
                        // default charset, which leaves an ASCII body such as isMobileCN=Y
                        // unchanged.
                        posted[1] = new String((byte[]) args[1]);
                    }
                    return method.invoke(provider, args);
                }));
        // The provider is swapped before loadPage, and the array is returned right away, so the
        // post is expected to happen during this call.
        article.loadPage();
        return posted;
    }

    /** Opens the report dialog, submits it empty (field error), then with a reason. */
    private static void report(View reportButton, String reason) {
        reportButton.performClick();
        // The latest dialog is the report dialog only for a logged-in user; a guest gets the login
        // dialog, so callers log in first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reasonET = (EditText) dialog.findViewById(R.id.reportET);
        // The first submit has an empty reason: the field must show its error and the dialog must
        // stay open.
        dialog.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter a reason", String.valueOf(reasonET.getError()));
        assertTrue(dialog.isShowing());
        reasonET.setText(reason);
        // With a reason entered, submitting closes the dialog; the request then runs in the
        // background, so callers wait on the backend table.
        dialog.findViewById(R.id.submit_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The article is loaded by posting to its page, and the toolbar icons appear only once the
     * page has finished. Share, link handling, the guest login prompt and a logged-in report are
     * then checked in turn.
     */
    @Test
    public void articlePostsToItsPageThenSharesAndReports() {
        NewsDetails activity = open("1", "Monsoon rains fill the district reservoirs!", Constants.NEWS_DETAILS_NEWS);
        WebView web = (WebView) activity.findViewById(R.id.xWebView);
        Object[] posted = posted((NewsDetailsWebView) shown(activity), web);
        // The page URL is the prefix, the id, a hyphen and the heading in lower case with spaces
        // turned into hyphens and the "!" dropped: "Monsoon rains fill the district reservoirs!"
        // gives 1-monsoon-rains-fill-the-district-reservoirs.
        assertEquals(URLS.NEWS_URL_PREFIX + "1-monsoon-rains-fill-the-district-reservoirs", posted[0]);
        assertEquals("isMobileCN=Y", posted[1]);

        View share = activity.findViewById(R.id.action_share), report = activity.findViewById(R.id.action_report);
        // The right-hand toolbar icons stay hidden until onPageFinished reports that the article
        // has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.rightLayout).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, (String) posted[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rightLayout).getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, report.getVisibility());

        // Lets delayed main-looper work run before share is pressed.
        idle(1500);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("/newsdetails/1-monsoon-rains-fill-the-district-reservoirs"));

        // a link to another site opens in the browser, one within the site here
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/dairy"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/dairy", browser.getDataString());
        // The outside link is handled by a browser intent, so the web view itself loads nothing
        // and its last loaded URL stays null.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URLS.NEWS_URL_PREFIX + "2-new-bus-routes");
        assertEquals(URLS.NEWS_URL_PREFIX + "2-new-bus-routes", shadowOf(web).getLastLoadedUrl());

        // a guest is asked to log in
        report.performClick();
        // As a guest, report shows a login prompt; its button starts the registration screen with
        // AC_NO_CLEAR as the activity code.
        ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Registration_Page.class.getName(), login.getComponent().getClassName());
        assertEquals(Constants.AC_NO_CLEAR, login.getIntExtra("activityCode", 0));

        loginSeededUser();
        report(report, "The figures are wrong");
        // The row is written by a background request; userId 2 is the one loginSeededUser stored.
        waitUntil(() -> backend.table("reports").size() == 1);
        Map<String, String> stored = backend.table("reports").get(0);
        assertEquals("1", stored.get("newsId"));
        assertEquals("2", stored.get("userId"));
        assertEquals("The figures are wrong", stored.get("comment"));
        waitUntil(() -> "Thank you. The news has been reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each step starts a load while AsyncTasks are held, the screen is paused, and the tasks are
     * released before it resumes. The test checks that a report, the comments and the native
     * details still finish and update the screen after the pause.
     */
    @Test
    public void reportCommentsAndNativeDetailsFinishAcrossAPause() {
        loginSeededUser();
        Intent intent = new Intent(context(), NewsDetails.class).putExtra("newsId", "2").putExtra("newsHeading", "New bus routes")
                .putExtra("newsDetailsId", Constants.NEWS_DETAILS_NEWS).putExtra("fromNotification", false);
        ActivityController<NewsDetails> screen = Robolectric.buildActivity(NewsDetails.class, intent).setup();
        NewsDetails activity = screen.get();
        idle(100);
        pausedWhileLoading(screen, () -> report(activity.findViewById(R.id.action_report), "Wrong date"));
        // The hidden progress layout shows that the fragment cleared its loading state once the
        // report had been sent.
        waitUntil(() -> backend.table("reports").size() == 1
                && shown(activity).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);

        pausedWhileLoading(screen, () -> pageCalls(activity, "commentClick"));
        waitUntil(() -> activity.findViewById(R.id.noCommentLayout).getVisibility() == View.VISIBLE);
        // Back returns to the article so that the next bridge call starts from it.
        activity.onBackPressed();
        idle(100);

        // Only "Monsoon" is passed as the heading, yet nativeDetails waits for the full heading,
        // which therefore has to come from the loaded news and not from the bridge arguments.
        pausedWhileLoading(screen, () -> pageCalls(activity, "relatedClick", "1", "Monsoon"));
        nativeDetails(activity, "Monsoon rains fill the district reservoirs");
    }

    @Test
    public void articleCommentLinkOpensTheCommentsAndBackShowsTheArticle() throws Exception {
        NewsDetails activity = open("1", "Monsoon rains fill the district reservoirs", Constants.NEWS_DETAILS_NEWS);
        pageCalls(activity, "commentClick");
        assertTrue(shown(activity) instanceof NewsReview);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviewList);
        // News 1 has two comments; the wait covers their background load.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The extra idle lets the list lay out its rows, so the view holders looked up below
        // exist.
        idle(100);
        // newest first
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Test User", text(first, R.id.reviewerNameTV));
        assertEquals("The road to the dam is flooded though.", text(first, R.id.otherCommentTV));
        // startsWith accepts anything after the minutes in the date shown.
        assertTrue(text(first, R.id.reviewsDateTV).startsWith("01 Jun 2024 01:30"));
        assertEquals("Reader Two", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.reviewerNameTV));

        activity.onBackPressed();
        idle(100);
        assertTrue(shown(activity) instanceof NewsDetailsWebView);
    }

    @Test
    public void commentsOpenedFromANotificationStartOnTheCommentsAndBackShowsTheArticle() {
        // NEWS_DETAILS_COMMENT opens the comments first; back still leads to the web article and
        // does not finish the activity.
        NewsDetails activity = open("2", "New bus routes for the city outskirts", Constants.NEWS_DETAILS_COMMENT);
        assertTrue(shown(activity) instanceof NewsReview);
        // news 2 has no comments
        waitUntil(() -> activity.findViewById(R.id.noCommentLayout).getVisibility() == View.VISIBLE);
        assertEquals("No comments yet", text(activity.findViewById(R.id.noCommentLayout), R.id.noItemTV));
        assertEquals(View.GONE, activity.findViewById(R.id.reviewList).getVisibility());

        activity.onBackPressed();
        idle(100);
        assertTrue(shown(activity) instanceof NewsDetailsWebView);
        assertFalse(activity.isFinishing());
    }

    /**
     * Waits until the container holds a details fragment whose view exists and shows the given
     * heading, which also means its data has loaded.
     */
    private static NewsDetailsFragment nativeDetails(NewsDetails activity, String heading) {
        waitUntil(() -> shown(activity) instanceof NewsDetailsFragment && shown(activity).getView() != null
                && heading.equals(text(shown(activity).getView(), R.id.newsTV)));
        return (NewsDetailsFragment) shown(activity);
    }

    /**
     * A related link from the article opens the native details of news 1, with text, counts, a
     * picture strip and ads. The main picture opens the viewer on the strip's chosen picture.
     */
    @Test
    public void relatedLinkOpensTheNativeDetailsWithPicturesAndAds() throws Exception {
        NewsDetails activity = open("2", "New bus routes for the city outskirts", Constants.NEWS_DETAILS_NEWS);
        pageCalls(activity, "relatedClick", "1", "Monsoon rains fill the district reservoirs");
        View details = nativeDetails(activity, "Monsoon rains fill the district reservoirs").getView();
        assertEquals("Reported by Newsroom Desk", text(details, R.id.authorNameTV));
        assertEquals("121", text(details, R.id.viewsCountTV));
        assertEquals("2", text(details, R.id.commentCountTV));
        assertEquals("State", text(details, R.id.categoryTypeTV));
        assertTrue(text(details, R.id.news_detailsTV).startsWith("Heavy rain over the last week"));
        // 7 pictures: the first 4 in the strip, the fifth under "+2"
        assertEquals(View.VISIBLE, details.findViewById(R.id.refImgLayout4).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.refImgLayout5).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.refImgLayout6).getVisibility());
        assertEquals("+2", text(details, R.id.imgCountTV));
        // ads: banner (first ad), native ad (second ad), two sponsored ads
        assertEquals("Fresh Dairy", text(details.findViewById(R.id.banner_container), R.id.bannerHeadingTV));
        assertEquals("City Bank", text(details.findViewById(R.id.native_ad_container), R.id.native_ad_title));
        ViewGroup sponsored = (ViewGroup) details.findViewById(R.id.sponsoredAdsLayout);
        assertEquals(2, sponsored.getChildCount());
        assertEquals("Weekend getaway packages", text(sponsored.getChildAt(0), R.id.relatedNews1HeaderTV));

        // the main picture opens the viewer on the picture chosen in the strip
        details.findViewById(R.id.newsDetailsImg).performClick();
        // With no strip picture chosen yet, the viewer opens on position 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
        details.findViewById(R.id.refImgLayout3).performClick();
        details.findViewById(R.id.newsDetailsImg).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailsViewPager.class.getName(), viewer.getComponent().getClassName());
        // Tapping the third strip tile picks index 2, so the main picture then opens the viewer on
        // position 2; the "+2" tile opens it directly on position 4, the fifth picture.
        assertEquals(2, viewer.getIntExtra("pos", -1));
        details.findViewById(R.id.refImgLayout6).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));

        // The viewer is started from the captured intent, so its pager holds all seven pictures
        // and starts on position 2.
        ImageDetailsViewPager pictures = Robolectric.buildActivity(ImageDetailsViewPager.class, viewer).setup().get();
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void nativeDetailsOpenRelatedNewsAndReportAndShare() throws Exception {
        backend.update("news", "newsId", "5", "imagePath", "n5.jpg"); // a related news picture without a folder
        NewsDetails activity = open("2", "New bus routes for the city outskirts", Constants.NEWS_DETAILS_NEWS);
        WebView web = (WebView) activity.findViewById(R.id.xWebView);
        // Marking the article as loaded first shows its toolbar icons, so the test can see them
        // hidden once native details open.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        View articleShare = activity.findViewById(R.id.action_share), articleReport = activity.findViewById(R.id.action_report);
        pageCalls(activity, "relatedClick", "1", "Monsoon rains fill the district reservoirs");
        View details = nativeDetails(activity, "Monsoon rains fill the district reservoirs").getView();
        // only the fragment's own share is offered, not the article's toolbar icons
        assertEquals(View.GONE, articleShare.getVisibility());
        assertEquals(View.GONE, articleReport.getVisibility());
        ViewGroup related = (ViewGroup) details.findViewById(R.id.allRelatedNewsLayout);
        assertEquals(3, related.getChildCount());
        assertEquals("Health camp treats five hundred patients", text(related.getChildAt(1), R.id.relatedNews1HeaderTV));

        loginSeededUser();
        report(details.findViewById(R.id.reportNewsLayout), "Old news");
        waitUntil(() -> backend.table("reports").size() == 1);
        // A report from native details carries the shown news, 1, not the article's news 2.
        assertEquals("1", backend.table("reports").get(0).get("newsId"));
        assertEquals("Old news", backend.table("reports").get(0).get("comment"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // While native details are shown, the toolbar menu's share item replaces the article's own
        // icons.
        assertTrue(toolbar.getMenu().findItem(R.id.action_share).isVisible());
        idle(1500);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.endsWith("/newsdetails/1-monsoon-rains-fill-the-district-reservoirs"));

        // a related news item opens its own details: news 5 has one picture, so no strip
        related.getChildAt(1).findViewById(R.id.relatedNews1Layout).performClick();
        View other = nativeDetails(activity, "Health camp treats five hundred patients").getView();
        // News 5 has a single picture, so the whole picture strip is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.allImageLayout).getVisibility());
        // Back unwinds one level at a time: from news 5 to news 1, then to the web article, whose
        // icons return after onPageFinished.
        activity.onBackPressed();
        nativeDetails(activity, "Monsoon rains fill the district reservoirs");
        activity.onBackPressed();
        idle(100);
        WebView article = (WebView) activity.findViewById(R.id.xWebView);
        shadowOf(article).getWebViewClient().onPageFinished(article, "");
        assertEquals(View.VISIBLE, articleShare.getVisibility());
        assertEquals(View.VISIBLE, articleReport.getVisibility());
    }

    /**
     * News 8 is not yet published: its details show the refusal text, hide the scroll content and
     * keep share out of the menu.
     */
    @Test
    public void nativeDetailsOfNewsNotYetPublishedAreRefused() throws Exception {
        NewsDetails activity = open("2", "New bus routes for the city outskirts", Constants.NEWS_DETAILS_NEWS);
        pageCalls(activity, "relatedClick", "8", "Street lights out on Station Road");
        waitUntil(() -> shown(activity) instanceof NewsDetailsFragment && shown(activity).getView() != null
                && shown(activity).getView().findViewById(R.id.noPermissionTV).getVisibility() == View.VISIBLE);
        View details = shown(activity).getView();
        assertEquals("You are not authorised to view this news", text(details, R.id.noPermissionTV));
        assertEquals(View.GONE, details.findViewById(R.id.scrollView).getVisibility());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible());
    }
}
