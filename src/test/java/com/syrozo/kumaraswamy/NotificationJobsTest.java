/*
 * Robolectric tests drive the landing screen's notifications list and the push-message service
 * against the seeded backend tables. List tests start the landing activity, wait for the
 * dashboard's progress layout to hide, tap the bell and wait again for the notification fragment.
 * They then force a tall layout so every RecyclerView row is bound before checking its text and
 * picture and what a tap opens. Push tests build a message from each backend notifications row,
 * feed it to MyGcmListenerService, and read back the posted notification, keyed by its type, and
 * the intent saved in its content intent. A class-level setup makes URL picture fetches return the
 * raw response stream before any test runs.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.syrozo.kumaraswamy.adapter.NotificationAdapter;
import com.syrozo.kumaraswamy.bean.NotificationsBean;
import com.syrozo.kumaraswamy.fragments.Dashboard;
import com.syrozo.kumaraswamy.fragments.NotificationFragment;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsWebView;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsReview;
import com.syrozo.kumaraswamy.utils.Constants;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications list behind the toolbar bell, and the push messages. */
public class NotificationJobsTest extends AppTest {

    // ------------------------------------------------------------------ notifications list

    private static Fragment shown(LandingScreenTemp landing) {
        // Returns whichever fragment sits in container_frame now, or null before the first
        // transaction; the wait conditions test instanceof first, which is false for null, so
        // getView() is never reached on a missing fragment.
        return landing.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    /** Starts the landing screen as the app does and waits for the dashboard to load. */
    private static LandingScreenTemp startLanding() {
        LandingScreenTemp landing = dashboardScreen().setup().get();
        // Both checks are needed: the dashboard fragment must be in place and its progress layout
        // gone, which marks the end of its load.
        waitUntil(() -> shown(landing) instanceof Dashboard
                && shown(landing).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        return landing;
    }

    /** Taps the toolbar bell and waits for the notifications to load. */
    private static LandingScreenTemp tapBell(LandingScreenTemp landing) {
        landing.findViewById(R.id.actionNotificationLayout).performClick();
        // Same wait as the landing start, but for the notification fragment the bell swaps in.
        waitUntil(() -> shown(landing) instanceof NotificationFragment
                && shown(landing).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        return landing;
    }

    private static LandingScreenTemp openNotifications() {
        return tapBell(startLanding());
    }

    /** Row views after a layout tall enough to bind every row. */
    private static View row(LandingScreenTemp landing, int position) {
        RecyclerView list = shown(landing).getView().findViewById(R.id.newsList);
        // A 1080x5000 exact measure plus layout gives the list room for all six rows, so
        // findViewHolderForAdapterPosition finds a holder for any position; an unlaid-out row
        // would have none and itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(ImageView image) {
        // Yields null for a placeholder, a resource drawable or no drawable, so the waits keep
        // polling until a decoded bitmap has been set.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void notificationsLoadAfterAPause() {
        ActivityController<LandingScreenTemp> screen = dashboardScreen().setup();
        LandingScreenTemp landing = screen.get();
        // The bell is tapped inside pausedWhileLoading, so the notifications request is made while
        // the screen is paused; after resuming the list must still fill with all six seeded rows.
        idle(100);
        pausedWhileLoading(screen, () -> {
            landing.findViewById(R.id.actionNotificationLayout).performClick();
            idle(100);
        });
        waitUntil(() -> shown(landing) instanceof NotificationFragment
                && shown(landing).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // Six is the number of rows in the seeded notifications table; the push test counts the
        // same six.
        assertEquals(6, ((RecyclerView) shown(landing).getView().findViewById(R.id.newsList)).getAdapter().getItemCount());
    }

    @Test
    public void bellShowsTheNotificationsNewestFirstWithPictureTitleTextAndTime() {
        LandingScreenTemp landing = openNotifications();
        RecyclerView list = shown(landing).getView().findViewById(R.id.newsList);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(landing.getString(R.string.notification), text(landing.findViewById(R.id.toolbar), R.id.toolbarTitleTV));

        // The last position holds notification 1 because the list is ordered newest first;
        // position 0 holds the type 50 row.
        View first = row(landing, 5); // notification 1, type 10, picture news_images/n1-1.jpg (120x80)
        assertEquals("Reservoirs are full", text(first, R.id.notificationHeaderTV));
        assertEquals("Monsoon rains fill the district reservoirs", text(first, R.id.notificationDetailsTV));
        // Lower-casing keeps the check independent of the case the locale gives "am" and the month
        // name.
        assertEquals("01 jun 2024 09:35 am", text(first, R.id.notificationTimeTV).toLowerCase());
        ImageView image = first.findViewById(R.id.notificationImg);
        // The picture arrives asynchronously, so the test polls until the bitmap has the seeded
        // file's 120x80 size.
        waitUntil(() -> picture(image) != null && picture(image).getWidth() == 120 && picture(image).getHeight() == 80);

        // type 15 rows have no picture area; a row without an image path shows the empty picture
        assertEquals(View.GONE, row(landing, 4).findViewById(R.id.notificationImgLayout).getVisibility());
        // Position 2 is the type 30 website row, which has no image path, so its drawable must
        // come from the ic_empty resource.
        assertEquals("Visit our website", text(row(landing, 2), R.id.notificationHeaderTV));
        assertEquals(R.mipmap.ic_empty, shadowOf(((ImageView) row(landing, 2).findViewById(R.id.notificationImg))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingANotificationOpensItsNewsCommentsPromotionOrWebsite() {
        LandingScreenTemp landing = openNotifications();

        // 10 and 15: the article of the named news
        row(landing, 5).findViewById(R.id.notificationLayout).performClick();
        // getNextStartedActivity consumes one started intent per call, so each click is read once
        // and the queue is empty again by the final tap.
        Intent news = shadowOf(landing).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("newsId"));
        // Building NewsDetails from the captured intent checks that a news target lands on the web
        // view fragment.
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, news).setup().get();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof NewsDetailsWebView);
        row(landing, 4).findViewById(R.id.notificationLayout).performClick();
        news = shadowOf(landing).getNextStartedActivity();
        assertEquals("2", news.getStringExtra("newsId"));
        // The default 0 makes a missing newsDetailsId extra fail instead of passing.
        assertEquals(Constants.NEWS_DETAILS_NEWS, news.getIntExtra("newsDetailsId", 0));

        // 40: the comments of news 3
        row(landing, 1).findViewById(R.id.notificationLayout).performClick();
        Intent comments = shadowOf(landing).getNextStartedActivity();
        assertEquals("3", comments.getStringExtra("newsId"));
        NewsDetails commentScreen = Robolectric.buildActivity(NewsDetails.class, comments).setup().get();
        // A type 40 intent opens the same activity but must show the review fragment instead of
        // the article.
        assertTrue(commentScreen.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof NewsReview);

        // 20: the promotion dialog without the website link; OK closes it
        row(landing, 3).findViewById(R.id.notificationLayout).performClick();
        // getLatestDialog returns the most recently created dialog, here the one the type 20 tap
        // built.
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("Send us your news", text(promo.getWindow().getDecorView(), R.id.titleTV));
        assertEquals("Report what happens in your area from the app.", text(promo.getWindow().getDecorView(), R.id.descriptionTV));
        assertEquals(View.GONE, promo.findViewById(R.id.visitWebsiteTV).getVisibility());
        promo.findViewById(R.id.okayTV).performClick();
        assertFalse(promo.isShowing());

        // 30: the dialog with "visit website", which opens the target address
        row(landing, 2).findViewById(R.id.notificationLayout).performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertEquals("Visit our website", text(web.getWindow().getDecorView(), R.id.titleTV));
        assertEquals(View.VISIBLE, web.findViewById(R.id.visitWebsiteTV).getVisibility());
        // Clicking visit website must both start an ACTION_VIEW intent for the target address and
        // dismiss the dialog.
        web.findViewById(R.id.visitWebsiteTV).performClick();
        Intent site = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.org/", site.getDataString());
        assertFalse(web.isShowing());

        // 50 is not handled by the list: nothing opens
        row(landing, 0).findViewById(R.id.notificationLayout).performClick();
        assertNull(shadowOf(landing).getNextStartedActivity());
        // No new dialog was created by the type 50 tap, so the latest is still the website dialog.
        assertEquals(web, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNotificationsShowsTheEmptyMessage() throws Exception {
        // Emptying the notifications table before opening the screen makes the server answer with
        // no rows.
        backend.clear("notifications");

        LandingScreenTemp landing = openNotifications();
        View view = shown(landing).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.noNewsTV).getVisibility());
        assertEquals(landing.getString(R.string.noNotification), text(view, R.id.noNewsTV));
        assertEquals(View.GONE, view.findViewById(R.id.newsList).getVisibility());
    }

    @Test
    public void aRefusedTokenLogsOutAndShowsTheServerMessage() {
        loginSeededUser();
        LandingScreenTemp landing = startLanding();
        // commit() writes synchronously, so the next request already carries the unknown token.
        prefs().edit().putString("accessToken", "UNKNOWNTOKEN").commit();

        tapBell(landing);
        List<Map<String, String>> requests = backend.table("requests");
        // The last entry of the requests table is the bell's request, which must name
        // getNotifications and send the replaced token.
        assertEquals("getNotifications", requests.get(requests.size() - 1).get("endpoint"));
        assertEquals("UNKNOWNTOKEN", requests.get(requests.size() - 1).get("accessToken"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Access Token invalid", text(warning.getWindow().getDecorView(), R.id.alertMsgTV));
        // The default of true makes a missing loggedIn key fail; the refusal must store false and
        // switch to the guest token.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", ""));
        assertEquals(Registration_Page.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowWithoutPictureKeepsTheEmptyPicture() {
        NotificationsBean withPicture = new NotificationsBean(), without = new NotificationsBean();
        // The nanoTime query string makes the address unique, so Picasso must fetch it and the
        // load is still pending when the holder is rebound.
        withPicture.setImagePath("news_images/n1-1.jpg?recycled" + System.nanoTime()); // not yet in Picasso's cache
        LandingScreenTemp landing = startLanding();
        FrameLayout parent = new FrameLayout(landing);
        // The adapter is built directly around the two beans, so the test controls the binding
        // order without a server list.
        RecyclerView.Adapter adapter = new NotificationAdapter(landing, new ArrayList<>(Arrays.asList(withPicture, without)), "");
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(parent, 0), other = adapter.createViewHolder(parent, 0);
        // Order matters: the recycled holder starts a load for the picture row, is rebound to the
        // row without a picture, and the other holder loads the same picture as a signal.
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(other, 0);
        // Once the other holder shows its picture, the recycled holder's stale load has had a
        // chance to finish too.
        waitUntil(() -> MyNewsJobsTest.loaded(other.itemView.findViewById(R.id.notificationImg)));
        // Extra idle time lets any late image callback run before the recycled row is checked for
        // the empty picture.
        idle(200);
        assertEquals(R.mipmap.ic_empty, shadowOf(((ImageView) recycled.itemView.findViewById(R.id.notificationImg))
                .getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ push messages

    /**
     * On Android URL.getContent() answers a picture with the response stream (MyGcmListenerService decodes it); the
     * JVM's desktop module would hand back an image producer instead.
     */
    @BeforeClass
    public static void urlContentAsOnAndroid() {
        try {
            // The factory can be set only once per JVM; a second call throws an Error, which the
            // catch below absorbs.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // Hands back the response stream itself for every content type.
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run in this JVM
        }
    }

    /** The push message the backend sends for a notification row: data "message" = {type, gcmNotification{...}}. */
    private static RemoteMessage push(String message) {
        Bundle data = new Bundle();
        // The service reads its payload from the data entry named "message".
        data.putString("message", message);
        return new RemoteMessage(data);
    }

    private static String payload(Map<String, String> row) throws Exception {
        // Copies the row's four columns into gcmNotification; with org.json a null column value
        // leaves that key out of the object.
        JSONObject gcm = new JSONObject().put("notification", row.get("notification")).put("description", row.get("description"))
                .put("imagePath", row.get("imagePath")).put("targetId", row.get("targetId"));
        // The type is parsed to an int so the JSON carries a number; the unknown-type test
        // rewrites the compact "type":10 text this produces.
        return new JSONObject().put("type", Integer.parseInt(row.get("type"))).put("gcmNotification", gcm).toString();
    }

    private static MyGcmListenerService service() {
        // create() runs the service's onCreate so it is ready to receive messages.
        return Robolectric.buildService(MyGcmListenerService.class).create().get();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent opens(Notification notification) {
        // The pending intent's saved intent is what tapping the posted notification would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushTypePostsItsNotificationOpeningItsScreen() throws Exception {
        MyGcmListenerService service = service();
        for (Map<String, String> row : backend.table("notifications")) {
            // Each row is delivered as its own push, so the assertions after it see that row's
            // notification only.
            service.onMessageReceived(push(payload(row)));
            int type = Integer.parseInt(row.get("type"));
            // The notification id equals the message type, so with six rows of distinct types each
            // lookup finds exactly one notification.
            Notification n = notifications().getNotification(type);
            assertNotNull("type " + type, n);
            assertEquals(row.get("notification"), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(row.get("description"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
            Intent intent = opens(n);
            // Every notification intent must be marked fromNotification whatever screen it opens.
            assertTrue(intent.getBooleanExtra("fromNotification", false));
            switch (type) {
                case 10:
                case 15:
                case 40:
                    assertEquals(NewsDetails.class.getName(), intent.getComponent().getClassName());
                    assertEquals(row.get("targetId"), intent.getStringExtra("newsId"));
                    // Type 40 opens the comments view of the news; types 10 and 15 open the
                    // article.
                    assertEquals(type == 40 ? Constants.NEWS_DETAILS_COMMENT : Constants.NEWS_DETAILS_NEWS,
                            intent.getIntExtra("newsDetailsId", 0));
                    break;
                case 20:
                case 30:
                    assertEquals(LandingScreenTemp.class.getName(), intent.getComponent().getClassName());
                    // Types 20 and 30 go to the landing screen with the promotion position, the
                    // message type and target id as extras.
                    assertEquals(Constants.GO_TO_PROMO_NOTIFICATION, intent.getIntExtra("fragmentPos", 0));
                    assertEquals(type, intent.getIntExtra("gcmType", 0));
                    assertEquals(row.get("targetId"), intent.getStringExtra("targetId"));
                    break;
                case 50:
                    assertEquals(DiscussionDetailsActivity.class.getName(), intent.getComponent().getClassName());
                    assertEquals(row.get("targetId"), intent.getStringExtra("discussionId"));
                    break;
            }
            // the picture is fetched from the image path for the news (10) and promotion (20) messages only
            if (type == 10 || type == 20) {
                // The fetched picture must have the seeded file's 120x80 size, showing it was
                // decoded from the image path.
                assertEquals(120, picture.getWidth());
                assertEquals(80, picture.getHeight());
            } else {
                assertNull("type " + type, picture);
            }
        }
        // Six rows with six distinct types leave six notifications posted.
        assertEquals(6, notifications().size());
    }

    @Test
    public void openingThePromotionNotificationShowsTheDashboardPromotionOnce() throws Exception {
        // backend.row picks the notifications row whose type column is 20, the promotion message.
        service().onMessageReceived(push(payload(backend.row("notifications", "type", "20"))));
        Intent promotion = opens(notifications().getNotification(20));

        // Launching the landing screen with the saved intent stands for the user tapping the
        // promotion notification.
        LandingScreenTemp landing = Robolectric.buildActivity(LandingScreenTemp.class, promotion).setup().get();
        // The promotion dialog is shown only after the dashboard loads, so the test waits for it
        // to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shown(landing) instanceof Dashboard);
        assertEquals("Send us your news", text(dialog.getWindow().getDecorView(), R.id.titleTV));
        assertEquals(View.GONE, dialog.findViewById(R.id.visitWebsiteTV).getVisibility());
        ImageView image = dialog.findViewById(R.id.itemImg);
        waitUntil(() -> picture(image) != null && picture(image).getWidth() == 120);
        dialog.findViewById(R.id.okayTV).performClick();

        // back from the notifications list loads the dashboard again, without the promotion
        tapBell(landing);
        // Going back from the notifications list reloads the dashboard, still launched from the
        // same promotion intent.
        landing.onBackPressed();
        waitUntil(() -> shown(landing) instanceof Dashboard
                && shown(landing).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // After the extra idle time the latest dialog must still be the first one, proving the
        // promotion was not shown again.
        idle(500);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMalformedPushPostsNothing() throws Exception {
        MyGcmListenerService service = service();
        // A message that is not JSON must be dropped without posting.
        service.onMessageReceived(push("not json"));
        // a push without a message entry
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // a comment message must carry an image path too
        service.onMessageReceived(push("{\"type\":40,\"gcmNotification\":{\"notification\":\"t\",\"description\":\"d\",\"targetId\":\"3\"}}"));
        // an unknown type is ignored
        service.onMessageReceived(push(payload(backend.row("notifications", "type", "10")).replace("\"type\":10", "\"type\":99")));
        // None of the four malformed messages may leave a notification behind.
        assertEquals(0, notifications().size());
    }
}
