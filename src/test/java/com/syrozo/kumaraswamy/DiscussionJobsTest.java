/*
 * Runs the discussion features end to end through the landing screen and DiscussionDetailsActivity
 * against the test backend: the list with its ads and paging, pull-to-refresh, likes, a stale
 * token, guest prompts, replies, a details screen opened from a push message, and new discussions.
 * Small helpers seed the backend's discussions table and count rows in its tables, and they count
 * the "requests" table to check which endpoints were called and how often. discussions() opens the
 * list from the drawer and waits for an exact item count, and details() starts the replies screen
 * from an intent. Before each test the static back flags are cleared and the clock is moved ahead,
 * so that the first like tap counts.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.syrozo.kumaraswamy.fragments.DiscussionList;
import com.syrozo.kumaraswamy.fragments.DiscussionSubmission;
import com.syrozo.kumaraswamy.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.syrozo.kumaraswamy.LeaderJobsTest.dashboard;
import static com.syrozo.kumaraswamy.LeaderJobsTest.imageRes;
import static com.syrozo.kumaraswamy.LeaderJobsTest.row;
import static com.syrozo.kumaraswamy.LeaderJobsTest.select;
import static com.syrozo.kumaraswamy.LeaderJobsTest.shown;
import static com.syrozo.kumaraswamy.LeaderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscussionJobsTest extends AppTest {

    @Before
    public void clearBackFlags() {
        // These fields are static and would otherwise carry a value left by one test into the
        // next.
        LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
        LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
        // The like buttons ignore taps within a second of the clock's start; a device has been up
        // longer than that.
        idle(1000);
    }

    /** Opens the discussion list from the drawer and waits for page 1 (header, rows, ads, footer). */
    private RecyclerView discussions(LandingScreenTemp landing, int items) {
        // Waits first for the list fragment and then for the adapter to hold exactly the given
        // number of items, so callers must pass the full count, including header, ad slots and
        // footer.
        select(landing, R.id.nav_discussion);
        waitUntil(() -> shown(landing) instanceof DiscussionList);
        RecyclerView list = (RecyclerView) shown(landing).getView().findViewById(R.id.newsList);
        waitUntil(() -> list.getAdapter().getItemCount() == items);
        return list;
    }

    /**
     * Counts rows whose field equals value exactly; rows without that field never match, because
     * value.equals(null) is false.
     */
    private int count(String table, String field, String value) {
        int n = 0;
        for (Map<String, String> r : backend.table(table))
            if (value.equals(r.get(field))) n++;
        return n;
    }

    /**
     * Each call to the backend is stored as a row in "requests" under its endpoint, so this
     * returns how many times one endpoint was called.
     */
    private int requests(String endpoint) {
        return count("requests", "endpoint", endpoint);
    }

    /**
     * The range is inclusive: (7, 26) inserts 20 discussions, "Topic 7" to "Topic 26", all by user
     * 3 with one date and Active status.
     */
    private void addDiscussions(int from, int to) {
        for (int id = from; id <= to; id++) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("discussionId", "" + id);
            d.put("title", "Topic " + id);
            d.put("discussion", "Text " + id);
            d.put("image_url", "");
            d.put("createdDate", "2024-07-01 08:00:00");
            d.put("hdkuserId", "3");
            d.put("app", "hdk");
            d.put("status", "Active");
            backend.insert("discussions", d);
        }
    }

    private DiscussionDetailsActivity details(Intent intent) {
        // A count above 1 means that more than a single item has arrived, so the replies have
        // loaded.
        DiscussionDetailsActivity activity = Robolectric.buildActivity(DiscussionDetailsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test
    public void discussionListShowsRowsAndAdsAndLikeUnlikeFlipIconAndCount() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard();
        // header, discussions 6..2, ad slot, discussion 1, footer
        RecyclerView list = discussions(landing, 9);
        // Row 0 is the header: it shows only the create-discussion prompt and hides its card.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.createDiscussionTV).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cardView).getVisibility());
        View first = row(list, 1);
        assertEquals("A stadium for the district", text(first, R.id.topicTV));
        assertEquals("Where should it be built?", text(first, R.id.discussionTV));
        assertEquals("By Reader Two", text(first, R.id.byTV));
        assertTrue(text(first, R.id.dateTV).startsWith("06 Jun 2024 08:00"));
        assertEquals("1 Likes", text(first, R.id.noOfReplyTV));
        // Position 6 is the ad slot, which sits between discussion 2 at 5 and discussion 1 at 7.
        assertEquals("Fresh Dairy", text(row(list, 6), R.id.native_ad_title));
        assertEquals("2 Likes / 3 Replies", text(row(list, 7), R.id.noOfReplyTV));

        // discussion 2 is liked by the user: a tap unlikes it
        assertEquals("1 Likes / 1 Replies", text(row(list, 5), R.id.noOfReplyTV));
        assertEquals("Unlike", text(row(list, 5), R.id.likeTV));
        row(list, 5).findViewById(R.id.likeLayout).performClick();
        // The label changes only after the unlike request returns, so the test waits; with no
        // likes left, the row text shows only the replies.
        waitUntil(() -> text(row(list, 5), R.id.likeTV).equals("Like"));
        assertEquals("1 Replies", text(row(list, 5), R.id.noOfReplyTV));
        assertEquals(R.mipmap.upvote, imageRes(row(list, 5), R.id.likeImg));
        assertEquals("2", backend.row("requests", "endpoint", "unlikeDiscussion").get("discussionId"));
        // The backend keeps no like row for user 2 after the unlike.
        assertNull(backend.row("likes", "userId", "2"));

        // Moves the clock past the like buttons' tap delay, or this second tap would be ignored.
        idle(1000);
        row(list, 7).findViewById(R.id.likeLayout).performClick();
        waitUntil(() -> text(row(list, 7), R.id.likeTV).equals("Unlike"));
        // Discussion 1 goes from 2 to 3 likes.
        assertEquals("3 Likes / 3 Replies", text(row(list, 7), R.id.noOfReplyTV));
        assertEquals(R.mipmap.upvote_s, imageRes(row(list, 7), R.id.likeImg));
        assertEquals("1", backend.row("likes", "userId", "2").get("discussionId"));
    }

    @Test
    public void likeRefusedForAStaleTokenLogsOutWhenTheWarningIsClosed() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard();
        RecyclerView list = discussions(landing, 9);
        // the user logged in elsewhere meanwhile, so the stored token is no longer known
        backend.update("users", "userId", "2", "accessToken", "NEWERTOKEN");
        row(list, 1).findViewById(R.id.likeLayout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Access Token invalid", ((TextView) warning.findViewById(R.id.alertMsgTV)).getText().toString());
        // Until the warning is closed, the refused like leaves the row unchanged and the user
        // still logged in.
        assertEquals("Like", text(row(list, 1), R.id.likeTV));
        assertTrue(prefs().getBoolean("loggedIn", false));

        warning.findViewById(R.id.okayBtn).performClick();
        idle(100);
        // Closing the warning clears the login flag and puts the guest token back.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", ""));
        Intent next;
        boolean login = false;
        // Goes through every started activity, because others may have been started before the
        // registration screen.
        while ((next = shadowOf(landing).getNextStartedActivity()) != null)
            login |= Registration_Page.class.getName().equals(next.getComponent().getClassName());
        assertTrue(login);
    }

    @Test
    public void listPagesOnScrollAndPullToRefreshReloadsTheFirstPage() {
        addDiscussions(7, 26);
        LandingScreenTemp landing = dashboard();
        // header, 20 discussions, 3 ad slots, footer
        RecyclerView list = discussions(landing, 25);
        // Newest first: the highest id, Topic 26, is the top row.
        assertEquals("Topic 26", text(row(list, 1), R.id.topicTV));

        // Laying out the list first gives the following scroll rows to move past.
        row(list, 0);
        list.scrollBy(0, 100000);
        // Page 2 adds the remaining 6 of the 26 discussions, so the count goes from 25 to 31.
        waitUntil(() -> list.getAdapter().getItemCount() == 31);
        assertEquals(2, requests("getDiscussionList"));
        // The last stored request is the one for page 2.
        assertEquals("2", backend.table("requests").get(backend.table("requests").size() - 1).get("pageNo"));
        assertEquals("How should the town use the lake?", text(row(list, 29), R.id.topicTV));

        addDiscussions(27, 27);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown(landing).getView().findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        // A refresh reloads only page 1, so the count goes back to 25 and the newly added Topic 27
        // comes first.
        waitUntil(() -> list.getAdapter().getItemCount() == 25 && !swipe.isRefreshing());
        assertEquals("Topic 27", text(row(list, 1), R.id.topicTV));
    }

    /** Scrolls to the end offline, so the next page fails, and back up online. */
    private static void failNextPage(RecyclerView list) {
        // The scroll runs offline so the page load fails with the no-network warning; the list is
        // then scrolled back up online, so the caller's next scroll to the end reaches it again.
        online(false);
        list.scrollBy(0, 100000);
        warned(Constants.NO_NETWORK_CONNECTION);
        online(true);
        list.scrollBy(0, -500);
    }

    @Test
    public void listAndRepliesLoadAfterAPauseAndAskAgainAfterFailedLoads() {
        addDiscussions(7, 26);
        // 22 more replies give discussion 1 a second page of replies.
        DiscussionDetailsAdapterTest.addReplies(backend, 22);
        ActivityController<LandingScreenTemp> screen = dashboardScreen().setup();
        LandingScreenTemp landing = screen.get();
        idle(100);
        // The list is opened inside pausedWhileLoading, and its first page must still arrive
        // afterwards.
        pausedWhileLoading(screen, () -> select(landing, R.id.nav_discussion));
        RecyclerView list = (RecyclerView) shown(landing).getView().findViewById(R.id.newsList);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        row(list, 0);
        failNextPage(list);
        // After the failed attempt, scrolling to the end again loads page 2.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 31);
        assertEquals("2", backend.table("requests").get(backend.table("requests").size() - 1).get("pageNo"));

        online(false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown(landing).getView().findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        warned(Constants.NO_NETWORK_CONNECTION);
        // A refresh that fails must not leave the refresh indicator spinning.
        assertFalse(swipe.isRefreshing());
        online(true);

        // replies: header, 20 replies, footer; page 2 fails, then loads while the screen pauses
        row(list, 29).findViewById(R.id.cardView).performClick();
        ActivityController<DiscussionDetailsActivity> repliesScreen = Robolectric.buildActivity(
                DiscussionDetailsActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        RecyclerView replies = (RecyclerView) repliesScreen.get().findViewById(R.id.recyclerView);
        waitUntil(() -> replies.getAdapter().getItemCount() == 22);
        row(replies, 0);
        failNextPage(replies);
        pausedWhileLoading(repliesScreen, () -> replies.scrollBy(0, 100000));
        // Page 2 adds 5 replies: 22 + 5 = 27.
        waitUntil(() -> replies.getAdapter().getItemCount() == 27);
    }

    @Test
    public void guestGetsTheLoginPromptForLikesRepliesAndNewDiscussions() {
        LandingScreenTemp landing = dashboard();
        RecyclerView list = discussions(landing, 9);
        // For a guest, the like button, the fab and the header's create entry each show a dialog
        // instead of acting, and the list stays on screen.
        row(list, 1).findViewById(R.id.likeLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        landing.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        row(list, 0).findViewById(R.id.createDiscussionTV).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shown(landing) instanceof DiscussionList);

        row(list, 7).findViewById(R.id.cardView).performClick();
        DiscussionDetailsActivity activity = details(shadowOf(landing).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.chatTextET)).setText("Hello");
        activity.findViewById(R.id.sendMsgLayout).performClick();
        // Sending a reply as a guest shows a new dialog, not the earlier prompt.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        // The backend recorded no call to any of the three guarded endpoints.
        assertEquals(0, requests("likeDiscussion") + requests("submitDiscussion") + requests("submitReply"));
    }

    @Test
    public void discussionDetailsShowsRepliesAndPostsRepliesAndLikes() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard();
        RecyclerView list = discussions(landing, 9);
        row(list, 7).findViewById(R.id.cardView).performClick();
        Intent open = shadowOf(landing).getNextStartedActivity();
        // Discussion 1, at position 7, passes its id to the details screen as an intent extra.
        assertEquals("1", open.getStringExtra("discussionId"));
        DiscussionDetailsActivity activity = details(open);
        RecyclerView replies = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // header, replies 3..1, footer
        assertEquals(5, replies.getAdapter().getItemCount());
        View header = row(replies, 0);
        assertEquals("How should the town use the lake?", text(header, R.id.topicTV));
        assertEquals("By Reader Two", text(header, R.id.byTV));
        assertEquals("3 Replies", text(header, R.id.replyCountTV));
        assertEquals("2 Likes", text(header, R.id.likesCountTV));
        assertEquals("Both can fit.", text(row(replies, 1), R.id.replyTextTV));
        assertEquals("Reader Two", text(row(replies, 2), R.id.replyUserNameTV));

        EditText chat = (EditText) activity.findViewById(R.id.chatTextET);
        // the user taps the field to type (Robolectric's activity reports focus only when told)
        chat.requestFocus();
        shadowOf(activity).setCurrentFocus(chat);
        chat.setText("Count me in");
        activity.findViewById(R.id.sendMsgLayout).performClick();
        // The new reply goes to position 1, just under the header, and the header count goes from
        // 3 to 4.
        waitUntil(() -> replies.getAdapter().getItemCount() == 6);
        assertEquals("Count me in", text(row(replies, 1), R.id.replyTextTV));
        assertEquals("Test User", text(row(replies, 1), R.id.replyUserNameTV));
        assertEquals("Just Now", text(row(replies, 1), R.id.replyDateTV));
        assertEquals("4 Replies", text(row(replies, 0), R.id.replyCountTV));
        assertEquals("", chat.getText().toString());
        assertEquals("1", backend.row("replies", "reply", "Count me in").get("discussionId"));

        chat.setText("By Enter");
        // The Enter key also sends, which takes the count from 4 to 5.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> replies.getAdapter().getItemCount() == 7);
        assertEquals("By Enter", text(row(replies, 1), R.id.replyTextTV));
        assertEquals("5 Replies", text(row(replies, 0), R.id.replyCountTV));

        chat.setText("   ");
        // Text that is only spaces is not sent: there are still 2 submitReply requests and 7
        // items.
        activity.findViewById(R.id.sendMsgLayout).performClick();
        idle(500);
        assertEquals(2, requests("submitReply"));
        assertEquals(7, replies.getAdapter().getItemCount());

        row(replies, 0).findViewById(R.id.likeLayout).performClick();
        waitUntil(() -> text(row(replies, 0), R.id.likeTV).equals("Unlike"));
        assertEquals("3 Likes", text(row(replies, 0), R.id.likesCountTV));
        // 2 seeded likes plus this one make 3 like rows for discussion 1.
        assertEquals(3, count("likes", "discussionId", "1"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Opened from the list, back only finishes the screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void discussionOpenedFromAPushMessageGoesBackToTheDashboard() {
        Bundle data = new Bundle();
        data.putString("message", "{\"type\":50,\"gcmNotification\":{\"notification\":\"New reply\","
                + "\"description\":\"Someone replied\",\"imagePath\":\"\",\"targetId\":\"2\"}}");
        // The service is created directly and given the message; the notification is then read
        // back under id 50, the same number as the message type.
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(50);
        // The saved content intent is the one that tapping the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        DiscussionDetailsActivity activity = details(open);
        RecyclerView replies = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals("Bus timings for night shifts", text(row(replies, 0), R.id.topicTV));
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingScreenTemp.class.getName(), next.getComponent().getClassName());
        // Opened from a push, back starts the landing screen with fragmentPos 1 instead of only
        // finishing.
        assertEquals(1, next.getIntExtra("fragmentPos", 0));
    }

    @Test
    public void newDiscussionFromHeaderOrFabPostsAndShowsFirstOnReturn() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard();
        RecyclerView list = discussions(landing, 9);
        // The header's create entry shows the submission form, and back returns to a reloaded list
        // of 9 items.
        row(list, 0).findViewById(R.id.createDiscussionTV).performClick();
        idle(100);
        assertTrue(shown(landing) instanceof DiscussionSubmission);
        landing.onBackPressed();
        idle(100);
        RecyclerView reloaded = (RecyclerView) shown(landing).getView().findViewById(R.id.newsList);
        waitUntil(() -> reloaded.getAdapter().getItemCount() == 9);

        landing.findViewById(R.id.fab).performClick();
        idle(100);
        View form = shown(landing).getView();
        assertEquals("Create Discussion", text(landing.findViewById(R.id.toolbar), R.id.toolbarTitleTV));
        EditText title = (EditText) form.findViewById(R.id.titleET);
        EditText text = (EditText) form.findViewById(R.id.discussionET);
        form.findViewById(R.id.submitBtn).performClick();
        // Validation runs before any request: both fields are flagged when empty, only the
        // description once the title is set, and no submitDiscussion request is recorded.
        assertEquals("Please enter a title", title.getError().toString());
        assertEquals("Please enter the description", text.getError().toString());
        title.setText("Street lights on Main Road");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter the description", text.getError().toString());
        idle(500);
        assertEquals(0, requests("submitDiscussion"));

        text.setText("Half of them are off at night.");
        form.findViewById(R.id.submitBtn).performClick();
        // A successful submit goes back to the list.
        waitUntil(() -> shown(landing) instanceof DiscussionList);
        Map<String, String> stored = backend.row("discussions", "title", "Street lights on Main Road");
        assertEquals("Half of them are off at night.", stored.get("discussion"));
        // The discussion is stored under the logged-in user's id, 2.
        assertEquals("2", stored.get("hdkuserId"));
        RecyclerView after = (RecyclerView) shown(landing).getView().findViewById(R.id.newsList);
        // One more discussion takes the count from 9 to 10, and it is shown first.
        waitUntil(() -> after.getAdapter().getItemCount() == 10);
        assertEquals("Street lights on Main Road", text(row(after, 1), R.id.topicTV));
        assertEquals("By Test User", text(row(after, 1), R.id.byTV));
    }
}
