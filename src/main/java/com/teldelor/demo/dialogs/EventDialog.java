/*
 * Shows an event's details in a dialog filled by the Activity constructor, which reads the header
 * color and speaker names from the app's database helper. For free events the favourite button
 * toggles the favourite state, and the result arrives in didChangeFavouriteState, which sends a
 * local "db_updated" notification on success. For paid events the button only shows a red alert
 * snackbar. The "more" link logs an analytics event and opens the event profile. When the event
 * has a hall, the location row opens the hall plan. The other constructors leave the layout empty
 * and mContext null.
 */
package com.teldelor.demo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.EventProfileActivity;
import com.teldelor.demo.activities.HallPlanActivity;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Hall;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;

public class EventDialog extends Dialog implements ChangeFavouriteListener {

    private static final String TAG = "EventDialog";

    public EventDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EventDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public EventDialog(Context context) {
        super(context);
    }
    /**
     * Needed for resources and startActivity; only the Activity constructor sets it.
     */
    private Activity mContext;
    public EventDialog(Activity context, Event event) {
        super(context);
        mContext = context;
        setEvent(event);
    }

    private void setEvent(final Event event) {
        AppDelegate appDelegate = AppDelegate.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_dialog_layout);

        TextView durationTime = (TextView) findViewById(R.id.duration_time);
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        TextView location = (TextView) findViewById(R.id.location);
        TextView category = (TextView) findViewById(R.id.category);
        TextView speakerName = (TextView) findViewById(R.id.speaker_name);
        TextView more = (TextView) findViewById(R.id.more);
        ImageView locationIcon = (ImageView) findViewById(R.id.location_icon);
        ImageView categoryIcon = (ImageView) findViewById(R.id.category_icon);
        ImageView speakerIcon = (ImageView) findViewById(R.id.speaker_icon);
        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        final ImageView favourite_button = (ImageView) findViewById(R.id.add_event_to_favorite_button);
        // The icon reflects the current state: unfavorite_event if already a favourite, plus
        // otherwise.
        favourite_button.setImageDrawable(mContext.getResources().getDrawable(
                event.isFavorite() ? R.drawable.unfavorite_event : R.drawable.plus));
        favourite_button.setBackgroundColor(ColorManager.getSecondaryTintColor());
        favourite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A price above 0 marks a paid event. Its favourite state is never toggled here,
                // and the dialog stays open behind the snackbar.
                if (event.getPrice() > 0) {
                    didSelectPaidEvent();
                } else {
                    // Skips the toggle while an update for this event is in progress, but the
                    // dialog still closes.
                    if (!event.progressUpdate) {
                        // Passes this dialog as the listener, so the outcome is reported to
                        // didChangeFavouriteState.
                        event.changeFavoriteState(EventDialog.this);
                    }
                    cancel();
                }
            }
        });
        if (event.getPrice() > 0) {
            TextView price = (TextView) findViewById(R.id.price);
            // Uses Double.toString: a price of 12.5 shows as the currency char plus " 12.5", and
            // 10 shows as " 10.0".
            String text = Constants.charForCurrency + " " + Double.toString(event.getPrice());
            price.setText(text);
        } else {
            // Free events hide the whole price row.
            findViewById(R.id.price_wrap).setVisibility(View.GONE);
        }

        String duration = DateTimeTools.durationTime(event);
        durationTime.setText(duration);
        // The color is looked up by category title. An empty result falls back to light gray, and
        // Color.parseColor throws on an unparseable value.
        String color = appDelegate.dbHelper.getEventCategoryColorByCategoryTitle(event.categoryTitle);
        headerLayout.setBackgroundColor(TextUtils.isEmpty(color)?
                Color.LTGRAY : Color.parseColor(color));
        title.setText(event.title);
        title.setTextColor(ColorManager.getPrimaryTintColor());
        location.setText(event.location);
        locationIcon.setColorFilter(ColorManager.getPrimaryTintColor());
        category.setText(event.categoryTitle);
        categoryIcon.setColorFilter(ColorManager.getPrimaryTintColor());
        more.setTextColor(ColorManager.getSecondaryTintColor());
        speakerIcon.setColorFilter(ColorManager.getPrimaryTintColor());

        SpannableString content = new SpannableString(mContext.getString(R.string.more));
        // Underlines the whole "more" label, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        more.setText(content);

        // Names are joined with ", ": two speakers A and B show "A, B", and no speakers gives an
        // empty string.
        ArrayList<Speaker> speakers = appDelegate.dbHelper.obtainSpeakersByEventId(event.id);
        String[] names = new String[speakers.size()];
        for (int i = 0; i < speakers.size(); i++) {
            names[i] = speakers.get(i).title;
        }
        speakerName.setText(TextUtils.join(", ", names));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics are recorded before navigating; this starts AnalyticService with an
                // Event page record.
                AnalyticService.sendAnalytics(AnalyticPage.Event, event.id);
                Intent eventProfileIntent = new Intent(mContext.getApplicationContext(), EventProfileActivity.class);
                eventProfileIntent.putExtra("com.teldelor.EventProfileActivity.event.id", event.id);
                // Started from the Activity itself, so the profile joins the current task.
                mContext.startActivity(eventProfileIntent);
                cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Only events with a positive hallId get a clickable location row.
        if(event.hallId > 0){
            findViewById(R.id.location_wrap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire a cancel listener. If no hall is
                    // found, the hall plan opens without a hall_id extra.
                    dismiss();
                    Hall hall = AppDelegate.getInstance().dbHelper.obtainHallByEvent(event);
                    Intent intent = new Intent(mContext.getApplicationContext(), HallPlanActivity.class);
                    if(hall != null)
                        intent.putExtra("hall_id", hall.id);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void didChangeFavouriteState(FavouritableModel eventOrTrack, boolean success) {
        if (success) {
            NotificationCenter.sendLocalNotification(getContext(), "db_updated");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    public void didSelectPaidEvent() {
        // Anchored to the dialog's content root and shown for LENGTH_LONG, with its background
        // forced to red.
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), R.string.event_price_alert, Snackbar.LENGTH_LONG);
        snack.getView().setBackgroundColor(Color.RED);
        snack.show();
    }
}
