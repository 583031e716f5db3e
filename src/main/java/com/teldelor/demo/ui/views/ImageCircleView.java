/*
 * Draws a ring in the primary tint color, sized from the view's height, and redraws it when a
 * "colors_updated" notification arrives. The receiver is registered in onAttachedToWindow and
 * unregistered in onDetachedFromWindow, so it is active only while the view is attached.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.NotificationCenter;

public class ImageCircleView extends View {

	/**
	 * One Paint is reused across draws and set up again in every onDraw, so no object is created
	 * while drawing.
	 */
	private Paint mPaint = new Paint();

	public ImageCircleView(Context context) {
		super(context);
	}

	public ImageCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // The color is read on every draw, so the invalidate triggered by a color update picks up
        // the new tint.
        int color = isInEditMode() ? getResources().getColor(R.color.primary_tint_color) : ColorManager.getPrimaryTintColor();
        mPaint.setColor( color );
		mPaint.setAntiAlias(true);

		// The stroke is one sixteenth of the height, using integer division: a height of 64 gives
		// 4. Heights under 16 give 0, which Paint draws as a hairline.
		int weight = getHeight() / 16;
		mPaint.setStrokeWidth(weight);
		mPaint.setStyle(Paint.Style.STROKE);
		// The radius is half the height minus half the stroke, so the stroke's outer edge touches
		// the top and bottom. For a height of 64, the radius is 30 and the stroke covers 28 to 32
		// from the center. The width sets only the center x.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - weight / 2, mPaint);
	}

	// Redraws the ring when the color scheme changes
	private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidate();
		}
	};

	@Override
		protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
	}

	@Override
		protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters the receiver registered in onAttachedToWindow, using the same context, so
		// updates stop reaching a detached view.
		getContext().unregisterReceiver(mColorUpdatedReceiver);
	}
}
