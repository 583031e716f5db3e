/*
 * Builds and posts the app's notifications and schedules the alarms behind reminders for favorite
 * events and meetings. setAlarm registers two broadcasts to ReminderReceiver for each event, a
 * SHOW one shortly before the start and a CANCEL one five minutes before the end, and cancelAlarm
 * rebuilds the same intents to withdraw them. showEventProfileNotification takes an intent
 * carrying the parcelled event, loads an image asynchronously and posts the reminder through
 * showEventNotification, keyed by the event title and the type's id so that
 * cancelEventProfileNotification can remove it. The show overloads post simple message or count
 * notifications that open MainActivity unless another intent is given.
 */
package com.teldelor.demo.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.AppointmentProfileActivity;
import com.teldelor.demo.activities.EventProfileActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;

public class NotificationMngr {
    private static final String TAG = "NotificationMngr";
    /**
     * Extra key under which the parcelable event travels in alarm intents and is read back by
     * showEventProfileNotification.
     */
    public static final String EVENT = "com.teldelor.NotificationMngr.event";

    /**
     * Event times are in seconds and are read as local wall-clock time. Subtracting the calendar
     * zone's offset in effect at that time, daylight saving included, turns one into an absolute
     * instant. Example: 36000 s (10:00) in a +2 h zone gives 36,000,000 − 7,200,000 = 28,800,000
     * ms, which is 08:00 UTC, or 10:00 local.
     */
    private static long localToInstant(Calendar calendar, long seconds) {
        long local = seconds * 1000L;
        // The inner subtraction of the raw offset gives an approximate UTC instant, so the
        // daylight-saving-aware offset is looked up at the moment itself rather than at the
        // unconverted local value.
        return local - calendar.getTimeZone().getOffset(local - calendar.getTimeZone().getRawOffset());
    }

    // show new, updated or delete event
    public static void show(NotificationType type, int count) {
        Context context = AppDelegate.getInstance().getContext();
        // Message is the type's localized text followed by the count, e.g. the text for MessageNew
        // and count 3 give that text plus " 3".
        String message = context.getResources().getString(type.getTextId()) + " " + count;
        show(type, message);
    }

    public static void show(NotificationType type, String message) {
        Context context = AppDelegate.getInstance().getContext();
        // Default tap target when the caller supplies no intent of its own.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        show(type, message, notificationIntent);
    }

    public static void show(NotificationType type, String message, Intent notificationIntent) {

        Context context = AppDelegate.getInstance().getContext();

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
        // before creating a new one, so the newest intent and its extras are the ones delivered on
        // tap.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(context).setContentIntent(intent)
                .setSmallIcon(type.getIconResource())
                .setContentTitle(context.getResources().getString(R.string.reminder))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();

        // Adds vibration to whatever defaults the builder left set. The notification is later
        // posted with no tag and the type's fixed id, so a new one of the same type replaces the
        // one already shown.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(type.getValue(), notification);
    }

    /**
     * Schedules nothing unless a user is logged in and the event is marked favorite.
     */
    public static void setAlarm(BaseEventModel event) {
        if (AppDelegate.getInstance().isUserLoggedIn()) {
            Log.d(TAG, "try to set alarm: " + event);
            if (event.isFavorite()) {
                Calendar nowCalendar = Calendar.getInstance();

                Context context = AppDelegate.getInstance().getContext();

                Calendar tempCalendar = Calendar.getInstance();
                // Event start in local seconds becomes an absolute instant for comparison with
                // now.
                tempCalendar.setTimeInMillis(localToInstant(tempCalendar, event.startTime));

                // An event that has already started gets neither a SHOW nor a CANCEL alarm.
                if (nowCalendar.getTime().after(tempCalendar.getTime())) {
                    Log.d(TAG, "skip: " + event +
                            ", current time: " + nowCalendar.getTime() +
                            ", alarm time:" + tempCalendar.getTime());
                    return;
                }

                Log.d(TAG, "event time: " + tempCalendar.getTime());
                // seconds left until the event starts
                long delta = (tempCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis()) / 1000L;
                // The reminder lead shrinks as the start nears: 30 minutes left (1800 s > 900)
                // fires 15 minutes before, 10 minutes left (600 s > 300) fires 5 minutes before,
                // and 4 minutes left (240 s) falls through to the skip branch.
                if (delta > 15 * 60)
                    tempCalendar.add(Calendar.MINUTE, -15);
                else if (delta > 5 * 60)
                    tempCalendar.add(Calendar.MINUTE, -5);
                else {
                    // Five minutes or less remaining is too close for a reminder, so neither alarm
                    // is set.
                    Log.d(TAG, "skip: " + event +
                            ", current time: " + nowCalendar.getTime() +
                            ", alarm time:" + tempCalendar.getTime());
                    return;
                }
                Log.i(TAG, "alarm time: " + tempCalendar.getTime());

                Intent intent = new Intent(context, ReminderReceiver.class);
                intent.putExtra(EVENT, event);
                intent.setAction("com.teldelor.demo.notification.action.SHOW");
                // SHOW and CANCEL share the event id as request code but differ in action, so the
                // system keeps them as two distinct PendingIntents. With flags 0 an already
                // existing matching PendingIntent is returned as is, keeping its original extras.
                int requestCode = (int) event.id;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device so the reminder can appear even while it sleeps.
                alarmManager.set(AlarmManager.RTC_WAKEUP, tempCalendar.getTimeInMillis(), pendingIntent);

                // Reuses the calendar after the SHOW alarm has been handed to the system; the
                // CANCEL alarm gets its own copy of the intent.
                tempCalendar.setTimeInMillis(localToInstant(tempCalendar, event.endTime));
                // The CANCEL alarm fires five minutes before the end, e.g. an end of 11:00 local
                // gives 10:55.
                tempCalendar.add(Calendar.MINUTE, -5);
                Log.i(TAG, "cancel time: " + tempCalendar.getTime());
                // The copy keeps the component and the EVENT extra; only the action changes.
                intent = new Intent(intent);
                intent.setAction("com.teldelor.demo.notification.action.CANCEL");
                requestCode = (int) event.id;
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
                // Plain RTC does not wake the device; if it is asleep the broadcast arrives when
                // it next wakes.
                alarmManager.set(AlarmManager.RTC, tempCalendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * The system matches PendingIntents by request code plus intent equality (action, component,
     * data, not extras), so rebuilding the intents with the same id and actions finds the ones
     * setAlarm registered.
     */
    public static void cancelAlarm(BaseEventModel event) {
        Log.d(TAG, "cancel alarm for event: " + event);

        Context context = AppDelegate.getInstance().getContext();

        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(EVENT, event);

        intent.setAction("com.teldelor.demo.notification.action.SHOW");
        int requestCode = (int) event.id;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Reusing one Intent object is possible because the SHOW PendingIntent has already been
        // looked up before the action changes.
        intent.setAction("com.teldelor.demo.notification.action.CANCEL");
        requestCode = (int) event.id;
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Shared by all image loads for reminder notifications; memory and disk caching let repeated
     * reminders for the same image avoid another download.
     */
    static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Does nothing when no user is logged in, the intent lacks the EVENT extra, or the extra
     * cannot be read. Posts only for Event and Meeting instances.
     */
    public static void showEventProfileNotification(Intent intent) {
        if (AppDelegate.getInstance().isUserLoggedIn()) {
            final Context context = AppDelegate.getInstance().getContext();

            if (intent == null || !intent.hasExtra(EVENT))
                return;

            BaseEventModel event = intent.getParcelableExtra(EVENT);
            Log.d(TAG, "show notification for event: " + event);

            if (event == null)
                return;

            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTimeInMillis(localToInstant(tempCalendar, event.startTime));
            // The event start instant becomes the notification's displayed timestamp.
            final long when = tempCalendar.getTimeInMillis();

            // The title doubles as the notification tag; cancelEventProfileNotification cancels by
            // the same title, and two events of one type with equal titles share one notification
            // slot.
            final String tag = event.title;
            final String descriptText = event.description;

            int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            // Images are requested at the system's large-icon size so the loader can decode them
            // small.
            final ImageSize targetSize = new ImageSize(size, height);

            if (event instanceof Event) {
                final NotificationType type = NotificationType.ScheduledEvent;
                final String title = event.title;

                final Intent notificationIntent = new Intent(context, EventProfileActivity.class);
                notificationIntent.putExtra("com.teldelor.EventProfileActivity.event.id", event.id);
                // A unique action per intent keeps these intents unequal, so
                // showEventNotification's request code 0 with FLAG_UPDATE_CURRENT does not merge
                // reminders for different events into one PendingIntent.
                notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

                String strUrl = AppDelegate.getInstance().getExhibition().apiUrl + "/app/image/?model=event&id=" + event.id;
                // Loading is asynchronous and every callback posts the notification, with the
                // bitmap on success and without it on failure or cancellation, so the reminder
                // appears either way.
                ImageLoader.getInstance().loadImage(strUrl, targetSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        NotificationMngr.showEventNotification(context,
                                notificationIntent,
                                type,
                                title,
                                descriptText,
                                tag,
                                when,
                                loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        NotificationMngr.showEventNotification(context,
                                notificationIntent,
                                type,
                                title,
                                descriptText,
                                tag,
                                when);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        NotificationMngr.showEventNotification(context,
                                notificationIntent,
                                type,
                                title,
                                descriptText,
                                tag,
                                when);

                    }
                });

            } else if (event instanceof Meeting) {
                Log.d(TAG, "need meeting activity");
                // Meetings link to the appointment screen and use the other participant's avatar
                // instead of an event image.
                Meeting meeting = (Meeting) event;
                final NotificationType type = NotificationType.ScheduledMeeting;

                final Intent notificationIntent = new Intent(context, AppointmentProfileActivity.class);
                notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
                notificationIntent.putExtra("com.teldelor.AppointmentProfileActivity.meeting.id", event.id);

                // avatar of the other meeting participant
                final Visitor visitor = AppDelegate.getInstance().dbHelper
                        .obtainVisitorWithIdFromDb(
                                meeting.host == AppDelegate.getInstance().getUserId() ? meeting.guest : meeting.host);

                if (visitor != null) {
                    // The italic markup around the participant's name is rendered when
                    // showEventNotification passes the text through Html.fromHtml.
                    final String title = "<i>" + visitor.title + ":</i> " + meeting.title;

                    String strUrl = AppDelegate.getInstance().getExhibition().apiUrl + "/app/image/?model=visitor&id=" + visitor.id;

                    ImageLoader.getInstance().loadImage(strUrl, targetSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            NotificationMngr.showEventNotification(context,
                                    notificationIntent,
                                    type,
                                    title,
                                    descriptText,
                                    tag,
                                    when,
                                    loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            NotificationMngr.showEventNotification(context,
                                    notificationIntent,
                                    type,
                                    title,
                                    descriptText,
                                    tag,
                                    when);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            NotificationMngr.showEventNotification(context,
                                    notificationIntent,
                                    type,
                                    title,
                                    descriptText,
                                    tag,
                                    when);

                        }
                    });
                } else {
                    // With no stored participant the reminder is posted at once, with the bare
                    // meeting title and no image.
                    showEventNotification(context,
                            notificationIntent,
                            type,
                            meeting.title,
                            descriptText,
                            tag,
                            when);

                }
            }
        }
    }

    private static void showEventNotification(@NonNull Context context,
                                              @NonNull Intent notificationIntent,
                                              @NonNull NotificationType type,
                                              @NonNull CharSequence shortText,
                                              String longText,
                                              @NonNull String tag,
                                              long when) {

        // Delegates with a null bitmap, which leaves out the large icon.
        showEventNotification(context, notificationIntent, type, shortText, longText, tag, when, null);

    }

    private static void showEventNotification(@NonNull Context context,
                                              @NonNull Intent notificationIntent,
                                              @NonNull NotificationType type,
                                              @NonNull CharSequence shortText,
                                              String longText,
                                              @NonNull String tag,
                                              long when,
                                              Bitmap icon) {

        // The heading is the type's localized text; the body is the bold short text followed by
        // the long text.
        CharSequence title = context.getResources().getString(type.getTextId());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);
        // Wraps the tap intent in a task-stack PendingIntent; request code 0 is shared, so
        // uniqueness rests on the caller's intent action.
        PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence shText = Html.fromHtml("<b>" + shortText + "</b> </br>" + longText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(intent)
                .setSmallIcon(type.getIconResource())
                .setContentTitle(title)
                .setContentText(shText)
                .setTicker(shortText)
                .setAutoCancel(true)
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_ALL);

        // Expanded big-text style and maximum priority are applied only on Jelly Bean (API 16) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle().bigText(shText).setBigContentTitle(title);
            builder.setStyle(bs);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        // Posted under the tag plus the type id, the pair that cancelEventProfileNotification must
        // rebuild.
        Notification notification = builder.build();

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(tag, type.getValue(), notification);
    }


    /**
     * Rebuilds the tag and id pair used when posting: a Meeting maps to ScheduledMeeting and
     * anything else to ScheduledEvent, matching the branches in showEventProfileNotification.
     */
    public static void cancelEventProfileNotification(@NonNull BaseEventModel event) {
        Log.d(TAG, "cancel notification for event: " + event);

        NotificationType type = NotificationType.ScheduledEvent;
        if (event instanceof Meeting)
            type = NotificationType.ScheduledMeeting;

        Context context = AppDelegate.getInstance().getContext();

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.cancel(event.title, type.getValue());
    }

    public static void cancelAll() {
        Log.d(TAG, "cancel all alarm");
        Context context = AppDelegate.getInstance().getContext();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes every notification this app shows; scheduled alarms stay until cancelAlarm
        // withdraws them.
        notificationManager.cancelAll();
    }

    /**
     * Each constant carries a fixed negative notification id, a small icon, a localized text
     * resource and a tag string; the id decides which notifications replace one another.
     */
    public enum NotificationType {
        MessageNew(-100, R.drawable.messages, R.string.notification_message_new, "MessageNew"),
        MessageUpdate(-101, R.drawable.messages, R.string.notification_message_update, "MessageUpdate"),
        MessageDelete(-102, R.drawable.messages, R.string.notification_message_delete, "MessageDelete"),
        AppointmentNew(-103, R.drawable.schedule, R.string.notification_meeting_new, "AppointmentNew"),
        AppointmentUpdate(-104, R.drawable.schedule, R.string.notification_meeting_update, "AppointmentUpdate"),
        AppointmentDelete(-105, R.drawable.schedule, R.string.notification_meeting_delete, "AppointmentDelete"),
        ScheduledEvent(-106, R.drawable.schedule, R.string.notification_event_remind, "ScheduledEvent"),
        ScheduledMeeting(-107, R.drawable.schedule, R.string.notification_meeting_remind, "ScheduledMeeting");

        int value;
        int iconResource;
        int textId;
        private String tag;

        NotificationType(int notifyId, int resourceId, int textId, String tag) {
            value = notifyId;
            iconResource = resourceId;
            this.textId = textId;
            this.tag = tag;
        }

        public int getValue() {
            return value;
        }

        public int getIconResource() {
            return iconResource;
        }

        public int getTextId() {
            return textId;
        }

        public String getTag() {
            return tag;
        }
    }
}
