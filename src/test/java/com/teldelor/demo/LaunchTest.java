/*
 * Resolves the app's launcher activity from the package manager's launch intent, starts it with
 * that intent, and checks that it shows a LaunchFragment whose list the backend fills with two
 * exhibitions.
 */
package com.teldelor.demo;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.teldelor.demo.fragments.launch.LaunchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    /**
     * The manifest's launcher activity starts on a fresh install with the exhibition list, which
     * the backend fills.
     */
    @Test
    public void launcherShowsExhibitionListFromServer() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from the intent's component rather than named in the test, so the
        // test follows whatever activity the manifest marks as launcher; asSubclass throws if it
        // is not an AppCompatActivity.
        Class<? extends AppCompatActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        final AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LaunchFragment);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The count is polled because the list fills only after the backend answers.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
    }
}
