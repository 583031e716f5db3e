/*
 * Keeps EPButton's colors, except that at runtime the disabled color is replaced with the
 * ColorManager entry keyed "primary_pressed".
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.teldelor.demo.tools.ColorManager;

public class EPListButtonsItem extends EPButton {

    public EPListButtonsItem(Context context) {
        super(context);
    }

    public EPListButtonsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPListButtonsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void prepareColors() {
        // super runs first, so the disableColor set below is the value that stays in place; in
        // edit mode the inherited value is kept.
        super.prepareColors();
        if (!isInEditMode()) {
            disableColor = ColorManager.get().getColor("primary_pressed");
        }
    }

}
