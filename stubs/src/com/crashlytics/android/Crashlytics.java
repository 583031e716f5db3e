/*
 * Logging goes to Logcat at debug level or the given priority, and the builder ignores the core
 * kit it is handed.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (no Maven coordinate serves it; the crash reporting service is not
 * here). Nothing is reported: log lines go to android.util.Log, user data is dropped.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /**
     * Called for every caught exception, some of them on hot paths, so it only logs one line.
     */
    public static void logException(Throwable throwable) {
        Log.d(TAG, "non-fatal: " + throwable);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
