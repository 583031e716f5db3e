/*
 * Extends SwipeRefreshLayout so the pull gesture checks a list that is not its direct child. It
 * asks the public listView field whether the list can still scroll toward its top. Until that
 * field is set, it falls back to the default check.
 */
package com.teldelor.demo.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Swipe-to-refresh around a ListFragment's whole content view. The content is not the list
 * itself, so whether the child can scroll up is answered from listView, which the fragment sets
 * once its list exists.
 */
public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Public and set directly by the owning fragment. It is null until then, and the check below
     * handles that.
     */
    public ListView listView;

    public ListFragmentSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListFragmentSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pull starts a refresh only when the list is scrolled to the top. Before listView is set,
     * and while the list is hidden, the default check on the content view applies.
     */
    @Override
    public boolean canChildScrollUp() {
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            // Direction -1 means upward. When this is true, the list is not at its top, so the
            // pull scrolls the list instead of starting a refresh.
            return ViewCompat.canScrollVertically(listView, -1);
        }
        return super.canChildScrollUp();
    }
}
