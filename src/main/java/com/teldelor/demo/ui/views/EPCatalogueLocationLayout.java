/*
 * Shows a hall and stand location line with a tinted icon and a save button, inflated from
 * ep_catalogue_location_layout. The caller supplies the button's click handling through
 * buttonSetOnClickListener.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPCatalogueLocationLayout extends ColorizedLinearLayout {

    private ImageView icon;
    private TextView location;
    private EPButton button;
    private LinearLayout locationLayout;

    public EPCatalogueLocationLayout(Context context) {
        super(context);
        init(context);
    }

    public EPCatalogueLocationLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public EPCatalogueLocationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ep_catalogue_location_layout, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        button = (EPButton) findViewById(R.id.button_save);
        location = (TextView) findViewById(R.id.location);
        setStyle();
    }

    @Override
    protected void setStyle() {
        // The resource color is the layout-editor fallback. At runtime, ColorManager's primary
        // tint replaces it.
        int primaryTintColor = getResources().getColor(R.color.primary_tint_color);
        if (!isInEditMode()) primaryTintColor = ColorManager.getPrimaryTintColor();
        icon.setColorFilter(primaryTintColor);
    }

    public void setLocation(String hall, String stand) {
        String locationString = "";
        if (!TextUtils.isEmpty(hall)) locationString = hall;
        // The else belongs to the inner if. For example, hall "A" and stand "12" give "A - 12";
        // only stand "12" gives "12"; both empty give an empty line.
        if (!TextUtils.isEmpty(stand))
            if (TextUtils.isEmpty(locationString)) locationString = stand;
            else locationString += " - " + stand;
        location.setText(locationString);
    }

    public void buttonSetOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }
}
