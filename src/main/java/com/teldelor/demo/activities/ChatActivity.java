package com.teldelor.demo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.teldelor.demo.fragments.messages.ChatFragment;

/**
 * Hosts the chat with one correspondent. The correspondent's title is shown as the screen title.
 */
public class ChatActivity extends AppCompatActivity {
    public static final String CORRESPONDENT_ID = "com.teldelor.chatactivity.correspondent.id";
    public static final String CORRESPONDENT_TITLE = "com.teldelor.chatactivity.correspondent.title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(CORRESPONDENT_TITLE));
        // ChatFragment keeps the id under its own argument key, so it is handed on through
        // newInstance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ChatFragment.newInstance(getIntent().getLongExtra(CORRESPONDENT_ID, 0)))
                    .commit();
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
