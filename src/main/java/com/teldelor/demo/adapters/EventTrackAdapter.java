/*
 * Lists event tracks with their event count, and puts a tick on each track whose id is in the
 * selected set. Each row is inflated once, tinted with the primary colour read at construction,
 * and has its views kept in a Holder tag. Every bind refreshes the count, the title and the tick.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.tools.ColorManager;

import java.util.ArrayList;
import java.util.Set;

public class EventTrackAdapter extends BaseAdapter {
    private static final String TAG = "EventTrackAdapter";

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<EventTrack> tracks;
    /**
     * Held by reference, not copied, so changes the caller makes to the set show on the next bind.
     */
    private Set<Long> selectedTrack;
    private int primaryColor;

    public EventTrackAdapter(Context context, ArrayList<EventTrack> tracks, Set<Long> selectedTrack) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read once here; rows inflated later use this value even if ColorManager returns another
        // one afterwards.
        primaryColor = ColorManager.getPrimaryTintColor();
        this.selectedTrack = selectedTrack;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the track ids, the same values the selected set holds.
        return tracks.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventTrack category = tracks.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();

            convertView = inflater.inflate(R.layout.events_tracks_list_item, parent, false);
            holder.events = (TextView) convertView.findViewById(R.id.number_of_events);
            holder.trackName = (TextView) convertView.findViewById(R.id.track_item_name);
            holder.trackIcon = (ImageView) convertView.findViewById(R.id.track_item_icon);
            holder.tick = (ImageView) convertView.findViewById(R.id.track_item_tick);

            holder.events.setTextColor(primaryColor);
            holder.trackIcon.setColorFilter(primaryColor);
            holder.tick.setColorFilter(primaryColor);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.events.setText(String.valueOf(category.events));
        holder.trackName.setText(category.title);

        // The track id is boxed to Long for the lookup. INVISIBLE keeps the tick's space in
        // unselected rows.
        if (selectedTrack.contains(category.id)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class Holder {
        TextView trackName;
        TextView  events;
        ImageView trackIcon;
        ImageView tick;
    }
}
