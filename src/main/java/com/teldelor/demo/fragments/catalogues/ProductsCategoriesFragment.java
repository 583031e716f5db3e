/*
 * Lists product categories and turns a chosen category into a filter on the products tab,
 * switching the pager to that tab first. The adapter is given this fragment, and filteredFragment
 * applies the chosen category.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.adapters.ProductCategoryAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.models.Category;

public class ProductsCategoriesFragment extends CategoriesFragment {
    private static final String TAG = "ProductsCategoriesFragment";

    @Override
    void createAdapter() {
        adapter = new ProductCategoryAdapter(getActivity(), this);
        updateList();
    }

    @Override
    public void filteredFragment(Category category) {
        if(parentFragment != null) {
            parentFragment.getViewPager().setCurrentItem(0);

            if(CataloguePagerFragment.class.isInstance(parentFragment)) {

                CataloguePagerFragment fragment = (CataloguePagerFragment)parentFragment;
                fragment.getItemsFragment().prepareFragmentWithCategory(category);

            }
        }
        // Logged even when there is no parent pager.
        AnalyticService.sendAnalytics(AnalyticPage.FilterProductCategory, category.id);
    }

    protected void updateList(){
        // Results arrive through queryListener, which refills the adapter.
        dbHelper.getAllProductCategoriesList(0, queryListener);
    }
}
