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
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        idle(2500);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsSliderThenRegistrationThenDashboard() {
        Intent next = splashNext();
        assertEquals(InitialSlider.class.getName(), next.getComponent().getClassName());

        InitialSlider slider = Robolectric.buildActivity(InitialSlider.class, next).setup().get();
        slider.getStarted(null);
        assertFalse(prefs().getBoolean("firstTime", true));
        assertTrue(prefs().getBoolean("loginShown", false));
        Intent registration = shadowOf(slider).getNextStartedActivity();
        assertEquals(Registration_Page.class.getName(), registration.getComponent().getClassName());

        Intent dashboard = splashNext();
        assertEquals(LandingScreenTemp.class.getName(), dashboard.getComponent().getClassName());
        LandingScreenTemp landing = Robolectric.buildActivity(LandingScreenTemp.class, dashboard).setup().get();
        waitUntil(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof Dashboard);
    }
}
