/*
 * Robolectric tests for the signed-in user's own news: the My uploads tab, the details screen of
 * one upload, its comments, and the edit form of a pending upload. Each test first seeds or
 * changes rows through the shared backend, then opens a screen and checks both the views and the
 * rows the backend stored. The static helpers build activities, wait until a screen's progress
 * layout is GONE, force a layout so RecyclerView rows get view holders, and read texts out of
 * bound rows. NewsJobsTest reuses loaded from here, and the edit test reuses uploadsList after
 * leaving the result screen. The details helpers log in the seeded user before building, so tests
 * that use them need no login step of their own.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.MyNewsDetailsFragment;
import com.syrozo.kumaraswamy.fragments.MyNewsReview;
import com.syrozo.kumaraswamy.fragments.MyNewsUploads;
import com.syrozo.kumaraswamy.fragments.SubmitContentEdit;
import com.syrozo.kumaraswamy.fragments.SubmitContentViewPager;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend field and the context(), waitUntil, idle and loginSeededUser helpers used
 * unqualified below are inherited from AppTest.
 */
public class MyNewsJobsTest extends AppTest {

    /** The My uploads list once it holds count rows, laid out so that its rows are bound. */
    static RecyclerView uploadsList(LandingScreenTemp landing, int count) {
        // Polls until the tab fragment and its view exist, the adapter holds exactly count rows,
        // and the progress layout is GONE. A null tab or view counts as not ready, so the poll
        // keeps going instead of throwing while the pager is still attaching its pages.
        waitUntil(() -> {
            MyNewsUploads uploads = SubmitNewsJobsTest.tab(landing, MyNewsUploads.class);
            if (uploads == null || uploads.getView() == null) return false;
            RecyclerView list = uploads.getView().findViewById(R.id.newsList);
            return list.getAdapter().getItemCount() == count
                    && uploads.getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE;
        });
        // The list is looked up again because the lambda's local is out of scope here. Laying it
        // out is what makes findViewHolderForAdapterPosition return holders instead of null.
        RecyclerView list = SubmitNewsJobsTest.tab(landing, MyNewsUploads.class).getView().findViewById(R.id.newsList);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // EXACTLY specs of 1080 by 1920 pixels give a view with no real window a size, so
        // RecyclerView binds the rows that fit in that height; rows further down stay unbound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position is not bound, so callers lay the list out
        // first; NewsJobsTest.row asserts instead.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Picasso shows a loaded picture as its own drawable; placeholder and error are plain resources. */
    static boolean loaded(ImageView image) {
        // A null drawable counts as not loaded, so callers can poll this while the request is
        // still running.
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static MyNewsDetails details(String newsId) {
        // Opens the details the way a list row does, in NEWS_DETAILS_NEWS mode with
        // fromNotification false.
        return details(detailsIntent(newsId));
    }

    static Intent detailsIntent(String newsId) {
        return new Intent(context(), MyNewsDetails.class).putExtra("newsId", newsId)
                .putExtra("newsDetailsId", Constants.NEWS_DETAILS_NEWS).putExtra("fromNotification", false);
    }

    static MyNewsDetails details(Intent intent) {
        // Logs in first, so every details screen opened here is seen as the seeded user. The wait
        // needs both MyNewsDetailsFragment in the container and its progress layout GONE, then
        // idles a further 100 before returning.
        loginSeededUser();
        MyNewsDetails activity = Robolectric.buildActivity(MyNewsDetails.class, intent).setup().get();
        waitUntil(() -> shown(activity) instanceof MyNewsDetailsFragment
                && shown(activity).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        idle(100);
        return activity;
    }

    static Fragment shown(MyNewsDetails activity) {
        // Details, comments and edit fragments replace one another in containerLayout, so tests
        // tell the screens apart with instanceof on this result.
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    static Menu menu(MyNewsDetails activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static LandingScreenTemp openMyUploads() {
        // Index 1 of the Submit News pager is the My uploads tab; the empty-list test shows that
        // index 0 is the tab its link returns to.
        LandingScreenTemp landing = SubmitNewsJobsTest.openSubmitNews();
        pager(landing).setCurrentItem(1);
        return landing;
    }

    static ViewPager pager(LandingScreenTemp landing) {
        // The cast assumes SubmitContentViewPager is the fragment in container_frame, and fails if
        // another fragment is showing there.
        SubmitContentViewPager screen = (SubmitContentViewPager) landing.getSupportFragmentManager()
                .findFragmentById(R.id.container_frame);
        return screen.getView().findViewById(R.id.viewPager);
    }

    @Test
    public void myUploadsListTheUsersNews() {
        backend.update("news", "newsId", "8", "imagePath", "n8.jpg"); // a plain file name
        LandingScreenTemp landing = openMyUploads();
        // Three rows come back for the seeded user, one per status: Deleted at 0, Pending at 1 and
        // Published at 2.
        RecyclerView list = uploadsList(landing, 3);

        assertEquals("Old notice about a water cut", text(list, 0, R.id.newsHeaderTV));
        assertEquals("Status: Deleted", text(list, 0, R.id.newsStatusTV));
        assertEquals("Street lights out on Station Road", text(list, 1, R.id.newsHeaderTV));
        assertEquals("Status: Pending", text(list, 1, R.id.newsStatusTV));
        // The pending row hides its category view, while the published row below shows Education.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.categoryTV).getVisibility());
        assertEquals("Village school gets a new library", text(list, 2, R.id.newsHeaderTV));
        assertEquals("Education", text(list, 2, R.id.categoryTV));
        // Compared with Utils.parseDate of the stored timestamp, so the check follows whatever
        // format parseDate produces.
        assertEquals(Utils.parseDate("2024-06-03 11:15:00"), text(list, 2, R.id.newsDateTV));
        assertEquals("Status: Published", text(list, 2, R.id.newsStatusTV));
        // The published and pending rows must finish loading their pictures; the deleted row at 0
        // must not show a loaded one.
        waitUntil(() -> loaded((ImageView) row(list, 2).findViewById(R.id.newsImg)));
        waitUntil(() -> loaded((ImageView) row(list, 1).findViewById(R.id.newsImg)));
        assertFalse(loaded((ImageView) row(list, 0).findViewById(R.id.newsImg)));

        // Robolectric only records the started intent, so the test reads it back and builds
        // MyNewsDetails from it through details(opened).
        row(list, 2).findViewById(R.id.allNewsLayout).performClick();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(MyNewsDetails.class.getName(), opened.getComponent().getClassName());
        MyNewsDetails activity = details(opened);
        assertEquals("Village school gets a new library",
                ((TextView) shown(activity).getView().findViewById(R.id.newsTV)).getText().toString());
    }

    @Test
    public void noUploadsShowTheEmptyMessageWhoseLinkOpensTheSubmitTab() {
        // Moves every news of user 2 to user 3. The review test stores userId 2 for the signed-in
        // user, so this leaves that user with no uploads.
        backend.update("news", "userId", "2", "userId", "3");
        LandingScreenTemp landing = openMyUploads();
        waitUntil(() -> SubmitNewsJobsTest.tab(landing, MyNewsUploads.class).getView()
                .findViewById(R.id.noNewsLayout).getVisibility() == View.VISIBLE);
        View uploads = SubmitNewsJobsTest.tab(landing, MyNewsUploads.class).getView();
        assertEquals(View.GONE, uploads.findViewById(R.id.newsList).getVisibility());
        // The pager is still on index 1 before the tap, so the later check shows that the link
        // itself moved it.
        assertEquals(1, pager(landing).getCurrentItem());

        uploads.findViewById(R.id.uploadNewsTV).performClick();
        assertEquals(0, pager(landing).getCurrentItem());
    }

    /** Gives the news item 3 a second picture, so that its details show the thumbnail strip. */
    static void addSecondPicture(BackendServer backend) {
        // Key 20 adds a new row to news_images for news 3. The item's main picture stays
        // news_images/n3.jpg, which the tap on the large image checks.
        Map<String, String> second = new HashMap<>();
        second.put("newsImageId", "20");
        second.put("newsId", "3");
        second.put("imagePath", "news_images/n1-2.jpg");
        second.put("uploadDate", "2024-06-03 11:20:00");
        backend.insert("news_images", second);
    }

    @Test
    public void publishedNewsShowsDetailsCommentsReportAndShare() {
        addSecondPicture(backend);
        // News 3 is the seeded user's published upload, reported by Test User, with one seeded
        // comment.
        MyNewsDetails activity = details("3");
        View page = shown(activity).getView();
        assertEquals("Village school gets a new library", ((TextView) page.findViewById(R.id.newsTV)).getText().toString());
        assertEquals("Residents raised the money for two thousand books.",
                ((TextView) page.findViewById(R.id.newsTopicTV)).getText().toString());
        assertEquals("Residents of the village raised the money for a library of two thousand books.",
                ((TextView) page.findViewById(R.id.news_detailsTV)).getText().toString());
        assertEquals("Reported by: Test User", ((TextView) page.findViewById(R.id.authorNameTV)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewsCommentLayout).getVisibility());
        assertEquals("1", ((TextView) page.findViewById(R.id.commentCountTV)).getText().toString());
        waitUntil(() -> loaded((ImageView) page.findViewById(R.id.newsDetailsImg)));
        // The thumbnail strip shows because of the second picture added above; img2 is the
        // thumbnail that must load.
        assertEquals(View.VISIBLE, page.findViewById(R.id.allImageLayout).getVisibility());
        waitUntil(() -> loaded((ImageView) page.findViewById(R.id.img2)));
        // Published news offers Share and hides Edit; the pending case in a later test is the
        // reverse.
        assertTrue(menu(activity).findItem(R.id.action_share).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_edit).isVisible());

        // Tapping the large picture starts ImageDetails with the stored path as an extra. The
        // viewer is then built from that intent to check that the picture loads.
        page.findViewById(R.id.newsDetailsImg).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetails.class.getName(), image.getComponent().getClassName());
        assertEquals("news_images/n3.jpg", image.getStringExtra("imagePath"));
        ImageDetails viewer = Robolectric.buildActivity(ImageDetails.class, image).setup().get();
        waitUntil(() -> loaded((ImageView) viewer.findViewById(R.id.imageView)));

        // share taps within a second of the last one are ignored; the emulated clock starts near zero
        idle(1000);
        // The chooser wraps the text intent in EXTRA_INTENT. The link ends with the news id
        // followed by the heading, lowercased and joined with hyphens.
        menu(activity).performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("/newsdetails/3-village-school-gets-a-new-library"));

        // The report dialog sends its text. The backend row for news 3 in reports holds that
        // comment and the signed-in user's name.
        page.findViewById(R.id.reportNewsLayout).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.reportET)).setText("Wrong village name");
        report.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you. The news has been reported.", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = backend.row("reports", "newsId", "3");
        assertEquals("Wrong village name", stored.get("comment"));
        assertEquals("Test User", stored.get("name"));

        // Tapping the comment layout replaces the details fragment with MyNewsReview in the same
        // container.
        page.findViewById(R.id.commentLayout).performClick();
        waitUntil(() -> shown(activity) instanceof MyNewsReview);
    }

    @Test
    public void firstThumbnailOfNewsWithAPictureWithoutAFolderOrNoneShowsItOrTheErrorImage() {
        addSecondPicture(backend);
        // A path without a folder must not break a tap on the first thumbnail. That tap is made
        // without any assertion, so it only has to pass without an exception.
        backend.update("news", "newsId", "3", "imagePath", "n3.jpg");
        shown(details("3")).getView().findViewById(R.id.refImgLayout1).performClick();
        // With an empty path, the same tap on a fresh screen must put the ic_error resource into
        // the large image.
        backend.update("news", "newsId", "3", "imagePath", "");
        View page = shown(details("3")).getView();
        page.findViewById(R.id.refImgLayout1).performClick();
        ImageView large = page.findViewById(R.id.newsDetailsImg);
        // getCreatedFromResId names the resource the drawable was inflated from, which is how the
        // error image is recognised.
        assertEquals(R.mipmap.ic_error, shadowOf(large.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onlyUnpublishedNewsOffersEditAndOthersNewsIsRefused() {
        // News 8 is the seeded user's pending upload, 9 the deleted one and 1 another user's; each
        // one gets its own activity.
        MyNewsDetails pending = details("8");
        View page = shown(pending).getView();
        assertEquals(View.GONE, page.findViewById(R.id.viewsCommentLayout).getVisibility());
        assertFalse(page.findViewById(R.id.commentLayout).isEnabled());
        assertTrue(menu(pending).findItem(R.id.action_edit).isVisible());
        assertFalse(menu(pending).findItem(R.id.action_share).isVisible());

        MyNewsDetails deleted = details("9");
        assertFalse(menu(deleted).findItem(R.id.action_edit).isVisible());
        assertFalse(menu(deleted).findItem(R.id.action_share).isVisible());

        // Another user's news hides the whole scrollView and shows only the refusal text.
        MyNewsDetails other = details("1");
        View refused = shown(other).getView();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.noPermissionTV).getVisibility());
        assertEquals("You are not authorised to view this news",
                ((TextView) refused.findViewById(R.id.noPermissionTV)).getText().toString());
        assertEquals(View.GONE, refused.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void commentsOnMyNewsListAndPostReview() {
        MyNewsDetails activity = details("3");
        shown(activity).getView().findViewById(R.id.commentLayout).performClick();
        waitUntil(() -> shown(activity) instanceof MyNewsReview && shown(activity).getView() != null
                && shown(activity).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        View page = shown(activity).getView();
        RecyclerView list = page.findViewById(R.id.reviewList);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());

        EditText input = page.findViewById(R.id.chatTextET);
        // A review of only spaces is not sent. idle(300) gives a wrongly sent request time to
        // reach the backend, and then both the request log and the list must be unchanged.
        input.setText("   ");
        page.findViewById(R.id.sendMsgLayout).performClick();
        idle(300);
        assertNull(backend.row("requests", "endpoint", "submitNewsReview"));
        assertEquals(1, list.getAdapter().getItemCount());

        input.setText("Great work by the villagers");
        page.findViewById(R.id.sendMsgLayout).performClick();
        // The send ends in a reviews row carrying the signed-in user's id 2 and news id 3.
        waitUntil(() -> backend.row("reviews", "review", "Great work by the villagers") != null);
        Map<String, String> stored = backend.row("reviews", "review", "Great work by the villagers");
        assertEquals("2", stored.get("userId"));
        assertEquals("3", stored.get("newsId"));
        // The expected date is derived from the backend's own reviewDate, not from local time. The
        // new review must appear at position 0, above the seeded one.
        String date = Utils.parseDate(stored.get("reviewDate"));
        waitUntil(() -> {
            // Laid out on every poll, because rows added to the adapter are only bound on the next
            // layout.
            layout(list);
            return list.getAdapter().getItemCount() == 2 && date.equals(text(list, 0, R.id.reviewsDateTV));
        });
        assertEquals("Great work by the villagers", text(list, 0, R.id.otherCommentTV));
        assertEquals("Test User", text(list, 0, R.id.reviewerNameTV));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void backFromCommentsShowsTheNewsAndBackAgainLeaves() {
        // Opened in NEWS_DETAILS_COMMENT mode, the activity goes straight to the comments. The
        // first back must bring up the details fragment, and only the second back finishes the
        // activity.
        loginSeededUser();
        Intent intent = new Intent(context(), MyNewsDetails.class).putExtra("newsId", "3")
                .putExtra("newsDetailsId", Constants.NEWS_DETAILS_COMMENT);
        MyNewsDetails activity = Robolectric.buildActivity(MyNewsDetails.class, intent).setup().get();
        waitUntil(() -> shown(activity) instanceof MyNewsReview);
        activity.onBackPressed();
        waitUntil(() -> shown(activity) instanceof MyNewsDetailsFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the comments of the shown news and sends these reviews while the backend (held here) answers nothing. */
    static View sendWhileCommentsLoad(BackendServer backend, MyNewsDetails activity, String... reviews) {
        // Everything in this block runs before the monitor is released, so the comments load and
        // every review send are pending at the same time, sent in the order given. For the same
        // reason the wait inside checks only the fragment and its view, never the progress layout,
        // because that would need a backend answer.
        synchronized (backend) {
            shown(activity).getView().findViewById(R.id.commentLayout).performClick();
            waitUntil(() -> shown(activity) instanceof MyNewsReview && shown(activity).getView() != null);
            View page = shown(activity).getView();
            for (String review : reviews) {
                ((EditText) page.findViewById(R.id.chatTextET)).setText(review);
                page.findViewById(R.id.sendMsgLayout).performClick();
            }
            return page;
        }
    }

    @Test
    public void reviewsSentWhileTheCommentsLoadKeepTheirRowsIdsAndDates() {
        // Two reviews sent while loading, plus the one seeded comment, make three rows, with the
        // newest, Second!, at 0. Both sent rows must hide their per-row progressBar, and both must
        // show dates taken from their stored backend rows.
        RecyclerView list = sendWhileCommentsLoad(backend, details("3"), "First!", "Second!").findViewById(R.id.reviewList);
        waitUntil(() -> {
            layout(list);
            return list.getAdapter().getItemCount() == 3
                    && row(list, 0).findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && row(list, 1).findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        assertEquals("Second!", text(list, 0, R.id.otherCommentTV));
        assertEquals("First!", text(list, 1, R.id.otherCommentTV));
        assertEquals(Utils.parseDate(backend.row("reviews", "review", "Second!").get("reviewDate")),
                text(list, 0, R.id.reviewsDateTV));
        assertEquals(Utils.parseDate(backend.row("reviews", "review", "First!").get("reviewDate")),
                text(list, 1, R.id.reviewsDateTV));
    }

    @Test
    public void commentsOfWithdrawnNewsRefuseTheLoadAndTheReviewWithoutACrash() {
        MyNewsDetails activity = details("3");
        // Renaming the newsId after the details are shown means news 3 no longer exists under its
        // old id when the comments load and the review send run.
        backend.update("news", "newsId", "3", "newsId", "withdrawn");
        sendWhileCommentsLoad(backend, activity, "Too late");
        // Two dialogs are expected; the latest one reads News not found, and idle(300) checks that
        // nothing crashes after they appear.
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        idle(300);
        assertEquals("News not found",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMsgTV)).getText().toString());
    }

    /** Runs open, waits until opened, and leaves the screen briefly while it loads. */
    void leaveBrieflyWhileLoading(ActivityController<?> screen, Runnable open, Callable<Boolean> opened) {
        // The open step and the wait both run inside AppTest's pausedWhileLoading, so the wait
        // ends before that helper resumes the screen.
        pausedWhileLoading(screen, () -> {
            open.run();
            waitUntil(opened);
        });
    }

    static boolean showsForm(MyNewsDetails activity) {
        // Both the details and the edit fragments show their content in a scrollView, so this one
        // check serves both screens.
        return shown(activity).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void screensLeftBrieflyWhileLoadingShowTheirContentOnReturn() {
        loginSeededUser();
        // The controller is built without setup, so setup itself can serve as the open step; () ->
        // true adds no wait of its own.
        ActivityController<MyNewsDetails> pending = Robolectric.buildActivity(MyNewsDetails.class, detailsIntent("8"));
        leaveBrieflyWhileLoading(pending, pending::setup, () -> true);
        waitUntil(() -> showsForm(pending.get()));
        // The Edit menu item is tapped inside the same brief leave, and the edit form must still
        // show on return.
        leaveBrieflyWhileLoading(pending, () -> menu(pending.get()).performIdentifierAction(R.id.action_edit, 0),
                () -> shown(pending.get()) instanceof SubmitContentEdit && shown(pending.get()).getView() != null);
        waitUntil(() -> showsForm(pending.get()));

        ActivityController<MyNewsDetails> published = Robolectric.buildActivity(MyNewsDetails.class, detailsIntent("3")).setup();
        waitUntil(() -> showsForm(published.get()));
        // The comments are opened inside the leave; on return their single seeded row must load
        // and the progress layout must be hidden.
        leaveBrieflyWhileLoading(published, () -> shown(published.get()).getView().findViewById(R.id.commentLayout).performClick(),
                () -> shown(published.get()) instanceof MyNewsReview && shown(published.get()).getView() != null);
        waitUntil(() -> ((RecyclerView) shown(published.get()).getView().findViewById(R.id.reviewList)).getAdapter().getItemCount() == 1
                && shown(published.get()).getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);

        ActivityController<LandingScreenTemp> landing = dashboardScreen();
        // The landing screen is set up and sent to Submit News through its drawer inside the
        // leave; afterwards the uploads tab must still reach its three rows.
        leaveBrieflyWhileLoading(landing, () -> landing.setup().get().onNavigationItemSelected(
                        ((NavigationView) landing.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_submitNews)),
                () -> SubmitNewsJobsTest.tab(landing.get(), MyNewsUploads.class) != null
                        && SubmitNewsJobsTest.tab(landing.get(), MyNewsUploads.class).getView() != null);
        uploadsList(landing.get(), 3);
    }

    /** Opens the Edit menu of the given upload and waits for the form filled from the server. */
    static View openEdit(MyNewsDetails activity) {
        // The wait needs SubmitContentEdit with its scrollView visible, so the form has already
        // been filled from the server when the caller reads it.
        menu(activity).performIdentifierAction(R.id.action_edit, 0);
        waitUntil(() -> shown(activity) instanceof SubmitContentEdit && shown(activity).getView() != null
                && shown(activity).getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return shown(activity).getView();
    }

    static String field(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void editPendingNewsWithNewPicture() {
        MyNewsDetails activity = details("8");
        View form = openEdit(activity);
        assertEquals("Street lights out on Station Road", field(form, R.id.titleET));
        assertEquals("The lights have been out for a week.", field(form, R.id.abstractET));
        assertEquals("The street lights on Station Road have been out for a week.", field(form, R.id.discussionET));

        ((EditText) form.findViewById(R.id.titleET)).setText("Street lights fixed on Station Road");
        // The picture is picked and the submission confirmed with SubmitNewsJobsTest's steps, and
        // the next started activity must be ResultScreen.
        SubmitNewsJobsTest.pickFromGallery(activity, form);
        form.findViewById(R.id.submitBtn).performClick();
        SubmitNewsJobsTest.confirm();
        Intent result = SubmitNewsJobsTest.nextStarted(activity, ResultScreen.class);

        // The logged updateNews request carries news id 8 and isPhotoAdded true. The stored row
        // gets the new heading and a cropped picture.
        Map<String, String> sent = backend.row("requests", "endpoint", "updateNews");
        assertEquals("8", sent.get("newsId"));
        assertEquals("true", sent.get("isPhotoAdded"));
        Map<String, String> news = backend.row("news", "newsId", "8");
        assertEquals("Street lights fixed on Station Road", news.get("heading"));
        SubmitNewsJobsTest.assertCropped(backend.picture(news.get("imagePath")));

        // Leaving the result screen lands on LandingScreenTemp. Moving to the uploads tab again
        // shows the new title on row 1, the pending item.
        LandingScreenTemp landing = SubmitNewsJobsTest.leaveResultScreen(result);
        waitUntil(() -> SubmitNewsJobsTest.tab(landing, MyNewsUploads.class) != null);
        pager(landing).setCurrentItem(1);
        RecyclerView list = uploadsList(landing, 3);
        assertEquals("Street lights fixed on Station Road", text(list, 1, R.id.newsHeaderTV));
    }

    @Test
    public void editWithoutNewPictureKeepsTheStoredOneAndEmptyTitleSendsNothing() {
        MyNewsDetails activity = details("8");
        View form = openEdit(activity);
        EditText title = form.findViewById(R.id.titleET);
        // An empty title is stopped locally with the valEnterTitle error, and no updateNews
        // request is logged even after idle(300).
        title.setText("");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(context().getString(R.string.valEnterTitle), title.getError().toString());
        idle(300);
        assertNull(backend.row("requests", "endpoint", "updateNews"));

        title.setText("Street lights still out");
        ((EditText) form.findViewById(R.id.discussionET)).setText("Two weeks now.");
        form.findViewById(R.id.submitBtn).performClick();
        SubmitNewsJobsTest.confirm();
        SubmitNewsJobsTest.nextStarted(activity, ResultScreen.class);
        Map<String, String> sent = backend.row("requests", "endpoint", "updateNews");
        // With no new picture, isPhotoAdded is false and no image is sent, while the stored path
        // keeps its news_images/ folder.
        assertEquals("false", sent.get("isPhotoAdded"));
        assertNull(sent.get("image"));
        Map<String, String> news = backend.row("news", "newsId", "8");
        assertEquals("Two weeks now.", news.get("description"));
        assertEquals("news_images/n8.jpg", news.get("imagePath"));
    }
}
