package com.teldelor.demo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.dialogs.AppointmentsDialog;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

/**
 * Opened from a meeting reminder. Shows the meeting with the other participant in the meeting
 * dialog and closes when the dialog goes away.
 */
public class AppointmentProfileActivity extends AppCompatActivity {
    public static final String MEETING_ID = "com.teldelor.AppointmentProfileActivity.meeting.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Meeting meeting = AppDelegate.getInstance().dbHelper.getMeetingById(getIntent().getLongExtra(MEETING_ID, 0));
        if (meeting == null) {
            finish();
            return;
        }
        // The other party: the host when the current user is not the host, the guest otherwise.
        Visitor visitor = AppDelegate.getInstance().dbHelper.obtainVisitorWithIdFromDb(
                meeting.host == AppDelegate.getInstance().getUserId() ? meeting.guest : meeting.host);
        if (visitor == null) {
            Toast.makeText(this, R.string.visitor_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        AppointmentsDialog dialog = new AppointmentsDialog(this, visitor, meeting) {
            /**
             * No status tracks, so the header keeps the layout's own background.
             */
            @Override
            protected ArrayList<EventTrack> getMeetingsCategories() {
                return new ArrayList<>();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
