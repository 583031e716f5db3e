/*
 * Gives every grid item the same inset on all four sides from one spacing value.
 */
package com.teldelor.demo.fragments.social;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for the social grid: half the space on every side of an item, so two neighbours
 * are one full space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops an odd remainder: a space of 5 gives 2 per side, so neighbours
        // end up 4 apart and the outer edges get 2.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
