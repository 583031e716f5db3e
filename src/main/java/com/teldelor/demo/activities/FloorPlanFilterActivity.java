package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldelor.demo.fragments.floorplan.FloorPlanCategoriesFragment;
import com.teldelor.demo.interfaces.FloorPlanFilterFragment;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;

/**
 * Picks one value for the filter sent as "filter_id": 0 a country, 1 a category, 2 a company.
 * Leaving the screen answers with the filter id as the result code and the choice under
 * "selected_filter": the country name, the category id or the exhibitor id as text, or null when
 * nothing was picked.
 */
public class FloorPlanFilterActivity extends AppCompatActivity {
    private static final int CATEGORIES_FILTER_ID = 1;

    private int filterId;
    private String selectedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterId = getIntent().getIntExtra("filter_id", 0);

        if (filterId == CATEGORIES_FILTER_ID) {
            // The category tree; a picked category closes the screen through onBackPressed.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new FloorPlanCategoriesFragment()).commit();
            }
        } else {
            DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
            final ArrayList<String> values = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            if (filterId == 0) {
                titles = dbHelper.getExhibitorsCountries();
                values.addAll(titles);
            } else {
                for (Exhibitor exhibitor : dbHelper.getAllExhibitors()) {
                    titles.add(exhibitor.companyname);
                    values.add(String.valueOf(exhibitor.id));
                }
            }
            ListView listView = new ListView(this);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedFilter = values.get(position);
                    onBackPressed();
                }
            });
            setContentView(listView);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller reads the result code as the filter id and always reads the intent, so every
     * way out answers with both.
     */
    @Override
    public void onBackPressed() {
        if (filterId == CATEGORIES_FILTER_ID) {
            FloorPlanFilterFragment fragment =
                    (FloorPlanFilterFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            selectedFilter = fragment.getSelectedItem();
        }
        setResult(filterId, new Intent().putExtra("selected_filter", selectedFilter));
        super.onBackPressed();
    }
}
