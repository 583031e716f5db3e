/*
 * Overlay graphic for one tracked barcode, updated on the detector's thread and drawn on the UI
 * thread. updateItem stores the latest barcode and asks for a redraw. draw reads the stored value
 * once and frames the whole canvas with it, then writes the value centred near the bottom. Both
 * paints use the primary tint, with sizes given in dp and scaled by the screen density.
 */
package com.teldelor.demo.barcode;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Marks a tracked barcode on the overlay: a frame in the primary tint around the preview and the
 * barcode's value along its bottom edge. Nothing is drawn until the first updateItem.
 */
class BarcodeGraphic extends GraphicOverlay.Graphic {

    /**
     * dp sizes, multiplied by the density once in the constructor.
     */
    private static final float STROKE_WIDTH_DP = 4f;
    private static final float TEXT_SIZE_DP = 18f;

    private final Paint framePaint;
    private final Paint textPaint;
    private final float density;
    /**
     * Volatile because updateItem writes it on the detector's thread and draw reads it on the UI
     * thread.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
        super(overlay);
        // For example, density 2.0 gives an 8 px stroke and 36 px text.
        density = overlay.getResources().getDisplayMetrics().density;
        int color = ColorManager.getPrimaryTintColor();

        framePaint = new Paint();
        framePaint.setColor(color);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(STROKE_WIDTH_DP * density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Called from the detector's thread with the latest state of the barcode.
     */
    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        // draw picks up the new value on the next redraw.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so an update arriving mid-draw cannot switch barcodes between
        // the two draw calls.
        Barcode item = barcode;
        if (item == null) {
            return;
        }
        // A stroke is centred on the edge, so an inset of half its width keeps it all inside the
        // canvas; an 8 px stroke is inset 4 px.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, canvas.getWidth() - inset, canvas.getHeight() - inset, framePaint);
        if (item.displayValue != null) {
            // The baseline sits one text size above the bottom edge, 36 px at density 2, and the
            // centre alignment puts the middle of the text at half the width.
            canvas.drawText(item.displayValue, canvas.getWidth() / 2f,
                    canvas.getHeight() - TEXT_SIZE_DP * density, textPaint);
        }
    }
}
