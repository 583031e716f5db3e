/*
 * Shows dates as buttons in a RecyclerView, with one selected position that starts at 0.
 * onBindViewHolder gives the selected button the primary tint and disables it. A tap on another
 * button moves the selection, refreshes the old and new rows, and reports the date to the subclass
 * through didDateSelected. updateItems replaces the dates, and setSelectedPosition moves the
 * selection without that callback.
 */
package com.teldelor.demo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.EPListButtonsItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class EventDaysAdapter extends RecyclerView.Adapter<EventDaysAdapter.ViewHolder> {
    private static final String TAG = "EventDaysAdapter";

    private List<DateTime> mValues = new ArrayList<>();
    /**
     * Prints the day, a short month name and a two-digit year.
     */
    private final DateTimeFormatter format = DateTimeFormat.forPattern("dd MMM yy");
    private int selectedPosition = 0;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_events_day_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        String text = format.print(holder.mItem);
        holder.button.setText(text);
        holder.button.setEnabled(selectedPosition != position);
        holder.button.setBackgroundColor(selectedPosition == position ? ColorManager.getPrimaryTintColor() : ColorManager.getSecondaryTintColor());
        holder.button.setTextColor(selectedPosition == position ? ColorManager.getSecondaryFontColor() : ColorManager.getPrimaryFontColor());

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is refreshed before selectedPosition changes and the new one after,
                // so both rebind with the right style.
                notifyItemChanged(selectedPosition);
                // getAdapterPosition gives the holder's current place, which can differ from the
                // position captured at bind time after inserts or removals.
                int pos = holder.getAdapterPosition();
                selectedPosition = pos;
                didDateSelected(holder.mItem, pos);
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    protected abstract void didDateSelected(DateTime date, int position);

    public void setSelectedPosition(int pos) {
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Copies the given dates into the adapter's own list; selectedPosition is left as it was.
     */
    public void updateItems(List<DateTime> data) {
        mValues.clear();
        mValues.addAll(data);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final EPListButtonsItem button;
        public DateTime mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            button = (EPListButtonsItem) view.findViewById(R.id.button);
        }
    }
}
