/*
 * Gives a plain Button a state-list background, built in every constructor: a vertical
 * gray-to-tint gradient while pressed and flat gray otherwise. Both colors are read once, when the
 * drawable is built during construction.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPTabButton extends Button {
    private Context context;
    private LayoutInflater inflater;

    private EPButton lButton;
    private EPButton rButton;

    public EPTabButton(Context context) {
        super(context);
        setBackground();
    }

    public EPTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground();
    }

    public EPTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground();
    }

    private void setBackground() {
        // View.setBackground(Drawable) exists from API 16; older versions use
        // setBackgroundDrawable. The call with an argument resolves to View's method, not to this
        // private no-argument method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(CreateStateList());
        } else {
            setBackground(CreateStateList());
        }
    }

    // Pressed state shows a gradient ending in the primary tint color
    private StateListDrawable CreateStateList() {
        StateListDrawable states = new StateListDrawable();
        int color = getResources().getColor(R.color.lite_gray);
        // Five evenly spaced stops, with the first four gray, keep the top three quarters solid
        // gray. The bottom quarter fades from gray to the primary tint.
        GradientDrawable gd = new android.graphics.drawable.GradientDrawable(
                                android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[] {color,color,
                                                color,color,
                                                ColorManager.getPrimaryTintColor()});
        // StateListDrawable uses the first state that matches, and the empty state set matches any
        // state, so the pressed entry must be added before it.
        states.addState(new int[] {android.R.attr.state_pressed}, gd);
        states.addState(new int[] {}, new ColorDrawable(color));

        return states;
    }
}
