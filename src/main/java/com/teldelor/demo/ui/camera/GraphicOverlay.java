/*
 * Holds a set of graphics that detector threads add and remove while the UI thread draws them.
 * Every change runs under one lock and then posts a redraw. onDraw takes the same lock, so a
 * graphic never joins or leaves the set in the middle of a draw pass.
 */
package com.teldelor.demo.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Transparent view laid over the camera preview that draws a set of graphics, e.g. one per
 * detected barcode. Graphics are added and removed from the detector's thread, so the set is
 * guarded and redraws are posted.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    /**
     * A HashSet, so adding a graphic that is already present keeps a single entry, and the drawing
     * order is unspecified.
     */
    private final Set<T> graphics = new HashSet<>();

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // Uses postInvalidate rather than invalidate because callers may be off the UI thread; the
        // change is made before the redraw is requested.
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (T graphic : graphics) {
                // Each graphic draws while the lock is held, so add and remove wait until the pass
                // ends.
                graphic.draw(canvas);
            }
        }
    }

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        /**
         * Draws on the overlay's canvas, which covers the whole overlay view.
         */
        public abstract void draw(Canvas canvas);

        /**
         * Asks the overlay to redraw; safe from any thread.
         */
        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }
}
