/*
 * Gives CategoryAdapter the exhibitor catalogue icon, and answers false from checkValue for every
 * value and category.
 */
package com.teldelor.demo.adapters;

import android.support.v4.app.FragmentActivity;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.catalogues.CategoriesFragment;
import com.teldelor.demo.models.Category;

public class ExhibitorCategoryAdapter extends CategoryAdapter {

    public ExhibitorCategoryAdapter(FragmentActivity context, CategoriesFragment categoriesFragment) {
        super(context, categoriesFragment);
    }

    @Override
    int getIconResource() {
        return R.drawable.exhibitors_catalogue_hl;
    }

    @Override
    protected boolean checkValue(String stringValue, Category object) {
        return false;
    }
}
