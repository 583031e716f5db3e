/*
 * Handles three intent actions one at a time on the IntentService worker thread. It shows an event
 * notification, cancels the notification for a parceled event, or sets alarms again for every
 * stored event and meeting. A null intent or an unknown action only produces log lines.
 */
package com.teldelor.demo.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.List;

public class EventNotificationService extends IntentService {

  private static final String TAG = "EventNotifService";

  public static final String ACTION_SHOW = "com.teldelor.demo.notification.action.SHOW";
  public static final String ACTION_CANCEL = "com.teldelor.demo.notification.action.CANCEL";
  public static final String ACTION_ALARM_UPDATE = "com.teldelor.demo.notification.action.ALARM_UPDATE";

  public EventNotificationService() {
    super(TAG);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Only delegates, so IntentService still queues the intent for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "Alarm Service has started.");

    if(intent != null) {
      Log.d(TAG, "intent: " + intent);

      final String action = intent.getAction();
      // The notification manager reads whatever it needs straight from the intent.
      if (ACTION_SHOW.equals(action)) {
        Log.d(TAG, "action show notification");
        NotificationMngr.showEventProfileNotification(intent);
      }
      else if (ACTION_CANCEL.equals(action)) {
        Log.d(TAG, "action cancel notification");

        // Nothing is cancelled unless the event extra is present and unparcels to a non-null
        // value.
        if (intent.hasExtra("com.teldelor.NotificationMngr.event")) {
          BaseEventModel event = intent.getParcelableExtra("com.teldelor.NotificationMngr.event");
          if (event != null) {
            Log.d(TAG, event.toString());
            NotificationMngr.cancelEventProfileNotification(event);
          }
        }
      }
      else if (ACTION_ALARM_UPDATE.equals(action)) {
        Log.d(TAG, "action update alarms");

        DBHelper db = AppDelegate.getInstance().dbHelper;
        // When the database helper is not yet initialised, no alarms are set.
        if (db != null) {
          List<Event> events = db.getAllEvents();
          for (Event e : events) {
            NotificationMngr.setAlarm(e);
          }
          
          List<Meeting> meetings = db.getAllMeetings();
          // Meetings go through the same setAlarm path as events, as BaseEventModel instances.
          for (BaseEventModel m : meetings) {
            NotificationMngr.setAlarm(m);
          }
        }
      }
    }

    Log.i(TAG, "Notifications sent.");
  }
}
