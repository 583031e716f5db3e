/*
 * CacheableExternalImage that paints its image as a circle-cropped bitmap centred in the view,
 * framed by a white ring and a thin white outer circle at the view's edge. When a bitmap or bitmap
 * drawable is set, getclip crops it to a circle at 85% of the measured size and caches the result.
 * onDraw paints only that cached bitmap and the rings. A "colors_updated" notification triggers a
 * redraw.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.teldelor.demo.tools.NotificationCenter;

public class DoubleImageCircleView extends CacheableExternalImage {

    /**
     * Cropped copy made by getclip. It is null until an image is set, and onDraw paints nothing
     * while it is null.
     */
    private Bitmap bitmap;
    final float scale = getContext().getResources().getDisplayMetrics().density;
    /**
     * Outer circle stroke width in pixels: 5 / (2 × density). For example, density 2 gives 1.25
     * and density 3 gives about 0.83.
     */
    final float width1Px = 5.f / (scale * 2);

    /**
     * Both 0.85, so the cropped picture fills 85% of the view in each direction.
     */
    private static final double WIDTH_MULTIPLICATOR = 0.85;
    private static final double HEIGHT_MULTIPLICATOR = 0.85;

    private Paint mPaint = new Paint();

    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public DoubleImageCircleView(Context context) {
        super(context);
    }

    public DoubleImageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleImageCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mColorUpdatedReceiver);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if(isInEditMode())
            return;

        invalidate();

        mPaint.setAntiAlias(true);
        this.bitmap = getclip(bm);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(isInEditMode())
            return;

        invalidate();
        if(drawable != null)
            this.bitmap = getclip(((BitmapDrawable) drawable).getBitmap());
        invalidate();
    }

    /**
     * An unmeasured side (0) falls back to the bitmap's own size. For a 200×200 view the output is
     * 170×170 with a circle of radius 85 at (85,85). The source is scaled to fill that rectangle,
     * and SRC_IN keeps its pixels only inside the circle. The radius comes from the width alone.
     */
    public Bitmap getclip(Bitmap bitmap) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0){
            width = bitmap.getWidth();
        }
        if (height == 0){
            height = bitmap.getHeight();
        }

        width = (int) (width * WIDTH_MULTIPLICATOR);
        height = (int) (height * HEIGHT_MULTIPLICATOR);

        Bitmap output = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect dstRect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(dstRect.width() / 2f, dstRect.height() / 2f, dstRect.width() / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isInEditMode() || bitmap == null)
            return;

        mPaint.setColor(0xffffffff);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        float picWidth = bitmap.getWidth();
        float picHeight = bitmap.getHeight();

        float width = getWidth();
        float height = getHeight();

        // For a 200-wide view, a 170 bitmap and width1Px 1.25: widthStroke is ((200−170)/2 −
        // 1.25)/2 = 6.875. The ring radius is (170+6.875)/2 ≈ 88.4, so the stroke runs from 85 to
        // about 91.9 and hugs the picture's edge.
        float widthStroke = ((width - picWidth) / 2f - width1Px) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;

        mPaint.setStrokeWidth(widthStroke);
        canvas.drawCircle(cx, cy, (picWidth + widthStroke) / 2f, mPaint);

        // The stroke paint is reused here; its stroke style has no effect on drawBitmap. The
        // offsets centre the crop in the view.
        canvas.drawBitmap(bitmap, (width - picWidth) / 2f, (height - picHeight) / 2f, mPaint);

        mPaint.setStrokeWidth(width1Px);
        mPaint.setAlpha(255);
        // A radius of (200 − 1.25)/2 = 99.375 with a 1.25 stroke puts the outer edge exactly on
        // the view bound at 100.
        canvas.drawCircle(cx, cy, (width - width1Px) / 2f, mPaint);
    }
}
