/*
 * Animates the view it is set on through half a turn around its vertical axis. At the half-way
 * point it swaps which of two views is visible. Sizes captured in initialize set the rotation
 * centre, and a fresh Camera turns the frame each step. The caller chooses the direction by
 * calling reverse() before starting.
 */
package com.teldelor.demo.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn around its vertical axis. At the half-way point, when the
 * view is edge-on, fromView is hidden and toView shown. reverse() swaps the two views and the
 * turning direction, for going back to the front.
 */
public class FlipAnimation extends Animation {

    /**
     * Half a second for the whole half turn.
     */
    private static final long DURATION = 500;

    private Camera camera;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(DURATION);
        // Nothing is kept after the end; the last frame's angle is already 0.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Must be called before the animation starts.
     */
    public void reverse() {
        forward = false;
        View swap = toView;
        toView = fromView;
        fromView = swap;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Runs before the first frame, so the centre is taken from the animated view's own size.
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 0 to 180 degrees. From the half-way point the angle runs from -90 back to 0, so the
        // newly shown view is not drawn mirrored.
        float degrees = 180f * interpolatedTime;
        // For example, going forward, t=0.25 gives 45, then -45. At t=0.5 the angle is 90-180=-90,
        // then 90, and t=1 gives 0. Visibility is set again on every frame after the half-way
        // point, which changes nothing after the first time.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward) {
            // Forward turns one way and reversed the other, so going back retraces the turn.
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        // save and restore leave the camera unrotated between frames, so the angle is absolute,
        // not added to the last one.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Rotate around the centre instead of the top left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
