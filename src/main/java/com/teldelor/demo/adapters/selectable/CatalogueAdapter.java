/*
 * Abstract list adapter for favouritable items that inflates one product row layout, caches its
 * views in a Holder, and hands each row to a subclass through bindView. At inflation each row gets
 * its own StarClickListener, built around the row's star and tinted progress bar and given the
 * adapter's current ChangeFavouriteListener. The star area is shown and clickable only if a user
 * is logged in at that moment. Recycled rows keep the listener and visibility they were built
 * with.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.StarClickListener;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public abstract class CatalogueAdapter<T extends FavouritableModel> extends CustomArrayAdapter<T> {

    private static final String TAG = "CatalogueAdapter";
    private ChangeFavouriteListener listener;

    protected int itemImageHeight;
    protected int itemImageWidth;

    /**
     * Delegates with no favourite listener; one can be supplied later through
     * setChangeFavoriteListener.
     */
    public CatalogueAdapter(Context context, ArrayList<T> products) {
        this(context, products, null);

        this.itemImageHeight = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
        this.itemImageWidth = (int) context.getResources().getDimension(R.dimen.list_item_image_width);
    }

    public CatalogueAdapter(Context context, ArrayList<T> products, ChangeFavouriteListener<T> listener) {
        super(context, 0, products);

        this.listener = listener;

        this.itemImageHeight = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
        this.itemImageWidth = (int) context.getResources().getDimension(R.dimen.list_item_image_width);

        setNotifyOnChange(true);
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's id as the row id, so ids follow items rather than positions.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {

            holder = new Holder();

            convertView = mInflater.inflate(R.layout.products_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.product_title);
            holder.descriptions = (TextView) convertView.findViewById(R.id.product_company);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image);
            holder.starClickListener = new StarClickListener(holder.star, holder.progressBar);
            holder.starClickListener.listener = listener;
            View starWrapper = convertView.findViewById(R.id.star_wrapper);

            // Login state is read only here, when a row is first inflated; a recycled row keeps
            // the visibility chosen then.
            if(AppDelegate.getInstance().isUserLoggedIn()){
                starWrapper.setOnClickListener(holder.starClickListener);
                starWrapper.setVisibility(View.VISIBLE);
            }else{
                starWrapper.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Runs for both fresh and recycled rows, so bindView must set every holder field it uses
        // rather than rely on what an earlier item left there.
        bindView(holder, getItem(position));

        return convertView;
    }


    /**
     * Only rows inflated after this call receive the new listener, because each row copies the
     * field into its StarClickListener at inflation.
     */
    public void setChangeFavoriteListener(ChangeFavouriteListener listener) {
        this.listener = listener;
    }

    protected abstract void bindView(Holder holder, T item);

    /**
     * Holds the looked-up views of one row; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    protected class Holder {
        TextView title, descriptions;
        CacheableExternalImage image;
        StarClickListener starClickListener;
        ImageView star;
        public ProgressBar progressBar;
    }
}
