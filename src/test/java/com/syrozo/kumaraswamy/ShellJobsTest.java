/*
 * Exercises the LandingScreenTemp shell: drawer items for a guest and for a logged-in user, the
 * notification badge and bell, the toolbar icon, Back and the exit dialog, fragmentPos start
 * codes, the language switch, the splash, article links, the video screen and feedback mail. A
 * screen counts as shown when container_frame holds the expected fragment class and the toolbar
 * title matches. Both are polled with waitUntil, since the switch may land after the triggering
 * call returns. The helpers at the top open the activity from an intent, select drawer items
 * through the menu as a tap would, and resolve Kannada strings from a kn-locale context so
 * expected texts are never hard-coded.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.AboutMeFragment;
import com.syrozo.kumaraswamy.fragments.Accounts;
import com.syrozo.kumaraswamy.fragments.Dashboard;
import com.syrozo.kumaraswamy.fragments.DiscussionList;
import com.syrozo.kumaraswamy.fragments.Feedback;
import com.syrozo.kumaraswamy.fragments.Leaders;
import com.syrozo.kumaraswamy.fragments.LoginFragment;
import com.syrozo.kumaraswamy.fragments.NotificationFragment;
import com.syrozo.kumaraswamy.fragments.SubmitContentViewPager;
import com.syrozo.kumaraswamy.fragments.VerticalViewPagerNewsList;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsWebView;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends AppTest {

    private static LandingScreenTemp open(Intent intent) {
        // visible() shows the window as for a real user, and the short idle lets work started
        // during setup run before the caller looks at the screen.
        LandingScreenTemp landing = Robolectric.buildActivity(LandingScreenTemp.class, intent).setup().visible().get();
        idle(100);
        return landing;
    }

    private static LandingScreenTemp open(int fragmentPos) {
        // The fragmentPos extra picks the first screen: 1 gives the dashboard, and 11003 and 11004
        // give the discussion and submit screens below.
        return open(new Intent(context(), LandingScreenTemp.class).putExtra("fragmentPos", fragmentPos));
    }

    private static Fragment shown(LandingScreenTemp landing) {
        // The fragment currently in the main container, or null while none is attached.
        return landing.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    private static String title(LandingScreenTemp landing) {
        return ((TextView) landing.findViewById(R.id.toolbarTitleTV)).getText().toString();
    }

    private static void select(LandingScreenTemp landing, int itemId) {
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the menu's own callback, as a tap does, rather than
        // calling the activity's listener directly.
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    private static Fragment assertScreen(LandingScreenTemp landing, Class<?> screen, String title) {
        // Waits for the screen class first, then checks the title, and returns the fragment so
        // callers can read its arguments.
        waitUntil(() -> screen.isInstance(shown(landing)));
        assertEquals(title, title(landing));
        return shown(landing);
    }

    private static Fragment assertScreen(LandingScreenTemp landing, Class<?> screen, int titleId) {
        return assertScreen(landing, screen, landing.getString(titleId));
    }

    private static View toolbarIcon(LandingScreenTemp landing) {
        // The navigation icon is the Toolbar's ImageButton child; the first one found is used.
        Toolbar toolbar = (Toolbar) landing.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("toolbar has no navigation icon");
    }

    private static String kannada(int id) {
        // A copy of the current configuration with the kn locale gives Kannada strings without
        // changing the app's own locale.
        Configuration config = new Configuration(context().getResources().getConfiguration());
        config.setLocale(new Locale("kn"));
        return context().createConfigurationContext(config).getString(id);
    }

    @Test
    public void drawerItemsOpenTheirScreensForAGuest() {
        LandingScreenTemp landing = open(1);
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);

        select(landing, R.id.nav_news);
        // News and party news are the same fragment class, told apart only by the communityId
        // argument: 80 for news, 75 for party news.
        assertEquals("80", assertScreen(landing, VerticalViewPagerNewsList.class, R.string.ic_menu_news)
                .getArguments().getString("communityId"));
        select(landing, R.id.nav_partyNews);
        assertEquals("75", assertScreen(landing, VerticalViewPagerNewsList.class, R.string.ic_menu_party_news)
                .getArguments().getString("communityId"));
        select(landing, R.id.nav_leaders);
        assertScreen(landing, Leaders.class, R.string.ic_menu_our_leaders);
        select(landing, R.id.nav_about);
        assertScreen(landing, AboutMeFragment.class, R.string.ic_menu_about);
        select(landing, R.id.nav_discussion);
        assertScreen(landing, DiscussionList.class, R.string.discussion);
        select(landing, R.id.nav_feedback);
        assertScreen(landing, Feedback.class, R.string.ic_menu_feedback);

        // A guest gets the login form in place of the profile and the submit screen.
        select(landing, R.id.nav_profile);
        // The login form carries the position it stands in for: 11002 for profile, 11004 for
        // submit news.
        assertEquals(11002, assertScreen(landing, LoginFragment.class, R.string.login).getArguments().getInt("displayPos"));
        select(landing, R.id.nav_submitNews);
        assertEquals(11004, assertScreen(landing, LoginFragment.class, R.string.login).getArguments().getInt("displayPos"));

        select(landing, R.id.nav_home);
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);

        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // For a guest the logout item is titled login, and selecting it starts the registration
        // page.
        assertEquals(landing.getString(R.string.ic_menu_login), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        select(landing, R.id.nav_logout);
        assertEquals(Registration_Page.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsForALoggedInUser() {
        loginSeededUser();
        LandingScreenTemp landing = open(1);
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);
        // Once logged in, the same two items open Accounts and the submit pager instead of the
        // login form.
        select(landing, R.id.nav_profile);
        assertScreen(landing, Accounts.class, R.string.ic_menu_profile);
        select(landing, R.id.nav_submitNews);
        assertScreen(landing, SubmitContentViewPager.class, R.string.ic_menu_submit_content);

        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        assertEquals(landing.getString(R.string.ic_menu_logout), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        select(landing, R.id.nav_logout);
        // Logout clears loggedIn and stores the guest token before the registration page is
        // started.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", null));
        assertEquals(Registration_Page.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeBellToolbarIconBackAndExit() {
        LandingScreenTemp landing = open(1);
        TextView badge = (TextView) landing.findViewById(R.id.notificationTV);
        // The badge appears only after the notification count arrives, and must then match the
        // number of backend notifications.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(backend.table("notifications").size()), badge.getText().toString());

        // The bell pushes the notifications screen, whose count is cleared: the badge hides at 0.
        landing.findViewById(R.id.actionNotificationLayout).performClick();
        assertScreen(landing, NotificationFragment.class, R.string.notification);
        // Opening the screen clears the count, and a count of 0 hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        // The toolbar icon pops it, and so does Back.
        toolbarIcon(landing).performClick();
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);
        landing.findViewById(R.id.actionNotificationLayout).performClick();
        assertScreen(landing, NotificationFragment.class, R.string.notification);
        landing.onBackPressed();
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);

        // Back from another top screen returns to the dashboard.
        select(landing, R.id.nav_leaders);
        assertScreen(landing, Leaders.class, R.string.ic_menu_our_leaders);
        landing.onBackPressed();
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);

        // Back on the dashboard asks before leaving: No stays, Yes finishes.
        landing.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.noTV).performClick();
        assertFalse(exit.isShowing());
        assertFalse(landing.isFinishing());
        landing.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // The second Back shows a new dialog instance, not the one dismissed by No.
        assertTrue(again != exit && again.isShowing());
        again.findViewById(R.id.yesTV).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void fragmentPosCodesOpenTheirScreens() {
        // Start codes work without the drawer: 11003 opens the discussion list, and
        // GO_TO_VERTICAL_NEWS_LIST opens news with community 80.
        assertScreen(open(11003), DiscussionList.class, R.string.discussion);
        LandingScreenTemp news = open(Constants.GO_TO_VERTICAL_NEWS_LIST);
        assertEquals("80", assertScreen(news, VerticalViewPagerNewsList.class, R.string.ic_menu_news)
                .getArguments().getString("communityId"));
        loginSeededUser();
        // 11004 opens the submit pager only after login; a guest choosing submit news got the
        // login form instead.
        assertScreen(open(11004), SubmitContentViewPager.class, R.string.ic_menu_submit_content);
    }

    private LandingScreenTemp chooseLanguage(LandingScreenTemp landing, int radioId) {
        // Choosing a radio button closes the dialog and starts LandingScreenTemp again, and the
        // new instance is opened from that intent.
        landing.findViewById(R.id.action_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(LandingScreenTemp.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    @Test
    public void languageSwitchStoresTheChoiceAndReopensTheDashboard() {
        LandingScreenTemp landing = open(1);
        assertScreen(landing, Dashboard.class, R.string.ic_menu_home);

        // English stores isEnglishSelected true and languageName en, and the reopened dashboard is
        // titled Home.
        LandingScreenTemp english = chooseLanguage(landing, R.id.engLanguageRadioBtn);
        assertTrue(prefs().getBoolean("isEnglishSelected", false));
        assertEquals("en", prefs().getString("languageName", null));
        assertScreen(english, Dashboard.class, "Home");

        LandingScreenTemp kannada = chooseLanguage(english, R.id.kaLanguageRadioBtn);
        assertFalse(prefs().getBoolean("isEnglishSelected", true));
        assertEquals("kn", prefs().getString("languageName", null));
        assertScreen(kannada, Dashboard.class, kannada(R.string.ic_menu_home));
    }

    private static String splashThenDashboardTitle() {
        // The idle of 2.5 seconds lets the splash move on; its next started activity is then
        // opened as the dashboard.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle(2500);
        LandingScreenTemp landing = open(shadowOf(splash).getNextStartedActivity());
        waitUntil(() -> shown(landing) instanceof Dashboard);
        return title(landing);
    }

    @Test
    public void splashAppliesTheStoredLanguage() {
        // The first-run flags are set as for a returning user, so the splash's next activity is
        // the dashboard.
        prefs().edit().putBoolean("firstTime", false).putBoolean("loginShown", true)
                .putString("languageName", "kn").putBoolean("isEnglishSelected", false).commit();
        // The same splash gives a Kannada or English title depending only on the stored
        // languageName and isEnglishSelected.
        assertEquals(kannada(R.string.ic_menu_home), splashThenDashboardTitle());
        prefs().edit().putString("languageName", "en").putBoolean("isEnglishSelected", true).commit();
        assertEquals("Home", splashThenDashboardTitle());
    }

    @Test
    public void newsLinkOpensTheArticle() {
        // The manifest's filter takes article addresses of the production site (URLS' default NEWS_URL_PREFIX).
        Intent production = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news-backend.example/newsdetails/7-some-heading"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Exactly one activity, NewsDetails, must resolve a browsable view of an article address.
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(production, 0);
        assertEquals(1, found.size());
        assertEquals(NewsDetails.class.getName(), found.get(0).activityInfo.name);

        // The link as the app itself builds it (NEWS_URL_PREFIX + id-slug) opens that article.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(URLS.NEWS_URL_PREFIX + "7-some-heading"))
                .setClass(context(), NewsDetails.class);
        // From 7-some-heading the article screen takes newsId 7 and heading some heading, and
        // shows them in NewsDetailsWebView.
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, link).setup().get();
        idle(100);
        Fragment article = details.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
        assertTrue(article instanceof NewsDetailsWebView);
        assertEquals("7", article.getArguments().getString("newsId"));
        assertEquals("some heading", article.getArguments().getString("newsHeading"));
    }

    @Test
    public void videoScreenCuesTheGivenVideo() {
        // The videoId extra is the only input; the player must report that same id as cued.
        Intent intent = new Intent(context(), YouTubeTest.class).putExtra("videoId", "dQw4w9WgXcQ");
        YouTubeTest video = Robolectric.buildActivity(YouTubeTest.class, intent).setup().get();
        idle(100);
        assertEquals("dQw4w9WgXcQ", video.youTubePlayer.getCuedVideoId());
    }

    @Test
    public void feedbackGoesToAMailAppOnlyWithAMessage() {
        LandingScreenTemp landing = open(1);
        select(landing, R.id.nav_feedback);
        assertScreen(landing, Feedback.class, R.string.ic_menu_feedback);
        EditText message = (EditText) landing.findViewById(R.id.feedbackET);
        View send = landing.findViewById(R.id.sendBtn);
        while (shadowOf(landing).getNextStartedActivity() != null) ; // forget the screens started so far

        // Whitespace-only text counts as empty: the field gets an error and no activity is
        // started.
        message.setText("   ");
        send.performClick();
        assertEquals(landing.getString(R.string.valEnterFeedback), String.valueOf(message.getError()));
        assertNull(shadowOf(landing).getNextStartedActivity());

        // The surrounding spaces are trimmed before the text goes into EXTRA_TEXT, as the next
        // asserts show.
        message.setText(" The app is fine ");
        send.performClick();
        Intent mail = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + landing.getString(R.string.feedbackEmail), mail.getDataString());
        assertEquals(landing.getString(R.string.feedbackSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The app is fine", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Without a mail app the user is told so.
        shadowOf(landing.getApplication()).checkActivities(true);
        send.performClick();
        assertEquals(landing.getString(R.string.noMailApp), ShadowToast.getTextOfLatestToast());
    }
}
