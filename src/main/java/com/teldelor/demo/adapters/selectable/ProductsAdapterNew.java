/*
 * Binds Product rows in a catalogue list and filters them by title. The base adapter supplies the
 * recycled row holder, calls bindView for each shown item and checkValue for each item while
 * filtering. The three-argument constructor also hands a favourite-change listener to that base.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.ColorManager;

import java.util.ArrayList;

public class ProductsAdapterNew extends CatalogueAdapter<Product> {
    private final static String TAG = "ProductsAdapterNew";

    public ProductsAdapterNew(Context context, ArrayList<Product> objects) {
        super(context, objects);
    }

    public ProductsAdapterNew(Context context, ArrayList<Product> objects, ChangeFavouriteListener<Product> starClickListener) {
        super(context, objects, starClickListener);
    }

    @Override
    protected void bindView(CatalogueAdapter<Product>.Holder rowLayout, Product element) {
        rowLayout.title.setText(element.title);
        rowLayout.descriptions.setText(element.descriptions);

        rowLayout.image.setImageSource("product", element.id);

        rowLayout.star.setSelected(element.isFavorite());
        // While progressUpdate is set, the progress bar takes the star's place, so only one of the
        // two is visible in a row.
        rowLayout.star.setVisibility(element.progressUpdate ? View.INVISIBLE : View.VISIBLE);
        rowLayout.progressBar.setVisibility(element.progressUpdate ? View.VISIBLE : View.INVISIBLE);

        // Rows are recycled, so the holder's star listener is pointed at the current product on
        // every bind.
        rowLayout.starClickListener.item = element;

        rowLayout.title.setTextColor(ColorManager.getPrimaryTintColor());
    }

    @Override
    protected boolean checkValue(String filter, Product item) {
        Log.d(TAG, "filter check value: " + filter);
        // Case-insensitive substring match on the title: filter "ab" keeps a product titled
        // "Cable".
        return item.title.toLowerCase().contains(filter.toLowerCase());
    }
}
