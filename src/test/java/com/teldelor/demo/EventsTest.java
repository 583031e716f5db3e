/*
 * Drives the events screens end to end under Robolectric. Each test logs in or picks a show
 * through the base class, moves through MainActivity and the screens it starts, and checks the
 * list ids, view texts, database flags, alarms, notifications and service intents that result.
 * Private helpers find fragments, list rows, schedule blocks and alarms. Others pump the main
 * looper or start services by hand so that work the app has queued finishes inside the test.
 * Started-service intents are consumed as they are read, so countedIds and runService each see
 * only the intents that are still queued.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.teldelor.demo.activities.AppointmentProfileActivity;
import com.teldelor.demo.activities.EventProfileActivity;
import com.teldelor.demo.activities.EventsCategoriesActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.activities.SpeakerProfileActivity;
import com.teldelor.demo.adapters.SpeakersAdapter;
import com.teldelor.demo.analytic.AnalyticData;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.dialogs.AppointmentsDialog;
import com.teldelor.demo.dialogs.EventDialog;
import com.teldelor.demo.fragments.event.EventInfoFragment;
import com.teldelor.demo.fragments.event.EventsListFragment;
import com.teldelor.demo.fragments.event.SpeakerInfoFragment;
import com.teldelor.demo.fragments.event.SpeakersFragment;
import com.teldelor.demo.fragments.schedule.ScheduleFragment;
import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.notification.EventNotificationService;
import com.teldelor.demo.notification.NotificationMngr;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.widget.BlockView;

import org.joda.time.DateTimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events, speakers, the schedule, meetings and reminders.
 */
public class EventsTest extends AppTestBase {

    /**
     * Lets the lists' last queries deliver within this test, while its application still stands.
     */
    @After
    public void finishQueries() throws Exception {
        // The pause gives background queries time to post their results, and idling the main
        // looper then runs those posted callbacks before teardown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first child of the fragment in the main container that is of the class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) throws Exception {
        // The one-element array lets the lambda store its match, because a lambda can only read
        // effectively final locals.
        Object[] found = new Object[1];
        waitFor(() -> {
            // The fragment in R.id.container is only a host; the pages being searched are its
            // child fragments.
            Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.container);
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                // A fragment whose view is still null is skipped, so the caller always gets a page
                // whose views can be queried. When several match, the last one in the list wins.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            // Returning false keeps the poll going, so the helper returns only once a matching
            // page with a view exists.
            return found[0] != null;
        });
        return (T) found[0];
    }

    /**
     * Reads the adapter's item ids in display order; the tests compare them with expected lists,
     * so order matters.
     */
    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /**
     * The row of the list that shows the item with the id, laid out.
     */
    private static View row(ListView list, long id) throws Exception {
        // An id that the adapter doesn't hold gives -1, and the assertion fails with the id in its
        // message.
        int position = ids(list).indexOf(id);
        assertTrue("no row " + id, position >= 0);
        // A ListView only creates child views during layout. Measuring with spec 0 (UNSPECIFIED)
        // and then laying out on a tall 1000 by 5000 area creates rows for the first items.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // ListView children exist only for visible rows, indexed from the first visible position.
        // For example, item 3 with first visible position 0 is child 3. A row outside the laid-out
        // area gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the string; a
     * partial match doesn't count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean favourite(long eventId) {
        // Reads the flag from the database rather than the UI, so the tests can check the stored
        // state behind a star or button.
        return AppDelegate.getInstance().dbHelper.obtainEventById(eventId).isFavorite();
    }

    @Test
    public void programmeByDaySearchSortAndSchedule() throws Exception {
        // This account sees events 30 and 31 on the first day, with 30 already on its schedule and
        // 31 not.
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Events);
        EventsListFragment events = page(main, EventsListFragment.class);
        ListView list = events.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList(30L, 31L), ids(list));

        // Each sort menu item reorders the same two ids at once. Ascending location and ascending
        // time both give 30 before 31, while descending location reverses them.
        shadowOf(main).clickMenuItem(R.id.menu_order_location_asc);
        assertEquals(Arrays.asList(30L, 31L), ids(list));
        shadowOf(main).clickMenuItem(R.id.menu_order_location_desc);
        assertEquals(Arrays.asList(31L, 30L), ids(list));
        shadowOf(main).clickMenuItem(R.id.menu_order_time_asc);
        assertEquals(Arrays.asList(30L, 31L), ids(list));

        // add to the schedule and remove again
        assertTrue(favourite(30));
        assertFalse(favourite(31));
        // The star wrapper is looked up once. Its icon's selected state and the database flag are
        // both polled after every click, so each toggle is checked in the UI and in storage.
        View star = row(list, 31).findViewById(R.id.star_wrapper);
        star.performClick();
        waitFor(() -> favourite(31) && star.findViewById(R.id.star_icon).isSelected());
        star.performClick();
        waitFor(() -> !favourite(31) && !star.findViewById(R.id.star_icon).isSelected());

        // the second day holds the paid class
        RecyclerView days = (RecyclerView) events.getView().findViewById(R.id.days_scroll);
        assertEquals(2, days.getAdapter().getItemCount());
        days.measure(0, 0);
        // The day strip is a RecyclerView, which creates no view holders until it has been
        // measured and laid out. Without this step, findViewHolderForAdapterPosition(1) returns
        // null.
        days.layout(0, 0, 1000, 200);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the second day swaps the list to that day's only event, 32.
        assertEquals(Collections.singletonList(32L), ids(list));
        row(list, 32).findViewById(R.id.star_wrapper).performClick();
        // Idling lets the alert for the paid event be shown. The star click must leave 32 off the
        // schedule and show the price alert text somewhere in the window.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(main.getWindow().getDecorView(), main.getString(R.string.event_price_alert)));
        assertFalse(favourite(32));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Passing false sets the query without submitting it, so only the live filter runs;
        // "smart" leaves event 31.
        search.setQuery("smart", false);
        waitFor(() -> ids(list).equals(Collections.singletonList(31L)));
    }

    @Test
    public void tracksFilterEventsAndSpeakers() throws Exception {
        // Chooses the first show through the base class instead of logging in, so the track filter
        // applies to that show's data.
        MainActivity main = chooseExhibition(0);
        main.navButtonClicked(ApplicationMenu.Events);
        EventsListFragment events = page(main, EventsListFragment.class);
        SpeakersFragment speakers = page(main, SpeakersFragment.class);
        // Both pages hold their adapters before the filter button is pressed, so the later wait
        // sees both lists change.
        waitFor(() -> events.getListAdapter() != null && speakers.getListAdapter() != null);
        TextView button = (TextView) events.getView().findViewById(R.id.button_save);
        button.performClick();

        // The button starts the track picker for a result. The test reads the intent Robolectric
        // recorded and builds the picker from it, since no second activity runs by itself.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EventsCategoriesActivity.class.getName(), pick.getComponent().getClassName());
        EventsCategoriesActivity categories = Robolectric.buildActivity(EventsCategoriesActivity.class, pick).setup().get();
        ListView tracks = (ListView) categories.findViewById(R.id.list_view);
        assertEquals(Arrays.asList(3L, 4L), ids(tracks));
        // Picks track 3, the first row. Idling lets the click handler finish before Menu.FIRST is
        // used to confirm the choice, after which the picker must be finishing.
        shadowOf(tracks).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(categories).clickMenuItem(Menu.FIRST);
        assertTrue(categories.isFinishing());

        // Hands the picker's result intent back to MainActivity as an RESULT_OK result for the
        // same request. Both lists then narrow to the chosen track: event 30 and speaker 50.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        waitFor(() -> ids(events.getListView()).equals(Collections.singletonList(30L))
                && ids(speakers.getListView()).equals(Collections.singletonList(50L)));
        assertEquals(main.getString(R.string.one_track_filtered), button.getText().toString());
    }

    /**
     * The child of the activity's pager (or the pager of its fragment with the tag) of the class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment pager, Class<T> type) throws Exception {
        // Works like page, but searches the child fragments of the given pager fragment instead of
        // the main container's host.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    @Test
    public void eventShowsItsInfoModeratorsSponsorsAndSpeakers() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Events);
        ListView list = page(main, EventsListFragment.class).getListView();
        waitFor(() -> ids(list).contains(30L));
        // Clicks by position, found from the id, so the test doesn't depend on where event 30 sits
        // after sorting.
        shadowOf(list).performItemClick(ids(list).indexOf(30L));
        Intent open = nextStarted(main);
        assertEquals(30, open.getLongExtra(EventProfileActivity.EVENT_ID, 0));

        ActivityController<EventProfileActivity> controller = Robolectric.buildActivity(EventProfileActivity.class, open).setup();
        EventProfileActivity profile = controller.get();
        View header = profile.findViewById(R.id.header_layout);
        assertEquals("Opening keynote", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("Keynotes", ((TextView) header.findViewById(R.id.track)).getText().toString());
        TextView schedule = (TextView) header.findViewById(R.id.right_button);
        // Event 30 starts on the schedule, so the header's button offers removal. Each click flips
        // both the stored flag and the button's label.
        assertEquals(profile.getString(R.string._del_schedule), schedule.getText().toString());
        schedule.performClick();
        waitFor(() -> !favourite(30) && schedule.getText().toString().equals(profile.getString(R.string.__schedule)));
        schedule.performClick();
        waitFor(() -> favourite(30));

        Fragment pager = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        // The info page must list one moderator row and one sponsor row for this event.
        View info = child(pager, EventInfoFragment.class).getView();
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.moderators_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.sponsors_layout)).getChildCount());
        ListView speakers = child(pager, SpeakersFragment.class).getListView();
        waitFor(() -> ids(speakers).equals(Collections.singletonList(50L)));
        shadowOf(speakers).performItemClick(0);
        Intent speaker = nextStarted(profile);
        assertEquals(SpeakerProfileActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals(50, speaker.getLongExtra(SpeakerProfileActivity.SPEAKER_ID, 0));

        // Rebuilt from its saved state alone, as after the process was stopped, its info page is
        // counted for this event again.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        recreatedFromState(controller, open);
        // The rebuilt screen must log one info-page analytic, for event 30 alone.
        assertEquals(Collections.singletonList(30L), countedIds(AnalyticPage.EventInfo));

        // Once a sync has removed the event, a turned screen closes.
        AppDelegate.getInstance().dbHelper.getWritableDatabase().delete("event", "event_id = 30", null);
        controller.recreate();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void speakersListSearchConnectAndOpen() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Events);
        ListView list = page(main, SpeakersFragment.class).getListView();
        // The speakers page lists 51 before 50 for this account.
        waitFor(() -> ids(list).equals(Arrays.asList(51L, 50L)));

        View star = row(list, 51).findViewById(R.id.star_wrapper);
        star.performClick();
        waitFor(() -> AppDelegate.getInstance().dbHelper.obtainSpeakerById(51).isFavorite());
        star.performClick();
        waitFor(() -> !AppDelegate.getInstance().dbHelper.obtainSpeakerById(51).isFavorite());

        ((SpeakersAdapter) list.getAdapter()).getFilter().filter("omar");
        waitFor(() -> ids(list).equals(Collections.singletonList(51L)));
        shadowOf(list).performItemClick(0);
        Intent open = nextStarted(main);
        assertEquals(SpeakerProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(51, open.getLongExtra(SpeakerProfileActivity.SPEAKER_ID, 0));
    }

    @Test
    public void speakerProfileShowsBioAndSessionsConnectsAndWrites() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        Intent intent = new Intent().putExtra(SpeakerProfileActivity.SPEAKER_ID, 50L);
        ActivityController<SpeakerProfileActivity> controller = Robolectric.buildActivity(SpeakerProfileActivity.class, intent).setup();
        SpeakerProfileActivity profile = controller.get();
        assertEquals("Ann Lee", profile.getTitle().toString());
        View buttons = profile.findViewById(R.id.buttons_layout);
        // The speaker's company text must appear somewhere inside the profile's list view.
        assertTrue(showsText(profile.findViewById(R.id.list_view), "Kestrel Software"));

        Fragment pager = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(View.VISIBLE, child(pager, SpeakerInfoFragment.class).getView().findViewById(R.id.text_view).getVisibility());
        ListView sessions = child(pager, EventsListFragment.class).getListView();
        // The sessions page reuses EventsListFragment, filtered to this speaker's events 30 and
        // 31.
        waitFor(() -> ids(sessions).equals(Arrays.asList(30L, 31L)));

        TextView connect = (TextView) buttons.findViewById(R.id.left_button);
        assertEquals(profile.getString(R.string.add_to_connection), connect.getText().toString());
        connect.performClick();
        // The label switches only after the connect action completes, and the stored speaker flag
        // is then set. The second click must restore the original label.
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.unconnect)));
        assertTrue(AppDelegate.getInstance().dbHelper.obtainSpeakerById(50).isFavorite());
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.add_to_connection)));

        // The right button starts a chat screen whose extra carries the correspondent id 502 for
        // speaker 50; it is read back from the application's started activities.
        buttons.findViewById(R.id.right_button).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(502, chat.getLongExtra("com.teldelor.chatactivity.correspondent.id", 0));

        // Rebuilt from its saved state alone, as after the process was stopped, its info page is
        // counted for this speaker again.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        recreatedFromState(controller, intent);
        assertEquals(Collections.singletonList(50L), countedIds(AnalyticPage.SpeakerInfo));
    }

    /**
     * The element ids of the page's analytics handed to the service since its starts were cleared.
     */
    private static List<Long> countedIds(AnalyticPage page) {
        // Each call to getNextStartedService takes one intent from Robolectric's queue, so this
        // loop drains every recorded start and later calls see none of them.
        List<Long> ids = new ArrayList<>();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            AnalyticData data = started.getParcelableExtra("com.teldelor.ANALYTICS.object");
            // Starts with no analytics extra, or whose page name differs from the requested page,
            // are skipped.
            if (data != null && data.getPage().equals(page.toString())) {
                ids.add(data.getElementId());
            }
        }
        return ids;
    }

    /**
     * A new screen built from the saved state of the old one, with no instance kept.
     */
    private static <T extends Activity> T recreatedFromState(ActivityController<T> controller, Intent intent) {
        Bundle state = new Bundle();
        // Only the bundle is carried over. The new activity is built fresh with setup(state), as
        // after the process was stopped, so no object from the old instance survives.
        controller.saveInstanceState(state);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) controller.get().getClass();
        return Robolectric.buildActivity(type, intent).setup(state).get();
    }

    /**
     * The titles of the blocks on the schedule's pages.
     */
    private static List<String> blocks(View schedule) {
        List<String> titles = new ArrayList<>();
        // Only pages the pager has already created are children, so blocks on pages it hasn't
        // created are not counted.
        ViewGroup pager = (ViewGroup) schedule.findViewById(R.id.view_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p).findViewById(R.id.blocks);
            for (int i = 0; i < page.getChildCount(); i++) {
                if (page.getChildAt(i) instanceof BlockView) {
                    titles.add(((BlockView) page.getChildAt(i)).getText().toString());
                }
            }
        }
        // Sorting makes the result independent of page and child order, so tests can compare it
        // with alphabetical lists.
        Collections.sort(titles);
        return titles;
    }

    private static BlockView block(View schedule, String title) {
        ViewGroup pager = (ViewGroup) schedule.findViewById(R.id.view_pager);
        // The exact 800 px width with an unspecified height, then layout at 800 by 2000, gives
        // each block a real position. The keynote test reads getTop from this layout.
        pager.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        pager.layout(0, 0, 800, 2000);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p).findViewById(R.id.blocks);
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                // Blocks are matched by their model's title, not by their shown text as in blocks.
                if (child instanceof BlockView && ((BlockView) child).getBlockModel().title.equals(title)) {
                    return (BlockView) child;
                }
            }
        }
        // A missing block fails the test at once instead of returning null.
        throw new AssertionError("no block " + title);
    }

    private static MainActivity schedule() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Schedule);
        // Returns only after the container holds the schedule fragment, so callers can read its
        // view right away.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScheduleFragment);
        return main;
    }

    @Test
    public void scheduleShowsAllEventsAppointmentsAndMySchedule() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Both the Java and Joda default zones are moved to UTC+2, so block positions must come
        // out the same whatever zone the machine runs in. The finally block restores both, so
        // later tests in the same JVM are not shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(2));
        try {
            MainActivity main = schedule();
            View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            waitFor(() -> !blocks(view).isEmpty());
            assertEquals(Arrays.asList("Hands-on: smart tools", "Opening keynote"), blocks(view));
            // 09:30 on the day's scale, whatever the device's zone
            BlockView keynote = block(view, "Opening keynote");
            // Height per hour is 60 dp truncated to whole pixels, times 570 minutes, divided by
            // 60. At density 1.0 that is 60 × 570 / 60 = 570 px; at density 1.5 it is 90 × 570 /
            // 60 = 855 px.
            assertEquals((int) (60 * main.getResources().getDisplayMetrics().density) * 570 / 60, keynote.getTop());

            // Switching to all appointments replaces the events with this account's one meeting
            // block, and my schedule shows only the event on the schedule.
            view.findViewById(R.id.all_appointments_button).performClick();
            waitFor(() -> blocks(view).equals(Collections.singletonList("Wrench demo")));
            view.findViewById(R.id.my_schedule_button).performClick();
            waitFor(() -> blocks(view).equals(Collections.singletonList("Opening keynote")));

            // pull to refresh: a sync now, and the spinner turns until the data is updated
            SwipeRefreshLayout pull = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            // The refresh listener is held in a private field of SwipeRefreshLayout. Reflection
            // reads it so the test can fire onRefresh without a touch gesture; the spinner turning
            // on then must come from the fragment's own handler.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            assertTrue(pull.isRefreshing());
            boolean syncNow = false;
            // Drains every service started since the refresh. The |= keeps the flag true once any
            // start asks for an immediate sync.
            for (Intent next; (next = shadowOf((Application) app()).getNextStartedService()) != null; ) {
                syncNow |= next.getBooleanExtra("com.teldelor.SYNCHRONIZATION.synchronize", false);
            }
            assertTrue(syncNow);
            // Posting the database-updated notice, then idling the main looper, must stop the
            // spinner.
            NotificationCenter.sendLocalNotification(app(), NotificationCenter.TAG_DB_UPDATED);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pull.isRefreshing());

            ListView list = (ListView) view.findViewById(R.id.events_list);
            // Menu.FIRST switches the schedule from the paged block view to a plain list. The list
            // then holds one item, event 30, the same event the my-schedule view showed.
            shadowOf(main).clickMenuItem(Menu.FIRST);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.view_pager).getVisibility());
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(30, ((BaseEventModel) list.getAdapter().getItem(0)).id);
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    @Test
    public void eventDialogAddsToTheScheduleAndOpensTheEvent() throws Exception {
        MainActivity main = schedule();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> !blocks(view).isEmpty());
        // Event 31 is not on the schedule at first, and its block opens an EventDialog with its
        // location and speaker.
        block(view, "Hands-on: smart tools").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EventDialog);
        assertEquals("Stand A12", ((TextView) dialog.findViewById(R.id.location)).getText().toString());
        assertEquals("Ann Lee", ((TextView) dialog.findViewById(R.id.speaker_name)).getText().toString());
        dialog.findViewById(R.id.add_event_to_favorite_button).performClick();
        waitFor(() -> favourite(31));
        // Still two blocks after adding: the all-events view shows both events either way, so the
        // count must stay the same.
        waitFor(() -> blocks(view).size() == 2);

        view.findViewById(R.id.my_schedule_button).performClick();
        waitFor(() -> blocks(view).equals(Arrays.asList("Hands-on: smart tools", "Opening keynote")));
        block(view, "Hands-on: smart tools").performClick();
        // The same block opens a dialog again, and this time its button takes 31 off the schedule.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.add_event_to_favorite_button).performClick();
        waitFor(() -> !favourite(31));

        block(view, "Opening keynote").performClick();
        // The dialog's more button must open the event profile for 30, read from the intent
        // MainActivity recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(30, nextStarted(main).getLongExtra(EventProfileActivity.EVENT_ID, 0));
    }

    @Test
    public void meetingShowsInTheAppointmentDialog() throws Exception {
        MainActivity main = schedule();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        view.findViewById(R.id.all_appointments_button).performClick();
        // The meeting block only appears after switching to all appointments, so the wait follows
        // the click.
        waitFor(() -> !blocks(view).isEmpty());
        block(view, "Wrench demo").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking a meeting block must open an AppointmentsDialog, and it must already be
        // showing.
        assertTrue(dialog instanceof AppointmentsDialog && dialog.isShowing());
        assertEquals("Jane Doe", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("Stand A12", ((TextView) dialog.findViewById(R.id.location)).getText().toString());
        assertEquals("Wrench demo", ((TextView) dialog.findViewById(R.id.category)).getText().toString());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The reminder alarm set for the event or meeting with the id: the one that wakes the device
     * shows the reminder, the other takes it away.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(long id, boolean show) {
        // Each reminder alarm's PendingIntent keeps the intent it was made from, and the model
        // under NotificationMngr.EVENT tells which event or meeting the alarm is for.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            BaseEventModel model = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(NotificationMngr.EVENT);
            // An alarm matches when its model id equals the id and its being RTC_WAKEUP equals
            // show. The showing alarm wakes the device; the removing one doesn't. The result is
            // null when no alarm matches.
            if (model.id == id && (alarm.type == AlarmManager.RTC_WAKEUP) == show) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Lets the alarm go off and runs the service that its receiver starts, as Android does.
     */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent delivers its broadcast, and idling the main looper lets the
        // receiver run and start the notification service. Robolectric records that start without
        // running the service, so runService runs it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runService(EventNotificationService.class);
    }

    /**
     * Takes started-service intents in order until one names the class. Intents for other services
     * found on the way are consumed and lost.
     */
    private static ServiceController<? extends Service> runService(Class<? extends Service> type) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf((Application) app()).getNextStartedService()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Creates the service with the found intent and delivers one start with flags 0 and start
        // id 1, running its onStartCommand.
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    @Test
    public void favouriteEventRemindsBeforeItsStartUntilItsEnd() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        Event keynote = AppDelegate.getInstance().dbHelper.obtainEventById(30);
        // Alarm times are compared after taking off the raw offset of the default zone, matching
        // how the expected values below are computed.
        long offset = TimeZone.getDefault().getRawOffset();
        ShadowAlarmManager.ScheduledAlarm show = alarm(30, true);
        ShadowAlarmManager.ScheduledAlarm cancel = alarm(30, false);
        // Start seconds become milliseconds, less the offset and 15 minutes for the showing alarm;
        // the removing alarm is 5 minutes before the end. For example, with offset 0 and start
        // 36000 s, the trigger is 36,000,000 − 900,000 = 35,100,000 ms.
        assertEquals(keynote.startTime * 1000 - offset - 15 * 60000, show.getTriggerAtMs());
        assertEquals(keynote.endTime * 1000 - offset - 5 * 60000, cancel.getTriggerAtMs());
        // Event 31 is not on the schedule, so it has no showing alarm.
        assertNull(alarm(31, true));

        fire(show);
        // The reminder is posted with the event title as tag and -106 as id, and firing the
        // removing alarm must take that same notification away.
        waitFor(() -> notifications().getNotification("Opening keynote", -106) != null);
        Notification reminder = notifications().getNotification("Opening keynote", -106);
        // The content intent may hold a back stack of intents. The last one is the screen that
        // opens on top, and it must be the profile of event 30.
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        assertEquals(EventProfileActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals(30, opens[opens.length - 1].getLongExtra(EventProfileActivity.EVENT_ID, 0));

        fire(cancel);
        waitFor(() -> notifications().getNotification("Opening keynote", -106) == null);
    }

    @Test
    public void confirmedMeetingRemindsAndTheReminderShowsTheMeeting() throws Exception {
        // This second account has confirmed meeting 701, whose showing alarm is fired directly.
        logIn("mark@press.example", "mark123");
        fire(alarm(701, true));
        waitFor(() -> notifications().getNotification("Interview", -107) != null);
        Notification reminder = notifications().getNotification("Interview", -107);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("Ann Lee"));
        // As with the event reminder, the last saved intent is the one opened on top; it carries
        // the meeting id.
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(701, open.getLongExtra(AppointmentProfileActivity.MEETING_ID, 0));

        // The appointment screen shows the meeting in a dialog. Dismissing it, then idling, must
        // make the screen finish, since it has nothing else to show.
        AppointmentProfileActivity profile = Robolectric.buildActivity(AppointmentProfileActivity.class, open).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ann Lee", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("Press room", ((TextView) dialog.findViewById(R.id.location)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void afterARestartRemindersAreSetAgainAndTheShowIsRefreshed() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        // Cancelling the alarm and changing the cached show title leave both wrong, so the test
        // can see the boot path set each one again.
        NotificationMngr.cancelAlarm(AppDelegate.getInstance().dbHelper.obtainEventById(30));
        assertNull(alarm(30, true));
        AppDelegate.getInstance().getExhibition().title = "Old title";

        // The boot broadcast reaches the app's receiver on the idled main looper. That receiver
        // starts the notification service, which runService then runs.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runService(EventNotificationService.class);
        waitFor(() -> alarm(30, true) != null && alarm(30, false) != null);
        // The title must come back from the stored show data, proving the show was refreshed after
        // the restart.
        waitFor(() -> "Sample Show 2027".equals(AppDelegate.getInstance().getExhibition().title));
    }

    @Test
    public void periodicSyncNotifiesNewMeetings() throws Exception {
        logIn("mark@press.example", "mark123");
        // Adds a confirmed meeting to the test backend before any sync, so the next sync finds it
        // as new.
        backend.putMeeting(new JsonParser().parse("{\"id\": 702, \"event_id\": 81, \"host\": 508, \"guest\": 503,"
                + " \"subject\": \"Robot tour\", \"description\": \"\", \"location\": \"Stand C3\","
                + " \"start\": 1804680000, \"end\": 1804681800, \"status\": \"confirmed\"}"));
        // startingService records a start of the sync service, and runService then creates it and
        // runs that start.
        SynchronizationService.startingService(app());
        ServiceController<? extends Service> sync = runService(SynchronizationService.class);
        try {
            int id = NotificationMngr.NotificationType.AppointmentNew.getValue();
            waitFor(() -> notifications().getNotification(id) != null);
            Notification notification = notifications().getNotification(id);
            // The text is the new-meeting string followed by the count of new meetings, here 1.
            // The content intent must lead to MainActivity, and the new meeting must get its own
            // reminder alarm.
            assertEquals(app().getString(R.string.notification_meeting_new) + " 1", shadowOf(notification).getContentText().toString());
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            assertTrue(alarm(702, true) != null);
        } finally {
            // Logging out starts the sync service once more. Handing that intent to the running
            // controller as start id 2 lets the service handle it in this test. The finally block
            // makes sure this runs even when an assertion fails.
            SynchronizationService.appUserLogout();
            Intent stop = shadowOf((Application) app()).getNextStartedService();
            sync.withIntent(stop).startCommand(0, 2);
        }
    }
}
