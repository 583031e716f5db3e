package org.xwalk.core;

import android.app.Activity;

/**
 * Stand-in for Crosswalk's runtime bootstrap (no Maven coordinate serves Crosswalk; its runtime
 * is not rebuilt). There is nothing to unpack or activate: the first onResume marks the view
 * ready and runs the complete command. The cancel command never runs.
 */
public class XWalkActivityDelegate {

    private final Runnable completeCommand;
    private boolean ready;

    /**
     * The activity is ignored; only the complete command is kept.
     */
    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        this.completeCommand = completeCommand;
    }

    public boolean isXWalkReady() {
        return ready;
    }

    /**
     * Always false: the stand-in is embedded, never a shared runtime.
     */
    public boolean isSharedMode() {
        return false;
    }

    public void onResume() {
        if (!ready) {
            ready = true;
            completeCommand.run();
        }
    }
}
