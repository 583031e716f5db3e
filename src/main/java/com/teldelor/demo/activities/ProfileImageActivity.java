/*
 * Shows one profile photo filling the screen as the target of a shared-element transition. The
 * caller leaves a bitmap in AppDelegate, which appears at once. If an image URL was sent,
 * ImageLoader then loads that URL into the same view.
 */
package com.teldelor.demo.activities;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelor.demo.R;
import com.teldelor.demo.tools.AppDelegate;

/**
 * Shows the profile photo full size. The bitmap handed over in AppDelegate.transitionImage shows
 * at once; the image tag, the URL the photo was loaded from, then loads it at full resolution.
 */
public class ProfileImageActivity extends AppCompatActivity {
    /**
     * Intent key for the photo's URL; a missing or empty value leaves only the handed-over bitmap.
     */
    public static final String IMAGE_TAG = "com.teldelor.ProfileImageActivity.image_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same name as the shared element the profile screen starts this one with.
        ViewCompat.setTransitionName(imageView, getString(R.string.transition_profile_image));
        // A null transitionImage leaves the view blank until the URL load, if any, finishes.
        imageView.setImageBitmap(AppDelegate.getInstance().transitionImage);
        setContentView(imageView);

        String imageTag = getIntent().getStringExtra(IMAGE_TAG);
        if (!TextUtils.isEmpty(imageTag)) {
            // The load runs asynchronously and replaces the handed-over bitmap when it completes.
            ImageLoader.getInstance().displayImage(imageTag, imageView);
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
