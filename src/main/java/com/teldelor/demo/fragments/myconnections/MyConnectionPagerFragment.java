/*
 * Supplies the tabs of the "my connections" pager as sliding items, each pairing a tab title, the
 * fragment class that shows its list, and the analytics page it reports. The base sliding fragment
 * calls createItems to build the tabs.
 */
package com.teldelor.demo.fragments.myconnections;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.tools.Constants;

import java.util.ArrayList;

public class MyConnectionPagerFragment extends SlidingFragment {

    @Override
    protected ArrayList<SlidingItem> createItems() {
        // Tab order follows insertion order: exhibitors first, then visitors, then speakers.
        ArrayList<SlidingItem> items = new ArrayList<>();
        items.add( new SlidingItem( getString(R.string.exhibitors), MyExhibitorsFragment.class, AnalyticPage.MyExhibitorsList ) );
        items.add( new SlidingItem( getString(R.string.visitors), MyVisitorsFragment.class, AnalyticPage.MyVisitorsList ) );
        // The speakers tab exists only when the enableSpeaker flag is on, so the pager has two or
        // three tabs.
        if( Constants.enableSpeaker ) {
            items.add( new SlidingItem( getString(R.string.speakers), MySpeakersFragment.class, AnalyticPage.MySpeakersList ) );
        }
        return items;
    }



}
