package com.teldelor.demo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.teldelor.demo.fragments.floorplan.FloorplanMashFragment;
import com.teldelor.demo.models.Exhibitor;

/**
 * Hosts the floor plan focused on the exhibitor sent under EXHIBITOR.
 */
public class FloorplanMashActivity extends AppCompatActivity {
    public static final String EXHIBITOR = "FloorplanMashActivity.exhibitor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment retains its instance, so after recreation the restored one is kept.
        if (savedInstanceState == null) {
            Exhibitor exhibitor = getIntent().getParcelableExtra(EXHIBITOR);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FloorplanMashFragment.newInstance(exhibitor)).commit();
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
}
