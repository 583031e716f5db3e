/*
 * Lays out one day of schedule blocks as a fixed-height grid: 24 hours of hourHeight pixels, split
 * into equal-width columns. Measure and layout share the same helpers to turn a block's start and
 * end times into y positions and its column range into x positions. Blocks get exact sizes. The
 * now view is placed at the current minute, and any other child is pinned at the top.
 */
package com.teldelor.demo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teldelor.demo.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One day of the schedule: BlockViews placed by time from top to bottom (midnight to midnight,
 * HOUR_HEIGHT_DP per hour) and by column from left to right. The width is shared evenly by the
 * columns, and a block covers columns getColumnStart() to getColumnEnd(). An optional child with
 * id blocks_now is laid across the full width at the current time of day; other children that
 * are not blocks sit at the top, full width.
 */
public class BlocksLayout extends ViewGroup {

    private static final int HOUR_HEIGHT_DP = 60;
    private static final int MINUTES_IN_DAY = 24 * 60;
    /**
     * Two tracks per schedule page, for the modes that never call setColumns.
     */
    private static final int DEFAULT_COLUMNS = 2;

    private int columns = DEFAULT_COLUMNS;
    /**
     * Pixels per hour. For example, 60 dp at density 2.0 gives 120 px.
     */
    private final int hourHeight;
    private View nowView;

    public BlocksLayout(Context context) {
        this(context, null);
    }

    public BlocksLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlocksLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hourHeight = (int) (HOUR_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If no child has this id, nowView stays null, and no child in onLayout ever matches it.
        nowView = findViewById(R.id.blocks_now);
    }

    /**
     * Zero is allowed while a page has no columns yet; it is laid out as one column.
     */
    public void setColumns(int columns) {
        // Zero or negative values are clamped to one column in getColumnWidth.
        this.columns = columns;
        requestLayout();
    }

    public void addBlock(BlockView block) {
        addView(block);
    }

    /**
     * Removes the blocks only; the now marker stays.
     */
    public void removeAllBlocks() {
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof BlockView) {
                removeViewAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the parent's spec and is always 24 * hourHeight. For example, 120 px
        // per hour gives 2880 px.
        int height = MINUTES_IN_DAY * hourHeight / 60;
        setMeasuredDimension(width, height);

        // Integer division leaves any remainder unused at the right edge. For example, width 1001
        // with 2 columns gives 500 px columns.
        int columnWidth = getColumnWidth(width);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child instanceof BlockView) {
                BlockView block = (BlockView) child;
                // A block covering columns 0 to 1, with 500 px columns, is measured 1000 px wide.
                // Its height comes from the same time-to-y helpers that onLayout uses.
                int blockWidth = (block.getColumnEnd() - block.getColumnStart() + 1) * columnWidth;
                int blockHeight = getBottom(block) - getTop(block);
                child.measure(MeasureSpec.makeMeasureSpec(blockWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(blockHeight, MeasureSpec.EXACTLY));
            } else {
                // Non-block children take the full width, and their height comes from their own
                // layout params resolved against this view's spec.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l equals the width measured in onMeasure, so columns match the measured block
        // widths.
        int columnWidth = getColumnWidth(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child instanceof BlockView) {
                BlockView block = (BlockView) child;
                int left = block.getColumnStart() * columnWidth;
                int top = getTop(block);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else if (child == nowView) {
                // Centred on the current minute of the day.
                int top = minuteToY(new DateTime().getMinuteOfDay()) - child.getMeasuredHeight() / 2;
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    private int getColumnWidth(int width) {
        // For example, width 900 with 3 columns gives 300. With columns 0, the divisor becomes 1
        // and a block takes the whole width.
        return width / Math.max(columns, 1);
    }

    /**
     * Event times are the show's wall-clock time kept as UTC, as the rest of the schedule reads
     * them.
     */
    private int getTop(BlockView block) {
        return minuteToY(new DateTime(block.getStartTime(), DateTimeZone.UTC).getMinuteOfDay());
    }

    /**
     * A block that runs past midnight ends at the bottom of the day.
     */
    private int getBottom(BlockView block) {
        // Start and end are in ms. Whole minutes are kept by truncation: 90 s gives 1 minute. A
        // negative duration counts as 0, so such a block has zero height.
        long durationMinutes = (block.getEndTime() - block.getStartTime()) / 60000L;
        long endMinute = new DateTime(block.getStartTime(), DateTimeZone.UTC).getMinuteOfDay() + Math.max(durationMinutes, 0);
        // Example: a block starting at 23:00 (minute 1380) and lasting 120 minutes would end at
        // minute 1500. It is clamped to 1440, the bottom edge of the day.
        return minuteToY((int) Math.min(endMinute, MINUTES_IN_DAY));
    }

    /**
     * For example, 9:30 (minute 570) with 60 px per hour gives 570 px.
     */
    private int minuteToY(int minute) {
        return minute * hourHeight / 60;
    }
}
