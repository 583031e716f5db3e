/*
 * Lists the meetings of one day, each row showing a colored status marker, the title and the
 * start-to-end time. prepareDays loads the meetings from the database helper on first use and
 * groups them into days by their UTC start day. currentDays points at that map, and getCount,
 * getItem and getItemId read its entry for mDay. notifyDataSetChanged is overridden to regroup
 * before the list redraws, and setDay goes through it, so changing the day always regroups.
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
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DateTimeTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleAppointmentsAdapter extends BaseAdapter implements ScheduleDayaInterface {

    @SuppressWarnings("unused")
    private static final String TAG = "ScheduleAppointmentsAdapter";

    Context context;
    DateTime mDay;
    private ArrayList<Meeting> meetings = null;

    Map<String, String> colors;

    LayoutInflater layoutInflater;

    Calendar calendar;

    int selectedNavButton;

    /**
     * Insertion order follows the meetings list, so the days appear in the order in which their
     * first meeting occurs.
     */
    LinkedHashMap<DateTime, ArrayList<Meeting>> days;

    public ScheduleAppointmentsAdapter(Context context, DateTime day) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mDay = day;
        days = new LinkedHashMap<>();

        calendar = GregorianCalendar.getInstance();

        // Status colors are keyed by the lowercased localized status names. A status code with no
        // entry gives null, which draws a white marker.
        colors = new HashMap<>(4);
        colors.put(context.getString(R.string.status_confirmed).toLowerCase(), "#41B351");
        colors.put(context.getString(R.string.status_pending).toLowerCase(), "#F8B530");
        colors.put(context.getString(R.string.status_incoming).toLowerCase(), "#1FA8E0");
        colors.put(context.getString(R.string.status_canceled).toLowerCase(), "#FF0000");

        prepareDays();
        currentDays =  days;

    }


    Map<DateTime, ArrayList<Meeting>> currentDays;

    @Override
    public int getCount() {
        // A day with no meetings yields 0 rows instead of a failed lookup on a null list.
        return currentDays.get(mDay) ==  null? 0 : currentDays.get(mDay).size();
    }

    @Override
    public Object getItem(int position) {
        return currentDays.get(mDay).get(position);
    }

    @Override
    public long getItemId(int position) {
        return currentDays.get(mDay).get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;

        Meeting meet = days.get(mDay).get(position);


        if(convertView == null){

            h = new Holder();
            convertView = layoutInflater.inflate(R.layout.schedule_event_list_item, parent, false);
            h.marker = convertView.findViewById(R.id.marker);
            h.title = (TextView) convertView.findViewById(R.id.title);
            h.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(h);

        }
        else {
            h = (Holder) convertView.getTag();
        }

        String color = colors.get(meet.meetingStatus.getCode());


        // Color.parseColor reads the #RRGGBB strings stored in colors.
        h.marker.setBackgroundColor(TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color));
        h.title.setText(meet.title);
        String text = "";
        text += DateTimeTools.getDateFormat(meet.startTime, "kk:mm - ");
        text += DateTimeTools.getDateFormat(meet.endTime, "kk:mm");
        h.time.setText(text);
        return convertView;


    }
    static class Holder{
        TextView time;
        TextView title;
        View marker;
    }


    @Override
    public void notifyDataSetChanged() {
        // Regrouping runs before super.notifyDataSetChanged so that the list reads the new
        // grouping when it redraws.
        prepareDays();
        currentDays = days;
        super.notifyDataSetChanged();
    }

    // Groups the meetings by their UTC start day
    private void prepareDays(){


        // Meetings are read from the database only while the list is null; later calls regroup
        // that same list.
        if (meetings == null)
            meetings = AppDelegate.getInstance().dbHelper.getAllMeetings();
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        days.clear();
        for (Meeting et : meetings) {
            // Start times are seconds since the epoch, and the keys are midnight UTC of each
            // start. mDay must therefore be a UTC start-of-day DateTime to find its key; for
            // example, a startTime of 90000 maps to the key at 86400 seconds.
            DateTime date = new DateTime(et.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();
            ArrayList<Meeting> meets = days.get(date);
            if (meets == null){
                meets = new ArrayList<>();
                days.put(date, meets);
            }
            meets.add(et);
        }

    }

    @Override
    public DateTime getDay() {
        return mDay;
    }


    @Override
    public void setDay(DateTime day) {
        // notifyDataSetChanged regroups the meetings and redraws the list for the new day.
        mDay = day;
        notifyDataSetChanged();
    }

    public int getSelectedNavButton() {
        return selectedNavButton;
    }
}
