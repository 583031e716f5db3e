/*
 * Builds a vertical row of two text views, a small title above a larger content line, with padding
 * scaled from dp. Callers fill and colour the row through the setters. setAutoLink must set its
 * mask and then reapply the text, because linking is applied when text is set.
 */
package com.teldelor.demo.ui.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.teldelor.demo.ui.views.ColorizedLinearLayout;

/**
 * One row of a contact card: a small title over its content. The child views are built in code.
 */
public class EPContactsContentItemLayout extends ColorizedLinearLayout {

    private static final int PADDING_DP = 8;

    private TextView titleView;
    private TextView contentView;

    public EPContactsContentItemLayout(Context context) {
        super(context);
        init(context);
    }

    public EPContactsContentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPContactsContentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this after super, so both text views exist before any setter can
     * run. Example: 8 dp at density 2.0 gives 16 px at the sides and 8 px at the top and bottom.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Takes a Linkify mask such as Linkify.PHONE_NUMBERS. The current content is set again so the
     * links apply to text that was set before this call.
     */
    public void setAutoLink(int mask) {
        contentView.setAutoLinkMask(mask);
        // toString() drops any spans left by an earlier mask, so the text is linked again from
        // plain text with the new mask.
        contentView.setText(contentView.getText().toString());
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }
}
