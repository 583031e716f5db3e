/*
 * Downloads exhibition common data, visitor data and, for a logged-in user, user data from the
 * exhibition's API. Each response is saved to a temporary .json file, parsed by a handler that
 * reports progress, and then deleted. startBackgroundSynchronization runs these steps in that
 * order on one background thread, skipping any whose stored last timestamp is nonzero, and reports
 * Download, Finish, TryToRepeat or unauthorized states to the progress listener. Each sync method
 * builds its request URL from the scheme and authority of the exhibition's apiUrl, a path segment,
 * and query parameters for the last timestamp, event and place. Local notifications tell the app
 * when data has changed.
 */
package com.teldelor.demo.synchronization;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.models.User;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.AppStatus;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.tools.SynchroProgressListener;
import com.teldelor.demo.tools.UnauthorizedException;
import com.teldelor.demo.tools.Utils;
import com.teldelor.demo.tools.json.JsonCommonHandler;
import com.teldelor.demo.tools.json.JsonUserDataHandler;
import com.teldelor.demo.tools.json.JsonVisitorsHandler;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Synchronization {

    private static final String TAG = "Synchronization";

    /**
     * Path segments are appended straight after the authority, so any path already in apiUrl is
     * dropped, because only its scheme and authority are copied.
     */
    private static final String APP_URI_COMPONENT = "profileappnew";
    private static final String USER_URI_COMPONENT = "appuserdata";
    private static final String VISITOR_URI_COMPONENT = "visitors";

    /**
     * Query parameter names shared by the three requests: token and id go only into the user data
     * request, and getSynchronise only into the common and visitor requests.
     */
    private static final String PARAMETER_PLACE = "place_id";
    private static final String PARAMETER_EVENT = "event_id";
    private static final String TOKEN_PARAMETER = "token";
    private static final String USER_ID_PARAMETER = "id";
    private static final String TIMESTAMP_PARAMETER = "timestamp";
    private static final String GET_SYNCHRONIZE_PARAMETER = "getSynchronise";

    private final Context mContext;
    private final Exhibition mExhibition;
    private final User mUser;
    private final SynchroProgressListener progressListener;
    /**
     * When false, the user data handler is switched to sending notifications; on a first start it
     * is left as constructed.
     */
    private final boolean firstStart;

    /**
     * A new executor is created by each successful startBackgroundSynchronization call, and
     * unauthorizedAccess resets this field to null.
     */
    private ExecutorService scheduleTaskExecutor;

    /**
     * A millisecond time is appended between prefix and extension, so a call at time 12345 writes
     * commondata12345.json, and calls at different times use different files.
     */
    private static final String COMMON_DATA_FILENAME = "commondata";
    private static final String VISITOR_DATA_FILENAME = "visitors";
    private static final String USER_DATA_FILENAME = "userdata";
    private static final String FILEEXTENSION = ".json";
    //JSON Handlers
    private JsonCommonHandler jsonHandler;
    /**
     * Handlers are created on the first sync of their kind and reused by later calls on this
     * instance.
     */
    private JsonVisitorsHandler jsonVisitorsHandler;
    private JsonUserDataHandler jsonUserHandler;


    public Synchronization(@NonNull Context context, SynchroProgressListener listener, @NonNull Exhibition exhibition, @NonNull User user, boolean firstStart) {
        mContext = context;
        // A null listener is replaced with the simple implementation, so the rest of the class
        // calls the listener without null checks.
        progressListener = listener == null ? new SynchroProgressListener.SimpleSynchroProgressListener(): listener;
        mExhibition = exhibition;
        mUser = user;
        this.firstStart = firstStart;

    }

    /**
     * Returns true as soon as the task is queued, without waiting for it; false means the device
     * was offline and nothing was scheduled.
     */
    public  boolean startBackgroundSynchronization() {
        Log.d(TAG, "startBackgroundSynchronization");
        boolean result = false;
        if (AppStatus.getInstance(mContext).isOnline()) {
            result = true;
            scheduleTaskExecutor = Executors.newSingleThreadExecutor();

            scheduleTaskExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        long lastSync = AppDelegate.getInstance().getCommonLastTimestamp();
                        // A zero timestamp means this kind of data has never been synced, so this
                        // task only performs the initial load and skips kinds that already have a
                        // timestamp.
                        if (lastSync == 0)
                            synchroniseCommonData();

                        long last = AppDelegate.getInstance().getVisitorLastTimestamp();
                        if (last == 0)
                            synchroniseVisitors();

                        // User data is fetched only while a user is logged in; an exception in any
                        // earlier step stops all later steps.
                        if (AppDelegate.getInstance().isUserLoggedIn()) {
                            long lastUserSync = AppDelegate.getInstance().getUserLastTimestamp();
                            if (lastUserSync == 0)
                                synchroniseUserData();
                        }

                        // Reached only when no step threw, so Finish and TryToRepeat are never
                        // both reported for one run.
                        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Finish);
                        Log.d(TAG, "final all synchronise");
                    } catch (IOException e) {
                        // IOException covers network and file failures, including a malformed
                        // apiUrl, and is reported as a state the caller can retry.
                        Log.e(TAG, "", e);
                        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.TryToRepeat);
                    } catch (UnauthorizedException e) {
                        Log.e(TAG, "", e);
                        // Runs on the executor's own worker thread, inside the task that
                        // unauthorizedAccess shuts down.
                        unauthorizedAccess();
                    } catch (Exception e) {
                        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.TryToRepeat);
                        Log.e(TAG, "", e);
                    }
                }
            });
        }

        return result;
    }

    /**
     * Always returns true; failures surface only as exceptions, which the background task maps to
     * listener states.
     */
    public boolean synchroniseCommonData() throws Exception {
        boolean result = true;
        Log.d(TAG, "start synchronization common data");
        if (this.jsonHandler == null)
            this.jsonHandler = new JsonCommonHandler(mContext, mExhibition);

        //notify progressListener for update state

        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
        final URL urlS = new URL(mExhibition.apiUrl);
        Uri.Builder builder = new Uri.Builder();
        // Zero on the first sync. Event and place come from AppDelegate's current exhibition
        // rather than mExhibition.
        final long lastTime = AppDelegate.getInstance().getCommonLastTimestamp();
        Log.d(TAG, "readed synchroniseCommonData last time stamp: " + lastTime);

        builder.scheme(urlS.getProtocol())
                .authority(urlS.getAuthority())
                .appendPath(APP_URI_COMPONENT)
                .appendQueryParameter(GET_SYNCHRONIZE_PARAMETER, Boolean.toString(true))
                .appendQueryParameter(TIMESTAMP_PARAMETER, Long.toString(lastTime))
                .appendQueryParameter(PARAMETER_EVENT, Long.toString(AppDelegate.getInstance().getExhibition().id))
                .appendQueryParameter(PARAMETER_PLACE, Long.toString(AppDelegate.getInstance().getExhibition().place));
        String url = builder.build().toString();
        Log.d(TAG, "common data url: " + url);
        final HttpGet request = new HttpGet(url);
        // A null stream skips parsing, but db_updated is still sent below.
        InputStream content = ApiCommunicator.getInputStreamFromUrlAuthorized(request);

        if (content != null) {
            //create file from input stream
            String fileName = COMMON_DATA_FILENAME + new Date().getTime() + FILEEXTENSION;
            final File outFile = Utils.copyInputStreamToFile(content, fileName);

            if (outFile != null) {
                //set max value for progress bar
                progressListener.synchroProgressMax((int) outFile.length());
                jsonHandler.readJsonObjects(outFile, progressListener);

                //delete file
                new Thread(new Runnable() {
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        outFile.delete();
                    }
                }).start();
            }
        }

        //notify application about finish synchronize
        NotificationCenter.sendLocalNotification(mContext, "db_updated");
        Log.d(TAG, "super final synchroniseCommonData");
        // Only requests a collection after the parsed data is released; the runtime may ignore it.
        Runtime.getRuntime().gc();

        return result;
    }

    public boolean synchroniseVisitors() throws Exception {
        boolean result = true;
        Log.d(TAG, "start synchronization visitors data");
        if (this.jsonVisitorsHandler == null)
            this.jsonVisitorsHandler = new JsonVisitorsHandler(mContext, mExhibition);

        //notify progressListener for update state

        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
        final URL urlS = new URL(mExhibition.apiUrl);
        Uri.Builder builder = new Uri.Builder();
        final long lastTime = AppDelegate.getInstance().getVisitorLastTimestamp();
        Log.d(TAG, "readed synchroniseVisitors last time stamp: " + lastTime);
        builder.scheme(urlS.getProtocol())
                .authority(urlS.getAuthority())
                .appendPath(VISITOR_URI_COMPONENT)
                .appendQueryParameter(GET_SYNCHRONIZE_PARAMETER, Boolean.toString(true))
                .appendQueryParameter(TIMESTAMP_PARAMETER, Long.toString(lastTime))
                .appendQueryParameter(PARAMETER_EVENT, Long.toString(AppDelegate.getInstance().getExhibition().id))
                .appendQueryParameter(PARAMETER_PLACE, Long.toString(AppDelegate.getInstance().getExhibition().place));
        String url = builder.build().toString();
        Log.d(TAG, "visitors data url: " + url);
        final HttpGet request = new HttpGet(url);
        InputStream content = ApiCommunicator.getInputStreamFromUrlAuthorized(request);

        // Unlike the common data step, db_updated is sent here only when a stream was returned.
        if (content != null) {
            //create file from input stream
            String fileName = VISITOR_DATA_FILENAME + new Date().getTime() + FILEEXTENSION;
            final File outFile = Utils.copyInputStreamToFile(content, fileName);

            if (outFile != null) {
                //set max value for progress bar
                progressListener.synchroProgressMax((int) outFile.length());
                jsonVisitorsHandler.readJsonObjects(outFile, progressListener);

                //delete file
                new Thread(new Runnable() {
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        outFile.delete();
                    }
                }).start();
            }

            //notify application about finish synchronize
            NotificationCenter.sendLocalNotification(mContext, "db_updated");
        }

        Runtime.getRuntime().gc();
        return result;
    }

    public boolean synchroniseUserData() throws Exception {

        boolean result = true;
        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
        //send badges
        sendBadges();

        Log.d(TAG, "start synchronization user data");
        if (jsonUserHandler == null) {
            jsonUserHandler = new JsonUserDataHandler(mContext, mExhibition);
            // Checked only when the handler is first created, so firstStart takes effect once per
            // instance.
            if (!firstStart)
                jsonUserHandler.setEnableSendNotification();
        }

        //notify progressListener for update state
        progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
        final URL urlS = new URL(mExhibition.apiUrl);
        Uri.Builder builder = new Uri.Builder();
        final long lastTime = AppDelegate.getInstance().getUserLastTimestamp();
        Log.d(TAG, "readed synchroniseUserData last time stamp: " + lastTime);
        builder.scheme(urlS.getProtocol())
                .authority(urlS.getAuthority())
                .appendPath(USER_URI_COMPONENT)
                .appendQueryParameter(TOKEN_PARAMETER, this.mUser.token)
                .appendQueryParameter(USER_ID_PARAMETER, Long.toString(this.mUser.id))
                .appendQueryParameter(TIMESTAMP_PARAMETER, Long.toString(lastTime))
                .appendQueryParameter(PARAMETER_EVENT, Long.toString(AppDelegate.getInstance().getExhibition().id))
                .appendQueryParameter(PARAMETER_PLACE, Long.toString(AppDelegate.getInstance().getExhibition().place));
        String url = builder.build().toString();
        // the query carries the user token, so only the path is logged
        Log.d(TAG, "user data url: " + Uri.parse(url).getPath());
        final HttpGet request = new HttpGet(url);
        // Login is checked both before and after the download, so a logout while the request runs
        // returns false without parsing and without sending users_data_updated.
        if (!AppDelegate.getInstance().isUserLoggedIn()) {
            Log.d(TAG, "User is logged out!!!");
            return false;
        }
        // Uses the plain getInputStreamFromUrl call, not the Authorized variant used for common
        // and visitor data.
        InputStream content = ApiCommunicator.getInputStreamFromUrl(request);
        if (!AppDelegate.getInstance().isUserLoggedIn()) {
            Log.d(TAG, "User is logged out!!!");
            return false;
        }
        if (content != null) {
            //create file from input stream
            String fileName = USER_DATA_FILENAME + new Date().getTime() + FILEEXTENSION;

            final File outFile = Utils.copyInputStreamToFile(content, fileName);

            if (outFile != null) {

                //set max value for progress bar
                progressListener.synchroProgressMax((int) outFile.length());
                jsonUserHandler.readJsonObjects(outFile, progressListener);

                //delete file
                new Thread(new Runnable() {
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        outFile.delete();
                    }
                }).start();
            }
        }

        // Sent whenever the method gets past both login checks, even if no stream was returned.
        NotificationCenter.sendLocalNotification(mContext, "users_data_updated");

        Runtime.getRuntime().gc();

        return result;
    }

    private void sendBadges() {

        // Each pending badge sends its own request with the team flag, one after another on the
        // calling thread; an empty list sends nothing.
        List<Badge> unsendedBadges = AppDelegate.getInstance().dbHelper.getBadgesToSend();
        boolean isTeam = AppDelegate.getInstance().isTeam();
        for (Badge aUnsendedBadges : unsendedBadges) {
            aUnsendedBadges.sendRequest(isTeam);
        }
    }

    /**
     * The unauthorized notification is always sent, but the executor shutdown and listener
     * callback happen only once, while the executor is still set and not yet shut down.
     */
    private void unauthorizedAccess() {
        Log.d(TAG, "send unauthorized notification from context: " + AppDelegate.getInstance().getContext());
        NotificationCenter.sendLocalNotification(AppDelegate.getInstance().getContext(), "unauthorized");
        if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isShutdown()) {
            Log.d(TAG, "schedule executor shutdown");
            scheduleTaskExecutor.shutdown();
            try {
                // Queued tasks get 2 seconds to end; after that shutdownNow interrupts them,
                // followed by up to 5 more seconds of waiting, which is only logged if exceeded.
                if (!scheduleTaskExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                    Log.d(TAG, "schedule executor shutdown now");
                    scheduleTaskExecutor.shutdownNow();
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduleTaskExecutor.awaitTermination(5, TimeUnit.SECONDS))
                        Log.e(TAG, "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Log.d(TAG, "Thread.currentThread().interrupt()");
                scheduleTaskExecutor.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Clearing the field makes a repeat call skip the shutdown and the listener callback.
            scheduleTaskExecutor = null;
            progressListener.synchroUnauthorizedAccess();
        }
    }
}
