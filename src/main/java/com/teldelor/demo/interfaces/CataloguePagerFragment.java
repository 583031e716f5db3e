/*
 * Lets a catalogue pager store and return its categories fragment and its items fragment, each
 * through a getter and setter pair.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.fragments.catalogues.CategoriesFragment;

public interface CataloguePagerFragment {

    CategoriesFragment getCategoriesFragment();

    void setCategoriesFragment(CategoriesFragment categoriesFragment);

    void setItemsFragment(ItemsFragmentInterface itemsFragment);

    ItemsFragmentInterface getItemsFragment();
}
