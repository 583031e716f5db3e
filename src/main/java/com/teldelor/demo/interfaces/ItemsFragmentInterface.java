/*
 * Prepares an items fragment either from a Category or from a country string.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.models.Category;

public interface ItemsFragmentInterface {

    void prepareFragmentWithCategory(Category category);
    void prepareFragmentWithCountry(String country);
}
