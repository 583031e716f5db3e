/*
 * Shows product categories through the shared CategoryAdapter, supplying the white
 * products-catalogue icon and a filter test that rejects every category.
 */
package com.teldelor.demo.adapters;

import android.content.Context;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.catalogues.CategoriesFragment;
import com.teldelor.demo.models.Category;

import java.util.List;

public class ProductCategoryAdapter extends CategoryAdapter {

    public ProductCategoryAdapter(Context context, List<Category> cats, CategoriesFragment parentFrag) {
        super(context, cats, parentFrag);
    }

    public ProductCategoryAdapter(Context context, CategoriesFragment categoriesFragment) {
        super(context, categoriesFragment);
    }

    @Override
    int getIconResource() {
        return R.drawable.products_catalogue_white;
    }

    /**
     * Every category fails this test, whatever the filter text.
     */
    @Override
    protected boolean checkValue(String filter, Category value) {
        return false;
    }

}
