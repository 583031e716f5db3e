package com.google.android.gms.vision;

/**
 * Stand-in for the Play services vision detector.
 * Not taken from the served play-services-vision:19.0.0: "it brings AndroidX, whose resources
 * clash with the support library 25.3.1 in aapt", and without AndroidX "its classes fail to load";
 * "its barcode detection runs inside the Google Play services app on a phone, a host that is not
 * here."
 * It never detects anything and reports itself as not operational.
 */
public abstract class Detector<T> {

    /**
     * Nothing is ever handed to the processor.
     */
    public void setProcessor(Processor<T> processor) {
    }

    /**
     * Always false: the detection host is not here.
     */
    public boolean isOperational() {
        return false;
    }

    /**
     * Empty, whereas the library's release frees the detector's native resources.
     */
    public void release() {
    }

    /**
     * Receives what a detector finds; here nothing is ever delivered.
     */
    public interface Processor<T> {
    }

    /**
     * The items of one detection pass; here none are ever delivered.
     */
    public static class Detections<T> {
    }
}
