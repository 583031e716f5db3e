/*
 * Only SUCCESS is defined, without the library's error codes.
 */
package com.google.android.gms.common;

/**
 * Stand-in for the Play services connection result codes.
 * Not taken from the served play-services-vision:19.0.0: "it brings AndroidX, whose resources
 * clash with the support library 25.3.1 in aapt", and without AndroidX "its classes fail to load";
 * "its barcode detection runs inside the Google Play services app on a phone, a host that is not
 * here."
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
