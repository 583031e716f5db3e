/*
 * Builds the pages of a sliding screen from two parallel string-array resources: one page per
 * entry in show_features_files, each shown by MashShowFeaturesSubFragment with the matching title,
 * or an empty title when titles runs short. createItems supplies the pages to SlidingFragment, and
 * the options menu is emptied.
 */
package com.teldelor.demo.fragments;

import android.view.Menu;
import android.view.MenuInflater;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;

public class MashShowFeatures extends SlidingFragment {

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> list = new ArrayList<>();

        String[] files = getResources ().getStringArray (R.array.show_features_files);
        String[] titles = getResources ().getStringArray (R.array.show_features_titles);

        for (int i=0;i<files.length;i++){
            list.add(new SlidingItem(i < titles.length ? titles[i] : "", MashShowFeaturesSubFragment.class, files[i],AnalyticPage.Unknown));
        }

        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
}
