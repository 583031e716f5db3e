/*
 * Builds the tabs of a sliding travel information screen from up to four pages read from the
 * database, in the order getting here, parking, accommodation, leisure. Each page becomes a
 * TravelInfoPageFragment tab with its own title and analytics page. A page is dropped when it is
 * missing or its content is empty. The fragment is retained across configuration changes and shows
 * an empty options menu.
 */
package com.teldelor.demo.fragments.travelinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.models.TravelInfoPage;
import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

public class TravelInfoPagerFragment extends SlidingFragment {

    public TravelInfoPagerFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes. setHasOptionsMenu is needed for
        // onCreateOptionsMenu to be called at all.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes any items already in the menu, so no action items
        // show on this screen.
        menu.clear();
    }

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> items = new ArrayList<>();
        TravelInfoPage page = AppDelegate.getInstance().dbHelper.gettingPage();
        // A page that has an image but empty content is skipped as well, even though the page
        // fragment could render the image on its own.
        if (page != null && !TextUtils.isEmpty(page.content))
            items.add(new SlidingItem(getString(R.string.getting_here), TravelInfoPageFragment.class, page, AnalyticPage.GettingHere));

        page = AppDelegate.getInstance().dbHelper.parkingPage();
        if (page != null && !TextUtils.isEmpty(page.content))
            items.add(new SlidingItem(getString(R.string.parking), TravelInfoPageFragment.class, page, AnalyticPage.Parking));

        if(!"bto_office".equals("p4")) {
            page = AppDelegate.getInstance().dbHelper.accomodationPage();
            if (page != null && !TextUtils.isEmpty(page.content))
                items.add(new SlidingItem(getString(R.string.accommodation), TravelInfoPageFragment.class, page, AnalyticPage.Accomodation));
        }

        page = AppDelegate.getInstance().dbHelper.leisurePage();
        if (page != null && !TextUtils.isEmpty(page.content))
            items.add(new SlidingItem(getString(R.string.leisure), TravelInfoPageFragment.class, page, AnalyticPage.Leisure));

        return items;
    }
}
