/*
 * Builds the products catalogue pager: a products list, a categories tab and, when the country
 * flag is on, a countries tab. It also holds the items and categories fragments that the tabs
 * register, so one tab can reach another. The category and country tabs filter through
 * getItemsFragment, and the items tab clears a filter through resetAdapters.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.interfaces.FilteredPagerInterface;
import com.teldelor.demo.interfaces.ItemsFragmentInterface;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.tools.Constants;

import java.util.ArrayList;

public class ProductsCataloguePagerFragment extends SlidingFragment implements CataloguePagerFragment, FilteredPagerInterface {
    private static final String TAG = "ProductsCataloguePagerFragment";
    /**
     * Null until the products tab registers itself through setParentFragment.
     */
    ItemsFragmentInterface itemsFragment;
    CategoriesFragment categoriesFragment;

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> items = new ArrayList<>();
        items.add(new SlidingItem(getString(R.string.products), ProductsFragment.class, AnalyticPage.ProductsList));
        items.add(new SlidingItem(getString(R.string.categories), ProductsCategoriesFragment.class, AnalyticPage.ProductCategoriesList));
        // There are three tabs only when the flag is set. The products tab is always first, which
        // the filter tabs rely on when they select item 0.
        if (Constants.enableCountryForProduct)
            items.add(new SlidingItem(getString(R.string.countries), ProductCountriesFragment.class, AnalyticPage.ProductCountriesList));
        return items;
    }

    @Override
    public void setItemsFragment(ItemsFragmentInterface itemsFragment) {
        this.itemsFragment = itemsFragment;
    }

    @Override
    public void setCategoriesFragment(CategoriesFragment fragment) {
        categoriesFragment = fragment;
    }

    @Override
    public ItemsFragmentInterface getItemsFragment() {
        return itemsFragment;
    }

    @Override
    public CategoriesFragment getCategoriesFragment() {
        return categoriesFragment;
    }

    @Override
    public void resetAdapters(){
        categoriesFragment.resetCategories();
    }
}
