/*
 * Styles a TextView as a red rounded pill with white bold centred text, then splices it into the
 * view tree. It puts a new FrameLayout in the target's slot in its parent, with the target filling
 * the frame and the badge pinned top right. After construction, show and hide only toggle
 * visibility; the target is never put back.
 */
package com.teldelor.demo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small rounded count badge attached to the top right corner of a target view. The target must
 * already have a parent: it is moved into a FrameLayout that takes its place and also holds the
 * badge. The badge starts hidden.
 */
public class BadgeView extends TextView {

    private static final int CORNER_RADIUS_DP = 8;
    private static final int PADDING_H_DP = 5;
    private static final int PADDING_V_DP = 1;

    public BadgeView(Context context, View target) {
        super(context);
        setStyle();
        // GONE, not INVISIBLE, so the hidden badge takes no space in the frame.
        setVisibility(GONE);
        attachTo(target);
    }

    private void setStyle() {
        float density = getResources().getDisplayMetrics().density;
        float radius = CORNER_RADIUS_DP * density;
        // RoundRectShape takes an x and y radius for each of the four corners, so there are eight
        // values. The null inset and inner radii give a filled shape.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.RED);
        // setBackground exists only from API 16, so older versions use the deprecated call.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding((int) (PADDING_H_DP * density), (int) (PADDING_V_DP * density),
                (int) (PADDING_H_DP * density), (int) (PADDING_V_DP * density));
    }

    /**
     * The container takes the target's index and layout params, so the parent lays it out as it
     * laid out the target.
     */
    private void attachTo(View target) {
        // A target without a parent fails here, so the target must already be in the tree before
        // the badge is built.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // A view can have only one parent, so the target is removed before the container adopts
        // it. Adding it first would throw.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
