/*
 * Tabbed container in which subclasses supply SlidingItem entries, each giving a fragment class, a
 * title, an optional object to pass on and analytics data. SamplePagerAdapter creates one child
 * fragment per item for a ViewPager, and SlidingTabScrollLayout shows the tabs. The instance is
 * retained and items are built once in onCreate, while the view and adapter are rebuilt in every
 * onCreateView. The selected page is saved in the state bundle and restored in onViewCreated. An
 * analytics event is sent for the initially shown page and on each page selection.
 */
package com.teldelor.demo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.adapters.FixedFragmentStatePagerAdapter;
import com.teldelor.demo.analytic.AnalyticData;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.ChildFragment;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.SlidingItem;
import com.teldelor.demo.ui.views.SlidingTabScrollLayout;

import java.util.ArrayList;

public abstract class SlidingFragment extends Fragment {
    private static final String TAG = "SlidingFragment";

    /**
     * Argument key under which each child fragment receives its tab title.
     */
    private static final String TAB_TITLE_TAG = "tab_title";
    /**
     * State bundle key for the selected page index.
     */
    private static final String CURRENT_POSITION = "current position";

    private ViewPager viewPager;
    /**
     * Built once in onCreate and read by the adapter for the count, titles and fragment classes.
     */
    private ArrayList<SlidingItem> items;

    protected abstract ArrayList<SlidingItem> createItems();

    private SamplePagerAdapter adapter;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, this + ": onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, this + ": onCreate ");
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate does not run again on recreation, so
        // createItems is called once per instance.
        setRetainInstance(true);

        items = createItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, this + ": onCreateView");
        View v = inflater.inflate(R.layout.fragment_sliding, container, false);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new SamplePagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SlidingTabScrollLayout slidingTabScrollLayout = (SlidingTabScrollLayout) v.findViewById(R.id.sliding_tabs);
        slidingTabScrollLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sendAnalytic(position);
            }
        });

        return v;
    }

    private void sendAnalytic(int position) {
        // Out-of-range positions send nothing, e.g. position 3 with three items; items without
        // analytics data or with an empty page name are skipped too.
        if (items.size() > position) {
            AnalyticData data = items.get(position).getAnalyticData();
            if (data != null && !TextUtils.isEmpty(data.getPage())) {
                AnalyticService.sendAnalytics(data);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, this + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Without saved state the page stays at 0, and page 0 is reported below.
        int current = 0;
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(CURRENT_POSITION, 0);
            Log.d(TAG, "set current page " + current);
            viewPager.setCurrentItem(current);
        }
        sendAnalytic(current);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, this + ": onSaveInstanceState");
        // viewPager is null if no view was ever created; nothing is saved then, and onViewCreated
        // falls back to page 0.
        if (viewPager != null) {
            int current = viewPager.getCurrentItem();
            outState.putInt(CURRENT_POSITION, current);
        }
        super.onSaveInstanceState(outState);
    }

    public class SamplePagerAdapter extends FixedFragmentStatePagerAdapter {

        SamplePagerAdapter(FragmentManager fm) {
            super(fm);
            Log.d(TAG, SlidingFragment.this + ": SamplePagerAdapter constructor");
        }

        @Override
        public String getTag(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG, SlidingFragment.this + ": SamplePagerAdapter.getPageTitle");
            return items.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int i) {
            Log.d(TAG, SlidingFragment.this + ": SamplePagerAdapter.getItem: " + i);
            Fragment f = null;
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is logged and null is returned.
                f = (Fragment) items.get(i).getFragmentClass().newInstance();
                Bundle b = new Bundle();
                b.putString(TAB_TITLE_TAG, items.get(i).getTitle());

                // The parent link is set only for ChildFragment pages, and the passed object only
                // when it is non-null and the page accepts it.
                if (ChildFragment.class.isInstance(f)) {
                    Log.d(TAG, "Set parent");
                    ((ChildFragment) f).setParentFragment(SlidingFragment.this);
                }

                Object passedObject = items.get(i).getPassedObject();
                if (passedObject != null && SlidingPassObjectInterface.class.isInstance(f)) {
                    ((SlidingPassObjectInterface) f).setObject(passedObject);
                }

                // The arguments carry only the tab title under TAB_TITLE_TAG.
                f.setArguments(b);
            } catch (java.lang.InstantiationException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Error: ", e);
            } catch (IllegalAccessException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Error: ", e);
            }
            return f;
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Creates the adapter lazily when called before onCreateView; onCreateView always replaces it
     * with a new instance.
     */
    public SamplePagerAdapter getAdapter() {
        Log.d(TAG, this + ": getAdapter");
        if (adapter == null) {
            Log.d(TAG, this + ": getAdapter - create adapter");
            adapter = new SamplePagerAdapter(getChildFragmentManager());
        }
        return adapter;
    }
}
