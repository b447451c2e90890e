/*
 * Drives the Accounts profile screen and the logout item through LandingScreenTemp as a user
 * would, then checks shared preferences and the backend's users and requests tables. Each test
 * starts with loginSeededUser and a dashboard activity, opens the profile from the drawer and uses
 * waitFor until Accounts is in front. The password tests type into the three fields and press the
 * change button; the picture test follows the gallery pick, the CropImage screen and the upload
 * across two activity results. The logout test follows the two activities started on logout into a
 * guest dashboard. The helpers at the end read and fill Accounts views by id.
 */
package com.syrozo.kumaraswamy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.Accounts;
import com.syrozo.kumaraswamy.fragments.LoginFragment;
import com.syrozo.kumaraswamy.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.syrozo.kumaraswamy.AccountJobsTest.current;
import static com.syrozo.kumaraswamy.AccountJobsTest.dialogMessage;
import static com.syrozo.kumaraswamy.AccountJobsTest.headerName;
import static com.syrozo.kumaraswamy.AccountJobsTest.logIn;
import static com.syrozo.kumaraswamy.AccountJobsTest.runStartedService;
import static com.syrozo.kumaraswamy.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (Accounts: details, password, picture) and log out. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void profileShowsStoredDetailsAndChangedPasswordLogsIn() {
        loginSeededUser();
        // The profile takes the phone number from preferences, so it is stored before the
        // dashboard is built and is then expected in phoneTV.
        prefs().edit().putString("phonenumber", "9876543210").commit();
        LandingScreenTemp landing = dashboard().get();
        Accounts accounts = openProfile(landing);
        assertEquals("Test User", text(accounts, R.id.nameTV));
        assertEquals("user@example.com", text(accounts, R.id.emailTV));
        assertEquals("9876543210", text(accounts, R.id.phoneTV));

        // secret1 is the seeded user's current password, as the MD5 check in the refusal test
        // confirms.
        changePassword(accounts, "secret1", "newpass1", "newpass1");
        // The change completes asynchronously, so the success dialog is polled for rather than
        // checked at once.
        waitUntil(() -> "Password changed successfully".equals(dialogMessage()));
        assertEquals("", text(accounts, R.id.newPwdET));
        // The users table stores the MD5 of the password, so the new hash proves the server
        // applied the change.
        assertEquals(Utils.md5("newpass1"), backend.row("users", "userId", "2").get("password"));

        // a guest session on this device logs in with the new password
        prefs().edit().clear().commit();
        LandingScreenTemp guest = dashboard().get();
        guest.onNavigationItemSelected(guest.navigationView.getMenu().findItem(R.id.nav_profile));
        logIn(waitFor(guest, LoginFragment.class), "user@example.com", "newpass1");
        // The service started by the login is run before waiting, since Accounts appears only
        // after that.
        runStartedService();
        waitFor(guest, Accounts.class);
        assertTrue(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void changePasswordChecksFieldsAndShowsServerRefusal() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard().get();
        Accounts accounts = openProfile(landing);
        EditText oldPwd = accounts.getView().findViewById(R.id.oldPwdET),
                newPwd = accounts.getView().findViewById(R.id.newPwdET),
                confirm = accounts.getView().findViewById(R.id.confirmPwdET);

        // All three fields are empty and all three errors show at once, so each field is checked
        // on its own instead of stopping at the first failure.
        changePassword(accounts, "", "", "");
        assertEquals(landing.getString(R.string.valEnterOldPWD), String.valueOf(oldPwd.getError()));
        assertEquals(landing.getString(R.string.valEnterValidPWD), String.valueOf(newPwd.getError()));
        assertEquals(landing.getString(R.string.valConfirmPWD), String.valueOf(confirm.getError()));
        // Old and new are valid but the confirmation differs, so only confirm gets the mismatch
        // error.
        changePassword(accounts, "secret1", "newpass1", "newpass2");
        assertEquals(landing.getString(R.string.valPWDMismatch), String.valueOf(confirm.getError()));
        // After 500 ms there is still no changePassword request: input that fails validation never
        // reaches the server.
        idle(500);
        assertTrue(backend.row("requests", "endpoint", "changePassword") == null);

        // A wrong old password passes the local checks, the server refuses it, its message is
        // shown in a dialog and the stored hash stays that of secret1.
        changePassword(accounts, "not-my-password", "newpass1", "newpass1");
        waitUntil(() -> "The current password is wrong".equals(dialogMessage()));
        assertEquals(Utils.md5("secret1"), backend.row("users", "userId", "2").get("password"));
    }

    @Test
    public void changePictureFromGalleryUploadsCropAndShowsItInDrawer() throws Exception {
        loginSeededUser();
        ActivityController<LandingScreenTemp> controller = dashboard();
        LandingScreenTemp landing = controller.get();
        Accounts accounts = openProfile(landing);
        // Write-storage permission is granted up front, since the flow below goes on to the
        // picture chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        accounts.getView().findViewById(R.id.editImg).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.galleryLayout).performClick();
        // The gallery click starts a pick for result; the test plays the gallery by answering that
        // intent itself.
        ShadowActivity.IntentForResult pick = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the gallery answers with a picture of the device
        File picked = new File(landing.getCacheDir(), "picked.jpg");
        // A real JPEG is copied so that decoding and cropping work on actual image data.
        Files.copy(new File("stubs/backend/images/blue.jpg").toPath(), picked.toPath());
        // The dashboard is paused and stopped while the gallery and crop screens are in front, and
        // restarted only after both results are delivered.
        controller.pause().stop();
        shadowOf(landing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Receiving the picked picture makes the dashboard start CropImage for result.
        ShadowActivity.IntentForResult crop = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // Built from the started intent, the crop screen works on the picked file and sets
        // RESULT_OK during setup, with no user step.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop result is handed back to the dashboard as the answer to the crop request.
        shadowOf(landing).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        controller.restart().resume();

        // The upload runs in the background; once done, preferences hold the server path under
        // profile_pics/, which must match the users row and a picture the backend stores.
        waitUntil(() -> prefs().getString("proPic", "").startsWith("profile_pics/"));
        String proPic = prefs().getString("proPic", "");
        assertEquals(proPic, backend.row("users", "userId", "2").get("profilePic"));
        assertNotNull(backend.picture(proPic));
        ImageView header = landing.navigationView.getHeaderView(0).findViewById(R.id.profileImageView);
        // the drawer header shows the uploaded square crop (400 x 400) instead of the default picture
        waitUntil(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 400);
        assertEquals(400, ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void logoutStoresGuestAndAppTreatsUserAsGuest() {
        loginSeededUser();
        LandingScreenTemp landing = dashboard().get();
        // The logout item's title tells the two states apart: Logout while logged in, Login for a
        // guest.
        assertEquals("Logout", landing.navigationView.getMenu().findItem(R.id.nav_logout).getTitle().toString());

        landing.onNavigationItemSelected(landing.navigationView.getMenu().findItem(R.id.nav_logout));
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", ""));
        assertEquals("GUEST", prefs().getString("username", ""));
        assertEquals("GUEST", prefs().getString("fullName", ""));
        // The null default tells a stored empty email from a missing key.
        assertEquals("", prefs().getString("email", null));

        // a fresh dashboard with the registration page above it
        Intent registration = shadowOf(landing).getNextStartedActivity();
        Intent newDashboard = shadowOf(landing).getNextStartedActivity();
        assertEquals(Registration_Page.class.getName(), registration.getComponent().getClassName());
        assertEquals(LandingScreenTemp.class.getName(), newDashboard.getComponent().getClassName());
        // The registration page is built from its intent to show it opens with what logout passed.
        Robolectric.buildActivity(Registration_Page.class, registration).setup();

        LandingScreenTemp guest = Robolectric.buildActivity(LandingScreenTemp.class, newDashboard).setup().get();
        assertEquals("Login", guest.navigationView.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("GUEST", headerName(guest));
        guest.onNavigationItemSelected(guest.navigationView.getMenu().findItem(R.id.nav_submitNews));
        waitFor(guest, LoginFragment.class);
        // 11004 is the login position for the submit-news item; the profile item uses 11002.
        assertEquals(11004, current(guest).getArguments().getInt("displayPos"));
    }

    // ---- helpers

    private static ActivityController<LandingScreenTemp> dashboard() {
        // Builds the dashboard activity and runs it through setup.
        return dashboardScreen().setup();
    }

    private static Accounts openProfile(LandingScreenTemp landing) {
        // Calls the activity's listener directly, where ShellJobsTest goes through the menu.
        landing.onNavigationItemSelected(landing.navigationView.getMenu().findItem(R.id.nav_profile));
        return waitFor(landing, Accounts.class);
    }

    private static String text(Accounts accounts, int id) {
        // EditText is a TextView, so this also reads input fields such as newPwdET.
        return ((TextView) accounts.getView().findViewById(id)).getText().toString();
    }

    /**
     * All three fields are overwritten before the click, so text from an earlier call never
     * carries over.
     */
    private static void changePassword(Accounts accounts, String oldPwd, String newPwd, String confirm) {
        ((EditText) accounts.getView().findViewById(R.id.oldPwdET)).setText(oldPwd);
        ((EditText) accounts.getView().findViewById(R.id.newPwdET)).setText(newPwd);
        ((EditText) accounts.getView().findViewById(R.id.confirmPwdET)).setText(confirm);
        accounts.getView().findViewById(R.id.changePwdBtn).performClick();
    }
}
