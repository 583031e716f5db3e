/*
 * Drives the app's background services in Robolectric by collecting the intents the app starts and
 * running them on ServiceController instances. The controllers are kept per class so a service's
 * later starts reach the same instance until it stops itself. Each test gets its own test server,
 * because the tests change its records, and the shared one is restored afterwards. The tests check
 * sync results in the local database, the UI and the colours. They also cover the offline
 * connectivity receiver, rejected tokens, language changes, image cache eviction, and analytics
 * rows and batches.
 */
package com.teldelor.demo;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.aboutexpo.AtAGlanceFragment;
import com.teldelor.demo.fragments.event.EventsListFragment;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.ConnectivityReceiver;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background work: the sync service, the connectivity watcher, the language, the image cache and
 * the analytics. Robolectric does not run started services, so the test hands each start to the
 * service as Android does: created once, then every start in order.
 */
public class BackgroundTest extends AppTestBase {
    /**
     * Keyed by class name, so at most one live controller exists per service type, as Android
     * keeps one instance per service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Rising start id passed to startCommand, shared by all service types.
     */
    private int startId;
    /**
     * Counts every start delivered. The analytics tests expect one database row per delivered
     * start.
     */
    private int started;

    private BackendServer shared;

    /** A stand-in of its own for each test, as the tests change its data; analytics go there too. */
    @Before
    public void startOwnBackend() throws Exception {
        // The static field is replaced so that helpers and AppTestBase code reading backend use
        // this test's server. The shared one is put back in @After.
        shared = backend;
        backend = BackendServer.start(0);
        // Only these two URLs move; the feed URLs still point at the shared server.
        System.setProperty("API_URL", backend.url());
        System.setProperty("STAT_URL", backend.url() + "/api/pages/add");
    }

    @After
    public void stopServicesAndBackend() {
        for (ServiceController<? extends Service> service : services.values()) {
            // Destroyed so that no service outlives its test.
            service.destroy();
        }
        backend.stop();
        backend = shared;
        System.setProperty("API_URL", backend.url());
        // Cleared rather than reset. The next @Before, or the next class's @BeforeClass, sets it
        // again.
        System.clearProperty("STAT_URL");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the starts of this service that the app made since the last call; drops the others. */
    private Service runStarted(Class<? extends Service> type) {
        Intent intent;
        // getNextStartedService removes each intent from the queue, so starts meant for other
        // services are dropped for good, not kept for a later call.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) continue;
            ServiceController<? extends Service> service = services.get(type.getName());
            // A fresh instance is created when there is none yet or the last one stopped itself,
            // as Android creates a new service after stopSelf.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            started++;
        }
        // Fails only if this type was never started, in this call or an earlier one.
        assertNotNull(type.getSimpleName() + " was not started", services.get(type.getName()));
        return services.get(type.getName()).get();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Offline means there is no active network at all: null network info.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static List<String> exhibitors() {
        List<String> names = new ArrayList<>();
        // Reads the local database, not the server, so the list shows what sync stored.
        for (Exhibitor exhibitor : AppDelegate.getInstance().dbHelper.getAllExhibitors()) {
            names.add(exhibitor.companyname);
        }
        return names;
    }

    /** Exhibitor 12 of the first show under another name. */
    private static JsonObject exhibitor12(String company) {
        // The name is joined into the JSON text unescaped, so it must not contain quotes or
        // backslashes.
        return new JsonParser().parse("{\"id\": 12, \"company\": \"" + company + "\", \"country\": \"France\","
                + " \"city\": \"Lyon\", \"description\": \"\", \"website\": \"\", \"stand_id\": 102, \"stand_name\": \"B03\","
                + " \"standpilot\": false, \"admin_in\": 505}").getAsJsonObject();
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            // Depth-first search through child fragment managers that returns the first match.
            // Null entries in the list are checked.
            T child = fragment == null ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The rows of analytics.db as "page|account|element|prepared". */
    private static List<String> analyticRows() {
        List<String> rows = new ArrayList<>();
        // Opens its own read-only connection, which is closed in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("analytics.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT page, account_id, element_id, prepared FROM analytics", null)) {
            while (cursor.moveToNext()) {
                // One row looks like "exhibitor|506|12|0".
                rows.add(cursor.getString(0) + "|" + cursor.getLong(1) + "|" + cursor.getLong(2) + "|" + cursor.getLong(3));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void theMainScreenStartsThePeriodicSyncAndLogoutStopsIt() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        // The record is changed before the first sync runs, so that sync must bring it in.
        backend.putRecord(81, "exhibitor", exhibitor12("Northwind Mills"));
        Service service = runStarted(SynchronizationService.class);
        waitFor(() -> exhibitors().contains("Northwind Mills"));

        // Logout sends another start to the same instance, which the assertion expects to stop
        // itself.
        main.navButtonClicked(ApplicationMenu.Logout);
        runStarted(SynchronizationService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pullToRefreshSyncsAtOnceThenAtMostEveryThirtySeconds() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        int[] runs = {0};
        // A one-element array lets the anonymous receiver count sync runs by their broadcasts.
        NotificationCenter.registerReceiver(app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runs[0]++;
            }
        }, "users_data_updated");
        runStarted(SynchronizationService.class);
        waitFor(() -> runs[0] == 1);
        main.navButtonClicked(ApplicationMenu.Events);
        // Idling commits the fragment transaction so the events fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        EventsListFragment events = find(main.getSupportFragmentManager(), EventsListFragment.class);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) events.getView().findViewById(R.id.swipe_refresh_layout);

        backend.putRecord(81, "exhibitor", exhibitor12("Northwind Mills"));
        events.onRefresh();
        // The spinner is on before the service runs; runStarted then delivers the start the
        // refresh made.
        assertTrue(spinner.isRefreshing());
        runStarted(SynchronizationService.class);
        waitFor(() -> runs[0] == 2 && !spinner.isRefreshing());
        assertTrue(exhibitors().contains("Northwind Mills"));

        backend.putRecord(81, "exhibitor", exhibitor12("Southwind Mills"));
        events.onRefresh();
        runStarted(SynchronizationService.class);
        // The second refresh comes well within thirty seconds. The wait gives a sync time to run,
        // and afterwards there must be no third broadcast and no new name.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
        assertFalse(exhibitors().contains("Southwind Mills"));
        // Logs out so the periodic sync is stopped before the next test.
        main.navButtonClicked(ApplicationMenu.Logout);
        runStarted(SynchronizationService.class);
    }

    @Test
    public void theFeedsChangeDataAndColoursAndTheScreenReloads() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        backend.putRecord(81, "color1", new JsonPrimitive("#2E7D32"));
        backend.putRecord(81, "about_page", new JsonParser().parse(
                "{\"title\": \"At a glance\", \"content\": \"<p>Four days now.</p>\", \"language_id\": 1}"));
        // A colour, a page and a deletion are all queued, so one sync run has to apply every kind
        // of change.
        backend.deleteRecord(81, "exhibitor", 11);
        // The WebView is captured before the sync, and the wait checks that the same view gets the
        // new content.
        WebView page = (WebView) find(main.getSupportFragmentManager(), AtAGlanceFragment.class).getView().findViewById(R.id.infoView);
        runStarted(SynchronizationService.class);

        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Four days now."));
        waitFor(() -> ColorManager.getPrimaryTintColor() == Color.parseColor("#2E7D32"));
        assertFalse(exhibitors().contains("Kestrel Software"));
        assertTrue(exhibitors().contains("Brightline Tools"));
    }

    @Test
    public void offlineTheSyncWaitsAndTheConnectionBackResumesIt() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        ComponentName receiver = new ComponentName(app(), ConnectivityReceiver.class);
        PackageManager packages = app().getPackageManager();
        setOnline(false);
        runStarted(SynchronizationService.class);
        // Offline, the sync enables the connectivity receiver component instead of syncing.
        waitFor(() -> packages.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        backend.putRecord(81, "exhibitor", exhibitor12("Northwind Mills"));
        setOnline(true);
        // setOnline changes only the shadow's state, so the connectivity broadcast is sent by
        // hand.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once back online, the receiver disables itself again and starts the service, which
        // runStarted then delivers.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
        runStarted(SynchronizationService.class);
        waitFor(() -> exhibitors().contains("Northwind Mills"));
    }

    @Test
    public void aRejectedTokenDuringTheSyncLogsOutAndStopsTheService() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        // The token is changed locally only, so the server rejects the next sync request.
        AppDelegate.getInstance().getUser().token = "expired";
        Service service = runStarted(SynchronizationService.class);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        waitFor(() -> !AppDelegate.getInstance().isUserLoggedIn());
    }

    @Test
    public void thePhoneLanguageSwitchesTheContentLanguage() throws Exception {
        chooseExhibition(0);
        DBHelper db = AppDelegate.getInstance().dbHelper;
        assertEquals("en", db.getCurrentLocale().getLanguage());
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("de", db.getCurrentLocale().getLanguage());

            Locale.setDefault(Locale.FRENCH);
            app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            // French gives en again, so not every phone language becomes the content language.
            assertEquals("en", db.getCurrentLocale().getLanguage());
        } finally {
            // Restored so later tests in the JVM keep the original default locale.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void imagesLoadThroughTheCacheAndChangedOnesAreDropped() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.exhibitorsItemClicked(12);
        Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup();
        // The logo URL used as the image cache key for exhibitor 12.
        String logo = AppDelegate.getInstance().getExhibition().apiUrl + "/app/image/?model=exhibitor&id=12&size=0x0&circle=0";
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        waitFor(() -> DiskCacheUtils.findInCache(logo, cache) != null);

        backend.putRecord(81, "exhibitor", exhibitor12("Northwind Mills"));
        runStarted(SynchronizationService.class);
        // Syncing a change to exhibitor 12 has to remove its cached logo.
        waitFor(() -> DiskCacheUtils.findInCache(logo, cache) == null);
    }

    @Test
    public void usageIsRecordedWithTheUserAndTheElement() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.exhibitorsItemClicked(12);
        // Offline, so analytics rows stay in the database instead of being sent.
        setOnline(false);
        runStarted(AnalyticService.class);
        waitFor(() -> analyticRows().size() == started);

        List<String> rows = analyticRows();
        // Account -1 is recorded for the app start before login. The exhibitor view is recorded
        // with account 506 and element 12, and the login event appears exactly once.
        assertTrue(rows.contains("start app|-1|0|0"));
        assertTrue(rows.contains("exhibitor|506|12|0"));
        assertEquals(1, Collections.frequency(rows, "user logged in|506|0|0"));
    }

    @Test
    public void usageIsSentInBatchesClearedOnSuccessAndKeptOnFailure() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        setOnline(false);
        runStarted(AnalyticService.class);
        waitFor(() -> analyticRows().size() == started);
        List<String> recorded = analyticRows();
        int batches = backend.analytics().size();

        // A path the server does not accept, so sending the batch fails.
        System.setProperty("STAT_URL", backend.url() + "/api/pages/none");
        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(AnalyticService.class);
        // The retry log line shows that the failed send was handled. Rows and the server's batch
        // count must then be unchanged.
        waitFor(() -> ShadowLog.getLogsForTag("AnalyticDBHelper").stream().anyMatch(log -> log.msg.startsWith("retryPreparedRows")));
        assertEquals(recorded, analyticRows());
        assertEquals(batches, backend.analytics().size());

        System.setProperty("STAT_URL", backend.url() + "/api/pages/add");
        services.remove(AnalyticService.class.getName()).destroy();
        // A newly created service sends the stored rows, which the wait sees as an empty table.
        services.put(AnalyticService.class.getName(), Robolectric.buildService(AnalyticService.class).create());
        waitFor(() -> analyticRows().isEmpty());
        // Index batches is the first batch received after the ones counted earlier.
        JsonObject batch = backend.analytics().get(batches).getAsJsonObject();
        assertEquals("sample_show", batch.get("db").getAsString());
        assertEquals("android", batch.get("os").getAsString());
        assertTrue(batch.get("data").toString().contains("user logged in"));
    }
}
