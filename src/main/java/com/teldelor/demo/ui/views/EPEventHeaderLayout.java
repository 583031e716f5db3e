/*
 * Shows an event header: title, category track, type badge, a formatted start-to-end date, a
 * cached image, an optional price and a two-button bar. Labels, icons, listeners and the enabled
 * state of the bar are passed on to the inner EPDoubleButtonLayout. init inflates the layout into
 * this view and caches the child views, so every setter relies on a constructor having run first.
 * fillInfoFrom is the main entry point: it copies Event fields through the individual setters and
 * decides whether the price shows. Colors come from ColorManager in setStyle, which is skipped
 * when isInEditMode is true.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DateTimeTools;

public class EPEventHeaderLayout extends ColorizedLinearLayout {
    /**
     * Kept so fillInfoFrom can look up string resources for the right button label.
     */
    private Context                     context;
    private LayoutInflater              inflater;

    private TextView                    title;
    private TextView                    date;
    private TextView                    track;
    private TextView                    typeEvent;
    private EPDoubleButtonLayout        doubleButtonLayout;
    private TextView                    price;

    /**
     * Public so callers can reach the image view directly, in addition to the id-based load in
     * setImage.
     */
    public CacheableExternalImage       image;

    public EPEventHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPEventHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPEventHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below find them on this view.
        inflater.inflate(R.layout.ep_event_header_layout, this, true);

        title = (TextView) findViewById(R.id.title);
        date = (TextView) findViewById(R.id.date);
        track = (TextView) findViewById(R.id.track);
        typeEvent = (TextView) findViewById(R.id.type_text);
        doubleButtonLayout = (EPDoubleButtonLayout) findViewById(R.id.double_buttons_layout);
        image = (CacheableExternalImage) findViewById(R.id.image);
        price = (TextView) findViewById(R.id.price);

        setOrientation(LinearLayout.VERTICAL);
        // ColorManager colors are applied only at runtime; in edit mode the colors from the layout
        // XML stay.
        if (!isInEditMode()) {
            setStyle();
        }
    }

    public void setTitle(String text){
        // TextUtils.isEmpty is true for both null and "", so a null title is shown as empty text.
        title.setText(TextUtils.isEmpty(text) ? "" : text );
    }
    public void setDate(String text){
        date.setText(TextUtils.isEmpty(text) ? "" : text );
    }
    public void setTrack(String text){
        track.setText(TextUtils.isEmpty(text) ? "" : text);
    }
    public void setTypeEvent(String text){
        typeEvent.setText(TextUtils.isEmpty(text) ? "" : text);
        // The whole type_wrap container is set to GONE when the text is empty, so the badge and
        // its icon disappear. The other text setters keep their view visible with blank text.
        findViewById(R.id.type_wrap).setVisibility(TextUtils.isEmpty(text) ?  View.GONE : View.VISIBLE);
    }

    public void setLButtonTitle(String text){
        doubleButtonLayout.setLButtonText( TextUtils.isEmpty(text) ? "" : text );
    }
    public void addLIconButton(Drawable drawable){
        // Only the left icon is tinted, using MULTIPLY with the secondary tint; the right icon in
        // addIconRButton is added as given.
        drawable.setColorFilter(ColorManager.getSecondaryTintColor(), PorterDuff.Mode.MULTIPLY);
        doubleButtonLayout.addIconLButton(drawable);
    }
    public void setRButtonTitle(String text){
        doubleButtonLayout.setRButtonText(TextUtils.isEmpty(text) ? "" : text);
    }
    public void addRIconButton(Drawable drawable ){
        doubleButtonLayout.addIconRButton(drawable);
    }

    public void setOnClickListenerLButton(OnClickListener onClickListener){
        doubleButtonLayout.setOnClickListenerLButton(onClickListener);
    }

    public void setOnClickListenerRButton(OnClickListener onClickListener){
        doubleButtonLayout.setOnClickListenerRButton(onClickListener);
    }

    public void disableRButton(){
        doubleButtonLayout.setEnableRButton(false);
    }
    public void disableLeftButton() {
        doubleButtonLayout.setEnableLButton(false);
    }
    /**
     * GONE rather than INVISIBLE, so the button bar also stops taking up space.
     */
    public void hideDoubleButton() {doubleButtonLayout.setVisibility(View.GONE);}

    @Override
    protected void setStyle() {
        title.setTextColor(ColorManager.getPrimaryTintColor());
        track.setTextColor(ColorManager.getPrimaryFontColor());
        typeEvent.setTextColor(ColorManager.getPrimaryFontColor());
        findViewById(R.id.category_line).setBackgroundColor(ColorManager.getSecondaryTintColor());
        ((ImageView)findViewById(R.id.track_icon)).setColorFilter(ColorManager.getPrimaryFontColor(), PorterDuff.Mode.SRC_ATOP);
        ((ImageView)findViewById(R.id.type_icon)).setColorFilter(ColorManager.getPrimaryFontColor(),PorterDuff.Mode.SRC_ATOP);
    }

    public void setImage(long id){
        image.setImageSource("event",id);
    }

    public void fillInfoFrom(@NonNull Event event, String startTimeFormat, String endDateFormat){
        setTitle(event.title);
        setTrack(event.categoryTitle);
        // The two formatted parts are joined with no separator, so any space or dash between start
        // and end must come from the format strings. For example, a start of "10:00" and an end
        // format that produces " - 12:00" give "10:00 - 12:00".
        String dateString = DateTimeTools.getDateFormat(event.startTime,startTimeFormat) +
                                DateTimeTools.getDateFormat(event.endTime,endDateFormat);
        setDate(dateString);
        setImage(event.id);
        setLButtonTitle(event.location);
        // The right button label toggles on isFavorite, switching between the remove-from-schedule
        // and add-to-schedule strings.
        setRButtonTitle(event.isFavorite() ? context.getResources().getString(R.string._del_schedule) : context.getResources().getString(R.string.__schedule));

        // The price shows only when it is strictly positive; zero or negative hides it.
        // Double.toString always includes a decimal part, so 10 becomes "10.0" and 12.5 becomes
        // "12.5", prefixed by the currency character and a space.
        if (event.getPrice() > 0) {
            String pri = Constants.charForCurrency + " " + Double.toString(event.getPrice());
            price.setText(pri);
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
    }
}
