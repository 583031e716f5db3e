/*
 * Shows one row per hour from 7 to 23 for a selected day, each holding either a confirmed meeting
 * or a favorite event that starts in that UTC hour. The caller supplies two maps, one for events
 * and one for meetings, both nested as UTC start-of-day, then key 0, then UTC start hour. The
 * constructor fills both in place from the database through prepareDays. getView and getItem look
 * up both maps under the day set by setDay, and a meeting takes the row over an event. setDay only
 * redraws, so the maps must already hold that day.
 */
package com.teldelor.demo.adapters.schedule;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleMyTimeAdapter extends BaseAdapter {

    private static final String TAG = "ScheduleMyTimeAdapter";

    LayoutInflater inflater;

    Context context;
    /**
     * Event map shared with the caller; every category is stored under key 0, which is why each
     * lookup calls get(0).
     */
    Map<DateTime, Map<Integer, Map<Integer, Event>>> days;
    /**
     * Confirmed meetings in the same nesting, also under key 0.
     */
    Map<DateTime, Map<Integer, Map<Integer, Meeting>>> daysMeetings;
    /**
     * Must be a UTC start-of-day DateTime to match the keys, since Joda equality compares both
     * instant and zone; null until setDay is called.
     */
    DateTime day;
    int selectedNavButton;
    DBHelper dbHelper;

    public ScheduleMyTimeAdapter(Context context, Map<DateTime, Map<Integer, Map<Integer, Event>>> days, Map<DateTime, Map<Integer, Map<Integer, Meeting>>> daysMeetings, int selectedNavButton) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.days = days;
        this.daysMeetings = daysMeetings;
        this.selectedNavButton = selectedNavButton;
        dbHelper = AppDelegate.getInstance().dbHelper;
        prepareDays();
    }

    // One row per hour, 7..23
    @Override
    public int getCount() {
        // 24 - 7 = 17 rows: position 0 is hour 7 and position 16 is hour 23.
        return (24 - 7);
    }

    // A confirmed meeting wins over a favorite event in the same hour
    @Override
    public Object getItem(int position) {
        // A position maps straight to an hour: position 3 is hour 7 + 3 = 10.
        int hour = 7 + (position);
        Meeting meeting = null;

        try {
            // A missing day map or key-0 map throws NullPointerException, which is caught and
            // leaves meeting null.
            meeting = daysMeetings.get(getDay()).get(0).get(hour);
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }

        BaseEventModel event = meeting;
        if (event == null) {
            try {

                // For an empty hour the cast reference is null, so isFavorite throws; the
                // exception is caught and event stays null. A non-favorite is replaced by meeting,
                // which is null at this point, so only favorites are returned.
                event = days.get(getDay()).get(0).get(hour);
                if (!((Event) event).isFavorite())
                    event = meeting;
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                Crashlytics.logException(exception);
            }
        }
        return event;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int hour = 7 + (position);
        Meeting meeting = null;
        Event event = null;

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.schedule_hours_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.marker = convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The event is looked up first and dropped unless it is a favorite; an empty hour takes
        // the same NullPointerException path and leaves event null.
        try {
            event = days.get(getDay()).get(0).get(hour);
            if (!event.isFavorite())
                event = null;
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }

        try {
            meeting = daysMeetings.get(getDay()).get(0).get(hour);
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }
        Log.d(TAG, " day " + day + " hour " + hour + " position " + position + " event " + event + " meerring " + meeting);

        // When both are present this block runs first, and the meeting block below overwrites the
        // title and marker, so the row shows the meeting, matching getItem.
        if (event != null) {
            holder.title.setText(event.title);
            int color;
            String colorString = dbHelper.getEventCategoryColorByCategoryTitle(event.categoryTitle);
            // Event markers take the category color looked up by title, or light gray when that
            // color is empty or null.
            color = TextUtils.isEmpty(colorString) ? Color.LTGRAY : Color.parseColor(colorString);
            holder.marker.setBackgroundColor(color);
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.schedule_gray));
            Date startD = new Date(event.startTime * 1000L);
            Date endD = new Date(event.endTime * 1000L);

            Log.d(TAG, startD.toString() + " : " + endD.toString());
        }

        if (meeting != null) {
            holder.title.setText(meeting.title);
            // Meetings always get a fixed green marker, the same green the my-schedule list uses.
            holder.marker.setBackgroundColor(Color.parseColor("#41B351"));
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.schedule_gray));
            Date startD = new Date(meeting.startTime * 1000L);
            Date endD = new Date(meeting.endTime * 1000L);

            Log.d(TAG, startD.toString() + " : " + endD.toString());
        }

        // A recycled row may still show an earlier entry, so a row with neither an event nor a
        // meeting gets empty text and transparent backgrounds.
        if ((event == null) && (meeting == null)) {
            holder.title.setText("");
            holder.marker.setBackgroundColor(0);
            holder.title.setBackgroundColor(0);
        }


        return convertView;
    }

    static class Holder {
        TextView title;
        View marker;
    }

    /**
     * Adds into the existing maps without clearing them, so a later call overwrites matching day,
     * key and hour slots and leaves all others as they were.
     */
    public void prepareDays() {
        prepareDays(days);
        prepareDaysMeeting(daysMeetings);
    }

    public void setDay(DateTime day) {
        this.day = day;
        // Only redraws; no database read happens here.
        notifyDataSetChanged();
    }

    public DateTime getDay() {
        return day;
    }

    /**
     * Merges all categories under key 0, keyed by UTC start hour. When two events start in the
     * same hour, a favorite is kept over a non-favorite; otherwise the one read last is kept.
     */
    private void prepareDays(Map<DateTime, Map<Integer, Map<Integer, Event>>> days) {

        ArrayList<EventTrack> categories = dbHelper.getAllEventCategories();
        Set<Event> favoritesRead = new HashSet<Event>();
        for (EventTrack category : categories) {

            // Events are read category by category in the order getAllEventCategories returns, and
            // that order decides which event is read last for a shared hour.
            ArrayList<Event> categoryEvents = dbHelper.getEventsByCategoryId(category.id);

            Log.d(TAG, category.title + " " + categoryEvents.size());

            for (Event event : categoryEvents) {

                // Seconds times 1000L gives milliseconds in long arithmetic, read in UTC; midnight
                // gives the day key and getHourOfDay the hour key, so an event at 09:45 UTC fills
                // row position 2.
                DateTime eventDate = new DateTime(event.startTime * 1000L, DateTimeZone.UTC);
                DateTime dayDate = eventDate.withTimeAtStartOfDay();
                Map<Integer, Map<Integer, Event>> categoriesOfDay = days.get(dayDate);

                if (categoriesOfDay == null) {
                    categoriesOfDay = new HashMap<Integer, Map<Integer, Event>>();
                    days.put(dayDate, categoriesOfDay);
                }

                Map<Integer, Event> events = categoriesOfDay.get(0);
                if (events == null) {
                    events = new HashMap<Integer, Event>();
                    categoriesOfDay.put(0, events);
                }

                int hour = eventDate.getHourOfDay();
                // contains is false for an empty slot, so an empty hour always takes the event.
                // Tracing one hour: non-favorite A is stored; favorite B replaces it and is
                // recorded; non-favorite C is skipped because B is recorded; favorite D replaces
                // B. The set finds the stored favorite through Event's equals and hashCode.
                if (event.isFavorite() || !favoritesRead.contains(events.get(hour))) {
                    events.put(hour, event);
                    if (event.isFavorite())
                        favoritesRead.add(event);
                }
            }
        }
    }

    private void prepareDaysMeeting(Map<DateTime, Map<Integer, Map<Integer, Meeting>>> days) {
        // Only meetings with Confirmed status are read.
        ArrayList<Meeting> categoryMeetings = dbHelper.getMeetingsByStatus(Meeting.MeetingStatus.Confirmed);
        for (Meeting meeting : categoryMeetings) {
            DateTime eventDate = new DateTime(meeting.startTime * 1000L, DateTimeZone.UTC);
            DateTime dayDate = eventDate.withTimeAtStartOfDay();
            Map<Integer, Map<Integer, Meeting>> categoriesOfDay = days.get(dayDate);

            if (categoriesOfDay == null) {
                categoriesOfDay = new HashMap<Integer, Map<Integer, Meeting>>();
                days.put(dayDate, categoriesOfDay);
            }

            Map<Integer, Meeting> meetings = categoriesOfDay.get(0);
            if (meetings == null) {
                meetings = new HashMap<Integer, Meeting>();
                categoriesOfDay.put(0, meetings);
            }

            int hour = eventDate.getHourOfDay();
            // A later confirmed meeting starting in the same UTC hour replaces the earlier one, so
            // each hour holds at most one meeting.
            meetings.put(hour, meeting);
        }
    }
}
