package com.teldelor.demo;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.event.EventsListFragment;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.ConnectivityReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background work: the sync service, the connectivity watcher, the language, the image cache and
 * the analytics. Robolectric does not run started services, so the test hands each start to the
 * service as Android does: created once, then every start in order.
 */
public class BackgroundTest extends AppTestBase {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Before
    public void pointAnalyticsAtTheStandIn() {
        System.setProperty("STAT_URL", backend.url() + "/api/pages/add");
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the starts of this service that the app made since the last call; drops the others. */
    private Service runStarted(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) continue;
            ServiceController<? extends Service> service = services.get(type.getName());
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return services.get(type.getName()).get();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static List<String> exhibitors() {
        List<String> names = new ArrayList<>();
        for (Exhibitor exhibitor : AppDelegate.getInstance().dbHelper.getAllExhibitors()) {
            names.add(exhibitor.companyname);
        }
        return names;
    }

    /** Exhibitor 12 of the first show under another name. */
    private static JsonObject exhibitor12(String company) {
        return new JsonParser().parse("{\"id\": 12, \"company\": \"" + company + "\", \"country\": \"France\","
                + " \"city\": \"Lyon\", \"description\": \"\", \"website\": \"\", \"stand_id\": 102, \"stand_name\": \"B03\","
                + " \"standpilot\": false, \"admin_in\": 505}").getAsJsonObject();
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment == null ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The rows of analytics.db as "page account element prepared". */
    private static List<String> analyticRows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("analytics.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT page, account_id, element_id, prepared FROM analytics", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getLong(2) + " " + cursor.getLong(3));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void theMainScreenStartsThePeriodicSyncAndLogoutStopsIt() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        backend.putRecord(81, "exhibitor", exhibitor12("Northwind Mills"));
        Service service = runStarted(SynchronizationService.class);
        waitFor(() -> exhibitors().contains("Northwind Mills"));

        main.navButtonClicked(ApplicationMenu.Logout);
        runStarted(SynchronizationService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
