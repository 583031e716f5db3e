/*
 * Builds a two-tab pager for one exhibitor's profile: an info tab and a products tab, each given
 * the exhibitor and its id for analytics. Create it through newInstance so the exhibitor is set
 * before createItems runs. The catalogue and filter callbacks are empty or return null, so a tab
 * that asks this pager for its items or categories fragment gets nothing back.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.interfaces.FilteredPagerInterface;
import com.teldelor.demo.interfaces.ItemsFragmentInterface;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;

public class ExhibitorProfilePagerFragment extends SlidingFragment implements CataloguePagerFragment, FilteredPagerInterface {
    /**
     * Set only by newInstance and passed unchanged to both tabs.
     */
    Exhibitor exhibitor;

    public static ExhibitorProfilePagerFragment newInstance(Exhibitor exhibitor){
        ExhibitorProfilePagerFragment fragment = new ExhibitorProfilePagerFragment();
        fragment.exhibitor = exhibitor;
        return fragment;
    }

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> items = new ArrayList<>();
        // A null exhibitor maps to id 0, so both tabs can still be built.
        long exhibitorId = exhibitor == null ? 0 : exhibitor.getId();
        items.add(new SlidingItem(getString(R.string.info), ExhibitorInfoFragment.class, exhibitor, AnalyticPage.ExhibitorInfo, exhibitorId));
        items.add(new SlidingItem(getString(R.string.products), ProductsFragment.class, exhibitor, AnalyticPage.ExhibitorProductsList, exhibitorId));
        return items;
    }

    @Override
    public void setItemsFragment(ItemsFragmentInterface itemsFragment) {

    }

    @Override
    public void setCategoriesFragment(CategoriesFragment fragment) {

    }

    @Override
    public ItemsFragment getItemsFragment() {
        return null;
    }

    @Override
    public CategoriesFragment getCategoriesFragment() {
        return null;
    }

    @Override
    public void resetAdapters() {

    }

}
