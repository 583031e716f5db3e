/*
 * Builds a fixed two-line block in code: a bold heading from the at_a_glance string and a
 * description below it that renders HTML. The colour comes from ColorManager through setStyle,
 * which is skipped in the layout editor. Callers fill in the description with setText.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

/**
 * "At a glance" block: a title in the primary tint over a description. The description may hold
 * HTML markup, e.g. "&lt;p&gt;…&lt;/p&gt;". The child views are built in code.
 */
public class EPAtAGlanceLayout extends ColorizedLinearLayout {

    private static final int PADDING_DP = 8;

    private TextView titleView;
    private TextView textView;

    public EPAtAGlanceLayout(Context context) {
        super(context);
        init(context);
    }

    public EPAtAGlanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPAtAGlanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // 8 dp of padding in pixels; at density 3.0 that is 24 px, used around the block and again
        // above the description.
        int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setText(R.string.at_a_glance);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Lets links in the rendered HTML respond to taps; without it they would show but do
        // nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = padding;
        addView(textView, textParams);

        // ColorManager is not available in the layout editor.
        if (!isInEditMode()) {
            setStyle();
        }
    }

    @Override
    protected void setStyle() {
        // Only the heading is tinted; the description keeps the theme's text colour.
        titleView.setTextColor(ColorManager.getPrimaryTintColor());
    }

    /**
     * Null gives an empty description.
     */
    public void setText(String text) {
        // Html.fromHtml turns markup into styled text; an empty string skips parsing and shows
        // nothing, while plain text passes through as it is.
        textView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
    }
}
