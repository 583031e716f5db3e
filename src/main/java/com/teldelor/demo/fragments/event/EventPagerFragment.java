/*
 * A pager with an events list tab and a speakers tab that passes selected track ids on to its
 * children. setSelectedCategories stores the ids in a list and pushes the same set to each child
 * fragment that implements SelectedTracksInterface.
 */
package com.teldelor.demo.fragments.event;

import android.support.v4.app.Fragment;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;
import java.util.Set;

public class EventPagerFragment extends SlidingFragment implements  SelectedTracksInterface {
    private ArrayList<Long> selectedTracksList = new ArrayList<>();

    @Override protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> slidingObjects = new ArrayList<>();

        slidingObjects.add(new SlidingItem(getString(R.string.events) , EventsListFragment.class, AnalyticPage.EventsList));
        slidingObjects.add(new SlidingItem(getString(R.string.speakers)  , SpeakersFragment.class, AnalyticPage.SpeakersList));

        return slidingObjects;
    }


    @Override public void setSelectedCategories(Set<Long> categoryIds) {

        // Clearing first makes the stored list hold only the latest selection; the input is a Set,
        // so no id appears twice.
        selectedTracksList.clear();
        selectedTracksList.addAll(categoryIds);

        // Only children already held by the child fragment manager receive the set, so a tab
        // created later does not get it from this call.
        for (Fragment fr : getChildFragmentManager().getFragments()){
            if(SelectedTracksInterface.class.isInstance(fr)){
                ((SelectedTracksInterface)fr).setSelectedCategories(categoryIds);
            }
        }
    }
}
