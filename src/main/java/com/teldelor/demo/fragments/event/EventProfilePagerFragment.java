/*
 * A pager for one event with an Info tab and a Speakers tab, both given the event and its id.
 * newInstance keeps the event in a field and also stores it as a parcelable argument under an
 * empty key. createItems falls back to that argument when the field is null. The instance is
 * retained, so the field survives configuration changes.
 */
package com.teldelor.demo.fragments.event;

import android.os.Bundle;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;

public class EventProfilePagerFragment extends SlidingFragment {

    Event event;

    public static EventProfilePagerFragment newInstance(Event event){
        EventProfilePagerFragment newFragement = new EventProfilePagerFragment();
        newFragement.event = event;

        Bundle bundle = new Bundle();
        // The empty string key must match the key read in createItems, or a recreated fragment
        // finds no event.
        bundle.putParcelable("", event);
        newFragement.setArguments(bundle);

        return newFragement;
    }

    public EventProfilePagerFragment(){

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the event field across configuration changes without
        // reading the arguments again.
        setRetainInstance(true);
    }



    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> slidingObjects = new ArrayList<>();
        // A fragment that the system recreates has only the arguments.
        if (event == null && getArguments() != null) {
            event = getArguments().getParcelable("");
        }

        // With no event, the id stays 0 and both tabs receive a null event.
        long id = 0;
        if (event != null){
            id = event.getId();
        }

        slidingObjects.add(new SlidingItem(getString(R.string.info), EventInfoFragment.class,  event, AnalyticPage.EventInfo, id));
        slidingObjects.add(new SlidingItem(getString(R.string.speakers), SpeakersFragment.class,  event, AnalyticPage.EventSpeakersList, id));

        return slidingObjects;
    }
}
