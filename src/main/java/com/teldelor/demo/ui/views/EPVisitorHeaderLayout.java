/*
 * Shows a visitor header on a secondary-tint background, with centered name, position, company and
 * location lines and a circular image. Each setter shows its line with the value, or sets it to
 * GONE when the value is null or empty, so a later empty call hides an earlier value. The
 * background is set through mSetBackground, which picks the call that suits the API level. The
 * image size getters return a fixed 88 instead of measuring.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPVisitorHeaderLayout extends ColorizedRelativeLayout {
    private static final String             TAG = "EPVisitorHeaderLayout";
    private TextView                        name;
    private TextView                        position;
    private TextView                        company;
    private TextView                        location;
    private DoubleImageCircleView           imageView;

    public EPVisitorHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPVisitorHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPVisitorHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.ep_visitor_header_layout, this, true);

        name = (TextView) findViewById(R.id.name);
        position = (TextView) findViewById(R.id.position);
        company = (TextView) findViewById(R.id.company);
        location = (TextView) findViewById(R.id.location);
        imageView = (DoubleImageCircleView) findViewById(R.id.image_view);

        // Combining both center flags centers the children horizontally and vertically within this
        // RelativeLayout.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (!isInEditMode()) {
            setStyle();
        }
    }

    @Override
    protected void setStyle() {
        // The company text color is not set here, so it keeps the color from the layout XML.
        name.setTextColor(ColorManager.getPrimaryFontColor());
        position.setTextColor(ColorManager.getPrimaryFontColor());
        location.setTextColor(ColorManager.getPrimaryFontColor());
        // Goes through mSetBackground so the background also applies below API 16.
        mSetBackground(new ColorDrawable(ColorManager.getSecondaryTintColor()));
    }

    public void setName(String name) {
        // TextUtils.isEmpty is true for both null and "", and either one hides the line.
        if(TextUtils.isEmpty(name)) {
            this.name.setVisibility(GONE);
        } else {
            this.name.setText(name);
            this.name.setVisibility(VISIBLE);
        }
    }

    public void setLocation(String location) {
        if(TextUtils.isEmpty(location)) {
            this.location.setVisibility(GONE);
        } else {
            this.location.setText(location);
            this.location.setVisibility(VISIBLE);
        }
    }

    public void setPosition(String position) {
        if(TextUtils.isEmpty(position)) {
            this.position.setVisibility(GONE);
        } else {
            this.position.setText(position);
            this.position.setVisibility(VISIBLE);
        }
    }

    public void setCompany(String company) {
        if(TextUtils.isEmpty(company)) {
            this.company.setVisibility(GONE);
        } else {
            this.company.setText(company);
            this.company.setVisibility(VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void mSetBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
    }

    public DoubleImageCircleView getImageView() {
        return imageView;
    }

    /**
     * Returns a fixed 88 whatever the image view's actual size is.
     */
    public int getImageWidth() {
        int defaultSize = 88;
        return defaultSize;
    }

    public int getImageHeight() {
        int defaultSize = 88;
        return defaultSize;
    }
}
