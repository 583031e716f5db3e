/*
 * A process-wide object that reports whether the device has a connected network.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state. isOnline asks the system on every call, so repeated calls see changes.
 */
public class AppStatus {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AppStatus instance;

    private final Context context;

    private AppStatus(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context of the first caller.
     */
    public static synchronized AppStatus getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so holding it here does not keep the
            // caller's activity alive.
            instance = new AppStatus(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // yet connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
