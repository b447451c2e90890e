/*
 * Tests the Submit news form from start to end. Each test logs the seeded user in, opens the form
 * through the drawer, fills its three text fields and may add a picture from the gallery or
 * camera. It then confirms and checks what the in-process backend stored, looking rows up by
 * heading. The static helpers act as the system would: they answer permission requests, feed
 * picker results through the content resolver shadow and run the crop activity. They do this in
 * the order the form starts those screens, so calling them in another order leaves the wrong
 * intent at the head of the started-activity queue.
 */
package com.syrozo.kumaraswamy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.SubmitContent;
import com.syrozo.kumaraswamy.fragments.SubmitContentViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitNewsJobsTest extends AppTest {

    /** Logs the seeded user in and opens Submit news from the drawer; returns the dashboard activity. */
    static LandingScreenTemp openSubmitNews() {
        loginSeededUser();
        LandingScreenTemp landing = dashboardScreen().setup().get();
        NavigationView nav = landing.findViewById(R.id.nav_view);
        landing.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_submitNews));
        // Waits until the tab exists and its view is created, because the pager attaches its child
        // fragments later; reading the form before that would give a null view.
        waitUntil(() -> tab(landing, SubmitContent.class) != null && tab(landing, SubmitContent.class).getView() != null);
        return landing;
    }

    /** The tab of the given class inside the Submit news pager, or null. */
    static <T extends Fragment> T tab(LandingScreenTemp landing, Class<T> type) {
        // Returns null instead of failing so it can serve as a waitUntil condition; the container
        // must hold a SubmitContentViewPager whose view exists.
        Fragment pager = landing.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        if (!(pager instanceof SubmitContentViewPager) || pager.getView() == null) return null;
        // The first child fragment of the requested type wins.
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one colour, so compress yields a decodable JPEG of exactly width
        // by height.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Grants the permission the form asked for and answers the request as the system would. */
    static void grantLastRequest(Activity host, String permission) {
        // the system's permission screen is started for a result too
        shadowOf(host).getNextStartedActivityForResult();
        // Only the first requested permission is compared, so the form is expected to ask for one
        // permission per request.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // Granted in the application shadow before the callback, so later checkSelfPermission
        // calls agree with the answer given.
        shadowOf(host.getApplication()).grantPermissions(permission);
        // The request's own code is passed back so the host can hand the answer to the fragment
        // that asked.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the crop screen on the intent the form started and hands its result back. */
    static void runCrop(Activity host) {
        // Takes the next started-for-result intent, which must be the crop screen; anything
        // started for a result before it has to be drained first.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        // Only create() runs; the result code and intent handed back are whatever CropImage has
        // set by then.
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).create().get();
        // Delivers the crop result to the host's onActivityResult for the matching request, which
        // takes it on to the form.
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Picks a 900x900 picture from the gallery (content uri) through the form's picture dialog. */
    static void pickFromGallery(Activity host, View form) {
        form.findViewById(R.id.editImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        // A request is answered only when the permission is missing, so the helper works on a
        // first pick and on picks after the permission is granted.
        if (host.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            grantLastRequest(host, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(900, 900)));
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After the pick the form starts the crop screen, which must be answered before the
        // picture is set.
        runCrop(host);
    }

    /** Waits for the host to start the given screen, passing over what it started before (pickers, crop). */
    static Intent nextStarted(Activity host, Class<? extends Activity> screen) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // Drains the started activities and drops each one that does not match, including
            // intents without a component such as pickers. It stops at the first match, so any
            // later intents stay queued.
            while ((next = shadowOf(host).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    static void fill(View form, String title, String summary, String text) {
        ((EditText) form.findViewById(R.id.titleET)).setText(title);
        ((EditText) form.findViewById(R.id.abstractET)).setText(summary);
        ((EditText) form.findViewById(R.id.discussionET)).setText(text);
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is taken to be the confirmation shown by the submit button; its submit
        // button starts the upload.
        dialog.findViewById(R.id.submit_button).performClick();
    }

    /** A submitted picture as the backend stored it: SubmitContent's 600x400 crop. */
    static void assertCropped(byte[] picture) {
        Bitmap stored = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertEquals(600, stored.getWidth());
        assertEquals(400, stored.getHeight());
    }

    /** Checks the result screen's success message, leaves it and answers the landing screen it opens. */
    static LandingScreenTemp leaveResultScreen(Intent result) {
        ResultScreen screen = Robolectric.buildActivity(ResultScreen.class, result).setup().get();
        assertEquals(context().getString(R.string.submitNewsSuccessMsg),
                ((TextView) screen.findViewById(R.id.resultInfoTV)).getText().toString());
        screen.findViewById(R.id.req_submitBtn).performClick();
        Intent back = nextStarted(screen, LandingScreenTemp.class);
        // The result screen must finish, so leaving it does not leave it on the back stack.
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(LandingScreenTemp.class, back).setup().get();
    }

    @Test
    public void submitNewsWithGalleryPicture() throws Exception {
        LandingScreenTemp landing = openSubmitNews();
        View form = tab(landing, SubmitContent.class).getView();
        fill(form, "Bridge opened", "The new bridge is open", "It opened this morning.");
        pickFromGallery(landing, form);
        // The clear button becomes visible only once a picture is set.
        assertEquals(View.VISIBLE, form.findViewById(R.id.clearImg).getVisibility());
        // the picture dialog opened again a second later (its file names go by the second) and cancelled keeps it
        Thread.sleep(1000);
        form.findViewById(R.id.editImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        form.findViewById(R.id.submitBtn).performClick();
        confirm();
        // Waiting for the result screen also waits for the upload, so the backend rows are only
        // read after the submit has been answered.
        Intent result = nextStarted(landing, ResultScreen.class);

        Map<String, String> news = backend.row("news", "heading", "Bridge opened");
        assertEquals("The new bridge is open", news.get("shortDescription"));
        assertEquals("It opened this morning.", news.get("description"));
        // "2" is the userId that loginSeededUser stores.
        assertEquals("2", news.get("userId"));
        assertCropped(backend.picture(news.get("imagePath")));

        LandingScreenTemp again = leaveResultScreen(result);
        waitUntil(() -> tab(again, SubmitContent.class) != null);
        ViewPager pager = again.getSupportFragmentManager().findFragmentById(R.id.container_frame).getView()
                .findViewById(R.id.viewPager);
        // Returning from the result screen opens the pager at its first tab, the form.
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        RecyclerView uploads = MyNewsJobsTest.uploadsList(again, 4);
        assertEquals("Bridge opened", MyNewsJobsTest.text(uploads, 0, R.id.newsHeaderTV));
        // The new upload is listed first and still pending.
        assertEquals("Status: Pending", MyNewsJobsTest.text(uploads, 0, R.id.newsStatusTV));
    }

    @Test
    public void cameraPictureGoesThroughTheProviderWithoutExternalStorage() throws Exception {
        // With external storage removed, the camera's output has to go through the app's own
        // content provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LandingScreenTemp landing = openSubmitNews();
        View form = tab(landing, SubmitContent.class).getView();
        fill(form, "Camera news", "Taken now", "Seen on the road.");
        shadowOf(landing.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.editImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraLayout).performClick();
        // The camera path still asks for write storage before the capture intent is started.
        grantLastRequest(landing, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult capture = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        // the camera app writes its picture through the app's provider
        OutputStream out = landing.getContentResolver().openOutputStream(output);
        out.write(jpeg(800, 800));
        out.close();
        // No data intent, because the picture is already at the EXTRA_OUTPUT uri.
        shadowOf(landing).receiveResult(capture.intent, Activity.RESULT_OK, null);
        runCrop(landing);

        form.findViewById(R.id.submitBtn).performClick();
        confirm();
        nextStarted(landing, ResultScreen.class);
        assertCropped(backend.picture(backend.row("news", "heading", "Camera news").get("imagePath")));
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        LandingScreenTemp landing = openSubmitNews();
        View form = tab(landing, SubmitContent.class).getView();
        EditText title = form.findViewById(R.id.titleET);
        EditText summary = form.findViewById(R.id.abstractET);
        EditText text = form.findViewById(R.id.discussionET);

        // All three errors appear after one press, so validation checks every field instead of
        // stopping at the first empty one.
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(context().getString(R.string.valEnterTitle), title.getError().toString());
        assertEquals(context().getString(R.string.valEnterShortDescription), summary.getError().toString());
        assertEquals(context().getString(R.string.valEnterDescription), text.getError().toString());

        // only the description is trimmed: spaces alone count as empty there
        fill(form, "Title", "Summary", "   ");
        // Errors are cleared so the checks below see only what the second press sets.
        title.setError(null);
        summary.setError(null);
        text.setError(null);
        form.findViewById(R.id.submitBtn).performClick();
        assertNull(title.getError());
        assertNull(summary.getError());
        assertEquals(context().getString(R.string.valEnterDescription), text.getError().toString());

        // No dialog means the confirmation was never shown; after a short idle the backend must
        // hold no uploadNews request either.
        assertNull(ShadowDialog.getLatestDialog());
        idle(500);
        assertNull(backend.row("requests", "endpoint", "uploadNews"));
    }

    @Test
    public void deniedPermissionOpensNoPickerAndClearedPictureIsNotSent() {
        LandingScreenTemp landing = openSubmitNews();
        View form = tab(landing, SubmitContent.class).getView();
        fill(form, "No picture", "Summary", "Text");

        form.findViewById(R.id.editImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        // Drains the system permission screen so that the null check below can only see a picker.
        shadowOf(landing).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest request = shadowOf(landing).getLastRequestedPermission();
        landing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer starts no gallery picker.
        assertNull(shadowOf(landing).getNextStartedActivityForResult());

        // Granted up front, so pickFromGallery skips the permission request.
        shadowOf(landing.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickFromGallery(landing, form);
        // Clearing the picture before submitting must send isPhotoAdded "false", no image field
        // and an empty imagePath.
        form.findViewById(R.id.clearImg).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        confirm();
        nextStarted(landing, ResultScreen.class);
        Map<String, String> sent = backend.row("requests", "endpoint", "uploadNews");
        assertEquals("false", sent.get("isPhotoAdded"));
        assertNull(sent.get("image"));
        assertEquals("", backend.row("news", "heading", "No picture").get("imagePath"));
    }

    @Test
    public void expiredTokenLogsOutAndShowsTheRefusal() {
        LandingScreenTemp landing = openSubmitNews();
        // Changes the token on the server so the one the app stored no longer matches.
        backend.update("users", "userId", "2", "accessToken", "NEWERTOKEN");
        View form = tab(landing, SubmitContent.class).getView();
        fill(form, "Late news", "Summary", "Text");
        form.findViewById(R.id.submitBtn).performClick();
        confirm();
        // The refused upload logs the user out, which clears loggedIn; waiting on that also waits
        // for the answer.
        waitUntil(() -> !prefs().getBoolean("loggedIn", true));

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.alertMsgTV);
        // The dialog shows the server's refusal message as received.
        assertEquals("Access Token invalid", message.getText().toString());
        assertNotNull(nextStarted(landing, Registration_Page.class));
        // The refused upload stored no news row.
        assertNull(backend.row("news", "heading", "Late news"));
    }
}
