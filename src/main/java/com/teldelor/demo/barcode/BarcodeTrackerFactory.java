/*
 * Acts as the MultiProcessor factory that gives each newly detected barcode its own tracker. Each
 * create call first reports the barcode to the listener, then builds a new BarcodeGraphic on the
 * shared overlay and wraps it in a BarcodeGraphicTracker.
 */
package com.teldelor.demo.barcode;

import android.util.Log;

import com.teldelor.demo.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Создает экземпляры BarcodeGraphicTracker для каждого найденного штрихкода.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private static final String TAG = "BarcodeTrackerFactory";

    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    /**
     * Called once per create call, on whatever thread calls create.
     */
    interface OnBarcodeCreateListener {
        void didCreateBarcode(Barcode barcode);
    }
    public final BarcodeTrackerFactory.OnBarcodeCreateListener listener;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, OnBarcodeCreateListener listener) {
        mGraphicOverlay = barcodeGraphicOverlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        Log.d(TAG, "create: " + barcode);
        // The listener must be non-null; it is notified before the graphic is built.
        listener.didCreateBarcode(barcode);

        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        return new BarcodeGraphicTracker(mGraphicOverlay, graphic);
    }
}
