/*
 * Tests the app's start-up routes under Robolectric. Each check builds the splash screen, advances
 * the main looper by 2.5 seconds and reads which activity the splash started. It then compares
 * that route with the preferences the slider and login screens write. Steps within a test run in a
 * chain: pressing a slider button sets "firstTime" false and "loginShown" true, so the next splash
 * run goes to the landing screen.
 */
package com.syrozo.kumaraswamy;

import android.content.Intent;

import com.syrozo.kumaraswamy.fragments.Dashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private Intent splashNext() {
        // setup() creates, starts and resumes the splash; idle(2500) then runs main-looper work
        // due within 2.5 seconds before the next started activity is read.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        idle(2500);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // A null intent, meaning nothing was started, fails here with a NullPointerException, not
        // an assertion message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Presses a slider button (the slide's "get started", AppIntro's skip or done) and checks where it leads. */
    private void pressOnSlider(int buttonId) {
        // Cleared first because one test presses twice; the second press must not see the flags
        // the first press wrote.
        prefs().edit().clear().commit();
        InitialSlider slider = Robolectric.buildActivity(InitialSlider.class).setup().visible().get();
        // Lets pending main-looper work run before the button is clicked.
        idle(100);
        slider.findViewById(buttonId).performClick();
        assertFalse(prefs().getBoolean("firstTime", true));
        assertTrue(prefs().getBoolean("loginShown", false));
        assertOpens(Registration_Page.class, shadowOf(slider).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsSliderThenRegistrationThenDashboard() {
        Intent next = splashNext();
        assertOpens(InitialSlider.class, next);

        pressOnSlider(R.id.getStartedBtn);

        // The slider left firstTime false and loginShown true, so the splash now skips the slider
        // and login and opens the landing screen.
        Intent dashboard = splashNext();
        assertOpens(LandingScreenTemp.class, dashboard);
        LandingScreenTemp landing = Robolectric.buildActivity(LandingScreenTemp.class, dashboard).setup().get();
        // The dashboard fragment is polled for, not checked once, because it may be committed
        // later on the looper.
        waitUntil(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof Dashboard);
    }

    @Test
    public void skipAndDoneAlsoLeadToRegistration() {
        pressOnSlider(R.id.skip);
        pressOnSlider(R.id.done);
    }

    @Test
    public void splashRoutesByLoginState() {
        // Logged in: dashboard, even if the login screen was never offered.
        loginSeededUser();
        // loginShown set false so that only the login state can send this run to the dashboard.
        prefs().edit().putBoolean("loginShown", false).commit();
        Intent next = splashNext();
        assertOpens(LandingScreenTemp.class, next);
        assertEquals(1, next.getIntExtra("fragmentPos", 0));

        // Not logged in and never offered the login: the login screen, offered once.
        prefs().edit().clear().putBoolean("firstTime", false).commit();
        assertOpens(Registration_Page.class, splashNext());
        assertTrue(prefs().getBoolean("loginShown", false));
        // The run before set loginShown, so a second run goes to the landing screen without
        // offering the login again.
        assertOpens(LandingScreenTemp.class, splashNext());
    }
}
