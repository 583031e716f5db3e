/*
 * Lists exhibitors from the local database through CursorAdapter, narrowed by a text filter and by
 * either a category or a country. getRowIds picks the id query from categoryId and country, and
 * getRowById loads one exhibitor. bindView fills the name, location, stand, image and favourite
 * star from that exhibitor's columns. The Filter stores the typed text and reruns doQuery on the
 * UI thread. StarClickListener toggles the favourite and swaps the star for a spinner until the
 * result arrives.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

public class ExhibitorsAdapter extends CursorAdapter implements Filterable {
    private static final String TAG = "ExhibitorsAdapter";
    /**
     * Holds the last filter text; setCategoryId and setCountry clear it, and resetFiltered reuses
     * it.
     */
    private String filterString = "";
    private String country;
    private long categoryId;

    public ExhibitorsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Holder holder = new Holder();

        View v = getInflater().inflate(R.layout.exhibitor_list_item, null);


        holder.name = (TextView) v.findViewById(R.id.name);
        holder.locations = (TextView) v.findViewById(R.id.locations);
        holder.stand = (TextView) v.findViewById(R.id.stand);
        holder.star = (ImageView) v.findViewById(R.id.star_icon);

        holder.image = (CacheableExternalImage) v.findViewById(R.id.image);

        holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);

        holder.starClickListener = new StarClickListener();

        View wrapper = v.findViewById(R.id.star_wrapper);
        // Login state is read only when a row is created, so an existing row keeps its star
        // wrapper shown or hidden as it was then.
        if(AppDelegate.getInstance().isUserLoggedIn()) {
            wrapper.setOnClickListener(holder.starClickListener);
            wrapper.setVisibility(View.VISIBLE);
        } else {
            wrapper.setVisibility(View.GONE);
        }


       holder.name.setTextColor(ColorManager.getPrimaryTintColor());

        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        // Columns used here: 0 id, 1 name, 2 country, 3 city, 4 stand, 5 favourite count, 6 account.
        String name = cursor.getString(1);
        if(name != null && !name.isEmpty()) {
            holder.name.setText(name);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        String location = "";
        String country = cursor.getString(2);
        String city = cursor.getString(3);

        // Joins country and city with a comma: both set gives "France, Lyon", only one gives that
        // one alone, and neither hides the view.
        if (country != null) {
            location = country;
        }

        if (city != null) {
            if (!location.isEmpty()) {
                location = location + ", ";
            }
            location = location + city;
        }

        if (location.isEmpty()) {
            holder.locations.setVisibility(View.GONE);
        } else {
            holder.locations.setVisibility(View.VISIBLE);
            holder.locations.setText(location);
        }

        String stand = cursor.getString(4);
        if(stand != null && !stand.isEmpty()) {
            holder.stand.setText(stand);
            holder.stand.setVisibility(View.VISIBLE);
        } else {
            holder.stand.setVisibility(View.GONE);
        }

        // The image is keyed by the exhibitor id in column 0.
        holder.image.setImageSource("exhibitor", cursor.getLong(0));

        long id = cursor.getLong(0);
        // The star is hidden, keeping its space, when the row's account column equals the current
        // user id; a count above zero in column 5 marks it selected.
        boolean canAdd = AppDelegate.getInstance().getUserId() != cursor.getLong(6);
        holder.star.setVisibility(canAdd ? View.VISIBLE : View.INVISIBLE);
        holder.star.setSelected(cursor.getInt(5) > 0);
        // Points the row's shared listener at this exhibitor, so a tap acts on what the row now
        // shows.
        holder.starClickListener.id = id;
    }

    @Override
    public Filter getFilter() {
      return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Runs on the filter's worker thread. The id cursor and mSize are replaced in
                // publishResults, on the UI thread, just before the list is told.

                results.values = mRowIds;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The constraint becomes the stored filter text before doQuery swaps the id cursor
                // and the count.
                filterString = constraint.toString();
                ExhibitorsAdapter.this.doQuery(filterString);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Cursor getRowIds(String filter) {
        // categoryId 0 means no category. A non-zero categoryId is checked first, then a non-null
        // country, and otherwise the unscoped query runs with only the text filter.
        return
                categoryId != 0 ? AppDelegate.getInstance().dbHelper.getExhibitorsIdsCursorByCategory(filter, categoryId) :
                country   != null ? AppDelegate.getInstance().dbHelper.getExhibitorsIdsCursorByCountry(filter, country)  :
                                    AppDelegate.getInstance().dbHelper.getExhibitorsIdsCursor(filter);
    }

    @Override
    public Cursor getRowById(long rowId) {
        return AppDelegate.getInstance().dbHelper.getExhibitorCursorById(rowId);
    }

    /**
     * Switches to one category: clears the text filter and the country so getRowIds takes the
     * category branch, then requeries and refreshes the list.
     */
    public void setCategoryId(long id) {
        filterString = "";
        country = null;
        categoryId = id;
        doQuery(filterString);
        notifyDataSetChanged();
    }

    /**
     * Switches to one country, clearing the text filter and setting categoryId to 0 so that the
     * country branch is taken.
     */
    public void setCountry(String country) {
        filterString = "";
        this.country = country;
        categoryId = 0;
        doQuery(filterString);
        notifyDataSetChanged();
    }

    /**
     * Drops the category and country scope and requeries with the current text filter.
     */
    public void resetFiltered() {
        country = null;
        categoryId = 0;
        doQuery(filterString);
    }


    static class Holder {
        TextView name;
        TextView locations;
        TextView stand;
        CacheableExternalImage image;
        ImageView star;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    private class StarClickListener implements View.OnClickListener {
        /**
         * Holds the exhibitor id of the row this listener serves, as set by bindView.
         */
        public long id;

        @Override
        public void onClick(View v) {
            final Exhibitor e = AppDelegate.getInstance().dbHelper.obtainExhibitorById(id);

            // A tap does nothing while the loaded exhibitor has progressUpdate set. v is the star
            // wrapper, so the star and the spinner are looked up inside it and captured for the
            // callback.
            if (e.progressUpdate == false) {
                final View star = v.findViewById(R.id.star_icon);
                final View progressBar = v.findViewById(R.id.progressBar);
                star.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The star stays hidden and the spinner shown until a successful callback for the
                // same id restores them.
                e.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(FavouritableModel object, boolean success) {
                        Log.d(TAG, "exhibitor: " + object + ", favorite: " +object.isFavorite());
                        // the listener may have been rebound to another row meanwhile
                        if (success && object.getId() == id) {
                            progressBar.setVisibility(View.INVISIBLE);
                            star.setSelected(object.isFavorite());
                            star.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
