/*
 * A schedule block: a text view that shows an event title on a background tinted with the event
 * colour. It carries the event model and the range of columns it spans. Column start and end begin
 * equal and can be widened or reset later by whatever places the blocks, and event times are
 * exposed in milliseconds.
 */
package com.teldelor.demo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.BaseEventModel;

public class BlockView extends TextView {

	private final BaseEventModel mEvent;
	private static final float TEXT_SIZE = 11f;
	/**
	 * Base padding unit in pixels, taken from a dimension resource and reused as the width
	 * threshold in onLayout.
	 */
	private final int padding = (int) getResources().getDimension(R.dimen.schedule_block_padding_left);
	private int mColumnStart = 0;
	private int mColumnEnd = 0;

	public BlockView(Context context, BaseEventModel data, String color, int column) {
		super(context);

		// data
		mEvent = data;

		// parameters
		mColumnStart = column;
		mColumnEnd = column;

		// style text
		setTypeface(Typeface.DEFAULT);
		setText(data.title);
		int textColor = Color.BLACK;
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		setGravity(Gravity.LEFT);

		// block drawable style
		LayerDrawable blockDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.btn_block);
		// Only layer 0 of the block drawable is tinted. An empty colour string falls back to light
		// gray; otherwise Color.parseColor must accept the string, such as "#FF8800", or it throws
		// IllegalArgumentException.
		blockDrawable.getDrawable(0).setColorFilter(TextUtils.isEmpty(color) ? Color.LTGRAY : Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16)
			setBackgroundDrawable(blockDrawable);
		else
			setBackground(blockDrawable);
		setEllipsize(TextUtils.TruncateAt.END);

		// refresh ui
		invalidate();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Remove text won't fit
		if (right - left < padding * 5)
			setText("");
		else
			setPadding(padding * 2, 0, padding, 1);

	}

	public BaseEventModel getBlockModel(){
		return mEvent;
	}

	public long getStartTime() {
		// Event times are held in seconds. The long literal makes the product a long, so
		// 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
		return mEvent.startTime * 1000L;
	}

	public long getEndTime() {
		return mEvent.endTime * 1000L;
	}

	public int getColumnStart() {
		return mColumnStart;
	}

	public int getColumnEnd() {
		return mColumnEnd;
	}

	public void setColumnStart(int columnStart) {
		mColumnStart = columnStart;
	}

	public void setColumnEnd(int columnEnd) {
		mColumnEnd = columnEnd;
	}

	public void setColumn(int column) {
		mColumnStart = column;
		mColumnEnd = column;
	}

}
