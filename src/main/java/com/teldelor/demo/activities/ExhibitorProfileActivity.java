/*
 * Shows one exhibitor's profile, loaded either as a parcelable passed in by the floor plan or by
 * id from the database. onCreate fills the header, location row and a two-button bar, and hosts a
 * pager fragment for the rest. The buttons act on whether the logged-in user owns this profile:
 * for someone else they toggle a connection and start a message; for the owner they open the
 * Connections and Messages sections of the main screen. A connection toggle reports back through
 * didChangeFavouriteState, which updates the button, sets stateChanged and starts a
 * synchronization. In landscape, swipes slide the wrapper view up out of sight or back down.
 */
package com.teldelor.demo.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.catalogues.ExhibitorProfilePagerFragment;
import com.teldelor.demo.fragments.messages.CorrespondentFragment;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.ProductsItemClickListener;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Stand;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.SimpleGestureFilter;
import com.teldelor.demo.ui.views.EPBaseHeaderLayout;
import com.teldelor.demo.ui.views.EPCatalogueLocationLayout;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;

import java.util.ArrayList;

public class ExhibitorProfileActivity extends AppCompatActivity implements DrawerControllerEnableMenuInterface,
        ProductsItemClickListener, ChangeFavouriteListener, SimpleGestureFilter.SimpleGestureListener {
    public static final String TAG_EXHIBITOR_ID = "com.teldelor.demo.ExhibitorProfileActivity.exhibitor.id";
    public static final String TAG_EXHIBITOR = "com.teldelor.demo.ExhibitorProfileActivity.exhibitor";
    public static final int NEED_DATA_UPDATE = 2500;
    private static final String TAG = "ExhibitorProfile";
    /**
     * The view moved by the swipe animations and watched by the gesture detector.
     */
    View wrapper;
    EPBaseHeaderLayout headerLayout;
    EPDoubleButtonLayout doubleButtonLayout;
    EPCatalogueLocationLayout locationLayout;
    Exhibitor exhibitor;
    private SimpleGestureFilter detector;
    /**
     * True when the exhibitor arrived as a parcelable; the location button then just closes this
     * screen instead of opening a plan.
     */
    private boolean fromFloorplan;
    /**
     * Set once a connection change succeeds, so going up through the hierarchy runs a
     * synchronization first.
     */
    boolean stateChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor);

        // The parcelable extra is checked first; with neither extra the exhibitor stays null and
        // the activity finishes.
        if (getIntent().hasExtra(TAG_EXHIBITOR)) {
            exhibitor = getIntent().getParcelableExtra(TAG_EXHIBITOR);
            fromFloorplan = true;
        } else if (getIntent().hasExtra(TAG_EXHIBITOR_ID)) {
            exhibitor = AppDelegate.getInstance().dbHelper.obtainExhibitorById(getIntent().getLongExtra(TAG_EXHIBITOR_ID, 0));
            fromFloorplan = false;
        }
        if (exhibitor == null) {
            finish();
        } else {
            wrapper = findViewById(R.id.wrapper);
            headerLayout = (EPBaseHeaderLayout) findViewById(R.id.header_layout);
            headerLayout.getImage().setNoPhotoResourceId(R.drawable.no_photo_100);

            doubleButtonLayout = (EPDoubleButtonLayout) findViewById(R.id.buttons_layout);
            locationLayout = (EPCatalogueLocationLayout) findViewById(R.id.location_layout);
            headerLayout.setTitle(exhibitor.companyname);
            headerLayout.setDescription(exhibitor.countryname);
            ArrayList<Category> categories = AppDelegate.getInstance().dbHelper.getCategoriesForExhibitor(exhibitor);
            ArrayList<String> categoryTitles = new ArrayList<>();
            for (Category category : categories) {
                categoryTitles.add(category.title);
            }
            // Titles are joined with a comma and space, so ["Food", "Drinks"] becomes "Food,
            // Drinks" and an exhibitor with no categories gets an empty string.
            String categoriesText = TextUtils.join(", ", categoryTitles);
            headerLayout.setCategory(categoriesText);

            // Logged-out users see neither button.
            doubleButtonLayout.setVisibility(AppDelegate.getInstance().isUserLoggedIn() ? View.VISIBLE : View.GONE);
            doubleButtonLayout.setRButtonText(getResources().getString(R.string.send_message));
            doubleButtonLayout.addIconRButton(getResources().getDrawable(R.drawable.exhibitor_message));

            if (exhibitor.stand != null) {
                locationLayout.setLocation(exhibitor.stand.hallTitle, exhibitor.stand.title);
            } else {
                // With no stand the location row is filled with empty hall and stand texts.
                locationLayout.setLocation("", "");
            }

            // Compares the current user's id with the exhibitor's account id; final so the click
            // listeners below can capture it.
            final boolean notOwnProfile = AppDelegate.getInstance().getUserId() != exhibitor.getAccountId();

            if (notOwnProfile) {
                doubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_contact));
                doubleButtonLayout.setLButtonSelected(exhibitor.isFavorite());
                doubleButtonLayout.setLButtonText(getResources().getString(exhibitor.isFavorite() ?
                        R.string.unconnect : R.string.add_to_connection));
            } else {
                setTitle(R.string.company_profile);
                // Only a count above 1 picks the plural word, so 3 gives "3 connections" while 1
                // and 0 both use the singular.
                int connections = AppDelegate.getInstance().dbHelper.getConnectionsCount();
                String connectionTitle = new StringBuilder()
                        .append(connections)
                        .append(" ")
                        .append(connections > 1 ? getResources().getString(R.string.connections) : getResources().getString(R.string.connection))
                        .toString();
                doubleButtonLayout.setLButtonText(connectionTitle);
                doubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
                doubleButtonLayout.setRButtonText(getResources().getString(R.string.my_messages));
            }

            // Uses replace, not add, so a recreated activity swaps in a fresh pager fragment
            // rather than stacking a second one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ExhibitorProfilePagerFragment.newInstance(exhibitor), "TAG")
                    .commit();

            doubleButtonLayout.setOnClickListenerLButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For another company the left button toggles the connection, skipped while
                    // progressUpdate is set; the result comes back to didChangeFavouriteState
                    // because this activity is the listener.
                    if (notOwnProfile) {
                        //added to connections or remove from connections
                        if (!exhibitor.progressUpdate) {
                            exhibitor.changeFavoriteState(ExhibitorProfileActivity.this);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("drawer_item_id", ApplicationMenu.Connections.ordinal());
                        startActivity(intent);
                    }
                }
            });

            doubleButtonLayout.setOnClickListenerRButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notOwnProfile) {
                        // Opens the contact picker for messaging, keyed by this exhibitor's id.
                        CorrespondentFragment.showSelectContactDialog(ExhibitorProfileActivity.this, exhibitor.getId());
                    } else {
                        //My messages
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("drawer_item_id", ApplicationMenu.Messages.ordinal());
                        startActivity(intent);
                    }
                }
            });

            locationLayout.buttonSetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning to the floor plan that opened this screen is done by finishing.
                    if (fromFloorplan) {
                        finish();
                    } else {

                        // With no floor data URL, the stand is looked up in the database and the
                        // hall plan opens at its hall and stand; when no stand is found, nothing
                        // happens.
                        if (TextUtils.isEmpty(Constants.FloorDataURL)) {
                            Stand stand = AppDelegate.getInstance().dbHelper.obtainStandByExhibitorId(exhibitor.id);
                            if (stand != null && TextUtils.isEmpty(Constants.FloorDataURL)) {
                                AnalyticService.sendAnalytics(AnalyticPage.HallPlan);

                                Intent intent = new Intent(getApplicationContext(), HallPlanActivity.class);
                                intent.putExtra("hall_id", stand.hallId);
                                intent.putExtra("stand_id", stand.id);
                                startActivity(intent);
                            }
                        }else if (exhibitor.stand != null)
                        {
                            Intent intent = new Intent(getApplicationContext(), FloorplanMashActivity.class);
                            intent.putExtra("FloorplanMashActivity.exhibitor", exhibitor);
                            startActivity(intent);
                        }
                    }
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The detector watches the wrapper and calls onSwipe on this activity.
            detector = new SimpleGestureFilter(this, this, wrapper);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A negative top means the wrapper was slid up; swipes are only detected in landscape, so
        // on the switch to portrait it is brought back down.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && wrapper.getTop() < 0) {
            moveToDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Resume");
        // Reloads the header image on every resume from the "exhibitor" image type and this
        // exhibitor's id; exhibitor is set whenever onCreate did not finish.
        headerLayout.getImage().setImageSource("exhibitor", exhibitor.id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "Pause");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exhibitor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Opened from within the app, up goes back, first synchronizing if a connection
            // changed during this visit; otherwise the main screen opens at its Exhibitors drawer
            // item, clearing activities above it.
            if (getIntent().getBooleanExtra("is_hierarchy", false)) {
                if (stateChanged) {
                    SynchronizationService.runSynchronizeNow(this);
                }
                onBackPressed();
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("drawer_item_id", ApplicationMenu.Exhibitors.ordinal());
                startActivity(intent);
            }

        }

        // Reached for every item, including a handled home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean hideOptionsMenu() {
        // Returning false keeps the options menu shown for the drawer controller.
        return false;
    }

    @Override
    public void productsItemClicked(long id) {
        //analytic
        AnalyticService.sendAnalytics(AnalyticPage.Product, id);

        Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
        // Marks the product screen as opened from within the app, and the product id goes under
        // the plain "id" key.
        intent.putExtra("is_hierarchy", true);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
        Log.d(TAG, "exhibitor: " + model);
        // A failed change leaves the button as it was; only success records stateChanged,
        // broadcasts "db_updated", redraws the left button from the model's new state and starts a
        // synchronization.
        if (success) {
            stateChanged = true;
            NotificationCenter.sendLocalNotification(this, "db_updated");
            doubleButtonLayout.setLButtonSelected(model.isFavorite());
            doubleButtonLayout.setLButtonText(getResources().getString(model.isFavorite() ? R.string.unconnect : R.string.add_to_connection));
            SynchronizationService.runSynchronizeNow(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Swipe detection runs only in landscape, and every event still goes through the normal
        // dispatch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.detector.onTouchEvent(me);
        }
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Only directions 1 and 2 move the wrapper; any other value is ignored.
        switch (direction) {
            case 1:
                moveToTop();
                break;
            case 2:
                moveToDown();
                break;
            default:
                break;
        }
    }

    /**
     * Animates the wrapper's top margin from 0 to minus its height over 350 ms; a 300 px wrapper
     * goes from margin 0 to -300 and ends fully above the screen.
     */
    private void moveToTop() {

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(0, -wrapper.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The margin is written into the captured LayoutParams, and requestLayout makes
                // the parent apply it on each frame.
                params.topMargin = (int) valueAnimator.getAnimatedValue();
                wrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Starts at minus the full height whatever the current margin is and ends at 0;
     * onConfigurationChanged calls it only when the wrapper's top is already negative.
     */
    private void moveToDown() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(-wrapper.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (int) valueAnimator.getAnimatedValue();
                wrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }
}
