/*
 * Runs deferred work once connectivity changes. Callers enable this manifest receiver, optionally
 * queuing a Runnable. On the next broadcast it tells the analytics and synchronization services,
 * disables itself, and hands every queued Runnable to a single-thread executor. The queue is
 * static, so it outlives the receiver instances the system creates for each delivery.
 */
package com.teldelor.demo.tools;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.synchronization.SynchronizationService;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver";
    private static Queue<Runnable> runnableList = new LinkedList<>();
    private Handler handler = new Handler();
    /**
     * One thread per receiver instance, so queued tasks run one after another in queue order, off
     * the thread that delivered the broadcast.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void enableConnectivityReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The runnable is queued before the receiver is enabled, so a broadcast arriving right after
     * enabling already finds it.
     */
    public static void enableConnectivityReceiver(Context context, Runnable runnable) {
        runnableList.offer(runnable);
        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AnalyticService.startedInternetConnection();
        SynchronizationService.startedInternetConnection();

        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();

        // After this, connectivity broadcasts are not delivered here until one of the enable
        // methods is called again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        executeAllRunnable();
    }

    private void executeAllRunnable() {
        int i = 0;
        Runnable runnable;
        // drain the whole queue; polling shrinks it while iterating
        while ((runnable = runnableList.poll()) != null) {
            Log.d(TAG, "run runnable #" + i++);
            executor.execute(runnable);
        }
    }
}
