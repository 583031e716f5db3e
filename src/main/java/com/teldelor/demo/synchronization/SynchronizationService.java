/*
 * Runs as an Android started service that, for the user and exhibition it holds, repeatedly pulls
 * common, visitor and user data through a new Synchronization object on a single-thread scheduled
 * executor. The static helpers send intents carrying boolean extras, and onStartCommand acts on
 * those extras to start, restart or stop the periodic schedule or to book one on-demand run. The
 * user and exhibition fields are shared between command handling and the executor thread, and
 * clearing them makes later runs return early. executorLock guards the swap of the executor
 * reference in startSynchronizeNow and stopExecutorTask.
 */
package com.teldelor.demo.synchronization;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.models.User;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.AppStatus;
import com.teldelor.demo.tools.ConnectivityReceiver;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.tools.SynchroProgressListener;
import com.teldelor.demo.tools.UnauthorizedException;
import com.teldelor.demo.tools.json.JsonCommonHandler;
import com.teldelor.demo.tools.json.JsonUserDataHandler;
import com.teldelor.demo.tools.json.JsonVisitorsHandler;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SynchronizationService extends Service {
    private static final String TAG = "SynchronizationService";

    private static final String FILEEXTENSION = ".json";
    private static final String COMMON_DATA_FILENAME = "commondata";
    private static final String VISITOR_DATA_FILENAME = "visitors";
    private static final String USER_DATA_FILENAME = "userdata";
    private static final String APP_URI_COMPONENT = "profileappnew";
    private static final String VISITOR_URI_COMPONENT = "visitors";
    private static final String USER_URI_COMPONENT = "appuserdata";
    private static final String TOKEN_PARAMETER = "token";
    private static final String TIMESTAMP_PARAMETER = "timestamp";
    private static final String USER_ID_PARAMETER = "id";
    private static final String GET_SYNCHRONIZE_PARAMETER = "getSynchronise";
    /**
     * Ends with the timestamp parameter's equals sign, so the timestamp value can be appended
     * straight after it.
     */
    private static final String URL_COMMON_SUFFIX = "/" + APP_URI_COMPONENT + "?" + GET_SYNCHRONIZE_PARAMETER + "=true&" + TIMESTAMP_PARAMETER + "=";
    private static final String URL_VISITOR_SUFFIX = "/" + VISITOR_URI_COMPONENT + "?" + GET_SYNCHRONIZE_PARAMETER + "=true&" + TIMESTAMP_PARAMETER + "=";

    /**
     * Keys of the intent extras that onStartCommand reads; all are booleans except USER_TAG and
     * EXHIBITION, which carry parcelables.
     */
    private static final String API_URL = "com.teldelor.SYNCHRONIZATION.api_url";
    private static final String USER_ID = "com.teldelor.SYNCHRONIZATION.user_id";
    private static final String INTERNET_AVAILABLE = "com.teldelor.SYNCHRONIZATION.internet_available";
    private static final String APP_FINISHED = "com.teldelor.SYNCHRONIZATION.app_finished";
    private static final String USER_TOKEN = "com.teldelor.SYNCHRONIZATION.token";
    private static final String USER_TAG = "com.teldelor.SYNCHRONIZATION.user";
    private static final String EXHIBITION = "com.teldelor.SYNCHRONIZATION.exhibition";
    private static final String APP_STARTED = "com.teldelor.SYNCHRONIZATION.app_started";
    private static final String APP_USER_LOGOUT = "com.teldelor.SYNCHRONIZATION.logout";
    private static final String STOP_SERVICE = "com.teldelor.SYNCHRONIZATION.stop";
    private static final String SYNCHRONIZE_NOW = "com.teldelor.SYNCHRONIZATION.synchronize";


    /**
     * Minutes between the end of one periodic run and the start of the next; it starts at 5 and is
     * set to 10 on app start or when the service restarts with a null intent.
     */
    private long synchroPeriod = 5;
    private ScheduledExecutorService scheduleTaskExecutor;
    private final Object executorLock = new Object();

    private IBinder myBinder = new MyBinder();

    private User user;
    private Exhibition exhibition;
    private JsonCommonHandler jsonHandler;
    private JsonUserDataHandler jsonUserHandler;
    private JsonVisitorsHandler jsonVisitorsHandler;

    /**
     * Passed to every Synchronization this service creates, so a replacement from setListener
     * applies from the next run on.
     */
    private SynchroProgressListener listener = new SynchroProgressListener.SimpleSynchroProgressListener();
    /**
     * Epoch milliseconds of the last on-demand run, or of the on-demand run already booked;
     * startSynchronizeNow uses it to allow at most one such run per 30 seconds.
     */
    private long lastSynchroTime = 0;

    public static void startingService(Context context) {
        Log.d(TAG, "received signal starting synchronization service");
        AppDelegate appDelegate = AppDelegate.getInstance();
        // Returns without starting the service, so an APP_STARTED intent always carries both
        // parcelables.
        if (appDelegate.getUser() == null || appDelegate.getExhibition() == null) {
            return;
        }
        Intent intent = new Intent(context, SynchronizationService.class);
        intent.putExtra(APP_STARTED, true);
        intent.putExtra(USER_TAG, appDelegate.getUser());
        intent.putExtra(EXHIBITION, appDelegate.getExhibition());
        context.startService(intent);
    }

    public static void runSynchronizeNow(Context context) {
        Log.d(TAG, "received signal of start synchronization service");
        Intent intent = new Intent(context, SynchronizationService.class);
        intent.putExtra(SYNCHRONIZE_NOW, true);
        context.startService(intent);
    }

    /**
     * Takes its Context from AppDelegate, so callers need not supply one.
     */
    public static void startedInternetConnection() {
        Log.d(TAG, "received signal connectivity internet available");
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, SynchronizationService.class);
        intent.putExtra(INTERNET_AVAILABLE, true);
        context.startService(intent);
    }

    public static void appFinished() {
        Log.d(TAG, "received signal app finished");
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, SynchronizationService.class);
        intent.putExtra(APP_FINISHED, true);
        context.startService(intent);
    }

    public static void appUserLogout() {
        Log.d(TAG, "received signal app user logout");
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, SynchronizationService.class);
        intent.putExtra(APP_USER_LOGOUT, true);
        context.startService(intent);
    }

    public void setListener(SynchroProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "intent: " + (intent == null ? "-----------" : intent));
        Log.d(TAG, "flags: " + flags);
        Log.d(TAG, "startId: " + startId);
        // When flags equals START_STICKY's value, the extras are ignored and only a missing user
        // or exhibition is reloaded from AppDelegate; otherwise each extra is checked.
        if (flags != Service.START_STICKY) {
            Log.d(TAG, "! START_STICKY");
            if (intent != null) {
                // The checks are independent and run in this order, so one intent may trigger
                // several actions.
                if (intent.getBooleanExtra(APP_STARTED, false)) {
                    Log.d(TAG, "app started");
                    synchroPeriod = 10;
                    user = intent.getParcelableExtra(USER_TAG);
                    exhibition = intent.getParcelableExtra(EXHIBITION);
                    // Restarting rather than just starting keeps an earlier periodic schedule from
                    // running alongside the new one.
                    reStartExecuteSendInfoToServer();
                }
                if (intent.getBooleanExtra(SYNCHRONIZE_NOW, false)) {
                    Log.d(TAG, "synchronize now");
                    startSynchronizeNow();
                }
                if (intent.getBooleanExtra(STOP_SERVICE, false)) {
                    Log.d(TAG, "stop service");
                    stopSelf();
                }
                if (intent.getBooleanExtra(INTERNET_AVAILABLE, false)) {
                    Log.d(TAG, "receive app internet available");
                    // Any existing executor is not stopped first; when isConnected found the
                    // device offline, it had already cleared the executor, so this call builds a
                    // fresh one.
                    startExecuteSendInfoToServer();
                }
                if (intent.getBooleanExtra(APP_FINISHED, false)) {
                    Log.d(TAG, "receive app finished task");
                }
                if (intent.getBooleanExtra(APP_USER_LOGOUT, false)) {
                    Log.d(TAG, "receive logout task");
                    exhibition = null;
                    user = null;
                    stopExecutorTask();
                    stopSelf();
                    // START_NOT_STICKY stops the system from recreating the service after logout.
                    return Service.START_NOT_STICKY;
                }
            } else {
                // The system restarts a sticky service with a null intent, so the data comes from
                // AppDelegate instead of extras.
                Log.i(TAG, "get info from stored in AppDelegate");
                synchroPeriod = 10;
                AppDelegate delegate = AppDelegate.getInstance();
                user = delegate.getUser();
                exhibition = delegate.getExhibition();
                reStartExecuteSendInfoToServer();
            }
        } else if (user == null || exhibition == null) {
            AppDelegate delegate = AppDelegate.getInstance();
            user = delegate.getUser();
            exhibition = delegate.getExhibition();
            reStartExecuteSendInfoToServer();
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    private void reStartExecuteSendInfoToServer() {
        stopExecutorTask();
        startExecuteSendInfoToServer();
    }

    /**
     * For example, with the last run at 0 ms, a call at 10000 gives a diff of 10000, books a run
     * 30 s later and sets lastSynchroTime to 30000. A call at 20000 then has a negative diff and
     * is dropped. The very first call has lastSynchroTime 0, so it runs at once.
     */
    private void startSynchronizeNow() {
        synchronized (executorLock) {
            if (scheduleTaskExecutor == null) {
                scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            long now = (new Date()).getTime();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    receiveSynchroData();
                }
            };

            long diff = now - lastSynchroTime;
            Log.d(TAG, "diff = " + diff);
            // A diff of zero or less means a run is already booked for a later time, so this
            // request adds nothing.
            if (diff > 0) {
                if (diff < 30000) {
                    Log.d(TAG, "schedule synchronize");
                    // The delay counts from now, not from lastSynchroTime.
                    scheduleTaskExecutor.schedule(r, 30, TimeUnit.SECONDS);
                    lastSynchroTime += 30000;
                } else {
                    Log.d(TAG, "start synchronize now");
                    scheduleTaskExecutor.execute(r);
                    lastSynchroTime = (new Date()).getTime();
                }
            }
        }
    }

    /**
     * Uses an initial delay of 0, so one run starts at once. Each later run starts synchroPeriod
     * minutes after the previous run ends.
     */
    private void startExecuteSendInfoToServer() {
        Log.d(TAG, "start network executor");
        if (scheduleTaskExecutor == null){
            scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        scheduleTaskExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                receiveSynchroData();
            }
        }, 0, synchroPeriod, TimeUnit.MINUTES);
    }

    /**
     * The method is synchronized on the service, so on-demand and periodic runs never overlap,
     * even when a restart has left them on different executors.
     */
    private synchronized void receiveSynchroData() {
        Log.d(TAG, "receiveSynchroData");
        // A missing connection, user or exhibition skips the run; logout and an unauthorized
        // response clear the last two.
        if (!isConnected() || exhibition == null || user == null) {
            return;
        }

        Synchronization synchroHandler = new Synchronization(SynchronizationService.this, listener, exhibition, user, false);
        try {
            Log.d(TAG, "start Synchronize Common");
            // The three steps run in this order, and an exception in one skips the rest for this
            // run.
            synchroHandler.synchroniseCommonData();
            Log.d(TAG, "start Synchronize Visitors");
            synchroHandler.synchroniseVisitors();
            Log.d(TAG, "start Synchronize User");
            synchroHandler.synchroniseUserData();
            Log.d(TAG, "finish Synchronize User");
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (UnauthorizedException e) {
            Log.e(TAG, "", e);
            NotificationCenter.sendLocalNotification(AppDelegate.getInstance().getContext(), "unauthorized");
            exhibition = null;
            user = null;
            stopExecutorTask();
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        Log.d(TAG, "finish Synchronize");
    }

    /**
     * When offline, tears down the executor, which can block for up to 6 s, then checks again. If
     * still offline, it enables ConnectivityReceiver.
     */
    private boolean isConnected() {
        boolean isOnline = AppStatus.getInstance(this).isOnline();
        if (!isOnline) {
            Log.d(TAG, "Isn't connected");
            stopExecutorTask();
            isOnline = AppStatus.getInstance(this).isOnline();
            if (!isOnline) {
                ConnectivityReceiver.enableConnectivityReceiver(this);
            }
        }
        return isOnline;
    }

    /**
     * Detaches the executor under the lock, so new work gets a fresh executor, then shuts the old
     * one down outside the lock so the blocking waits do not hold it.
     */
    private void stopExecutorTask() {
        Log.d(TAG, "stop network executor task");
        ScheduledExecutorService executorToShutdown;
        synchronized (executorLock) {
            executorToShutdown = scheduleTaskExecutor;
            scheduleTaskExecutor = null;
        }
        if (executorToShutdown != null) {
            if (!executorToShutdown.isShutdown()) {
                // Under the library's default policies, shutdown cancels periodic tasks but still
                // lets an already delayed one-shot run wait for its time, which the 3 s wait below
                // may cut short.
                executorToShutdown.shutdown();
                Log.d(TAG, "executorToShutdown.shutdown");
                try {
                    Log.d(TAG, "executorToShutdown.awaitTermination first");
                    if (!executorToShutdown.awaitTermination(3, TimeUnit.SECONDS)) {
                        Log.d(TAG, "schedule executor shutdown now");
                        // shutdownNow interrupts the running task and drops the queued ones, then
                        // waits up to 3 s more.
                        executorToShutdown.shutdownNow();
                        Log.d(TAG, "executorToShutdown.awaitTermination second");
                        if (!executorToShutdown.awaitTermination(3, TimeUnit.SECONDS)) {
                            Log.e(TAG, "Pool did not terminate");
                        }
                    }
                } catch (InterruptedException ex) {
                    Log.d(TAG, "Thread.currentThread().interrupt()");
                    // An interrupted wait falls back to forcing shutdown without waiting any
                    // longer.
                    executorToShutdown.shutdownNow();
                }
            }
        }
    }

    /**
     * Gives bound clients in the same process the service instance; getService is package-private,
     * so only this package can call it.
     */
    public class MyBinder extends Binder {
        SynchronizationService getService() {
            return SynchronizationService.this;
        }
    }
}
