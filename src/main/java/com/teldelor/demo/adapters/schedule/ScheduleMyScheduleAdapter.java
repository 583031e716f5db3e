/*
 * Lists one day's personal schedule: favorite events followed by confirmed meetings. prepareDays
 * reads all events and the confirmed meetings from the database and groups both into a single map
 * keyed by UTC start-of-day. currentDays always points at that map. Count, item and view lookups
 * read it under mDay, and setDay rebuilds it through notifyDataSetChanged before the list redraws.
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

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ScheduleDayaInterface;
import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.DateTimeTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleMyScheduleAdapter extends BaseAdapter implements ScheduleDayaInterface {

    private static final String TAG = "ScheduleMyScheduleAdapter";

    LayoutInflater layoutInflater;

    Context context;
    Map<DateTime, ArrayList<BaseEventModel>> days;
    Map<DateTime, ArrayList<BaseEventModel>> currentDays;
    DateTime mDay;
    int selectedNavButton;
    DBHelper dbHelper;
    AppDelegate appDelegate;
    Calendar calendar;
    /**
     * Maps the localized confirmed-status label to the same green that getView uses for meeting
     * markers.
     */
    Map<String, String> colors;

    public ScheduleMyScheduleAdapter(Context context, DateTime day) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mDay = day;
        appDelegate = AppDelegate.getInstance();
        dbHelper = appDelegate.dbHelper;
        calendar = GregorianCalendar.getInstance();
        colors = new HashMap<String, String>(4);
        colors.put(context.getString(R.string.status_confirmed), "#41B351");
        prepareDays();
        // prepareDays has already built days at this point, so the first count can read it.
        currentDays = days;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A day with no key gives 0; a day whose events are all non-favorite has a key with an
        // empty list and also gives 0.
        if (currentDays.get(mDay) != null)
            count = currentDays.get(mDay).size();

        return count;
    }

    @Override
    public BaseEventModel getItem(int position) {
        // Valid only for positions below getCount; for a day with no key this throws
        // NullPointerException.
        return currentDays.get(mDay).get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.schedule_event_list_item, parent, false);
            holder.marker = convertView.findViewById(R.id.marker);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        BaseEventModel event = getItem(position);

        // Green is set first as the default, and only Event rows replace it with their category
        // color, so meetings keep the green marker and a recycled row never keeps an earlier
        // color.
        holder.marker.setBackgroundColor(Color.parseColor("#41B351"));

        if (event instanceof Event) {
            String colorString = dbHelper.getEventCategoryColorByCategoryTitle(((Event) event).categoryTitle);
            int color;
            // An empty or null category color falls back to light gray.
            color = TextUtils.isEmpty(colorString) ? Color.LTGRAY : Color.parseColor(colorString);
            holder.marker.setBackgroundColor(color);
        }


        holder.title.setText(event.title);
        String time = "";
        // Start and end are formatted separately and joined, with the separator inside the first
        // pattern.
        time += DateTimeTools.getDateFormat(event.startTime, "kk:mm - ");
        time += DateTimeTools.getDateFormat(event.endTime, "kk:mm");
        holder.time.setText(time);
        return convertView;
    }

    static class Holder {
        TextView title;
        TextView time;
        View marker;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        // Because every notify re-reads the database, a new favorite or confirmed meeting shows on
        // the next redraw; days is a new map each time.
        prepareDays();
        currentDays = days;
        super.notifyDataSetChanged();
    }

    private void prepareDays() {
        // A fresh map on each call, so events or meetings that are no longer returned drop out.
        days = new HashMap<DateTime, ArrayList<BaseEventModel>>();
        ArrayList<Meeting> meetings = dbHelper.getMeetingsByStatus(Meeting.MeetingStatus.Confirmed);
        ArrayList<Event> events = dbHelper.getAllEvent();

        for (Event event : events) {

            // The day key is the UTC midnight of the start time, converted from seconds with 1000L
            // in long arithmetic.
            DateTime eventDate = new DateTime(event.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();
            ArrayList<BaseEventModel> dayMeeting = days.get(eventDate);

            // The key is created even for a non-favorite event, so such a day holds an empty list
            // until a favorite or a meeting is added.
            if (dayMeeting == null) {
                dayMeeting = new ArrayList<BaseEventModel>();
                days.put(eventDate, dayMeeting);
            }
            if (event.isFavorite()) {
                dayMeeting.add(event);
            }
        }

        // Meetings are appended after all events, so each day lists favorite events first in
        // database order and then confirmed meetings in database order; a day with favorite A and
        // meeting M shows A at position 0 and M at position 1.
        for (Meeting meeting : meetings) {

            DateTime eventDate = new DateTime(meeting.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();

            ArrayList<BaseEventModel> dayMeeting = days.get(eventDate);

            if (dayMeeting == null) {
                dayMeeting = new ArrayList<BaseEventModel>();
                days.put(eventDate, dayMeeting);
            }

            dayMeeting.add(meeting);

        }
    }

    @Override
    public DateTime getDay() {
        return mDay;
    }

    @Override
    public void setDay(DateTime day) {
        mDay = day;
        notifyDataSetChanged();
    }

    public int getSelectedNavButton() {
        return selectedNavButton;
    }
}
