/*
 * Drives the account screens and the two login and registration intent services under Robolectric,
 * then checks the rows the inherited backend holds and the stored preferences. Robolectric only
 * records a started service, so each test fills a form, taps, calls runStartedService to handle
 * the queued intent on the test thread, and then polls with waitUntil for the fragment, dialog or
 * finishing state the answer leads to. answer registers a LocalBroadcastManager receiver before
 * starting a service, so the reply broadcast is caught. requests counts the calls the backend
 * recorded by endpoint, which lets tests prove a call was never sent.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.syrozo.kumaraswamy.fragments.Accounts;
import com.syrozo.kumaraswamy.fragments.LoginFragment;
import com.syrozo.kumaraswamy.fragments.SubmitContentViewPager;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, forgot password, social and guest push registration. */
public class AccountJobsTest extends AppTest {

    // ---- register

    @Test
    public void registerStoresUserAndOpensDashboardWithName() {
        Registration_Page page = registrationPage();
        fillRegistration(page, "New Person", "new@example.com", "9123456789", "secret9", "secret9", true);
        page.findViewById(R.id.registerButton).performClick();
        // Registration goes through an IntentService, so it has to be run here before the page can
        // see any answer.
        runStartedService();

        // The page finishes only once the reply has been handled, so the stored rows and
        // preferences are read after that point.
        waitUntil(page::isFinishing);
        Map<String, String> user = backend.row("users", "email", "new@example.com");
        // The backend keeps the md5 of the password rather than its text, so the expected value is
        // built with the same Utils.md5.
        assertEquals(Utils.md5("secret9"), user.get("password"));
        assertEquals("9123456789", user.get("phoneNo"));
        // The stored gcmid must equal the token InstanceID gives this context, which shows that
        // the push token was registered with the account.
        assertEquals(InstanceID.getInstance(context()).getToken("", "", null), user.get("gcmid"));
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals(user.get("accessToken"), prefs().getString("accessToken", ""));
        assertEquals("new@example.com", prefs().getString("username", ""));

        // The intent the page started is replayed into a new LandingScreenTemp, so the drawer
        // header is checked with the extras the page really sent.
        Intent next = shadowOf(page).getNextStartedActivity();
        LandingScreenTemp landing = Robolectric.buildActivity(LandingScreenTemp.class, next).setup().get();
        assertEquals("New Person", headerName(landing));
        assertEquals("Logout", landing.navigationView.getMenu().findItem(R.id.nav_logout).getTitle().toString());
    }

    @Test
    public void registrationChecksEachFieldAndSendsNothingOnBadInput() {
        Registration_Page page = registrationPage();
        EditText name = page.findViewById(R.id.nameET), email = page.findViewById(R.id.rEmailIdET),
                phone = page.findViewById(R.id.phoneET), pwd = page.findViewById(R.id.pwdEText),
                confirm = page.findViewById(R.id.confirmPwdEText);

        // empty form, terms not ticked: phone is optional
        page.findViewById(R.id.registerButton).performClick();
        // On an empty form every field reports its own error at once. The phone field is optional,
        // so it gets none.
        assertEquals(page.getString(R.string.valEnterName), String.valueOf(name.getError()));
        assertEquals(page.getString(R.string.valEnterEmail), String.valueOf(email.getError()));
        assertNull(phone.getError());
        assertEquals(page.getString(R.string.valEnterValidPWD), String.valueOf(pwd.getError()));
        assertEquals(page.getString(R.string.valConfirmPWD), String.valueOf(confirm.getError()));
        assertEquals(page.getString(R.string.valAgreeTAndC), ShadowToast.getTextOfLatestToast());

        // too short name and phone, bad email, short password, confirmation not matching
        fillRegistration(page, "Al", "not-an-email", "12345", "12345", "123456", true);
        page.findViewById(R.id.registerButton).performClick();
        // Two characters still count as no name, so the error is the same one an empty name gets.
        assertEquals(page.getString(R.string.valEnterName), String.valueOf(name.getError()));
        assertEquals(page.getString(R.string.valEnterValidEmail), String.valueOf(email.getError()));
        // Five digits fail the phone check, while the empty phone above passed.
        assertEquals(page.getString(R.string.valEnterValidPhnNo), String.valueOf(phone.getError()));
        assertEquals(page.getString(R.string.valEnterValidPWD), String.valueOf(pwd.getError()));
        assertEquals(page.getString(R.string.valPWDMismatch), String.valueOf(confirm.getError()));

        // good fields, terms not ticked
        ShadowToast.reset();
        fillRegistration(page, "New Person", "new@example.com", "", "secret9", "secret9", false);
        page.findViewById(R.id.registerButton).performClick();
        // The toast was cleared first, so this assertion proves that the last tap alone raised it.
        assertEquals(page.getString(R.string.valAgreeTAndC), ShadowToast.getTextOfLatestToast());

        // No service was started and no registerUser request was recorded, so every failed attempt
        // above stopped before the network.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, requests("registerUser"));
    }

    @Test
    public void registeringAKnownEmailShowsTheServerMessage() {
        Registration_Page page = registrationPage();
        fillRegistration(page, "Someone Else", "user@example.com", "", "secret9", "secret9", true);
        page.findViewById(R.id.registerButton).performClick();
        runStartedService();

        // The refusal comes back as the dialog text. Waiting on that text covers the asynchronous
        // reply.
        waitUntil(() -> "This email address is already registered".equals(dialogMessage()));
        assertFalse(page.isFinishing());
        assertFalse(prefs().getBoolean("loggedIn", false));
        // The known email still has exactly one row, so the refused request created no duplicate.
        assertEquals(1, countUsers("user@example.com"));
    }

    // ---- log in

    @Test
    public void profileWhileLoggedOutLogsInAndOpensProfile() {
        LandingScreenTemp landing = dashboard();
        // Choosing Profile while logged out shows LoginFragment first. After a good login the
        // dashboard goes on to Accounts, the screen that was asked for.
        landing.onNavigationItemSelected(landing.navigationView.getMenu().findItem(R.id.nav_profile));
        LoginFragment login = waitFor(landing, LoginFragment.class);

        logIn(login, "user@example.com", "secret1");
        runStartedService();
        Accounts accounts = waitFor(landing, Accounts.class);

        // userId 2 is the seeded account behind this login. Its token, id, picture path and phone
        // flag must all reach the preferences.
        assertEquals(backend.row("users", "userId", "2").get("accessToken"), prefs().getString("accessToken", ""));
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals("profile_pics/p2.jpg", prefs().getString("proPic", ""));
        assertTrue(prefs().getBoolean("isPhoneVerified", false));
        assertEquals("Test User", headerName(landing));
        assertEquals("Logout", landing.navigationView.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("9876543210", ((TextView) accounts.getView().findViewById(R.id.phoneTV)).getText().toString());
    }

    @Test
    public void submitNewsWhileLoggedOutRefusesWrongPasswordThenContinuesToSubmitNews() {
        LandingScreenTemp landing = dashboard();
        landing.onNavigationItemSelected(landing.navigationView.getMenu().findItem(R.id.nav_submitNews));
        LoginFragment login = waitFor(landing, LoginFragment.class);

        logIn(login, "user@example.com", "wrong-password");
        runStartedService();
        // A wrong password leaves loggedIn false and the login fragment in place. The same
        // fragment then accepts the right password.
        waitUntil(() -> "Invalid email or password".equals(dialogMessage()));
        assertFalse(prefs().getBoolean("loggedIn", false));
        assertTrue(current(landing) instanceof LoginFragment);

        logIn(login, "user@example.com", "secret1");
        runStartedService();
        // Success continues to the screen first asked for, here SubmitContentViewPager.
        waitFor(landing, SubmitContentViewPager.class);
        assertTrue(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void loginChecksFieldsAndReportsNoNetwork() {
        LandingScreenTemp landing = dashboard();
        // 11002 is the landing position that Constants notes as profile.
        landing.changeToLoginFragment(11002);
        LoginFragment login = waitFor(landing, LoginFragment.class);
        EditText email = login.getView().findViewById(R.id.emailET), pwd = login.getView().findViewById(R.id.pwdET);

        logIn(login, "", "");
        assertEquals(landing.getString(R.string.valEnterEmail), String.valueOf(email.getError()));
        assertEquals(landing.getString(R.string.valEnterValidPWD), String.valueOf(pwd.getError()));
        // A value with an @ but no dotted domain still gets the valid-email error, and neither
        // attempt starts a service.
        logIn(login, "user@example", "12345");
        assertEquals(landing.getString(R.string.valEnterValidEmail), String.valueOf(email.getError()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service answers with the no-network message and sends no
        // checkLogin request. The progress overlay must also be hidden again.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(login, "user@example.com", "secret1");
        runStartedService();
        waitUntil(() -> Constants.NO_NETWORK_CONNECTION.equals(dialogMessage()));
        assertEquals(android.view.View.GONE, login.getView().findViewById(R.id.progressLayout).getVisibility());
        assertEquals(0, requests("checkLogin"));
    }

    // ---- forgot password

    @Test
    public void forgotPasswordChecksEmailAndShowsTheAnswer() {
        LandingScreenTemp landing = dashboard();
        landing.changeToLoginFragment(11002);
        LoginFragment login = waitFor(landing, LoginFragment.class);
        EditText email = login.getView().findViewById(R.id.emailET);
        TextView forgot = login.getView().findViewById(R.id.forgotPwdTV);

        forgot.performClick();
        assertEquals(landing.getString(R.string.valEnterEmail), String.valueOf(email.getError()));
        // Writing (at) in place of @ is refused. After idle(500) there is still no forgotPassword
        // request, which proves the check blocks the call rather than delaying it.
        email.setText("user(at)example.com");
        forgot.performClick();
        assertEquals(landing.getString(R.string.valEnterValidEmail), String.valueOf(email.getError()));
        idle(500);
        assertEquals(0, requests("forgotPassword"));

        // A valid email reaches the server: the recorded request carries it and the reply text is
        // shown as it stands. An unknown email gets the server's refusal instead.
        email.setText("user@example.com");
        forgot.performClick();
        waitUntil(() -> "A link to reset your password has been sent to user@example.com".equals(dialogMessage()));
        assertEquals("user@example.com", backend.row("requests", "endpoint", "forgotPassword").get("email"));

        email.setText("nobody@example.com");
        forgot.performClick();
        waitUntil(() -> "This email address is not registered".equals(dialogMessage()));
    }

    // ---- social and guest push registration

    @Test
    public void socialAndGuestRegistrationPostTheTokenAndBroadcastResults() {
        // This is the token every case below expects the services to register.
        String token = InstanceID.getInstance(context()).getToken("", "", null);

        // platformCode 0 carries the social profile as JSON text, 1 carries the name and email as
        // separate extras, and 3 carries no user at all.
        Intent fb = handleLogin(new Intent().putExtra("platformCode", 0)
                .putExtra("jsonResponse", "{\"name\":\"Face Book\",\"email\":\"fb@example.com\"}"));
        // Both social cases answer 2. userExists tells a new account (false) from a known one
        // (true).
        assertEquals(2, fb.getIntExtra("resultCode", -1));
        assertFalse(fb.getBooleanExtra("userExists", true));
        Map<String, String> fbUser = backend.row("users", "email", "fb@example.com");
        assertEquals("Face Book", fbUser.get("fullName"));
        assertEquals("Facebook", fbUser.get("platform"));
        assertEquals(token, fbUser.get("gcmid"));
        assertEquals(fbUser.get("accessToken"), fb.getStringExtra("atoken"));

        Intent google = handleLogin(new Intent().putExtra("platformCode", 1)
                .putExtra("fullName", "Test User").putExtra("email", "user@example.com"));
        assertEquals(2, google.getIntExtra("resultCode", -1));
        assertTrue(google.getBooleanExtra("userExists", false));
        assertEquals("2", google.getStringExtra("userId"));
        // Row 1 of requests is the second request, the Google one, so the platform name it sent is
        // checked there.
        assertEquals("Google", backend.table("requests").get(1).get("platform"));

        Intent guest = handleLogin(new Intent().putExtra("platformCode", 3));
        // A guest answers 200 and stores the token under userName GUEST in the gcm table.
        assertEquals(200, guest.getIntExtra("resultCode", -1));
        Map<String, String> gcm = backend.row("gcm", "gcmid", token);
        assertEquals("GUEST", gcm.get("userName"));

        // Facebook data without an email cannot be read: server error code, nothing sent
        Intent bad = handleLogin(new Intent().putExtra("platformCode", 0).putExtra("jsonResponse", "{\"name\":\"X\"}"));
        // JSON without an email cannot be read, so the service answers 1 without sending anything.
        assertEquals(1, bad.getIntExtra("resultCode", -1));
        // the server refuses a Google login without an email: its message comes back with code 3
        Intent refused = handleLogin(new Intent().putExtra("platformCode", 1)
                .putExtra("fullName", "No Mail").putExtra("email", ""));
        assertEquals(3, refused.getIntExtra("resultCode", -1));
        assertEquals("Could not get the email address from Google", refused.getStringExtra("sresult"));
        // Four requests were recorded: Facebook, Google, guest and the refused Google login. The
        // unreadable Facebook data never reached the backend.
        assertEquals(4, backend.table("requests").size());
    }

    @Test
    public void servicesAnswerAServerErrorWhenTheyCannotRead() {
        // an intent without extras: the waiting screen still gets an answer
        assertEquals(1, handleLogin(new Intent()).getIntExtra("resultCode", -1));
        // RegistrationIntentService replies on its own action and also answers 1 for an intent
        // with no extras.
        assertEquals(1, answer(RegistrationIntentService.class, "registrationCompleteHDKumaraswamy", new Intent())
                .getIntExtra("resultCode", -1));
    }

    // ---- helpers

    static Registration_Page registrationPage() {
        Intent intent = new Intent(context(), Registration_Page.class).putExtra("activityCode", 1);
        // setup takes the activity through create, start and resume, so its views exist before any
        // field is filled.
        return Robolectric.buildActivity(Registration_Page.class, intent).setup().get();
    }

    static void fillRegistration(Registration_Page page, String name, String email, String phone, String pwd,
                                 String confirm, boolean terms) {
        EditText nameET = page.findViewById(R.id.nameET);
        nameET.requestFocus();
        shadowOf(page).setCurrentFocus(nameET); // the user typed into the form
        nameET.setText(name);
        ((EditText) page.findViewById(R.id.rEmailIdET)).setText(email);
        ((EditText) page.findViewById(R.id.phoneET)).setText(phone);
        ((EditText) page.findViewById(R.id.pwdEText)).setText(pwd);
        ((EditText) page.findViewById(R.id.confirmPwdEText)).setText(confirm);
        ((CheckBox) page.findViewById(R.id.checkBox)).setChecked(terms);
    }

    static LandingScreenTemp dashboard() {
        return dashboardScreen().setup().get();
    }

    static Fragment current(LandingScreenTemp landing) {
        return landing.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    static <T extends Fragment> T waitFor(LandingScreenTemp landing, Class<T> type) {
        // A fragment becomes current when its transaction commits and is resumed later. Waiting
        // for both means getView and the clicks act on a live screen.
        waitUntil(() -> type.isInstance(current(landing)) && current(landing).isResumed());
        return type.cast(current(landing));
    }

    /** Types the email and password into the login form and taps Login. */
    static void logIn(LoginFragment login, String email, String pwd) {
        ((EditText) login.getView().findViewById(R.id.emailET)).setText(email);
        ((EditText) login.getView().findViewById(R.id.pwdET)).setText(pwd);
        login.getView().findViewById(R.id.loginBtn).performClick();
    }

    static String headerName(LandingScreenTemp landing) {
        return ((TextView) landing.navigationView.getHeaderView(0).findViewById(R.id.usernameTV)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while the latest dialog is missing, hidden or has no alertMsgTV, so
        // waitUntil keeps polling instead of failing on a null.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.alertMsgTV) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.alertMsgTV)).getText().toString();
    }

    /** Runs the IntentService the app started, as the host does. */
    static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String name = intent.getComponent().getClassName();
        // Only the two services these tests expect are run, matched by class name, and any other
        // started service fails the test at once. onHandleIntent is called directly on the test
        // thread.
        if (name.equals(LoginIntentService.class.getName())) {
            Robolectric.buildService(LoginIntentService.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(RegistrationIntentService.class.getName())) {
            Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        } else {
            throw new AssertionError("unexpected service " + name);
        }
    }

    private Intent handleLogin(Intent intent) {
        return answer(LoginIntentService.class, "emailLoginCompleteHDKumaraswamy", intent);
    }

    /** Starts the service with the intent and returns the broadcast it answers with. */
    private Intent answer(Class<?> service, String action, Intent intent) {
        // The receiver is registered before the service starts, so a reply sent during
        // runStartedService is not missed. It is unregistered afterwards, so no receiver is left
        // for the next call.
        final List<Intent> answers = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                answers.add(i);
            }
        };
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, new IntentFilter(action));
        // setClass points the caller's intent at the service while keeping its extras.
        intent.setClass(context(), service);
        context().startService(intent);
        runStartedService();
        waitUntil(() -> !answers.isEmpty());
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
        // Only the first reply is returned, and any later one is ignored.
        return answers.get(0);
    }

    /**
     * Counts the recorded requests whose endpoint column matches. A result of 0 proves the call
     * never reached the backend.
     */
    int requests(String endpoint) {
        int n = 0;
        for (Map<String, String> row : backend.table("requests")) {
            if (endpoint.equals(row.get("endpoint"))) n++;
        }
        return n;
    }

    /**
     * Counting rows, rather than looking one up, is what lets the duplicate check see a second
     * row.
     */
    private int countUsers(String email) {
        int n = 0;
        for (Map<String, String> user : backend.table("users")) {
            if (email.equals(user.get("email"))) n++;
        }
        return n;
    }
}
