/*
 * Supplies a sliding container with the three about-the-expo pages, each paired with a localized
 * title and an analytics page.
 */
package com.teldelor.demo.fragments.aboutexpo;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;

public class AboutExpoPagerFragment extends SlidingFragment {

    /**
     * Each item holds the title, the fragment class to create and the analytics page to report,
     * listed as At a Glance, Why Visit, Why Exhibit.
     */
    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> result = new ArrayList<>();
        result.add(new SlidingItem(getString(R.string.at_a_glance), AtAGlanceFragment.class, AnalyticPage.AtAGlance));
        result.add(new SlidingItem(getString(R.string.why_visit), WhyVisitFragment.class, AnalyticPage.WhyVisit));
        result.add(new SlidingItem(getString(R.string.why_exhibit), WhyExhibitFragment.class, AnalyticPage.WhyExhibit));
        return result;
    }
}
