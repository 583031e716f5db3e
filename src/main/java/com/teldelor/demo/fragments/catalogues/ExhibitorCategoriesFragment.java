/*
 * Exhibitor category tab that loads the exhibitor category tree and, when a leaf category is
 * picked, switches the pager to the exhibitor list and filters it by that category.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.adapters.ExhibitorCategoryAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.models.Category;

public class ExhibitorCategoriesFragment extends CategoriesFragment{
    @Override
    public void filteredFragment(Category category) {

        // Skipped when detached or before setParentFragment has run. Index 0 is the exhibitors
        // page, which the pager always adds first.
        if (isAdded() && parentFragment != null) {
            parentFragment.getViewPager().setCurrentItem(0);
            ((CataloguePagerFragment) parentFragment).getItemsFragment().prepareFragmentWithCategory(category);
            AnalyticService.sendAnalytics(AnalyticPage.FilterExhibitorCategory, category.id);
        }
    }



    @Override
    void createAdapter() {
        adapter = new ExhibitorCategoryAdapter(getActivity(),this);
        updateList();
    }

    protected void updateList() {
        dbHelper.getAllExhibitorCategoriesList(0, queryListener);
    }
}
