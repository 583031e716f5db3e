/*
 * Hosts the exhibitor catalogue tabs and links them together. createItems builds the pages in
 * order: exhibitors at index 0, then categories, then countries only when
 * Constants.enableCountryForExhibitor is set. Child fragments register themselves through
 * setItemsFragment and setCategoriesFragment once they are given this parent. The category and
 * country tabs later fetch the items fragment to apply their filter after switching to page 0.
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

public class ExhibitorCataloguePagerFragment extends SlidingFragment
        implements CataloguePagerFragment,
        FilteredPagerInterface {
    private static final String TAG = "ExhibitorCataloguePagerFragment";
    /**
     * Both references stay null until the matching child has been handed this parent.
     */
    ItemsFragmentInterface itemsFragment;
    CategoriesFragment categoriesFragment;

    @Override
    protected ArrayList<SlidingItem> createItems() {
        final ArrayList<SlidingItem> items = new ArrayList<>();
        items.add(new SlidingItem(getString(R.string.exhibitors), ExhibitorsFragment.class, AnalyticPage.ExhibitorsList));
        items.add(new SlidingItem(getString(R.string.categories), ExhibitorCategoriesFragment.class, AnalyticPage.ExhibitorCategoriesList));
        // Country tab only when enabled, so page indices beyond the categories tab may not exist.
        if (Constants.enableCountryForExhibitor) {
            items.add(new SlidingItem(getString(R.string.countries), ExhibitorCountriesFragment.class, AnalyticPage.ExhibitorCountriesList));
        }
        return items;
    }

    @Override
    public void setItemsFragment(ItemsFragmentInterface itemsFragment) {
        this.itemsFragment = itemsFragment;
    }

    @Override
    public void setCategoriesFragment(CategoriesFragment fragment) {
        this.categoriesFragment = fragment;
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
    public void resetAdapters() {
        // Needs the categories tab to have registered itself first.
        categoriesFragment.resetCategories();
    }
}
