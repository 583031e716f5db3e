/*
 * Lists the countries that have products and turns a tap into a country filter on the products
 * tab. The tap switches the pager to the first tab, passes the country to the registered items
 * fragment, then logs the filter for analytics.
 */
package com.teldelor.demo.fragments.catalogues;

import android.view.View;
import android.widget.AdapterView;

import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

public class ProductCountriesFragment extends CountriesFragment {
    @Override
    ArrayList<String> getCountryNames() {
        return AppDelegate.getInstance().dbHelper.getProductCountries();
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when the fragment is detached or no parent pager is known yet.
                if(isAdded() && parentFragment != null) {
                    parentFragment.getViewPager().setCurrentItem(0);
                    String country = (String) adapter.getItem(position);
                    ((CataloguePagerFragment) parentFragment).getItemsFragment().prepareFragmentWithCountry(country);
                    AnalyticService.sendAnalytics(AnalyticPage.FilterProductCountry, country);
                }
            }
        };
    };
}
