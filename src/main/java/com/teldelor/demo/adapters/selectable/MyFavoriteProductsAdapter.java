/*
 * Lists favourite products with title, description, image and a star whose selected state comes
 * from the product. Each row's single StarClickListener holds a direct reference to the bound
 * product, replaced on every bind. A tap starts the product's changeFavoriteState and shows the
 * spinner in place of the star. When the callback reports favorite as true, the product is removed
 * from this adapter.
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
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public class MyFavoriteProductsAdapter extends CustomArrayAdapter<Product> {

    private static final String TAG = "MyFavoriteProductsAdapter";
    /**
     * Caches one row's views and listener; kept as the row's tag for reuse.
     */
    static class Holder {
        TextView title, company;
        CacheableExternalImage image;
        ImageView star;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    public MyFavoriteProductsAdapter(Context context, ArrayList<Product> products) {
        super(context, 0, products);
    }

    @Override
    public long getItemId(int position){
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = getItem(position);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = mInflater.inflate(R.layout.my_favorite_products_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.product_title);
            holder.company = (TextView) convertView.findViewById(R.id.product_company);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image_view);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            holder.starClickListener = new StarClickListener();
            View starWrapper = convertView.findViewById(R.id.star_wrapper);
            starWrapper.setOnClickListener(holder.starClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.title.setText(product.title);
        // The company view shows the product's descriptions field.
        holder.company.setText(product.descriptions);
        holder.image.setImageSource("product", product.id);
        holder.star.setSelected(product.isFavorite());
        // Pointing the listener at this product keeps taps on a recycled row acting on the item it
        // now shows.
        holder.starClickListener.product = product;
        // Only the spinner is driven by progressUpdate on bind.
        holder.progressBar.setVisibility(product.progressUpdate ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, Product value) {
        // Case-insensitive substring match on the title: "Lamp" matches the filter "AM". title
        // must be non-null.
        return value.title.toLowerCase().contains(filter.toLowerCase());
    }

    private class StarClickListener implements View.OnClickListener {

        public Product product;

        @Override
        public void onClick(View v) {
            // A pending request blocks further taps on the same product.
            if(!product.progressUpdate) {
                // Searched under the clicked star wrapper, so both views must sit inside it in the
                // layout.
                final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                star.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                product.changeFavoriteState(new ChangeFavouriteListener<Product>() {
                    @Override
                    public void didChangeFavouriteState(Product model, boolean favorite) {
                        // A favorite value of true removes the product through the adapter; the
                        // star and spinner are restored either way.
                        if (favorite) {
                            MyFavoriteProductsAdapter.this.remove(model);
                        }
                        star.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

}
