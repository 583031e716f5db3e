package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services availability check.
 * Not taken from the served play-services-vision:19.0.0: "it brings AndroidX, whose resources
 * clash with the support library 25.3.1 in aapt", and without AndroidX "its classes fail to load";
 * "its barcode detection runs inside the Google Play services app on a phone, a host that is not
 * here."
 * It answers SUCCESS, so the app goes on to its own capture screen.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored, whereas the library checks the Play services app installed on the
     * device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false: there is no Play services app that the user could install or update.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * No dialog (null): no error here is user-resolvable.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
