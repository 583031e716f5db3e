/*
 * Shows an exhibitor header with title, category, locations text and a cached image, laid out
 * horizontally. Inflation, view lookup, styling and orientation all happen only outside edit mode,
 * so in edit mode the fields stay null. The image size getters read the image's layout-param size
 * and convert it from pixels to density-independent units.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPExhibitorHeaderLayout extends ColorizedLinearLayout {
    private TextView title;
    private TextView category;
    private TextView locations;
    private CacheableExternalImage image;

    public EPExhibitorHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPExhibitorHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPExhibitorHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        if(!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.ep_exhibitor_header_layout, this, true);

            title = (TextView) findViewById(R.id.title);
            category = (TextView) findViewById(R.id.category);
            locations = (TextView) findViewById(R.id.locations);
            image = (CacheableExternalImage) findViewById(R.id.photo);

            setStyle();
            setOrientation(HORIZONTAL);
        }
    }

    @Override
    protected void setStyle() {
        category.setTextColor(ColorManager.getSecondaryTintColor());
    }

    public void setTitle(String title){
        this.title.setText(title);
    }

    public void setCategory(String category){
        this.category.setText(category);
    }

    public void setLocations(String locations){
        this.locations.setText(locations);
    }

    public CacheableExternalImage getImage(){ return image; }

    /**
     * Divides the pixel width from the layout params by the display density and truncates the
     * result: 240 px at density 1.5 gives 160. Only a fixed width gives a usable result, because
     * MATCH_PARENT and WRAP_CONTENT are negative constants.
     */
    public int getImageWidth() {
        return (int) (image.getLayoutParams().width / getResources().getDisplayMetrics().density);
    }

    public int getImageHeight() {
        // Same conversion as getImageWidth, applied to the layout-param height.
        return (int) (image.getLayoutParams().height / getResources().getDisplayMetrics().density);
    }


}
