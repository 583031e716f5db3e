/*
 * Shows a row with the name of an active filter next to a reset button. Setting a click listener
 * on the row attaches it to that button instead. Styling also runs in edit mode: the tint comes
 * from resources there and from ColorManager at runtime.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPFilteredParamRow extends ColorizedRelativeLayout {
    TextView filteredParam;
    EPButton resetFilterButton;

    public EPFilteredParamRow(Context context) {
        super(context);
        init(context);
    }

    public EPFilteredParamRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPFilteredParamRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ep_filtered_param_row, this, true);

        filteredParam = (TextView) findViewById(R.id.filtered_param);
        resetFilterButton = (EPButton) findViewById(R.id.button_save);

        // Not guarded by isInEditMode like the sibling views, because setStyle itself picks a
        // resource color in edit mode.
        setStyle();
    }

    @Override
    protected void setStyle() {
        filteredParam.setTextColor(isInEditMode() ? getResources().getColor(R.color.primary_tint_color) :
                ColorManager.getPrimaryTintColor() );
    }

    public void setFilteredParamText(String text){
        filteredParam.setText(text);
    }

    // Clicks on the row are handled by the reset button
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener){
        // super is not called, so the row never gets this listener itself; passing null clears the
        // button's listener.
        resetFilterButton.setOnClickListener(onClickListener);
    }
}
