/*
 * Loads products into a ProductsAdapterNew, always scoped by an exhibitor id and narrowed by a
 * category or a country. createAdapter reads the exhibitor id from the launching intent before it
 * runs the first query. setCategoryId and setCountry each clear the other filter, so updateList
 * picks a single query branch. resetAdapterList clears both filters and asks a
 * FilteredPagerInterface parent to reset its adapters. Every query hands its results to the
 * inherited queryListener.
 */
package com.teldelor.demo.fragments.catalogues;

import android.text.TextUtils;
import android.widget.Filterable;

import com.teldelor.demo.adapters.selectable.ProductsAdapterNew;
import com.teldelor.demo.interfaces.FilteredPagerInterface;
import com.teldelor.demo.interfaces.ProductsItemClickListener;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.Product;

import java.util.ArrayList;

public class ProductsFragment extends CatalogueFragment<Product> implements SlidingPassObjectInterface {
    private static final String TAG = "ProductsFragment";
    private long exhibitorId;
    private long categoryId;
    private String country;

    @Override protected void createAdapter() {
        // The exhibitor id is taken from the intent only when the extra is present; otherwise it
        // stays 0 unless setObject sets it.
        if(getActivity().getIntent().hasExtra("com.teldelor.demo.ExhibitorProfileActivity.exhibitor.id")) {
            exhibitorId = getActivity().getIntent().getLongExtra("com.teldelor.demo.ExhibitorProfileActivity.exhibitor.id", 0);
        }

        baseAdapter = new ProductsAdapterNew(getActivity(), new ArrayList<Product>(), this);
        updateList();
    }

    @Override protected void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
        country = null;
        updateList();
    }

    @Override protected void resetAdapterList() {
        country = null;
        categoryId = 0;
        if (parentFragment instanceof FilteredPagerInterface) {
            ((FilteredPagerInterface) parentFragment).resetAdapters();
        }
        updateList();
    }

    @Override protected void setCountry(String country) {
        this.country = country;
        categoryId = 0;

        ((Filterable)baseAdapter).getFilter().filter(searchText);
        updateList();
    }

    @Override public void didChangeFavouriteState(Product model, boolean isFavourite) {}

    @Override
    protected void detailsForObject(long id) {
        ((ProductsItemClickListener) getActivity()).productsItemClicked(id);
    }

    /**
     * Only the id changes here and the list is not queried again, so the new exhibitor takes
     * effect on the next updateList call.
     */
    @Override public void setObject(Object clickedObject) {
        if (Exhibitor.class.isInstance(clickedObject)) {
            exhibitorId = ((Exhibitor)clickedObject).id;
        }
    }
    @Override protected void updateList() {
        // A category id above zero, such as 5, wins over any country; a null or empty country
        // falls through to the unfiltered list for the exhibitor.
        if (categoryId > 0) {
            dbHelper.getProductsListCategoryFiltered(categoryId, exhibitorId, queryListener);
        } else if (!TextUtils.isEmpty(country)) {
            dbHelper.getProductsListCountryFiltered(country, exhibitorId, queryListener);
        } else{
            dbHelper.getProductsList(exhibitorId, queryListener);
        }
    }
}
