/*
 * Builds a horizontal header in code: a fixed-size image on the left and a column of up to three
 * text lines on the right. Callers set each line through a setter that hides it when empty, and
 * load the picture through getImage. The category line takes its colour from ColorManager through
 * setStyle, which is skipped in the layout editor.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.tools.ColorManager;

/**
 * Catalogue header laid out horizontally: a photo, then the title, a description line and the
 * categories. The child views are built in code.
 */
public class EPBaseHeaderLayout extends ColorizedLinearLayout {

    private static final int IMAGE_SIZE_DP = 80;
    private static final int PADDING_DP = 8;

    private TextView titleView;
    private TextView descriptionView;
    private TextView categoryView;
    private CacheableExternalImage image;

    public EPBaseHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPBaseHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPBaseHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int padding = dp(PADDING_DP);
        setPadding(padding, padding, padding, padding);

        image = new CacheableExternalImage(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A square of 80 dp, which is 160 by 160 px at density 2.0; CENTER_INSIDE shrinks larger
        // pictures to fit without cropping.
        LayoutParams imageParams = new LayoutParams(dp(IMAGE_SIZE_DP), dp(IMAGE_SIZE_DP));
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        addView(image, imageParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text column all the width left after the image and
        // its margin.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = padding;
        addView(textLayout, textParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The three lines stack in this order: title, description, category.
        textLayout.addView(titleView);

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textLayout.addView(descriptionView);

        categoryView = new TextView(context);
        categoryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textLayout.addView(categoryView);

        // ColorManager is not available in the layout editor.
        if (!isInEditMode()) {
            setStyle();
        }
    }

    @Override
    protected void setStyle() {
        // Only the category line is tinted; the title and description keep the theme's text
        // colour.
        categoryView.setTextColor(ColorManager.getSecondaryTintColor());
    }

    public void setTitle(String title) {
        setTextOrHide(titleView, title);
    }

    public void setDescription(String description) {
        setTextOrHide(descriptionView, description);
    }

    public void setCategory(String category) {
        setTextOrHide(categoryView, category);
    }

    public CacheableExternalImage getImage() {
        // Exposes the image view itself so callers can load a picture into it; the header never
        // sets one.
        return image;
    }

    /**
     * Null or empty text hides the line, so a later empty call clears earlier text from sight.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            // The view is made visible again here, so a line hidden by an earlier empty value
            // comes back when text arrives.
            view.setVisibility(View.VISIBLE);
        }
    }

    private int dp(int value) {
        // Truncates toward zero; at density 1.5, 8 dp gives 12 px and 80 dp gives 120 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
