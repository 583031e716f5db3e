/*
 * Builds one pager tab per contact category stored in the database. Each tab shows a
 * ContactFragment, titled with the category name and carrying the category id. Tabs keep the order
 * in which getAllContactCategories returns the categories.
 */
package com.teldelor.demo.fragments.contacts;

import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.CurrentFragmentHolder;
import com.teldelor.demo.models.ContactCategory;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

public class ContactsPagerFragment extends SlidingFragment {
    private static final String TAG = "ContactsPagerFragment";
    private CurrentFragmentHolder currentFragmentHolder;


    @Override protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> slidingObjects = new ArrayList<>();

        ArrayList<ContactCategory> horizontalPager = AppDelegate.getInstance().dbHelper.getAllContactCategories();

        for (ContactCategory contactCategory : horizontalPager){
            // The tab title is the category name, and the category id is passed alongside it.
            slidingObjects.add(new SlidingItem(contactCategory.name, ContactFragment.class, AnalyticPage.ContactCategory , contactCategory.id ));
        }

        return slidingObjects;
    }
}
