package com.teldelor.demo.interfaces;

/**
 * Single callback fired once a task completes.
 */
public interface OnFinishListener {

    /**
     * Called when task is finished
     */
    void didFinish();
}
