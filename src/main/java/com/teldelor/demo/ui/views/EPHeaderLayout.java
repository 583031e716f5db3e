/*
 * Shows a header on a secondary-tint background with a title, a combined "post, company" line, a
 * location and a circular image. Each text setter shows its view with the value, or sets the view
 * to GONE when the value is null or empty. Because of this, repeated calls can both reveal and
 * hide a line. The image size getters return fixed numbers instead of measuring the image view.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

import java.util.ArrayList;

public class EPHeaderLayout extends ColorizedRelativeLayout {

    private static final String     TAG = "EPHeaderLayout";
    // VARIABLES
    private Context                 context;
    private LayoutInflater          inflater;
    // VIEWS
    private View                    view;
    private TextView               titleView;
    private TextView               positionView;
    private TextView               locationView;
    private DoubleImageCircleView   imageView;

    public EPHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns the root, so view refers to this layout
        // itself.
        view = inflater.inflate(R.layout.ep_header_layout, this, true);

        titleView = (TextView) findViewById(R.id.title);
        positionView = (TextView) findViewById(R.id.position);
        locationView = (TextView) findViewById(R.id.location);

        imageView = (DoubleImageCircleView) findViewById(R.id.image_view);

        if( ! isInEditMode()) {
            setStyle();
        }
    }

    @Override
    protected void setStyle() {
        // The background uses the secondary tint and all three text views use the primary font
        // color, so the text stays readable against that background.
        setBackgroundColor(ColorManager.getSecondaryTintColor());
        titleView.setTextColor(ColorManager.getPrimaryFontColor());
        positionView.setTextColor(ColorManager.getPrimaryFontColor());
        locationView.setTextColor(ColorManager.getPrimaryFontColor());
    }

    public void setTitle(String title) {
        if( title != null && !title.isEmpty() ) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty parts are dropped before joining, so the separator appears only between two values.
     * ("Lead", "Studio") gives "Lead, Studio", (null, "Studio") gives "Studio", and two empty
     * inputs give "", which hides the view.
     */
    public void setPosition(String post, String company){
        ArrayList<String> parts = new ArrayList<String>();
        if( post != null && !post.isEmpty() )  {
            parts.add(post);
        }
        if( company != null && !company.isEmpty() ){
            parts.add(company);
        }
        String content = TextUtils.join(", ", parts );
        if(content.isEmpty()) {
            positionView.setVisibility(GONE);
        } else {
            positionView.setText(content);
            positionView.setVisibility(VISIBLE);
        }
    }

    public void setLocation(String location) {
        if(location != null && ! location.isEmpty()) {
            locationView.setText(location);
            locationView.setVisibility(VISIBLE);
        } else {
            locationView.setVisibility(GONE);
        }
    }

    public DoubleImageCircleView getImageView() {
        return imageView;
    }

    /**
     * Returns a fixed 80 whatever the image view's layout params are; EPExhibitorHeaderLayout
     * measures its image instead.
     */
    public int getImageWidth() {
        int defaultSize = 80;
        return defaultSize;
    }

    /**
     * The same fixed 80 as the width, so the requested image is square.
     */
    public int getImageHeight() {
        int defaultSize = 80;
        return defaultSize;
    }
}
