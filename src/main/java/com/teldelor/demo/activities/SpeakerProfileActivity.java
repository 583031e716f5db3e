package com.teldelor.demo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.teldelor.demo.fragments.SpeakerProfileFragment;

/**
 * Hosts the speaker profile for the speaker id sent under SPEAKER_ID.
 */
public class SpeakerProfileActivity extends AppCompatActivity {
    public static final String SPEAKER_ID = "com.teldelor.SpeakerProfileActivity.speaker.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SpeakerProfileFragment reads the id from the "id" extra of this intent, so the id sent
        // under SPEAKER_ID is copied there.
        getIntent().putExtra("id", getIntent().getLongExtra(SPEAKER_ID, 0));
        // A framework fragment, so it goes through the framework fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SpeakerProfileFragment()).commit();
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
