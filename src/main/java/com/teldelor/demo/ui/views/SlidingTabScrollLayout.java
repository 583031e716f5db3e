/*
 * Draws a horizontally scrolling strip of tabs bound to a ViewPager. setViewPager rebuilds the
 * tabs from the adapter and attaches a PageListener. After that, pager callbacks flow through the
 * listener into TabStrip, which stores the page and fraction and redraws the bar, and into
 * scrollToTab, which keeps the current tab in sight. A tab tap calls setCurrentItem, which returns
 * through the same listener.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.teldelor.demo.tools.ColorManager;

/**
 * Scrollable row of tabs over a ViewPager, one EPTabButton per page titled by the adapter's
 * getPageTitle. A bar in the primary tint follows the pager, and a tap on a tab selects its page.
 */
public class SlidingTabScrollLayout extends HorizontalScrollView {

    /**
     * Space kept left of the selected tab when the row scrolls, in dp.
     */
    private static final int TITLE_OFFSET_DP = 24;

    private TabStrip tabStrip;
    private int titleOffset;
    /**
     * Kept so that tab clicks and onAttachedToWindow can reach the pager; it stays null until
     * setViewPager is given one.
     */
    private ViewPager viewPager;

    public SlidingTabScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public SlidingTabScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingTabScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // A short tab row is stretched to the full width.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DP * getResources().getDisplayMetrics().density);

        // The strip is the scroll view's only child.
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's current adapter. The layout adds its own page listener, so
     * listeners set on the pager by others keep working.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed first, so calling again, or with null, never leaves tabs from
        // an earlier adapter.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of i for the click listener, so each tab keeps its own page.
            final int position = i;
            EPTabButton tab = new EPTabButton(getContext());
            tab.setText(adapter.getPageTitle(i));
            // Titles are shown as given, without the theme's case change.
            tab.setTransformationMethod(null);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Tabs keep their own width; spare width is shared out evenly.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Sets the bar and the selected state for the current page right away instead of waiting
        // for a pager callback.
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0);
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Puts the current tab in view once the layout is attached; before setViewPager there
            // is nothing to scroll to.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Exactly one tab is selected, so its state-dependent background and text can mark it;
            // a position outside the tabs selects none.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls so the tab at position, moved on by positionOffset of its width, sits titleOffset
     * from the left edge. The first tab at rest is not offset.
     */
    private void scrollToTab(int position, float positionOffset) {
        int tabCount = tabStrip.getChildCount();
        // Positions outside the built tabs are ignored, for example when the adapter grew after
        // the tabs were made.
        if (position < 0 || position >= tabCount) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        // For example, at density 2.0 a tab at left 300 and 200 wide, half-way to the next one,
        // gives 300 + 100 - 48 = 352. HorizontalScrollView clamps scrollTo to its scroll range.
        int targetScrollX = tab.getLeft() + (int) (positionOffset * tab.getWidth());
        if (position > 0 || positionOffset > 0) {
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Tracks whether the user is dragging, the pager is settling or it is idle; onPageSelected
         * reads this state.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against pages the adapter added after the tabs were built.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPageChanged(position, positionOffset);
            // Runs on every frame of a drag or settle, so the bar and the scroll position move
            // with the pager.
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A page selected by code, without dragging, moves the bar at once.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0);
                scrollToTab(position, 0);
            }
            // The selected state is updated in every scroll state; while dragging, onPageScrolled
            // already moves the bar.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * Holds the tabs and draws the selection bar under them. The bar color is read from
     * ColorManager on every draw, so a color update shows after the redraw.
     */
    private static class TabStrip extends ColorizedLinearLayout {
        private static final int INDICATOR_HEIGHT_DP = 3;

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        /**
         * A fraction from 0 to 1 of the way from the selected tab toward the next one.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            // Only a redraw is needed, because dispatchDraw draws the bar from these two fields.
            invalidate();
        }

        /**
         * The bar is drawn after the children, whose backgrounds would hide it otherwise.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
                // No bar is drawn before any tabs exist or when the stored page has no tab.
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // While dragging, the bar slides between the tab and the next one. For example, an
            // offset of 0.5 puts it halfway.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // For example, a tab spanning 0 to 100 and a next tab spanning 100 to 250 give a
                // bar from 50 to 175 at an offset of 0.5; the last tab has no next tab, so the bar
                // stays on it.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(ColorManager.getPrimaryTintColor());
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
