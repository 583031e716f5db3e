/*
 * Shared base for Robolectric tests that drive the real activities against a local test server. It
 * starts the server once per class copy and points the app's URL system properties at it. After
 * every test it nulls the app singletons through reflection. Helpers chain the user flow: choose
 * an exhibition, log in, then get the MainActivity the launch screen started. waitFor links them
 * by pumping the main looper until background work shows up.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.teldelor.demo.activities.LaunchActivity;
import com.teldelor.demo.activities.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in per JVM on a free loopback port, the app pointed
 * at it, and the app's singletons cleared after each test so the next one starts the program anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test in the same sandbox reuses one server unless a subclass swaps it.
     */
    protected static BackendServer backend;

    /**
     * Every setting that names a server points at the stand-in. Each Robolectric sandbox has its
     * own copy of this class and so its own server: the settings follow the class that runs.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            // Port 0 lets the system pick a free port, so parallel or repeated runs do not
            // collide.
            backend = BackendServer.start(0);
        }
        // Set on every class start, even when the server is reused, because a subclass may have
        // pointed these properties elsewhere.
        System.setProperty("API_URL", backend.url());
        System.setProperty("FLOOR_DATA_URL", backend.url() + "/floorplan/data");
        System.setProperty("TWITTER_URL", backend.url() + "/twitter");
        System.setProperty("PINTEREST_URL", backend.url() + "/pinterest");
        System.setProperty("YOUTUBE_URL", backend.url());
        System.setProperty("STAT_URL", backend.url() + "/api/pages/add");
    }

    @After
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"tools.AppDelegate", "tools.AppStatus", "tools.ColorManager", "tools.DBHelper",
                "tools.FloorPlanInfoHelper", "tools.NotificationCenter"}) {
            // Each listed class must have a static field named instance, or the lookup throws and
            // the test fails. Setting it to null needs no target object because the field is
            // static.
            Field field = Class.forName("com.teldelor.demo." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background requests finish.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 s. Each pass idles the main looper, so callbacks posted
        // from background threads run before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Waits for the activity to start another one and returns its intent.
     */
    protected static Intent nextStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is saved in a
        // one-element array that the lambda can write to.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Shows the main screen that the launch screen opened.
     */
    protected static MainActivity mainFrom(Activity launch) throws Exception {
        Intent intent = nextStarted(launch);
        // Fails early if the launch screen started some other activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Picks an exhibition on the launch screen, as the user does, and waits for its data.
     */
    protected static MainActivity chooseExhibition(int position) throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ListView list = (ListView) launch.findViewById(R.id.list_view);
        // The list fills from the server asynchronously, so the click waits until the row at this
        // position exists.
        waitFor(() -> list.getCount() > position);
        shadowOf(list).performItemClick(position);
        return mainFrom(launch);
    }

    /**
     * Fills the login form of the exhibition chosen and sends it.
     */
    protected static LaunchActivity submitLogin(String login, String password) {
        // The LOGIN_KEY extra makes the launch screen open on the login form.
        Intent intent = new Intent().putExtra(LaunchActivity.LOGIN_KEY, true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        ((EditText) launch.findViewById(R.id.login_fragment_login_edit_text)).setText(login);
        ((EditText) launch.findViewById(R.id.login_fragment_password_edit_text)).setText(password);
        // Only sends the form. Waiting for the next screen is left to mainFrom.
        launch.findViewById(R.id.login_fragment_log_in_button).performClick();
        return launch;
    }

    /**
     * Chooses the first exhibition and logs in there; returns the main screen.
     */
    protected static MainActivity logIn(String login, String password) throws Exception {
        // The main screen returned here is dropped. A new launch screen with the login form is
        // built next, and its started activity is the one returned.
        chooseExhibition(0);
        return mainFrom(submitLogin(login, password));
    }
}
