/*
 * Builds a two-page slider for one speaker: an info page and that speaker's events list. Each page
 * gets the speaker object and its id.
 */
package com.teldelor.demo.fragments.event;

import android.os.Bundle;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.models.Speaker;

import java.util.ArrayList;

public class SpeakerProfilePagerFragment extends SlidingFragment {
    private static final String SPEAKER = "speaker";
    Speaker speaker;

    public static SpeakerProfilePagerFragment newInstance(Speaker speaker) {
        SpeakerProfilePagerFragment pagerFragment = new SpeakerProfilePagerFragment();
        // The speaker is held in a field, and createItems reads it from there. The arguments keep
        // it for a fragment that the system recreates.
        pagerFragment.speaker = speaker;
        Bundle bundle = new Bundle();
        bundle.putParcelable(SPEAKER, speaker);
        pagerFragment.setArguments(bundle);
        return pagerFragment;
    }

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> items = new ArrayList<>();
        // Falls back to the Parcelable in the arguments when the field is empty, as in a fragment
        // the system has recreated.
        if (speaker == null && getArguments() != null) {
            speaker = getArguments().getParcelable(SPEAKER);
        }
        // 0 stands in for the id when there is no speaker.
        long id = speaker == null ? 0 : speaker.getId();
        items.add(new SlidingItem(getString(R.string.info), SpeakerInfoFragment.class, speaker, AnalyticPage.SpeakerInfo, id));
        items.add(new SlidingItem(getString(R.string.events), EventsListFragment.class, speaker, AnalyticPage.SpeakerEventsList, id));
        return items;
    }
}
