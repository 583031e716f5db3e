/*
 * Turns raw touch events into up or down swipe reports. The caller passes each MotionEvent to
 * onTouchEvent, and a GestureDetector reports flings. onSwipe keeps only flings that start on the
 * watched view, move mostly vertically and pass the distance and speed limits, then calls the
 * listener once. setEnabled switches the filter off without detaching it.
 */
package com.teldelor.demo.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reads vertical swipes that start on one view and reports them to a listener. The caller feeds
 * it every touch event (e.g. from dispatchTouchEvent); the filter never consumes or forwards them.
 */
public class SimpleGestureFilter {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;

    /**
     * Minimum vertical travel of a swipe, in dp.
     */
    private static final int SWIPE_MIN_DISTANCE_DP = 50;

    private final SimpleGestureListener listener;
    private final View view;
    private final GestureDetector detector;
    private final int minDistance;
    private final int minVelocity;
    private boolean enabled = true;

    public SimpleGestureFilter(Activity activity, SimpleGestureListener listener, View view) {
        this.listener = listener;
        this.view = view;
        // Converts the dp limit to pixels; at density 2.0 a swipe must travel 100 px vertically.
        this.minDistance = (int) (SWIPE_MIN_DISTANCE_DP * activity.getResources().getDisplayMetrics().density);
        // The system's minimum fling speed in pixels per second, already scaled for the screen.
        this.minVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
        this.detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep tracking the gesture, so it can
                // report the fling when the finger lifts.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onSwipe(e1, e2, velocityY);
            }
        });
    }

    /**
     * Returns true when the event completed a swipe on the watched view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // While the filter is disabled, the detector sees no events at all.
            return false;
        }
        return detector.onTouchEvent(event);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean onSwipe(MotionEvent start, MotionEvent end, float velocityY) {
        // Only swipes that begin inside the watched view count.
        if (start == null || !isOnView(start)) {
            return false;
        }
        // Raw coordinates are screen-based, like getLocationOnScreen in isOnView, so both checks
        // use the same frame.
        float dx = end.getRawX() - start.getRawX();
        float dy = end.getRawY() - start.getRawY();
        // Mostly vertical, long and fast enough. For example, 200 px up and 30 px sideways is a
        // swipe up.
        if (Math.abs(dy) <= Math.abs(dx) || Math.abs(dy) < minDistance
                || Math.abs(velocityY) < minVelocity) {
            return false;
        }
        // Screen y grows downward, so a negative dy means an upward move.
        listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
        return true;
    }

    private boolean isOnView(MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        // The view's on-screen bounds are rebuilt on each check, so scrolling or layout changes
        // are taken into account.
        return bounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public interface SimpleGestureListener {

        /**
         * Called with SWIPE_UP (1) or SWIPE_DOWN (2).
         */
        void onSwipe(int direction);
    }
}
