/*
 * Moves a ViewPager forward one page at a time on a Handler timer, wrapping from the last page to
 * the first. It swaps in a scroller whose animation length is scaled by a factor. The automatic
 * move briefly sets the auto factor, then puts the swipe factor back. Touch and window attach or
 * detach cancel or repost the same runnable. isAutoScroll records whether scrolling should run,
 * and isStoppedByTouch records whether the current pause came from a finger.
 */
package com.teldelor.demo.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval ms once startAutoScroll is called. After
 * the last page it goes back to the first. A touch pauses it until the finger is lifted, and it
 * pauses while detached from the window. The page change animation can be slowed down separately
 * for automatic and for manual scrolling.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final String TAG = "AutoScrollViewPager";
    private static final long DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private double autoScrollDurationFactor = 1.0;
    private double swipeScrollDurationFactor = 1.0;
    private boolean isAutoScroll = false;
    private boolean isStoppedByTouch = false;
    private DurationScroller scroller;
    private final Handler handler = new Handler();

    /**
     * Reposts itself after each move, so a single post keeps the loop running until
     * removeCallbacks removes it.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller();
    }

    /**
     * Replaces ViewPager's private scroller with one whose animation length can be scaled. If
     * that fails, the pager keeps its own timing.
     */
    private void setScroller() {
        try {
            // If the field is missing or cannot be set, scroller stays null. Every factor call
            // below checks for null, so the pager then scrolls with its default timing.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(getContext());
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "setScroller: ", e);
            scroller = null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "setScroller: ", e);
            scroller = null;
        }
    }

    /**
     * Time between two automatic page changes, in ms.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Multiplies the animation length of automatic page changes. For example, 10 makes it ten
     * times slower.
     */
    public void setAutoScrollDurationFactor(double factor) {
        autoScrollDurationFactor = factor;
    }

    /**
     * Multiplies the animation length of page changes made by the user.
     */
    public void setSwipeScrollDurationFactor(double factor) {
        swipeScrollDurationFactor = factor;
        if (scroller != null) {
            scroller.setDurationFactor(factor);
        }
    }

    /**
     * The first page change comes one interval after this call.
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing the pending post first means repeated calls never leave two runnables queued,
        // which would double the rate of page changes.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    private void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter, or one page or fewer, nothing moves. The runnable still reposts, so
        // scrolling starts once pages are added.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Wrap-around example: with 3 pages and current item 2, next becomes 3 and is reset to 0,
        // so the pager animates back to the first page.
        if (next >= count) {
            next = 0;
        }
        // Only this change uses the auto-scroll factor; the user's swipes use the other one.
        if (scroller != null) {
            scroller.setDurationFactor(autoScrollDurationFactor);
        }
        // The factor has to be in place before this call, because the smooth scroll starts here.
        // It is restored right after, so a later swipe uses the swipe factor.
        setCurrentItem(next, true);
        if (scroller != null) {
            scroller.setDurationFactor(swipeScrollDurationFactor);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger pauses scrolling only if auto scroll is on. isStoppedByTouch then makes sure
        // lifting the finger restarts only what this touch paused, and never a scroll the app had
        // not started.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStoppedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && isStoppedByTouch) {
            isStoppedByTouch = false;
            startAutoScroll();
        }
        // The event is always passed on, so the user can still swipe while auto scroll is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next change comes a full interval later. The earlier removal
        // avoids a duplicate post.
        if (isAutoScroll) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAutoScroll is kept, so scrolling resumes on the next attach.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Scroller that scales every scroll duration by a factor.
     */
    private static class DurationScroller extends Scroller {
        /**
         * Same curve as ViewPager's own interpolator.
         */
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Shift t from [0,1] to [-1,0] and ease out: t=0 gives 0, t=0.5 gives 0.96875, and
                // t=1 gives 1, so most of the motion happens early.
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        private double durationFactor = 1.0;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        void setDurationFactor(double durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is scaled and truncated to int. For example, 200 ms with factor 2.5
            // becomes 500 ms, and a factor of 0 makes the page jump with no animation.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
