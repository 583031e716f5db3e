/*
 * Robolectric tests of the session life cycle: choosing an exhibition from the launch list, the
 * drawer that follows, login and logout, restarting from stored state, starting offline and
 * switching exhibitions. Tests read the current exhibition, the user and the exhibitor count
 * through the AppDelegate singleton and its dbHelper. They drive screens with base-class helpers
 * such as chooseExhibition, logIn, mainFrom and waitFor. The test that stops the backend starts it
 * again in a finally block.
 */
package com.teldelor.demo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.teldelor.demo.activities.LaunchActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.adapters.DrawerAdapter;
import com.teldelor.demo.fragments.launch.LoginFragment;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, choosing an exhibition, its download, the main screen, logging in and out.
 */
public class SessionTest extends AppTestBase {

    /**
     * Collects the ApplicationMenu entries that the drawer adapter currently holds; the tests use
     * them to tell the logged-in drawer from the logged-out one.
     */
    private static List<ApplicationMenu> drawerItems(MainActivity main) {
        DrawerAdapter adapter = (DrawerAdapter) ((ListView) main.findViewById(R.id.drawer_list)).getAdapter();
        List<ApplicationMenu> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((ApplicationMenu) adapter.getItem(i));
        }
        return items;
    }

    /**
     * Counts exhibitors in the current exhibition's database and serves as the check that that
     * exhibition's data is present.
     */
    private static int exhibitorCount() {
        return AppDelegate.getInstance().dbHelper.getAllExhibitors().size();
    }

    @Test
    public void choosingAnExhibitionDownloadsItsDataAndOpensTheDrawer() throws Exception {
        MainActivity main = chooseExhibition(0);

        // Index 0 of the launch list is the exhibition with id 81. Before login the drawer offers
        // Login but neither Logout nor UserProfile.
        assertEquals(81, AppDelegate.getInstance().getExhibition().id);
        assertTrue(exhibitorCount() > 0);
        List<ApplicationMenu> items = drawerItems(main);
        assertTrue(items.contains(ApplicationMenu.Exhibitors));
        assertTrue(items.contains(ApplicationMenu.Login));
        assertFalse(items.contains(ApplicationMenu.Logout));
        assertFalse(items.contains(ApplicationMenu.UserProfile));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void restartRestoresExhibitionAndUserAndSkipsTheDownload() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        long userId = AppDelegate.getInstance().getUserId();
        int exhibitors = exhibitorCount();
        // As after an app update that raises the database version: the stored data is carried over.
        AppDelegate.getInstance().dbHelper.close();
        // The database path joins the prefix, the exhibition id and the suffix, so each exhibition
        // has its own file. The helper was closed first so this file can be opened directly and
        // its stored version changed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.BASE_NAME_PREFIX + 81 + DBHelper.BASE_NAME_SUFFIX).getPath(), null, 0);
        db.setVersion(9);
        db.close();
        // Clearing the singletons and recreating AppDelegate acts like a fresh process start; the
        // exhibition, the user id and the exhibitor count must come back from storage.
        resetSingletons();
        AppDelegate.create(RuntimeEnvironment.getApplication());

        assertEquals(81, AppDelegate.getInstance().getExhibition().id);
        assertEquals(userId, AppDelegate.getInstance().getUserId());
        assertEquals(exhibitors, exhibitorCount());
        // Starting LaunchActivity must reach the main screen with Logout in the drawer, because
        // the user was restored.
        MainActivity main = mainFrom(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertTrue(drawerItems(main).contains(ApplicationMenu.Logout));
    }

    @Test
    public void offlineTheErrorTextRetriesAndAfterASyncTheStoredListShows() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The original NetworkInfo is kept so connectivity can be restored later; with no active
        // network the launch screen shows its empty text.
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View emptyText = launch.findViewById(R.id.empty_text);
        waitFor(emptyText::isShown);

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clicking the empty text retries the load, now online, and the list fills with two
        // exhibitions.
        emptyText.performClick();
        ListView list = (ListView) launch.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        mainFrom(launch);

        // Offline again, a launch in choose-event mode must still list both exhibitions, which can
        // only come from what the earlier sync stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent choose = new Intent().putExtra(LaunchActivity.CHOOSE_EVENT_KEY, true);
        ListView stored = (ListView) Robolectric.buildActivity(LaunchActivity.class, choose).setup().get().findViewById(R.id.list_view);
        waitFor(() -> stored.getCount() == 2);
    }

    @Test
    public void loginWithWrongThenRightPasswordShowsTheUserMenusAndLogoutRemovesThem() throws Exception {
        chooseExhibition(0);
        LaunchActivity wrong = submitLogin("lucy@builders.example", "nope");
        // Waiting for the progress bar to hide ensures the failed request has finished before
        // checking that no activity started and no user is set.
        waitFor(() -> !wrong.findViewById(R.id.progressBar).isShown());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(AppDelegate.getInstance().isUserLoggedIn());

        MainActivity main = mainFrom(submitLogin("lucy@builders.example", "lucy123"));
        assertEquals(506, AppDelegate.getInstance().getUserId());
        assertTrue(drawerItems(main).contains(ApplicationMenu.UserProfile));
        assertTrue(drawerItems(main).contains(ApplicationMenu.Logout));

        // Logout clears both the user and the chosen exhibition and starts LaunchActivity.
        main.navButtonClicked(ApplicationMenu.Logout);
        assertFalse(AppDelegate.getInstance().isUserLoggedIn());
        assertNull(AppDelegate.getInstance().getExhibition());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unauthorizedBroadcastLogsOutAndShowsTheLoginFlow() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        NotificationCenter.sendLocalNotification(main, NotificationCenter.TAG_UNAUTHORIZED);
        // The local notification is handled on the main looper, so the looper is idled before
        // checking. The started activity is read from the application's shadow rather than from
        // main.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(AppDelegate.getInstance().isUserLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRejectedTokenDuringTheDownloadLogsOutToTheLoginForm() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        // A rejected token and zeroed common and user timestamps make the new LaunchActivity
        // download again, using the bad token.
        AppDelegate.getInstance().getUser().token = "expired";
        AppDelegate.getInstance().setCommonLastTimestamp(0);
        AppDelegate.getInstance().setUserLastTimestamp(0);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next;
        // Started intents are read until one carries LOGIN_KEY set to true; intents without it are
        // skipped.
        do {
            next = nextStarted(launch);
        } while (!next.getBooleanExtra(LaunchActivity.LOGIN_KEY, false));

        assertFalse(AppDelegate.getInstance().isUserLoggedIn());
        // Relaunching with that intent and choosing the first exhibition must show LoginFragment
        // instead of the main screen.
        LaunchActivity relaunch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        ListView list = (ListView) relaunch.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(relaunch.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
    }

    @Test
    public void switchingExhibitionsKeepsTheDataOfEach() throws Exception {
        MainActivity main = chooseExhibition(0);
        int first = exhibitorCount();
        // ChooseEvent must start LaunchActivity with CHOOSE_EVENT_KEY set; picking index 1 there
        // switches to exhibition 82 and loads its data.
        main.navButtonClicked(ApplicationMenu.ChooseEvent);
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertTrue(choose.getBooleanExtra(LaunchActivity.CHOOSE_EVENT_KEY, false));

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, choose).setup().get();
        ListView list = (ListView) launch.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        mainFrom(launch);
        assertEquals(82, AppDelegate.getInstance().getExhibition().id);
        assertTrue(exhibitorCount() > 0);

        // With the backend stopped nothing can be downloaded, so switching back to the first
        // exhibition must find its exhibitor count and a common timestamp already stored.
        backend.stop();
        try {
            AppDelegate.getInstance().setExhibition(AppDelegate.getInstance().loadExhibitionsList().get(0));
            assertEquals(first, exhibitorCount());
            assertTrue(AppDelegate.getInstance().getCommonLastTimestamp() > 0);
        } finally {
            backend = null;
            startBackend();
        }
    }
}
