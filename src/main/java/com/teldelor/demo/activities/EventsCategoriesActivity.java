/*
 * Hosts the track-selection fragment and hands the chosen track ids back to whichever activity
 * started it, as an activity result, then closes. The up button simply goes back.
 */
package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.event.EventsTracksFragment;
import com.teldelor.demo.interfaces.OnConfirmSelectEventTracks;

import java.util.ArrayList;

public class EventsCategoriesActivity extends AppCompatActivity implements OnConfirmSelectEventTracks {
    private static final String TAG = "EventsCategoriesActivity";

    public static final String TAG_TRACKS = "tracks";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_even_categories);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new EventsTracksFragment()).commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean isItemHandled = false;
        if (id == android.R.id.home) {
            onBackPressed();
            isItemHandled = true;
        }

        // Items other than home return false and are not passed to the superclass.
        return isItemHandled;
    }
    @Override
    public void confirmSelectTracks(ArrayList<Long> selectedCategories) {
        Intent returnIntent = new Intent();
        // The caller reads the ids under the "result" key when it gets RESULT_OK.
        returnIntent.putExtra("result", selectedCategories);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
