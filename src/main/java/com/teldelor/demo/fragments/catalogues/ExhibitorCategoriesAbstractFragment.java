/*
 * Category tab base that builds an exhibitor category adapter and starts loading the exhibitor
 * category tree, whose result arrives through the inherited queryListener.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.adapters.ExhibitorCategoryAdapter;

public abstract class ExhibitorCategoriesAbstractFragment extends CategoriesFragment {

    @Override
    void createAdapter() {
        adapter = new ExhibitorCategoryAdapter(getActivity(),this);
        updateList();
    }

    protected void updateList() {
        dbHelper.getAllExhibitorCategoriesList(0, queryListener);
    }
}
