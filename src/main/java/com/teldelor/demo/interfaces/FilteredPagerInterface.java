/*
 * Single hook, with no arguments, asking a pager to reset its adapters.
 */
package com.teldelor.demo.interfaces;

public interface FilteredPagerInterface {

    void resetAdapters();

}
