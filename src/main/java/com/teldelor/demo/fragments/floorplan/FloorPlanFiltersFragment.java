/*
 * Shows the floor plan's three filters (country, category, company) as a list, together with the
 * number of stands and halls that match them. The current filter values come from the
 * "filter_params" map in the launching intent. A selected value replaces its row's default title,
 * and category and exhibitor ids are looked up in the database to get display names. Tapping a row
 * opens FloorPlanFilterActivity for that filter, and its result updates filterParams, the rows and
 * the counts. getFilterParams exposes the live map to callers.
 */
package com.teldelor.demo.fragments.floorplan;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.FloorPlanFilterActivity;
import com.teldelor.demo.adapters.FloorPlanFilterAdapter;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FiltersListItem;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FloorPlanFiltersFragment extends Fragment {

    private static final String TAG = "FloorPlanFiltersFragment";

    private FloorPlanFilterAdapter adapter;
    private ArrayList<FiltersListItem> filters;
    private ArrayList<String> defaultTitles;
    private TextView standAndHallsTextView;

    /**
     * Stand count (first) and hall count (second) matching filterParams.
     */
    private Pair<Integer,Integer> standsAndHallsCount;

    private DBHelper dbHelper;

    /**
     * Keys "country", "category" and "exhibitor"; category and exhibitor hold numeric ids as
     * strings, while country holds the value that is shown.
     */
    private Map<String,String> filterParams =  new HashMap<>();
    /**
     * These values are also the row positions in filters and the result codes matched in
     * onActivityResult.
     */
    private static final int COUNTRIES_FILTER_ID = 0;
    private static final int CATEGORIES_FILTER_ID = 1;
    private static final int COMPANIES_FILTER_ID = 2;
    private static final int FILTERS_INTENT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floor_plan_filters, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        standAndHallsTextView = (TextView) view.findViewById(R.id.halls_and_stands);

        if (getActivity().getIntent() != null) {
            // Replaces the empty default map with the map passed by the caller.
            filterParams = (HashMap<String, String>) getActivity().getIntent().getSerializableExtra("filter_params");
        }

        filters = new ArrayList<>();
        dbHelper = AppDelegate.getInstance().dbHelper;
        standsAndHallsCount = dbHelper.obtainStandsAndHallCountByFilterParams(filterParams);

        // Each row shows its default title unselected, or the chosen value marked as selected; a
        // category or exhibitor id with no database match shows an empty title.
        if (filterParams.get("country") == null) {
            filters.add(new FiltersListItem(getResources().getString(R.string.countries), R.drawable.hall_filter_countries, false, COUNTRIES_FILTER_ID));
        } else {
            filters.add(new FiltersListItem(filterParams.get("country"), R.drawable.hall_filter_countries, true, COUNTRIES_FILTER_ID));
        }
        if (filterParams.get("category") == null) {
            filters.add(new FiltersListItem(getResources().getString(R.string.tracks), R.drawable.hall_filter_categories, false, CATEGORIES_FILTER_ID));
        } else {
            Category category = dbHelper.findCategoryWithId(Long.valueOf(filterParams.get("category")));
            filters.add(new FiltersListItem(category == null ? "" : category.title, R.drawable.hall_filter_categories, true, CATEGORIES_FILTER_ID));
        }
        if (filterParams.get("exhibitor") == null) {
            filters.add(new FiltersListItem(getResources().getString(R.string.companies), R.drawable.hall_filter_companies, false, COMPANIES_FILTER_ID));
        } else {
            Exhibitor exhibitor = dbHelper.obtainExhibitorById(Long.valueOf(filterParams.get("exhibitor")));
            filters.add(new FiltersListItem(exhibitor == null ? "" : exhibitor.companyname, R.drawable.hall_filter_companies, true, COMPANIES_FILTER_ID));
        }

        // Default titles in the same order as the rows, passed to the adapter alongside the
        // filters.
        defaultTitles = new ArrayList<>();
        defaultTitles.add(getString(R.string.countries));
        defaultTitles.add(getString(R.string.tracks));
        defaultTitles.add(getString(R.string.companies));

        adapter = new FloorPlanFilterAdapter(this, getActivity(), filters, defaultTitles);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent filterIntent = new Intent(getActivity().getApplicationContext(), FloorPlanFilterActivity.class);
                // Passes the row id as an int "filter_id" extra, using FILTERS_INTENT as the
                // request code.
                filterIntent.putExtra("filter_id", (int) id);
                startActivityForResult(filterIntent, FILTERS_INTENT);
            }
        });

        standAndHallsTextView.setText("Found " + String.valueOf(standsAndHallsCount.first) + " stands at " + String.valueOf(standsAndHallsCount.second) + " halls");
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.valueOf(resultCode));
        // Does nothing unless this is the filter request and data came back; the result code names
        // the chosen filter, and any code other than 0 or 1 is treated as the company filter.
        if (requestCode == FILTERS_INTENT && data != null) {
            ArrayList<FiltersListItem> filtersListItems = adapter.getFiltersListItems();

            switch (resultCode) {
                case COUNTRIES_FILTER_ID:
                    filterParams.put("country", data.getStringExtra("selected_filter"));
                    break;
                case CATEGORIES_FILTER_ID:
                    filterParams.put("category", data.getStringExtra("selected_filter"));
                    break;
                default:
                    filterParams.put("exhibitor", data.getStringExtra("selected_filter"));
                    break;
            }

            // Rows are updated by fixed index 0, 1 and 2, matching the order they were added in
            // onCreateView; every param that is set gets rewritten, not only the one just changed.
            if (filterParams.get("country") != null) {
                filtersListItems.get(0).title = filterParams.get("country");
                filtersListItems.get(0).isSelectedParam = true;
                adapter.notifyDataSetChanged();
            }

            if (filterParams.get("category") != null) {
                Category category = dbHelper.findCategoryWithId(Long.valueOf(filterParams.get("category")));
                filtersListItems.get(1).title = category == null ? "" : category.title;
                filtersListItems.get(1).isSelectedParam = true;
                adapter.notifyDataSetChanged();
            }

            if (filterParams.get("exhibitor") != null) {
                Exhibitor exhibitor = dbHelper.obtainExhibitorById(Long.valueOf(filterParams.get("exhibitor")));
                filtersListItems.get(2).title = exhibitor == null ? "" : exhibitor.companyname;
                filtersListItems.get(2).isSelectedParam = true;
                adapter.notifyDataSetChanged();
            }
        }

        // Counts are recomputed on every result, including those that returned no data.
        standsAndHallsCount = dbHelper.obtainStandsAndHallCountByFilterParams(filterParams);
        standAndHallsTextView.setText("Found " + String.valueOf(standsAndHallsCount.first) + " stands at " + String.valueOf(standsAndHallsCount.second) + " halls");

    }

    /**
     * Returns the same map this fragment updates, not a copy.
     */
    public Map<String, String> getFilterParams() {
        return filterParams;
    }
}
