/*
 * Hosts the product profile fragment in the activity's content view and passes two kinds of
 * callbacks between them. When the fragment asks to open an exhibitor, a new exhibitor profile
 * screen starts. Every touch reaching the window is first shown to the one listener the fragment
 * registered, then handled as usual.
 */
package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.teldelor.demo.fragments.catalogues.ProductProfileFragment;
import com.teldelor.demo.interfaces.ExhibitorProfileButtonClickListener;
import com.teldelor.demo.interfaces.FragmentOnTouchListener;
import com.teldelor.demo.interfaces.RegisterOnTouchListener;

/**
 * Hosts the product profile. The fragment reads the product id from the "id" extra of this
 * activity's intent, and touches are forwarded to it for its header swipes.
 */
public class ProductActivity extends AppCompatActivity implements ExhibitorProfileButtonClickListener,
        RegisterOnTouchListener {

    /**
     * Null until a fragment registers, so touches are not forwarded before that; a later
     * registration replaces the earlier one.
     */
    private FragmentOnTouchListener fragmentOnTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment retains its instance, so after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ProductProfileFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like Back: it closes this screen rather than starting a parent
            // screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void exhibitorProfileButtonClicked(long exhibitorId) {
        Intent intent = new Intent(getApplicationContext(), ExhibitorProfileActivity.class);
        // The same "is_hierarchy" flag the speaker screen sets when it opens an event.
        intent.putExtra("is_hierarchy", true);
        intent.putExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, exhibitorId);
        startActivity(intent);
    }

    @Override
    public void registerOnTouchListener(FragmentOnTouchListener fragmentOnTouchListener) {
        this.fragmentOnTouchListener = fragmentOnTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event still goes to super, so normal touch handling continues.
        if (fragmentOnTouchListener != null) {
            // The listener sees each event before any view does, including events a child view
            // later consumes.
            fragmentOnTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
