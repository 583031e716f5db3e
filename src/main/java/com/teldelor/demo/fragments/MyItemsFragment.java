/*
 * Base for list fragments whose rows are favouritable models held in a CustomArrayAdapter stored
 * in baseAdapter. A subclass implements updateList to query its data and passes the result to
 * updateAllItems, which swaps the adapter's contents. As a favourite-change listener, the fragment
 * also removes an item from the list once its favourite state change succeeds.
 */
package com.teldelor.demo.fragments;

import android.os.AsyncTask;
import android.os.Bundle;

import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.FavouritableModel;

import java.util.Collection;
import java.util.List;

public abstract class MyItemsFragment<T extends FavouritableModel> extends BaseItemsFragment
        implements ChangeFavouriteListener<T> {
    private static final String TAG = "MyItemsFragment";

    protected AsyncTask queryTask;
    protected List<T> itemsList;
    protected OnFinishQueryCollectionListener<T> queryListener;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract void updateList();

    @SuppressWarnings("unchecked")
    protected void updateAllItems(Collection<T> items) {
        // Notification is switched off for clear and back on before addAll, so the list is
        // refreshed once with the new items rather than once on clear and again on add.
        final CustomArrayAdapter<T> adapter = (CustomArrayAdapter<T>) baseAdapter;
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.setNotifyOnChange(true);
        adapter.addAll(items);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didChangeFavouriteState(T favouritableModel, boolean success) {
        // Ignored when the fragment is not added; on a failed change the item stays in the list.
        if (isAdded()) {
            CustomArrayAdapter<T> adapter = (CustomArrayAdapter<T>) baseAdapter;
            adapter.setNotifyOnChange(true);
            if (success) {
                adapter.remove(favouritableModel);
            }
        }
    }
}
