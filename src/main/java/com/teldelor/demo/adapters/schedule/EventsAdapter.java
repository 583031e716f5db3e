/*
 * Shows the schedule events for one selected day, sorted by time or by location, with a favourite
 * star, price and image in each row. allEvents holds the full set passed to setAllEvents. events
 * is the visible subset: filterOnDay and sortEvents rebuild it whenever the day or the data
 * changes, and a change of sort order reorders it in place. The title filter from getFilter also
 * reads allEvents, but it replaces events directly, without the day filter or sorting. Each row's
 * StarClickListener forwards paid events to OnSelectPaidSessionFavorite, or toggles the favourite
 * state of free ones while a progress bar takes the star's place.
 */
package com.teldelor.demo.adapters.schedule;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.SortOrder;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventsAdapter extends BaseAdapter implements Filterable{

    public interface OnSelectPaidSessionFavorite {
        void didSelectPaidSessionFavorite(Event event);
    }

    /**
     * Receives star taps on events priced above 0; while it is null, such taps do nothing.
     */
    private OnSelectPaidSessionFavorite paidSessionListener;

    private static final String TAG = "EventsAdapter";

    /**
     * Visible list behind getCount, getItem and getView; row positions always index this list.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * Copy of the last list given to setAllEvents; the day and title filters read it but never
     * change it.
     */
    private List<Event> allEvents = new ArrayList<>();
    private SortOrder locationOrder = SortOrder.None;
    private SortOrder timeOrder = SortOrder.None;

    /**
     * Null means no day filter, so every event is shown.
     */
    private DateTime selectedDay;

    public EventsAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    public void setPaidSessionListener(OnSelectPaidSessionFavorite paidSessionListener) {
        this.paidSessionListener = paidSessionListener;
    }

    private LayoutInflater inflater;

    /**
     * Keeps the events whose start time (seconds since the epoch), truncated to midnight UTC,
     * equals day. Joda DateTime equality also compares chronology and zone, so day must itself be
     * a UTC start-of-day value or nothing matches. For example, a startTime of 90000 seconds
     * truncates to 86400 seconds, the first UTC midnight after the epoch.
     */
    private ArrayList<Event> filterOnDay(DateTime day){
        ArrayList<Event> filteredData = new ArrayList<>();

        if (day == null){
            filteredData.addAll(allEvents);
        } else {
            for (Event event : allEvents) {
                DateTime start = new DateTime(event.startTime * 1000L, DateTimeZone.UTC).withTimeAtStartOfDay();
                if (start.equals(day))
                    filteredData.add(event);
            }
        }

        return filteredData;
    }

    /**
     * Rebuilds the visible list for the new day and reapplies the current sort orders before
     * redrawing.
     */
    public void setSelectedDay(DateTime day){
        selectedDay = day;
        events.clear();
        events.addAll(filterOnDay(selectedDay));
        sortEvents();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return events.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Event event = events.get(position);
        Holder h = null;
        if (convertView == null)
        {
            h = new Holder();
            convertView = inflater.inflate(R.layout.events_list_item, parent, false);
            h.title = (TextView) convertView.findViewById(R.id.title);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.star = (ImageView) convertView.findViewById(R.id.star_icon);
            h.floorPlan = (TextView) convertView.findViewById(R.id.floor_plan);
            h.category = (TextView) convertView.findViewById(R.id.track);
            h.logo = (CacheableExternalImage)convertView.findViewById(R.id.photo);
            h.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            h.price = (TextView)convertView.findViewById(R.id.price);

            // Colors are taken from ColorManager once, when the row is inflated.
            h.title.setTextColor(ColorManager.getPrimaryTintColor());
            convertView.findViewById(R.id.category_line).setBackgroundColor(ColorManager.getSecondaryTintColor());

            h.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_ATOP);

            h.starClickListener = new StarClickListener();
            View starIcon = convertView.findViewById(R.id.star_wrapper);
            // Login is checked only when a row is inflated. Recycled rows keep whichever click
            // handling or hidden wrapper they were created with.
            if (AppDelegate.getInstance().isUserLoggedIn())
            starIcon.setOnClickListener(h.starClickListener);
            else
            starIcon.setVisibility(View.GONE);
            convertView.setTag(h);
        }
        else
            h = (Holder) convertView.getTag();

        h.title.setText(event.title);

        // The time text has two lines: the start date from DateTimeTools, then the start-to-end
        // time range.
        String timer = DateTimeTools.getDateFormat(event.startTime, null) + "\n";
        timer += DateTimeTools.timeDiapasone(event.startTime, event.endTime);
        h.time.setText(timer);

        // A null or empty location hides the whole floor wrapper; any other location is shown
        // underlined.
        if (!TextUtils.isEmpty(event.location)) {
            h.floorPlan.setText(getUnderlineText(event.location));
            convertView.findViewById(R.id.floor_wrap).setVisibility(View.VISIBLE);
        }
        else
            convertView.findViewById(R.id.floor_wrap).setVisibility(View.GONE);

        h.category.setText(event.categoryTitle);
        // Only events priced above 0 show the price. A price of 25 is shown as the currency
        // symbol, a space and 25.
        if (event.getPrice() > 0) {
            h.price.setVisibility(View.VISIBLE);
            String price = Constants.charForCurrency + " " + event.getPrice();
            h.price.setText(price);
        } else {
            h.price.setVisibility(View.GONE);
        }

        // The progressUpdate flag drives both views, so exactly one of star and progress bar is
        // visible while a favourite request runs or after it ends.
        h.star.setSelected(event.isFavorite());
        h.star.setVisibility(event.progressUpdate?View.INVISIBLE:View.VISIBLE);

        h.progressBar.setVisibility(event.progressUpdate?View.VISIBLE:View.INVISIBLE);

        h.logo.setImageSource("event",event.id);

        // The holder's listener is shared by every position the recycled row shows, so the
        // position is refreshed on each bind.
        h.starClickListener.pos = position;

        return convertView;

    }

    private SpannableString getUnderlineText(String str) {
        SpannableString spannableString = new SpannableString(str);
        // The underline span covers the whole string.
        spannableString.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The given list is copied. Later changes to it don't reach the adapter until this method is
     * called again.
     */
    public void setAllEvents(List<Event> events) {
        allEvents.clear();
        allEvents.addAll(events);

        this.events.clear();
        this.events.addAll(filterOnDay(selectedDay));
        sortEvents();
        notifyDataSetChanged();
    }

    public void clear(){
    }

    /**
     * Collections.sort is stable, so the time sort, which runs second, decides the order. The
     * location order survives only among events whose time comparison returns 0. Null locations
     * are placed last before the sort order is applied, so they stay at the end in either
     * direction.
     */
    private void sortEvents(){
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                if (lhs.location == null && rhs.location == null)
                    return 0;
                else if (lhs.location == null)
                    return 1;
                else if (rhs.location == null)
                    return -1;
                return lhs.location.compareToIgnoreCase(rhs.location) * locationOrder.getValue();
            }
        });
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                int res = (lhs.startTime < rhs.startTime)? -1 : ((lhs.startTime == rhs.startTime)? 0 : 1);
                return res * timeOrder.getValue();
            }
        });
    }

    public SortOrder getLocationOrder() {
        return locationOrder;
    }

    public SortOrder getTimeOrder(){
        return  timeOrder;
    }

    /**
     * Choosing a location order clears the time order, and setTimeOrder does the reverse, so only
     * one order is in force at a time. The visible list is re-sorted in place without being
     * re-filtered.
     */
    public void setLocationOrder(SortOrder value){
        locationOrder = value;
        timeOrder = SortOrder.None;
        sortEvents();
        notifyDataSetChanged();
    }

    public void setTimeOrder(SortOrder value){
        timeOrder = value;
        locationOrder = SortOrder.None;
        sortEvents();
        notifyDataSetChanged();
    }

    static class Holder {

        TextView title;
        TextView time;
        ImageView star;
        TextView floorPlan;
        TextView category;
        CacheableExternalImage logo;
        TextView price;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    private class StarClickListener implements View.OnClickListener {
        public int pos;

        @Override
        public void onClick(View v) {
            // pos indexes the visible list as it was when this row was last bound.
            Event event = events.get(pos);

            // Paid events are not toggled here; the decision is handed to paidSessionListener.
            if (event.getPrice() > 0){
                if (paidSessionListener != null)
                    paidSessionListener.didSelectPaidSessionFavorite(event);
            } else {
                if (!event.progressUpdate){
                    // The click handler sits on star_wrapper, so both views are looked up inside
                    // that view and must be its descendants.
                    final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                    final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                    star.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    event.changeFavoriteState(new ChangeFavouriteListener() {
                        @Override
                        public void didChangeFavouriteState(FavouritableModel model, boolean success) {
                            // The star is restored from the model's state whether or not the
                            // request succeeded.
                            star.setSelected(model.isFavorite());
                            star.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }
    }

    public DateTime getSelectedDay() {
        return selectedDay;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering off the UI thread and publishResults on it, so only
                // publishResults touches events.
                List<Event> filteredResult = getFilteredResults(constraint);
                FilterResults result = new FilterResults();
                result.values = filteredResult;
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                events.clear();
                if (results != null && results.values != null) {
                    events.addAll((List) results.values);
                }
                Log.d(TAG, String.valueOf(events.size()));
                EventsAdapter.this.notifyDataSetChanged();
            }

            private List<Event> getFilteredResults(CharSequence constraint) {

                List<Event> filteredList;

                // Matching is a case-insensitive substring test on the title, and events without a
                // title never match. An empty or null constraint returns allEvents itself, which
                // publishResults then copies into events.
                if (constraint != null && constraint.length() > 0) {
                    String constraintString = constraint.toString();
                    constraintString = constraintString.toLowerCase();
                    filteredList = new ArrayList<>();

                    for (Event event: allEvents) {
                        if (event.title != null && event.title.toLowerCase().contains(constraintString)) {
                            filteredList.add(event);
                        }

                    }

                } else
                    filteredList = allEvents;

                return filteredList;
            }

        };
    }
}
