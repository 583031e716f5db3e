/*
 * Shows a speaker's profile: one framework fragment for the profile block and a support pager
 * fragment for the rest. The speaker id arrives under SPEAKER_ID and is copied to the "id" extra
 * before anything reads it. The speaker is looked up once to set the title and build the pager.
 * Clicking an event in the pager logs an analytics hit and opens that event's screen.
 */
package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.SpeakerProfileFragment;
import com.teldelor.demo.fragments.event.SpeakerProfilePagerFragment;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.EventItemClickListener;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.tools.AppDelegate;

/**
 * Hosts the speaker profile for the speaker id sent under SPEAKER_ID: the connect and message
 * buttons above, the speaker's info and sessions below, the name as the title.
 */
public class SpeakerProfileActivity extends AppCompatActivity implements DrawerControllerEnableMenuInterface,
        EventItemClickListener {
    /**
     * A missing extra reads as 0, which is then looked up like any other id.
     */
    public static final String SPEAKER_ID = "com.teldelor.SpeakerProfileActivity.speaker.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
        // SpeakerProfileFragment reads the id from the "id" extra of this intent, so the id sent
        // under SPEAKER_ID is copied there.
        getIntent().putExtra("id", getIntent().getLongExtra(SPEAKER_ID, 0));
        // The same id is read back from "id", so this lookup and the profile fragment use one
        // value.
        Speaker speaker = AppDelegate.getInstance().dbHelper.obtainSpeakerById(getIntent().getLongExtra("id", 0));
        setTitle(speaker.title);
        // The profile is a framework fragment, the pager a support one.
        if (savedInstanceState == null) {
            // Both fragments are added only on first creation; after recreation their managers
            // restore them, so adding them again would create duplicates.
            getFragmentManager().beginTransaction()
                    .add(R.id.speaker_profile, new SpeakerProfileFragment()).commit();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SpeakerProfilePagerFragment.newInstance(speaker)).commit();
        }
        // Up is turned into Back in onOptionsItemSelected.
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

    @Override
    public boolean hideOptionsMenu() {
        // This screen always answers false.
        return false;
    }

    @Override
    public void eventItemClicked(long id) {
        // The hit is logged with the event id before the event screen starts.
        AnalyticService.sendAnalytics(AnalyticPage.Event, id);
        Intent intent = new Intent(getApplicationContext(), EventProfileActivity.class);
        intent.putExtra(EventProfileActivity.EVENT_ID, id);
        // Up on the event goes back here.
        intent.putExtra("is_hierarchy", true);
        startActivity(intent);
    }
}
