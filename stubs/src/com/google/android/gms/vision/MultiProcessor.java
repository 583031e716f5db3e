package com.google.android.gms.vision;

/**
 * Stand-in for the Play services vision multi-processor.
 * Not taken from the served play-services-vision:19.0.0: "it brings AndroidX, whose resources
 * clash with the support library 25.3.1 in aapt", and without AndroidX "its classes fail to load";
 * "its barcode detection runs inside the Google Play services app on a phone, a host that is not
 * here."
 * It holds the factory that would make one tracker per detected item.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    /**
     * The factory is stored but never called, because the detector delivers no items and so no
     * tracker is ever made.
     */
    private final Factory<T> factory;

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
