package com.syrozo.kumaraswamy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.syrozo.kumaraswamy.utils.URLS;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs in-process and is reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(URI.create(URLS.MAIN_BASE_URL).getPort());
        backend.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The landing screen as the app opens it, at the dashboard; not yet created. */
    protected static ActivityController<LandingScreenTemp> dashboardScreen() {
        return Robolectric.buildActivity(LandingScreenTemp.class,
                new Intent(context(), LandingScreenTemp.class).putExtra("fragmentPos", 1));
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
    }

    /** Stores the seeded user (user@example.com) as logged in, the way the login screens do. */
    protected static void loginSeededUser() {
        prefs().edit().putBoolean("loggedIn", true).putString("username", "user@example.com")
                .putString("accessToken", "USER2TOKEN0000000000000000000001").putString("fullName", "Test User")
                .putString("email", "user@example.com").putString("userId", "2").putBoolean("firstTime", false)
                .putBoolean("loginShown", true).commit();
    }

    /** Runs the main looper and lets background work (AsyncTasks, Picasso) finish until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    private static final List<Runnable> heldTasks = new ArrayList<Runnable>();
    private static NetworkInfo network;

    /** Keeps the AsyncTasks started from now on from running until releaseTasks(), e.g. to pause a screen while it loads. */
    protected static void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    protected static void releaseTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : heldTasks) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        heldTasks.clear();
    }

    /** Runs the step, which starts a screen's load, and pauses the screen until the load is done. */
    protected static void pausedWhileLoading(ActivityController<?> screen, Runnable step) {
        holdTasks();
        step.run();
        screen.pause();
        releaseTasks();
        screen.resume();
    }

    /** Pulls the list down to refresh: the spinner shows and the layout's refresh listener runs, as the gesture ends. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Waits for the warning with this message and closes it. */
    protected static void warned(String message) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMsgTV)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Takes the device off the network, or puts it back. */
    protected static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
