/*
 * Shows a meeting with a visitor in a dialog. The four-argument constructor inflates the layout,
 * fills it from the Visitor and Meeting, and only then lets show display it. Subclasses supply the
 * meeting categories, and the color of the one matching the meeting's status tints the header.
 * Dialogs built with the other constructors never pass the canShow gate, so show does nothing for
 * them.
 */
package com.teldelor.demo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public abstract class AppointmentsDialog extends Dialog {

    /**
     * Set to true only as the last step of setMeeting.
     */
    private boolean canShow = false;
    private Context mContext;


    public AppointmentsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppointmentsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AppointmentsDialog(Context context) {
        super(context);
    }

    /**
     * The meeting must also be non-null, since setMeeting reads its fields directly.
     */
    public AppointmentsDialog(Context context, @NonNull Visitor visitor, Meeting meeting) {
        super(context);
        mContext = context;
        setMeeting(visitor, meeting);
    }

    @Override
    public void show() {
        // Silently does nothing unless setMeeting has completed.
        if(canShow)
            super.show();
    }

    private void setMeeting(Visitor visitor, Meeting meeting){
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meeting_dialog_layout);
        TextView durationTime = (TextView) findViewById(R.id.duration_time);
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header_layout);
        TextView location = (TextView) findViewById(R.id.location);
        TextView category = (TextView) findViewById(R.id.category);
        ImageView locationIcon = (ImageView) findViewById(R.id.location_icon);
        ImageView categoryIcon = (ImageView) findViewById(R.id.category_icon);
        CacheableExternalImage guestPhoto = (CacheableExternalImage) findViewById(R.id.guest_photo);
        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        TextView name = (TextView) findViewById(R.id.name);
        TextView company = (TextView) findViewById(R.id.company);
        TextView position = (TextView) findViewById(R.id.position);
        TextView description = (TextView) findViewById(R.id.description);

        String duration = DateTimeTools.durationTime(meeting);
        durationTime.setText(duration);
        // Runs inside the superclass constructor, so implementations cannot rely on their own
        // constructor-initialised fields. The first track whose status matches wins; no match
        // leaves the layout's default header background. An empty color gives light gray, and
        // Color.parseColor throws on a string it cannot parse.
        for(EventTrack track : getMeetingsCategories()){
            if(track.meetingStatus == meeting.meetingStatus){
                headerLayout.setBackgroundColor(TextUtils.isEmpty(track.color)?
                        Color.LTGRAY : Color.parseColor(track.color));
                break;
            }
        }
        location.setText(meeting.location);
        locationIcon.setColorFilter(ColorManager.getPrimaryTintColor());
        category.setText(meeting.title);
        categoryIcon.setColorFilter(ColorManager.getPrimaryTintColor());
        name.setText(visitor.title);
        name.setTextColor(ColorManager.getSecondaryTintColor());
        company.setText(visitor.companyname);
        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        position.setVisibility(View.INVISIBLE);
        // The meeting description is rendered as HTML markup.
        description.setText(Html.fromHtml(meeting.description));
        guestPhoto.setImageSource("visitor", visitor.id, true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel fires any cancel listener and then dismisses.
                cancel();
            }
        });

        canShow = true;
    }

    /**
     * Called from the constructor path, before the subclass constructor body runs.
     */
    protected abstract ArrayList<EventTrack> getMeetingsCategories();
}
