/*
 * Supplies the country names from the database helper's exhibitor countries query.
 */
package com.teldelor.demo.fragments.catalogues;

import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

public abstract class ExhibitorCountriesAbstractFragment extends CountriesFragment {
    @Override
    ArrayList<String> getCountryNames() {
        return AppDelegate.getInstance().dbHelper.getExhibitorsCountries();
    }
}
