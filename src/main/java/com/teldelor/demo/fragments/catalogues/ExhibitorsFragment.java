/*
 * Lists exhibitors from the database by refilling the shared adapter through dbHelper queries that
 * report back to queryListener. Unfiltered, category and country loads are three overloads of
 * updateList. Clearing a filter reloads the full list and asks a filtering parent pager to reset
 * its own adapters.
 */
package com.teldelor.demo.fragments.catalogues;

import android.util.Log;

import com.teldelor.demo.adapters.ExhibitorsAdapterNew;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ExhibitorsItemClickListener;
import com.teldelor.demo.interfaces.FilteredPagerInterface;
import com.teldelor.demo.models.Exhibitor;

public class ExhibitorsFragment extends CatalogueFragment<Exhibitor> {
    private static final String TAG = "ExhibitorsFragment";

    @Override
    protected void createAdapter() {
        baseAdapter = new ExhibitorsAdapterNew(getActivity());
        updateList();
    }

    @Override
    protected void setCategoryId(long categoryId) {
        updateList(categoryId);
    }

    /**
     * Called when the filter row is tapped away. The parent reset is skipped when the parent does
     * not implement FilteredPagerInterface.
     */
    @Override
    protected void resetAdapterList(){
        updateList();
        if(parentFragment instanceof FilteredPagerInterface)
            ((FilteredPagerInterface)parentFragment).resetAdapters();
    }

    @Override
    protected void setCountry(String countryName) {
        Log.d(TAG, "setCountry: " + countryName);
        updateList(countryName);
    }

    @Override
    protected void updateList(){
        dbHelper.getAllExhibitorsList(queryListener);
    }

    private void updateList(long categoryId){
        dbHelper.getExhibitorsListOnCategory(categoryId, queryListener);
    }

    private void updateList(String country){
        dbHelper.getExhibitorsListOnCountry(country, queryListener);
    }

    /**
     * The id is used as a position in the adapter, and that exhibitor's own id is then passed to
     * the host activity, which must implement ExhibitorsItemClickListener.
     */
    @Override
    protected void detailsForObject(long id) {
        CustomArrayAdapter<Exhibitor> adapter = (CustomArrayAdapter<Exhibitor>)baseAdapter;
        Exhibitor item = adapter.getItem((int) id);
        ((ExhibitorsItemClickListener)getActivity()).exhibitorsItemClicked(item.getId());
    }

}
