/*
 * Shows one event's profile: it loads the event by the id in the launching intent, fills a header
 * with its details and buttons, and hosts a pager fragment for the rest of the content. The right
 * header button adds the event to or removes it from the schedule through the event's own
 * changeFavoriteState, which reports back to this activity's didChangeFavouriteState, where the
 * button title is refreshed. In landscape, touches go through a gesture filter whose swipes slide
 * the header up out of view or back down by animating its top margin. Rotating to portrait brings
 * a hidden header back.
 */
package com.teldelor.demo.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.event.EventProfilePagerFragment;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.SpeakersItemClickListener;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.SimpleGestureFilter;
import com.teldelor.demo.ui.views.EPEventHeaderLayout;

public class EventProfileActivity extends AppCompatActivity implements SpeakersItemClickListener,
        DrawerControllerEnableMenuInterface, ChangeFavouriteListener<Event>, SimpleGestureFilter.SimpleGestureListener {
    public static final String EVENT_ID = "com.teldelor.EventProfileActivity.event.id";
    /**
     * Time patterns passed unchanged to the header's fillInfoFrom in onCreate.
     */
    private static final String startTimeFormat = "HH:mm - ";
    private static final String endDateFormat = "HH:mm EEEE, dd MMMM";
    private static final String TAG = "EventProfileActivity";

    /**
     * Kept by tag in the fragment manager so a recreated activity finds and reuses the existing
     * pager instead of adding a second one.
     */
    private EventProfilePagerFragment mTaskFragment;
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    /**
     * Loaded once in onCreate; when it is null the activity finishes before any view or listener
     * is set up.
     */
    private Event event;

    private EPEventHeaderLayout epEventHeaderLayout;
    private SimpleGestureFilter detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Stays 0 when there is no intent or no extra, and the lookup below is then made with id
        // 0.
        long id = 0;
        if (getIntent() != null) {
            id = getIntent().getLongExtra(EVENT_ID, 0);
        }

        event = AppDelegate.getInstance().dbHelper.obtainEventById(id);

        if (event != null) {
            epEventHeaderLayout = (EPEventHeaderLayout) findViewById(R.id.header_layout);
            epEventHeaderLayout.addRIconButton(getResources().getDrawable(R.drawable.icon_schedule));
            epEventHeaderLayout.addLIconButton(getResources().getDrawable(R.drawable.floor_plan_icon));

            // Logged-out users cannot use the schedule button, and the whole double button is
            // hidden when the event also has no hall (hallId 0).
            if (!AppDelegate.getInstance().isUserLoggedIn()) {
                if (event.hallId == 0) {
                    epEventHeaderLayout.hideDoubleButton();
                }

                epEventHeaderLayout.disableRButton();
            }


            epEventHeaderLayout.fillInfoFrom(event, startTimeFormat, endDateFormat);


            epEventHeaderLayout.setOnClickListenerRButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Priced events are never toggled from here; any price above 0 shows the red
                    // alert instead.
                    if (event.getPrice() > 0) {
                        showPriceAlert();
                    } else {
                        //added to schedule or remove from schedule
                        if (!event.progressUpdate) {
                            event.changeFavoriteState(EventProfileActivity.this);
                        }
                    }
                }
            });

            FragmentManager fm = getSupportFragmentManager();
            mTaskFragment = (EventProfilePagerFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
            // Null only on a first creation; after recreation the fragment manager has already
            // restored the tagged fragment.
            if (mTaskFragment == null) {
                mTaskFragment = EventProfilePagerFragment.newInstance(event);
                fm.beginTransaction().add(R.id.container, mTaskFragment, TAG_TASK_FRAGMENT).commit();
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The detector watches the header view and calls onSwipe on this activity.
            detector = new SimpleGestureFilter(this, this, epEventHeaderLayout);
        } else {
            finish();
        }
    }

    private void showPriceAlert() {
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), R.string.event_price_alert, Snackbar.LENGTH_LONG);
        // Red background marks this as a refusal rather than a confirmation.
        snack.getView().setBackgroundColor(Color.RED);
        snack.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A negative top means moveToTop had slid the header out; since swipes are only detected
        // in landscape, portrait would otherwise leave it hidden with no way back.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && epEventHeaderLayout.getTop() < 0) {
            moveToDown();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // With the flag set, the activity was opened from another screen of this app, so up
            // just goes back; otherwise it opens the main screen with its Events drawer item,
            // clearing activities above it.
            if (getIntent().getBooleanExtra("is_hierarchy", false)) {
                onBackPressed();
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("drawer_item_id", ApplicationMenu.Events.ordinal());
                startActivity(intent);
            }
        }

        // Also reached after home was handled above, so the superclass sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean hideOptionsMenu() {
        // Returning false keeps the options menu shown for the drawer controller.
        return false;
    }

    @Override
    public void speakerItemClicked(long id) {
        //analytic
        AnalyticService.sendAnalytics(AnalyticPage.Speaker, id);

        Intent intent = new Intent(getApplicationContext(), SpeakerProfileActivity.class);
        intent.putExtra("com.teldelor.SpeakerProfileActivity.speaker.id", id);
        // Marks the speaker screen as opened from within the app so its up button can go back to
        // this event.
        intent.putExtra("is_hierarchy", true);
        startActivity(intent);
    }

    @Override
    public void didChangeFavouriteState(Event model, boolean success) {
        // Only a successful change broadcasts "db_updated", but the title below is refreshed
        // either way from the model's current state.
        if (success) {
            NotificationCenter.sendLocalNotification(this, "db_updated");
        }


        if (model.isFavorite()) {
            epEventHeaderLayout.setRButtonTitle(getResources().getString(R.string._del_schedule));
        } else {
            epEventHeaderLayout.setRButtonTitle(getResources().getString(R.string.__schedule));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Swipes are detected only in landscape; every event still goes on to the normal dispatch
        // below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.detector.onTouchEvent(me);
        }
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Only directions 1 and 2 move the header; any other value is ignored.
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
     * Animates the header's top margin from 0 to minus its height over 350 ms; with a 200 px
     * header the margin runs 0 to -200, pulling it fully above the screen.
     */
    private void moveToTop() {

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) epEventHeaderLayout.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(0, -epEventHeaderLayout.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Changing the captured LayoutParams alone does not move the view; requestLayout
                // makes the parent apply the new margin each frame.
                params.topMargin = (int) valueAnimator.getAnimatedValue();
                epEventHeaderLayout.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Starts at minus the full height whatever the current margin is and ends at 0, the resting
     * position; onConfigurationChanged calls it only once the header's top is already negative.
     */
    private void moveToDown() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) epEventHeaderLayout.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(-epEventHeaderLayout.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (int) valueAnimator.getAnimatedValue();
                epEventHeaderLayout.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }
}
