/*
 * Turns two labels and one Switch, added as children in any order, into a two-state toggle.
 * Tapping the first label unchecks the switch and tapping the second checks it. Each label's
 * selected state mirrors the side the switch is on. Children are classified as they are added in
 * onViewAdded, and whichever of label or switch arrives later brings the selection in line.
 */
package com.teldelor.demo.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * This class provided only for TWO TextViews and ONE Switch.
 * TextViews works only as internal labels for Switch.
 * So Switch are obligatory for touches
 */
public class SwitchLinearLayout extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private final static String TAG = SwitchLinearLayout.class.getSimpleName();
    private TextView leftText;
    private TextView rightText;
    private Switch switchView;

    public SwitchLinearLayout(Context context) {
        this(context, null);
    }

    public SwitchLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        // A child is taken as a label when its class passes this check, which holds for plain
        // TextView and AppCompatTextView but not for subclasses such as Switch.
        if (view.getClass().isAssignableFrom(TextView.class)
                || view.getClass().isAssignableFrom(AppCompatTextView.class)) {
            TextView textView = (TextView) view;
            // The first label becomes the left one and the second the right one; any further
            // labels are ignored. The left label is selected while the switch is unchecked.
            if (leftText == null) {
                leftText = textView;
                leftText.setOnClickListener(this);
                if (switchView != null) leftText.setSelected(!switchView.isChecked());
            } else if (rightText == null) {
                rightText = textView;
                rightText.setOnClickListener(this);
                if (switchView != null) rightText.setSelected(switchView.isChecked());

            }
        } else if (view.getClass().isAssignableFrom(Switch.class)
                && switchView == null) {
            switchView = (Switch) view;
            switchView.setOnCheckedChangeListener(this);
            // When the switch arrives after the labels, this syncs the labels that already exist.
            if (leftText != null) leftText.setSelected(!switchView.isChecked());
            if (rightText != null) rightText.setSelected(switchView.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        if (switchView != null) {
            if (view == leftText) {
                // The left label means unchecked. setChecked calls onCheckedChanged only when the
                // state actually changes, and that callback updates both labels.
                switchView.setChecked(false);
            } else if (view == rightText) {
                switchView.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Selection is only updated once both labels exist. For example, b true selects the right
        // label and deselects the left one.
        if (leftText != null && rightText != null) {
            leftText.setSelected(!b);
            rightText.setSelected(b);
        }
    }
}
