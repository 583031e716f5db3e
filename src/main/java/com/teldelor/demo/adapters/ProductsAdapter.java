/*
 * Lists one exhibitor's products from the app database through a cursor-backed base adapter. A
 * query yields row ids, getRowById loads each product's row, and newView and bindView fill the
 * rows from its columns. getRowIds picks the query from the shared filter state: category wins
 * over country, and every query is narrowed by the current text and the exhibitor id. Text
 * filtering goes through getFilter, while setCategoryId, setCountry and resetFiltered requery
 * directly with the stored text.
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
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

public class ProductsAdapter extends CursorAdapter implements Filterable {

    private static final String TAG = "ProductsAdapter";
    private String filterString = "";
    private String country;
    private long categoryId;
    /**
     * Set at construction and passed to each of the three id queries, so the list stays limited to
     * this exhibitor's products.
     */
    private long exhibitorId;

    public ProductsAdapter(Context context, long exhibitorId) {
        super(context);
        this.exhibitorId = exhibitorId;
        Log.d(TAG, "Setting exhibitor id " + this.exhibitorId + " " + exhibitorId);
        // Loads the list with empty text right away, so the adapter has rows before any filter is
        // applied.
        doQuery("");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = getInflater().inflate(R.layout.products_list_item, null);
        Holder newHolder = new Holder();

        TextView viewName = (TextView) retView.findViewById(R.id.product_title);
        newHolder.title = viewName;

        TextView viewCompanyName = (TextView) retView.findViewById(R.id.product_company);
        newHolder.descriptions = viewCompanyName;

        newHolder.star = (ImageView) retView.findViewById(R.id.star_icon);
        newHolder.progressBar = (ProgressBar) retView.findViewById(R.id.progressBar);
        newHolder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);

        View starWrapper = retView.findViewById(R.id.star_wrapper);

        newHolder.image = retView.findViewById(R.id.image);

        // One listener per row; bindView sets its product id each time the row is reused.
        newHolder.starClickListener = new StarClickListener();
        starWrapper.setOnClickListener(newHolder.starClickListener);

        newHolder.title.setTextColor(ColorManager.getPrimaryTintColor());
        retView.setTag(newHolder);

        return retView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        // Column order read from the product cursor: 0 is the id, 1 the title, 2 the text on the
        // second line, and 3 a favourite flag where any value above 0 means favourite.
        holder.title.setText(cursor.getString(1));
        holder.descriptions.setText(cursor.getString(2));
        holder.image.setImageSource("product", cursor.getLong(0));
        holder.star.setSelected(cursor.getInt(3) > 0);
        holder.starClickListener.id = cursor.getLong(0);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. performFiltering runs the query on the Filter's
        // worker thread and returns only mRowIds; publishResults then stores the text and redraws
        // on the UI thread.
        return new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                doQuery(constraint.toString());
                results.values = mRowIds;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                filterString = constraint.toString();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Cursor getRowIds(String constraint) {
        Log.d(TAG, "getRowIds: Exhibitor id is " + exhibitorId);
        // A category of 0 means none is set; setCategoryId and setCountry each clear the other, so
        // at most one of them shapes the query.
        if (categoryId != 0) {
            return AppDelegate.getInstance().dbHelper.getProductsIdsCursorByCategory(constraint, categoryId, exhibitorId);
        } else if (country != null) {
            return AppDelegate.getInstance().dbHelper.getProductsIdsCursorByCountry(constraint, country, exhibitorId);
        } else {
            return AppDelegate.getInstance().dbHelper.getProductsIdsCursor(constraint, exhibitorId);
        }
    }

    @Override
    public Cursor getRowById(long id) {
        return AppDelegate.getInstance().dbHelper.getProductCursorById(id);
    }

    private class Holder {
        TextView title;
        TextView descriptions;
        ImageView star;
        public ProgressBar progressBar;
        CacheableExternalImage image;
        StarClickListener starClickListener;
    }

    private class StarClickListener implements View.OnClickListener {
        public long id;

        @Override
        public void onClick(View v) {
            // Loads the product from the database by the row's id, so a tap acts on the stored
            // state rather than on the cursor row.
            final Product product = AppDelegate.getInstance().dbHelper.obtainProductById(id);
            if (!product.progressUpdate) {
                final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                product.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
                        // The star was found inside the tapped wrapper, and its selection follows
                        // the model's state when the callback runs, whether or not the change
                        // succeeded.
                        star.setSelected(model.isFavorite());
                    }
                });
            }
        }
    }

    /**
     * Choosing a category clears the text and the country, then requeries at once instead of going
     * through the Filter.
     */
    public void setCategoryId(long aId) {
        filterString = "";
        country = null;
        categoryId = aId;
        doQuery(filterString);
        notifyDataSetChanged();
    }

    public void setCountry(String code) {
        filterString = "";
        country = code;
        categoryId = 0;
        doQuery(filterString);
        notifyDataSetChanged();
    }

    /**
     * Keeps the current text and drops category and country, so the list falls back to the
     * text-only query.
     */
    public void resetFiltered() {
        country = null;
        categoryId = 0;
        doQuery(filterString);
    }

}
