/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package com.teldelor.demo.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same offset on every side of each item, so neighbours end up twice the offset apart.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass put in outRect; with an offset of 8, items sit 16
        // apart and 8 from the list's edges.
        outRect.set(offset, offset, offset, offset);
    }
}
