/*
 * Shows the user's favourite speakers in the searchable list base, filling a persons adapter from
 * the database query of favourite speakers and sending item taps to the host activity.
 */
package com.teldelor.demo.fragments.myconnections;

import com.teldelor.demo.adapters.selectable.PersonsAdapter;
import com.teldelor.demo.interfaces.SpeakersItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Speaker;

import java.util.ArrayList;
import java.util.Collection;

public class MySpeakersFragment extends MyConnectionsFragment<Speaker> {

    private static final String TAG = "MySpeakersFragment";

    @Override
    protected void updateList() {
        dbHelper.getFavoriteSpeakersList(new OnFinishQueryCollectionListener<Speaker>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Speaker> list) {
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
        baseAdapter = new PersonsAdapter<>(getActivity().getApplicationContext(), new ArrayList<Speaker>(), this);
        updateList();
    }

    /**
     * Assumes the host activity implements SpeakersItemClickListener, otherwise the cast fails.
     */
    @Override
    protected void detailsForObject(long itemServerId) {
        ((SpeakersItemClickListener)getActivity()).speakerItemClicked( itemServerId );
    }

}
