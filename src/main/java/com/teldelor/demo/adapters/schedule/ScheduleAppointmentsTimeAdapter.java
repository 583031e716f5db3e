/*
 * Lays out a grid of meetings for one selected day: each row of three cells is one hour from 7 to
 * 23, and each cell is one of the first three categories. The constructor fills the caller's day
 * map in place by reading meetings for each category's status from the database. It files each
 * meeting under its UTC start-of-day, category id and UTC start hour. getItem, getItemId and
 * getView all map a position to an hour and a column the same way and look the meeting up in that
 * map under the day set by setDay.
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
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleAppointmentsTimeAdapter extends BaseAdapter
{

    private static final String TAG = "ScheduleAppTimeAdapter";
    LayoutInflater inflater;

    Context context;
    /**
     * Columns read only indexes 0 to 2 of this list; in the lookups a missing index is caught and
     * leaves that cell empty.
     */
    ArrayList<EventTrack> categories;
    /**
     * Nested as UTC start-of-day, then category id, then UTC start hour, then meeting; the map is
     * shared with the caller, which sees the entries prepareDays adds.
     */
    Map<DateTime, Map<Long, Map<Integer, Meeting>>> days;
    /**
     * Key for the outer map, and null until setDay is called. Joda DateTime equality compares the
     * instant and the chronology, including the zone, so a lookup finds a day only when this value
     * is a UTC start-of-day like the keys prepareDays builds.
     */
    DateTime day;
    int selectedNavButton;
    DBHelper dbHelper;

    public ScheduleAppointmentsTimeAdapter(Context context, ArrayList<EventTrack> categories, Map<DateTime, Map<Long, Map<Integer, Meeting>>> days, int selectedNavButton)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.days = days;
        this.selectedNavButton = selectedNavButton;
        dbHelper = AppDelegate.getInstance().dbHelper;
        prepareDays(days);
    }

    // Hours 7..23, three category columns per hour
    @Override
    public int getCount()
    {
        // (24 - 7) * 3 = 51 cells: positions 0 to 2 are hour 7, and position 50 is hour 23, column
        // 2.
        return (24 - 7) * 3;
    }

    @Override
    public Object getItem(int position)
    {
        // Integer division picks the row and the remainder picks the column: position 10 gives
        // hour 7 + 10/3 = 10 and category index 10 % 3 = 1.
        int hour = 7 + (position / 3);
        Meeting meeting = null;
        try
        {
            // A missing day or category map throws NullPointerException, which is caught, so the
            // cell counts as empty and null is returned; an empty hour simply yields null.
            meeting = days.get(getDay()).get(categories.get(position % 3).id).get(hour);
        } catch (NullPointerException | IndexOutOfBoundsException exception)
        {
            Log.e(TAG, "", exception);            
        }
        return meeting;
    }

    @Override
    public long getItemId(int position)
    {
        int hour = 7 + (position / 3);
        long id = 0;
        try
        {
            // Here an empty hour also throws, because .id is read from a null meeting, so every
            // empty cell reports id 0 after the exception is logged.
            id = days.get(getDay()).get(categories.get(position % 3).id).get(hour).id;
        } catch (NullPointerException | IndexOutOfBoundsException exception)
        {
           Crashlytics.logException(exception);
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int hour = 7 + (position / 3);
        Meeting meeting = null;
        try
        {
            meeting = days.get(getDay()).get(categories.get(position % 3).id).get(hour);
        } catch (NullPointerException | IndexOutOfBoundsException exception)
        {
            Crashlytics.logException(exception);
        }

        Holder holder;
        // A new row inflates the layout and caches its two views in a Holder tag; a recycled row
        // reuses the cached views.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.schedule_hours_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.marker = convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        Log.d(TAG, categories.get(0).title + " day " + day + " hour " + hour + " position " + position + " event " + meeting);
        if (meeting != null)
        {
            holder.title.setText(meeting.title);
            int color;
            String colorString = categories.get(position % 3).color;
            // An empty or null category color falls back to light gray; any other string goes to
            // Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
            color = TextUtils.isEmpty(colorString) ? Color.LTGRAY : Color.parseColor(colorString);
            holder.marker.setBackgroundColor(color);
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.schedule_gray));
            // Timestamps are in seconds, and multiplying by 1000L gives milliseconds in long
            // arithmetic; these dates feed only the log line below.
            Date startD = new Date(meeting.startTime * 1000L);
            Date endD = new Date(meeting.endTime * 1000L);

            Log.d(TAG, startD.toString() + " : " + endD.toString());
        }
        else
        {
            // A recycled row may still show an earlier meeting, so an empty cell clears the text
            // and sets both backgrounds to 0, which is fully transparent.
            holder.title.setText("");
            holder.marker.setBackgroundColor(0);
            holder.title.setBackgroundColor(0);
        }
        return convertView;
    }

    static class Holder
    {
        TextView title;
        View marker;
    }

    public void setDay(DateTime day)
    {
        // Changing the day only redraws and does not rebuild the map, so the new day must already
        // be among the keys filled at construction.
        this.day = day;
        notifyDataSetChanged();
    }

    public DateTime getDay()
    {
        return day;
    }

    public void setSelectedNavButton(int selectedNavButton)
    {
        this.selectedNavButton = selectedNavButton;
        notifyDataSetChanged();
    }

    public int getSelectedNavButton()
    {
        return selectedNavButton;
    }

    private void prepareDays(Map<DateTime, Map<Long, Map<Integer, Meeting>>> days)
    {
        for (EventTrack category : categories)
        {
            Log.d(TAG, String.valueOf(selectedNavButton));

            ArrayList<Meeting> categoryMeetings = dbHelper.getMeetingsByStatus(category.meetingStatus);
            for (Meeting meeting : categoryMeetings)
            {
                // Seconds become milliseconds read in UTC. withTimeAtStartOfDay gives the day key
                // and getHourOfDay gives the hour key. A meeting at 14:30 UTC lands in hour 14, at
                // one of positions 21 to 23 depending on its category column. Meetings starting
                // before 7 UTC are stored, but no position reaches them.
                DateTime eventDate = new DateTime(meeting.startTime * 1000L, DateTimeZone.UTC);
                DateTime dayDate = eventDate.withTimeAtStartOfDay();
                Map<Long, Map<Integer, Meeting>> categoriesOfDay = days.get(dayDate);
                if (categoriesOfDay == null)
                {
                    categoriesOfDay = new HashMap<Long, Map<Integer, Meeting>>();
                    days.put(dayDate, categoriesOfDay);
                }

                Map<Integer, Meeting> meetings = categoriesOfDay.get(category.id);
                if (meetings == null)
                {
                    meetings = new HashMap<Integer, Meeting>();
                    categoriesOfDay.put(category.id, meetings);
                }

                int hour = eventDate.getHourOfDay();
                // A later meeting in the same category and hour replaces the earlier one, so each
                // cell keeps at most one meeting; only the start time decides the slot, never the
                // end.
                meetings.put(hour, meeting);
            }
        }

    }
}
