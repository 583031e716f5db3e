/*
 * Keeps one barcode's graphic on a shared overlay in step with the detector's callbacks. A new or
 * updated barcode adds the graphic and gives it the latest barcode. A missing or finished barcode
 * takes the graphic off. The overlay posts a redraw after each change.
 */
package com.teldelor.demo.barcode;

import com.teldelor.demo.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one detected barcode and keeps its graphic on the overlay while the barcode is in view.
 * All callbacks come from the detector's thread.
 */
class BarcodeGraphicTracker extends Tracker<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeGraphic graphic;

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        // Adds the graphic again because onMissing may have removed it; the overlay's set holds
        // one entry per graphic, so repeated adds are harmless.
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    /**
     * The barcode is out of view for now; the graphic comes back on the next update.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        overlay.remove(graphic);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}
