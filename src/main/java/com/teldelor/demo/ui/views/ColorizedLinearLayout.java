/*
 * LinearLayout that calls setStyle and redraws whenever a "colors_updated" notification arrives
 * through NotificationCenter. The receiver is registered on attach and unregistered on detach. The
 * registeredReceiver flag keeps this to at most one registration per attach. Subclasses put their
 * colouring in setStyle.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.teldelor.demo.tools.NotificationCenter;

public class ColorizedLinearLayout extends LinearLayout {
    private static final String TAG = "ColorizedLinearLayout";
    /**
     * True between a registration on attach and the next detach.
     */
    private boolean registeredReceiver = false;

    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setStyle updates colours; invalidate then forces a redraw with them.
            setStyle();
            invalidate();
        }
    };

    public ColorizedLinearLayout(Context context) {
        super(context);
    }

    public ColorizedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorizedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: " + this);
        if (!registeredReceiver) {
            // drop any stale registration before registering again
            try {
                getContext().unregisterReceiver(mColorUpdatedReceiver);
            } catch (IllegalArgumentException e){
            }

            // The flag is set before registering, so a repeat attach without a detach does not
            // register again.
            registeredReceiver = true;
            NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: " + this);
        // A failed unregister is only logged. The flag is still cleared so the next attach
        // registers afresh.
        if(registeredReceiver) {
            try {
                getContext().unregisterReceiver(mColorUpdatedReceiver);
            } catch (IllegalArgumentException e){
                Log.e(TAG, "", e);
            }
            registeredReceiver = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Empty hook, run on each colour notification; subclasses override it.
     */
    protected void setStyle() {

    }
}
