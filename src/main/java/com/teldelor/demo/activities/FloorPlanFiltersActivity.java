package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.floorplan.FloorPlanFiltersFragment;

import java.util.HashMap;

/**
 * Hosts the hall plan filters. The fragment reads "filter_params" from this activity's intent.
 * The apply item returns the edited map under the same key with RESULT_OK; Up and back return no
 * intent.
 */
public class FloorPlanFiltersActivity extends AppCompatActivity {

    private MenuItem applyMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A framework fragment, so it goes through the framework fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FloorPlanFiltersFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        applyMenuItem = menu.add(R.string.ok);
        applyMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item == applyMenuItem) {
            FloorPlanFiltersFragment fragment =
                    (FloorPlanFiltersFragment) getFragmentManager().findFragmentById(android.R.id.content);
            Intent result = new Intent();
            result.putExtra("filter_params", (HashMap<String, String>) fragment.getFilterParams());
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
