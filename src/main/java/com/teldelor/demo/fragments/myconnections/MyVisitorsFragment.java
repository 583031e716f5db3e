/*
 * Shows the user's favourite visitors in the searchable list base, filling a visitors adapter from
 * the database query of favourite visitors and sending item taps to the host activity.
 */
package com.teldelor.demo.fragments.myconnections;

import com.teldelor.demo.adapters.VisitorsAdapterNew;
import com.teldelor.demo.interfaces.VisitorsItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Visitor;

import java.util.ArrayList;
import java.util.Collection;

public class MyVisitorsFragment extends MyConnectionsFragment<Visitor> {

    private static final String TAG = "MyVisitorsFragment";

    @Override
    protected void updateList() {
        dbHelper.getFavoriteVisitorsList(new OnFinishQueryCollectionListener<Visitor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Visitor> list) {
                // The first result attaches the adapter; every result then replaces all of its
                // items.
                if( getListAdapter() == null ) {
                    setListAdapter( baseAdapter );
                }
                updateAllItems(list);
            }
        });
    }

    @Override
    protected void createAdapter() {
        // Passes this fragment to the adapter along with an empty list, which updateList fills.
        baseAdapter = new VisitorsAdapterNew(getActivity().getApplicationContext(), new ArrayList<Visitor>(), this);
        updateList();
    }

    /**
     * Assumes the host activity implements VisitorsItemClickListener, otherwise the cast fails.
     */
    @Override
    protected void detailsForObject(long itemServerId) {
        ((VisitorsItemClickListener)getActivity()).visitorsItemClicked( itemServerId );
    }

}
