package com.google.android.gms.vision;

/**
 * Stand-in for the Play services vision tracker.
 * Not taken from the served play-services-vision:19.0.0: "it brings AndroidX, whose resources
 * clash with the support library 25.3.1 in aapt", and without AndroidX "its classes fail to load";
 * "its barcode detection runs inside the Google Play services app on a phone, a host that is not
 * here."
 * Subclasses override the callbacks; the stand-in detector never calls them.
 */
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
