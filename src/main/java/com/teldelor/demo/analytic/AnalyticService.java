/*
 * Collects analytics records sent from anywhere in the app, stores them in a local database and
 * periodically posts pending batches to a server. The static helpers start the service with an
 * intent carrying one of three extras: a record to save, a stop flag or an internet-available
 * signal. onStartCommand queues saves on a single background thread and starts or stops the
 * sending loop. The loop runs sendInfoToServer right away and then every 20 minutes; each run
 * checks connectivity, reads pending data from the database helper and posts it. On HTTP 200 the
 * sent rows are cleaned; otherwise they are kept for retry. When offline, the loop is shut down
 * and ConnectivityReceiver is enabled instead.
 */
package com.teldelor.demo.analytic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.AppStatus;
import com.teldelor.demo.tools.ConnectivityReceiver;
import com.teldelor.demo.tools.TeldelorApplication;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Сервис работы с аналитикой. Хранит и отсылает на сервер данные аналитики.
 */
public class AnalyticService extends Service {
    /**
     * Intent extra keys. One start intent may carry any mix of them, because onStartCommand checks
     * each one independently.
     */
    private static final String ANALYTICS_OBJECT = "com.teldelor.ANALYTICS.object";
    private static final String STOP_SERVICE = "com.teldelor.ANALYTICS.stop";
    private static final String INTERNET_AVAILABLE = "com.teldelor.ANALYTICS.internet_available";

    private static final String TAG = "AnalyticService";

    /**
     * A null or shut-down executor means no sending loop is running. startExecuteSendInfoToServer
     * uses this as its guard, and stopNetworkTask restores it to null.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    private final Handler mHandler = new Handler();

    /**
     * Single-thread executor, so database inserts run off the main thread in the order they
     * arrive.
     */
    private ExecutorService mExecutor;

    private AnalyticDBHelper mDBHelper;

    public static void sendAnalytics(AnalyticPage page){
        sendAnalytics(new AnalyticData(page));
    }
    public static void sendAnalytics(AnalyticPage page, long elementId){
        sendAnalytics(new AnalyticData(page, elementId));
    }

    public static void sendAnalytics(AnalyticPage page, String elementName){
        sendAnalytics(new AnalyticData(page));
    }
    /**
     * Отсылаем данные аналитики сервиса
     * @param infoObject информации о экране для аналитики
     */
    public static void sendAnalytics(AnalyticOperable infoObject) {
        // The object supplies its own descriptor; if that is null, nothing is sent and the service
        // is not started.
        AnalyticData info = infoObject.analyticDescriptionData();
        if (info != null) {
            Context context = AppDelegate.getInstance().getContext();
            Intent intent = new Intent(context, AnalyticService.class);
            intent.putExtra(ANALYTICS_OBJECT, info);
            context.startService(intent);
        }
    }

    /**
     * Unlike the AnalyticOperable overload, this one puts the extra in as given, without a null
     * check.
     */
    public static void sendAnalytics(AnalyticData infoObject) {
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, AnalyticService.class);
        intent.putExtra(ANALYTICS_OBJECT, infoObject);
        context.startService(intent);
    }

    /**
     * Принудительная остановка сервиса
     */
    public static void stopAnalyticService() {
        // Goes through startService so the flag is handled in onStartCommand, which calls
        // stopSelf. If the service was not running, onCreate runs first.
        Log.d(TAG, "received signal STOP service");
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, AnalyticService.class);
        intent.putExtra(STOP_SERVICE, true);
        context.startService(intent);
    }

    /**
     * Если появилось подключение к интернету, то запускаем сервис для отправки собранной информации на сервер
     */
    public static void startedInternetConnection() {
        // Asks the service to start its sending loop. This does nothing if a loop is already
        // active, because of the guard in startExecuteSendInfoToServer.
        Log.d(TAG, "received signal connectivity internet available");
        Context context = AppDelegate.getInstance().getContext();
        Intent intent = new Intent(context, AnalyticService.class);
        intent.putExtra(INTERNET_AVAILABLE, true);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }


    @Override
    public void onCreate() {
        // The helper and executor must exist before any onStartCommand, and the platform always
        // calls onCreate first. When offline, isConnected enables the connectivity receiver
        // instead of starting the loop.
        mDBHelper = new AnalyticDBHelper(this);
        mExecutor = Executors.newSingleThreadExecutor();
        //интернет подключен?
        if (isConnected()) {
            //запускаем таску с отсылкой данных
            startExecuteSendInfoToServer();
        }
    }

    @Override
    public void onDestroy() {
        // May block for up to about 30 seconds while the scheduled executor terminates.
        stopNetworkTask();
        Log.d(TAG, "service destroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only fresh deliveries are processed. An intent redelivered after the process was killed
        // has START_FLAG_REDELIVERY set, so it is only logged and ignored.
        if ((flags & START_FLAG_REDELIVERY) == 0) {
            AnalyticData data = intent.getParcelableExtra(ANALYTICS_OBJECT);
            if (data != null) {
                Log.d(TAG, "onStartCommand save data: " + data);
                Runnable saveTask = new InsertTask(data);
                // The insert is queued rather than run here, which keeps database work off the
                // main thread.
                mExecutor.execute(saveTask);
            }
            boolean stopService = intent.getBooleanExtra(STOP_SERVICE, false);
            if (stopService) {
                Log.d(TAG, "stop service");
                // stopSelf without a startId stops the service even if later start requests are
                // pending; onDestroy then stops the sending loop.
                stopSelf();
            }
            boolean internetAvailable = intent.getBooleanExtra(INTERNET_AVAILABLE, false);
            if (internetAvailable) {
                startExecuteSendInfoToServer();
            }
        } else {
            Log.d(TAG, "onStartCommand: else");
        }
        // Asks the system to restart the service and resend the last intent if the process dies.
        return START_REDELIVER_INTENT;
    }

    private void startExecuteSendInfoToServer() {
        Log.d(TAG, "start network executor");
        // Returns early while a loop is running, so repeated internet signals never stack
        // schedules.
        if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isShutdown()) {
            return;
        }
        // An initial delay of 0 makes the first attempt run at once. With one thread, a slow run
        // pushes back the next one rather than overlapping it.
        scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        //каждые 20 мин запускаем рассылку
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                sendInfoToServer();
            }
        }, 0, 20, TimeUnit.MINUTES);
    }

    private boolean isConnected() {
        // Side effects when offline: it stops the sending loop and checks once more. If still
        // offline, it enables ConnectivityReceiver. The result of that second check is returned.
        boolean connected = AppStatus.getInstance(this).isOnline();
        if (!connected) {
            Log.d(TAG, "Isn't connected");
            //останавливаем TimerTask
            stopNetworkTask();
            //еще раз проверяем подключение к интернету
            connected = AppStatus.getInstance(this).isOnline();
            if (!connected) {
                //если к сети не подключаемся вновь, то включаем ConnectivityReceiver
                ConnectivityReceiver.enableConnectivityReceiver(this);
            }
        }
        return connected;
    }

    private void stopNetworkTask() {
        Log.d(TAG, "stop network executor task");
        if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isShutdown()) {
            // Two-phase shutdown: a graceful shutdown, a wait of up to 15 s, then shutdownNow and
            // another 15 s wait.
            scheduleTaskExecutor.shutdown(); // Disable new tasks from being submitted
            try {
                // Wait a while for existing tasks to terminate
                if (!scheduleTaskExecutor.awaitTermination(15, TimeUnit.SECONDS)) {
                    Log.d(TAG, "schedule executor shutdown now");
                    scheduleTaskExecutor.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduleTaskExecutor.awaitTermination(15, TimeUnit.SECONDS))
                        Log.e(TAG, "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Log.d(TAG, "Thread.currentThread().interrupt()");
                scheduleTaskExecutor.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Reset so startExecuteSendInfoToServer can create a fresh executor next time.
            scheduleTaskExecutor = null;
        }
    }

    /**
     * Пытаемся отправить данные аналитики на сервер
     */
    private void sendInfoToServer() {
        // Runs on the scheduled executor's thread, not the main thread.
        Log.d(TAG, "send info to server");
        //проверяем подключение к интернету
        if (isConnected()) {
            //готовим данные для отправки
            final AnalyticApplicationData info = mDBHelper.getInfoForSend();
            // Null means there is nothing pending to send.
            if (info != null) {
                postRequest(info);
            }
        }
    }

    /**
     * Posts the batch as a URL-encoded form to the STAT_URL property, using a new client for each
     * call. Only a 200 response returns early after deleting the rows for info.timestamp. For
     * example, a 500 response, an encoding error or an IO failure falls through to
     * retryPreparedRows, so the rows are kept for the next run.
     */
    private void postRequest(AnalyticApplicationData info) {
        HttpClient httpclient = HttpClientBuilder.create().build();

        HttpPost httpPostRequest = new HttpPost(((TeldelorApplication) getApplication()).getProperty("STAT_URL"));
        try {
            // Add your data
            httpPostRequest.setEntity(new UrlEncodedFormEntity(info.toNameValues()));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPostRequest);
            StatusLine statusLine = response.getStatusLine();
            Log.d(TAG, "status: " + statusLine);
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                mDBHelper.cleanForTimeStamp(info.timestamp);
                return;
            } else {
                Crashlytics.log("Request error: " + statusLine);
                Log.e(TAG, "Request error: " + statusLine);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Crashlytics.logException(e);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Crashlytics.logException(e);
        }

        // Reached only on the failure paths.
        mDBHelper.retryPreparedRows(info.timestamp);
    }


    /**
     * Wraps one record so its insert can be queued on mExecutor. It is an inner class so it can
     * reach mDBHelper.
     */
    private class InsertTask implements Runnable {
        private final AnalyticData info;

        InsertTask(final AnalyticData info) {
            this.info = info;
        }

        @Override
        public void run() {
            mDBHelper.saveInfo(info);
        }
    }

}
