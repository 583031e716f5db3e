/*
 * Supplies cells for an hourly schedule from 7:00 to 23:00, three cells per hour, one per category
 * index. The constructor fills the supplied day map from the database when the mode is ALL_EVENTS,
 * keying events by UTC start of day, category id and UTC hour. getView then reads the cell for the
 * selected day and shows every event, only favorites, or nothing, depending on the mode. Lookups
 * that break on a missing day, category or list index are logged to Crashlytics and leave the cell
 * empty.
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
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleTimeAdapter extends BaseAdapter {
    private static final String TAG = "ScheduleTimeAdapter";

    Context context;
    LayoutInflater inflater;

    DateTime day;
    int selectedNavButton;
    ArrayList<EventTrack> categories;
    Map<DateTime, Map<Long, Map<Integer, Event>>> days;

    DBHelper dbHelper;

    public ScheduleTimeAdapter(Context context, ArrayList<EventTrack> categories,
                               Map<DateTime, Map<Long, Map<Integer, Event>>> days,
                               int selectedNavButton) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.categories = categories;
        this.days = days;
        this.selectedNavButton = selectedNavButton;

        dbHelper = AppDelegate.getInstance().dbHelper;

        prepareDays(days);
    }

    @Override
    public int getCount() {
        int startHour = 7;
        int endHour = 23;
        // 17 hours from 7 through 23 inclusive, three cells each: 51 positions.
        return (endHour - startHour + 1) * 3;
    }

    @Override
    public Object getItem(int position) {
        Event event = null;

        // Three cells per hour: position 25 gives hour 25 / 3 + 7 = 15 and category index 25 % 3 =
        // 1.
        int hour = position / 3 + 7;

        try {
            // A missing day or category map throws NullPointerException and fewer than three
            // categories throws IndexOutOfBoundsException; both end with a null result. A missing
            // hour just returns null.
            event = days.get(getDay()).get(categories.get(position % 3).id).get(hour);
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }

        return event;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;

        int hour = position / 3 + 7;

        try {
            // Here a missing hour also throws, because .id is read from the null result; the id
            // then stays 0.
            id = days.get(getDay()).get(categories.get(position % 3).id).get(hour).id;
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        Event event = null;

        int hour = position / 3 + 7;

        // In events mode every stored event is shown; in appointments mode nothing is looked up,
        // so every cell renders empty.
        if (getSelectedNavButton() == SchedulePagerAdapter.ALL_EVENTS) {
            try {
                event = days.get(getDay()).get(categories.get(position % 3).id).get(hour);
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                Crashlytics.logException(exception);
            }
        } else if (getSelectedNavButton() == SchedulePagerAdapter.ALL_APPOINTMENTS) {

        } else {
            // Any other mode shows only favorites; a missing event makes isFavorite throw, which
            // is caught and leaves the cell blank.
            try {
                event = days.get(getDay()).get(categories.get(position % 3).id).get(hour);
                if (!event.isFavorite())
                    event = null;
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                Crashlytics.logException(exception);
            }
        }

        // Recycled rows reuse their Holder, so both branches below set every view state to clear
        // leftovers from an earlier position.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.schedule_hours_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.marker = convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Log.d(TAG, categories.get(0).title + " day " + day + " hour " + hour + " position " + position + " event " + event);

        if (event != null) {
            holder.title.setText(event.title);

            String color = categories.get(position % 3).color;
            holder.marker.setBackgroundColor(TextUtils.isEmpty(color) ? Color.LTGRAY : Color.parseColor(color));
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.schedule_gray));

            // Stored times are epoch seconds, scaled to milliseconds for Date.
            Date startD = new Date(event.startTime * 1000L);
            Date endD = new Date(event.endTime * 1000L);
            Log.d(TAG, startD.toString() + " : " + endD.toString());
        } else {
            holder.title.setText("");
            holder.title.setBackgroundColor(Color.TRANSPARENT);
            holder.marker.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * The day must equal a map key, which prepareDays makes as UTC start of day; Joda DateTime
     * equality also compares the zone.
     */
    public void setDay(DateTime day) {
        this.day = day;
        notifyDataSetChanged();
    }

    public DateTime getDay() {
        return day;
    }

    /**
     * Changing the mode only alters what getView shows; prepareDays fills the day map in the
     * constructor alone, using the mode given there.
     */
    public void setSelectedNavButton(int selectedNavButton) {
        this.selectedNavButton = selectedNavButton;
        notifyDataSetChanged();
    }

    public int getSelectedNavButton() {
        return selectedNavButton;
    }

    /**
     * Writes into the caller's map. Each event lands under its UTC start of day, its category id
     * and its UTC start hour; a second event in the same hour and category replaces the first.
     */
    private void prepareDays(Map<DateTime, Map<Long, Map<Integer, Event>>> days) {
        if (getSelectedNavButton() == SchedulePagerAdapter.ALL_EVENTS) {
            for (EventTrack category : categories) {
                Log.d(TAG, String.valueOf(selectedNavButton));

                ArrayList<Event> events = dbHelper.getEventsByCategoryId(category.id);

                for (Event event : events) {
                    DateTime realTime = new DateTime(event.startTime * 1000L, DateTimeZone.UTC);
                    DateTime day = realTime.withTimeAtStartOfDay();

                    Map<Long, Map<Integer, Event>> categories = days.get(day);
                    if (categories == null) {
                        categories = new HashMap<>();
                        days.put(day, categories);
                    }

                    Map<Integer, Event> hours = categories.get(category.id);
                    if (hours == null) {
                        hours = new HashMap<>();
                        categories.put(category.id, hours);
                    }

                    int hourForPosition = realTime.getHourOfDay();
                    hours.put(hourForPosition, event);
                }
            }
        }
    }

    /**
     * Row views kept in the row's tag so findViewById runs only when a row is first inflated.
     */
    static class Holder {
        TextView title;
        View marker;
    }
}
