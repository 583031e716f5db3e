/*
 * The builder ignores the disabled flag and always builds a bare instance.
 */
package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit (no Maven coordinate serves it; the crash reporting
 * service is not here). It only carries the builder the app calls.
 */
public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
