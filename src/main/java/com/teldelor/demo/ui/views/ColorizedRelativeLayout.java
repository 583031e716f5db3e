/*
 * LinearLayout that calls setStyle and redraws when a "colors_updated" notification arrives. It
 * registers its receiver through NotificationCenter in every constructor and again on each attach.
 * On detach it unregisters through the Context with no flag or catch, unlike
 * ColorizedLinearLayout.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teldelor.demo.tools.NotificationCenter;

public class ColorizedRelativeLayout extends LinearLayout {
    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setStyle();
            invalidate();
        }
    };

    public ColorizedRelativeLayout(Context context) {
        super(context);
        // Registration happens at construction, before the view is attached.
        NotificationCenter.registerReceiver(context, mColorUpdatedReceiver, "colors_updated");
    }

    public ColorizedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        NotificationCenter.registerReceiver(context, mColorUpdatedReceiver, "colors_updated");
    }

    public ColorizedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NotificationCenter.registerReceiver(context, mColorUpdatedReceiver, "colors_updated");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the same receiver instance again on each attach, on top of the constructor
        // registration.
        NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters through the Context directly rather than through NotificationCenter.
        getContext().unregisterReceiver(mColorUpdatedReceiver);
    }

    /**
     * Empty hook for subclasses, run before each colour-triggered redraw.
     */
    protected void setStyle() {

    }
}
