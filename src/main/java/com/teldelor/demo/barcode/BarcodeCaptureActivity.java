/*
 * Puts a GraphicOverlay on screen and builds a barcode detector whose MultiProcessor asks
 * BarcodeTrackerFactory for one tracker per barcode. The trackers draw on the overlay and report
 * back through didCreateBarcode. That callback sets the barcode as the result and closes the
 * screen. The detector lives from onCreate to onDestroy, where it is released.
 */
package com.teldelor.demo.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.teldelor.demo.ui.camera.GraphicOverlay;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Scans a badge. The detector makes one tracker per barcode it finds; the first barcode is
 * returned under "Barcode" with CommonStatusCodes.SUCCESS and the screen closes. Back returns no
 * intent.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeTrackerFactory.OnBarcodeCreateListener {
    private static final String TAG = "BarcodeCaptureActivity";
    /**
     * Result extra key; the value is the Barcode parcelable.
     */
    public static final String BARCODE = "Barcode";

    /**
     * Created in onCreate and released in onDestroy; it cannot be used after release.
     */
    private BarcodeDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GraphicOverlay<BarcodeGraphic> overlay = new GraphicOverlay<>(this);
        setContentView(overlay);

        detector = new BarcodeDetector.Builder(this).build();
        // The factory gets the overlay to draw on and this activity as the listener for new
        // barcodes.
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(overlay, this)).build());
        // The detector's native parts may still be downloading, or the detection host may be
        // missing; then nothing is ever found.
        if (!detector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detector.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CommonStatusCodes.SUCCESS and Activity.RESULT_CANCELED are both 0, so a caller tells
            // a scan from Back only by a non-null data intent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the detector's thread for each newly found barcode.
     */
    @Override
    public void didCreateBarcode(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra(BARCODE, barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
