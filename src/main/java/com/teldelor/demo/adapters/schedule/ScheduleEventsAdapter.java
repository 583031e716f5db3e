/*
 * Lists the events of one selected day. All events are read from the database and grouped into two
 * maps keyed by UTC start-of-day: one holds every event and the other only favorites. currentDays
 * points at one of them, and every count, item and view lookup reads currentDays under mDay.
 * Choosing a day or a nav button calls notifyDataSetChanged, which re-reads the all-events map and
 * picks the map again: 0 selects all events and any other value selects favorites.
 */
package com.teldelor.demo.adapters.schedule;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ScheduleDayaInterface;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.DateTimeTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleEventsAdapter extends BaseAdapter implements ScheduleDayaInterface {

    private static final String TAG = "ScheduleEventsAdapter";

    LayoutInflater layoutInflater;

    Context context;
    Map<DateTime, ArrayList<Event>> days;
    /**
     * Built once in the constructor; notifyDataSetChanged rebuilds only days, so this map keeps
     * the favorites read at construction.
     */
    Map<DateTime, ArrayList<Event>> favoriteDays;
    /**
     * The map the list reads right now, which is always either days or favoriteDays.
     */
    Map<DateTime, ArrayList<Event>> currentDays;
    /**
     * Must equal a map key, a UTC start-of-day DateTime, for the day to show anything, because
     * Joda equality compares both instant and zone.
     */
    DateTime mDay;
    int selectedNavButton;
    DBHelper dbHelper;

    public ScheduleEventsAdapter(Context context, DateTime day) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mDay = day;
        dbHelper = AppDelegate.getInstance().dbHelper;
        // Both maps must exist before currentDays is set; selectedNavButton starts at 0, so the
        // list first shows all events.
        prepareDays();
        prepareFavoriteDays();
        currentDays = days;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A day with no events has no key, so the count is 0 instead of a call on a null list.
        if (currentDays.get(mDay) != null)
            count = currentDays.get(mDay).size();

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount for a day that has a list; otherwise the
        // missing list throws NullPointerException.
        return currentDays.get(mDay).get(position);
    }

    @Override
    public long getItemId(int position) {
        return currentDays.get(mDay).get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        Event event = currentDays.get(mDay).get(position);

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

        // The marker color comes from the event's category, looked up by its title; an empty or
        // null value falls back to light gray.
        String colorString = dbHelper.getEventCategoryColorByCategoryTitle(event.categoryTitle);
        int color;
        color = TextUtils.isEmpty(colorString) ? Color.LTGRAY : Color.parseColor(colorString);
        holder.marker.setBackgroundColor(color);
        holder.title.setText(event.title);
        String time = "";
        // The two formatted times are joined into one string, and the separator sits inside the
        // first pattern string.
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

    /**
     * Re-reads every event from the database on each call, then points currentDays at the fresh
     * map, or at the favorites map when favorites are selected.
     */
    @Override
    public void notifyDataSetChanged() {
        prepareDays();
        currentDays = selectedNavButton == 0 ? days : favoriteDays;
        super.notifyDataSetChanged();
    }

    private void prepareDays() {
        days = new HashMap<DateTime, ArrayList<Event>>();
        ArrayList<Event> events = dbHelper.getAllEvent();
        for (Event event : events) {
            // Seconds times 1000L gives milliseconds in long arithmetic, read in UTC and truncated
            // to midnight, so events starting on the same UTC day share one list, in the order the
            // database returns them.
            DateTime eventDate = new DateTime(event.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();
            ArrayList<Event> dayEvents = days.get(eventDate);

            if (dayEvents == null) {
                dayEvents = new ArrayList<Event>();
                days.put(eventDate, dayEvents);
            }

            dayEvents.add(event);
        }
    }

    private void prepareFavoriteDays() {
        favoriteDays = new HashMap<DateTime, ArrayList<Event>>();
        ArrayList<Event> events = dbHelper.getAllEvent();
        for (Event event : events) {
            if (event.isFavorite()) {
                // Uses the same day key as prepareDays but adds only events whose isFavorite is
                // true, so a day without favorites has no key.
                DateTime eventDate = new DateTime(event.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();
                ArrayList<Event> dayEvents = favoriteDays.get(eventDate);

                if (dayEvents == null) {
                    dayEvents = new ArrayList<Event>();
                    favoriteDays.put(eventDate, dayEvents);
                }

                dayEvents.add(event);
            }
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

    public void setSelectedNavButton(int selectedNavButton) {
        this.selectedNavButton = selectedNavButton;
        // notifyDataSetChanged repeats this choice after it rebuilds days, so the map shown for
        // button 0 is the freshly read one.
        if (getSelectedNavButton() == 0)
            currentDays = days;
        else
            currentDays = favoriteDays;
        notifyDataSetChanged();
    }

    public int getSelectedNavButton() {
        return selectedNavButton;
    }
}
