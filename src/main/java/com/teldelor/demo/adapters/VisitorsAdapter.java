/*
 * Shows visitors in a list, one row per cursor row, on a cursor-based base adapter that gets row
 * ids from the database helper by filter string and each full row by id. newView inflates a row
 * and caches its child views and a star click listener in a Holder tag. bindView fills those views
 * from the cursor columns first_name, last_name, visitor_id, isFavorite, company and position. The
 * current filter text is kept in a field, so updateData reruns the same query after data changes,
 * and getFilter sets that field before it queries.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

public class VisitorsAdapter extends CursorAdapter implements Filterable {

    private static final String TAG = "VisitorsAdapter";
    /**
     * Row image height in pixels, read from resources in the constructor and truncated to int.
     */
    private int imageSize;
    /**
     * Last filter text; it starts empty and is replaced on each performFiltering call, so
     * updateData requeries with it.
     */
    private String filter = "";
    /**
     * Fixed at construction; when false, newView sets the star GONE and bindView keeps it hidden,
     * so favouriting cannot be reached from this list.
     */
    private final boolean mIsUserAuthorized;

    public VisitorsAdapter(Context context, boolean isUserAuthorized) {
        super(context);

        Resources resources = context.getResources();
        imageSize = (int)resources.getDimension(R.dimen.list_item_image_height);
        mIsUserAuthorized = isUserAuthorized;
    }

    /**
     * Keeps the last filter instead of clearing it, then tells attached views to redraw.
     */
    public void updateData() {
        doQuery(filter);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        // This local variable hides the filter field of the same name. The constraint is stored
        // in the field and then passed to doQuery.
        Filter filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Stored before querying so that a later updateData uses the same filter; the
                // constraint must be non-null because toString is called on it.
                VisitorsAdapter.this.filter = constraint.toString();
                doQuery(constraint.toString());
                // performFiltering runs on the Filter's worker thread, so doQuery runs off the UI
                // thread; the redraw waits for publishResults, which ignores these results and
                // only notifies observers.
                filterResults.values = mRowIds;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = getInflater().inflate(R.layout.visitors_list_item, null);
        Holder holder = new Holder();

        holder.visitorName = (TextView) v.findViewById(R.id.visitor_name);
        holder.star = (ImageView) v.findViewById(R.id.star_icon);
        holder.image = (CacheableExternalImage) v.findViewById(R.id.image_view);


        // One listener per row view; bindView points it at the current visitor by setting its id,
        // so recycled rows reuse it instead of creating new listeners.
        holder.starClickListener = new StarClickListener();

        holder.star.setOnClickListener(holder.starClickListener);
        // Applied once at inflation; bindView overwrites the star's visibility on every bind.
        if(!mIsUserAuthorized)
            holder.star.setVisibility(View.GONE);

        holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        holder.progressBar.getIndeterminateDrawable().setColorFilter(
                ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);

        holder.company = (TextView) v.findViewById(R.id.visitor_company);
        holder.position = (TextView) v.findViewById(R.id.position);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        Holder holder = (Holder) v.getTag();
        // Views that newView did not create carry no Holder and are left untouched.
        if (holder != null) {
            String fName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lName = cursor.getString(cursor.getColumnIndex("last_name"));
            // A space follows the first name only when it is non-empty: ("Ann","Lee") gives "Ann
            // Lee", (null,"Lee") gives "Lee", ("Ann",null) gives "Ann ".
            StringBuilder visitorName = new StringBuilder(fName != null && !fName.isEmpty() ? fName+" " : "");
            visitorName.append(lName != null ? lName : "");
            holder.visitorName.setText(visitorName.toString());

            holder.image.setImageSource("visitor",
                    cursor.getLong(cursor.getColumnIndex("visitor_id")), true);

            AppDelegate app = AppDelegate.getInstance();
            boolean canAddToConnectionVisitor = app.canAddToConnectionVisitor(
                    cursor.getLong(
                    cursor.getColumnIndex(
                    "visitor_id")));

            // The star shows only if the user is authorized and AppDelegate allows this visitor as
            // a connection; otherwise it is INVISIBLE, which keeps its space in the row.
            holder.star.setVisibility(mIsUserAuthorized && canAddToConnectionVisitor ?  View.VISIBLE : View.INVISIBLE);
            // isFavorite is read as an int, and any positive value selects the star.
            holder.star.setSelected(
                            cursor.getInt(cursor.getColumnIndex("isFavorite")) > 0
            );

            // The view may have been recycled from another visitor, so the shared listener must be
            // pointed at this row's visitor on every bind.
            holder.starClickListener.id = cursor.getLong(cursor.getColumnIndex("visitor_id"));

            String company = cursor.getString(cursor.getColumnIndex("company"));
            // A null or empty company collapses the line; visibility is set on every bind because
            // a recycled row may still have another value.
            holder.company.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
            holder.company.setText(company);

            String position = cursor.getString(cursor.getColumnIndex("position"));
            holder.position.setVisibility(TextUtils.isEmpty(position) ? View.GONE : View.VISIBLE);
            holder.position.setText(position);
        }
    }

    static class Holder {
        TextView visitorName;
        public TextView company;
        ImageView star;
        public TextView position;
        CacheableExternalImage image;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    /**
     * Looks the visitor up again from the database by id at click time. It skips the toggle while
     * that visitor's progressUpdate flag is set, so taps during a pending change start nothing.
     */
    private class StarClickListener implements View.OnClickListener {
        public long id;

        @Override
        public void onClick(View v) {
            Visitor visitor = AppDelegate.getInstance().dbHelper.obtainVisitorWithIdFromDb(id);
            if (!visitor.progressUpdate) {
                // v is the star itself, and View.findViewById also matches the view it is called
                // on, so this returns the clicked star.
                final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                visitor.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(FavouritableModel visitor, boolean success) {
                        // The star follows the model's favourite state whatever the value of
                        // success.
                        star.setSelected(visitor.isFavorite());
                    }
                });
            }
        }
    }

    /**
     * Hands the filter string to dbHelper and returns the cursor of matching visitor ids.
     */
    @Override
    public Cursor getRowIds(String filterString) {
        return AppDelegate.getInstance().dbHelper.getVisitorsIdsCursor(filterString);
    }

    /**
     * Returns dbHelper's cursor for the single visitor with this id.
     */
    @Override
    public Cursor getRowById(long rowId) {
        return AppDelegate.getInstance().dbHelper.getVisitorCursorById(rowId);
    }
}
