/*
 * Exhibitor country tab. Tapping a row switches the pager to the exhibitor list at page 0, filters
 * that list by the tapped country and sends an analytics event.
 */
package com.teldelor.demo.fragments.catalogues;

import android.view.View;
import android.widget.AdapterView;

import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.CataloguePagerFragment;

public class ExhibitorCountriesFragment extends ExhibitorCountriesAbstractFragment {
    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Ignored when detached or before the parent has been set, since parentFragment is
                // needed for both the page switch and the lookup of the items fragment.
                if (isAdded() && parentFragment != null) {
                    parentFragment.getViewPager().setCurrentItem(0);
                    final String country = ((String) adapter.getItem(pos));
                    ((CataloguePagerFragment) parentFragment).getItemsFragment().prepareFragmentWithCountry(country);
                    AnalyticService.sendAnalytics(AnalyticPage.FilterExhibitorCountry, country);
                }
            }
        };
    }

}
