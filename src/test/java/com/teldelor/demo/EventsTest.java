package com.teldelor.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.activities.EventProfileActivity;
import com.teldelor.demo.activities.EventsCategoriesActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.activities.SpeakerProfileActivity;
import com.teldelor.demo.adapters.SpeakersAdapter;
import com.teldelor.demo.fragments.event.EventInfoFragment;
import com.teldelor.demo.fragments.event.EventsListFragment;
import com.teldelor.demo.fragments.event.SpeakerInfoFragment;
import com.teldelor.demo.fragments.event.SpeakersFragment;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events, speakers, the schedule, meetings and reminders.
 */
public class EventsTest extends AppTestBase {

    /**
     * The first child of the fragment in the main container that is of the class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.container);
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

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
        int position = ids(list).indexOf(id);
        assertTrue("no row " + id, position >= 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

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
        return AppDelegate.getInstance().dbHelper.obtainEventById(eventId).isFavorite();
    }

    @Test
    public void programmeByDaySearchSortAndSchedule() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Events);
        EventsListFragment events = page(main, EventsListFragment.class);
        ListView list = events.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList(30L, 31L), ids(list));

        shadowOf(main).clickMenuItem(R.id.menu_order_location_asc);
        assertEquals(Arrays.asList(30L, 31L), ids(list));
        shadowOf(main).clickMenuItem(R.id.menu_order_location_desc);
        assertEquals(Arrays.asList(31L, 30L), ids(list));
        shadowOf(main).clickMenuItem(R.id.menu_order_time_asc);
        assertEquals(Arrays.asList(30L, 31L), ids(list));

        // add to the schedule and remove again
        assertTrue(favourite(30));
        assertFalse(favourite(31));
        View star = row(list, 31).findViewById(R.id.star_wrapper);
        star.performClick();
        waitFor(() -> favourite(31) && star.findViewById(R.id.star_icon).isSelected());
        star.performClick();
        waitFor(() -> !favourite(31) && !star.findViewById(R.id.star_icon).isSelected());

        // the second day holds the paid class
        RecyclerView days = (RecyclerView) events.getView().findViewById(R.id.days_scroll);
        assertEquals(2, days.getAdapter().getItemCount());
        days.measure(0, 0);
        days.layout(0, 0, 1000, 200);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Collections.singletonList(32L), ids(list));
        row(list, 32).findViewById(R.id.star_wrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(main.getWindow().getDecorView(), main.getString(R.string.event_price_alert)));
        assertFalse(favourite(32));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("smart", false);
        waitFor(() -> ids(list).equals(Collections.singletonList(31L)));
    }

    @Test
    public void tracksFilterEventsAndSpeakers() throws Exception {
        MainActivity main = chooseExhibition(0);
        main.navButtonClicked(ApplicationMenu.Events);
        EventsListFragment events = page(main, EventsListFragment.class);
        SpeakersFragment speakers = page(main, SpeakersFragment.class);
        waitFor(() -> events.getListAdapter() != null && speakers.getListAdapter() != null);
        TextView button = (TextView) events.getView().findViewById(R.id.button_save);
        button.performClick();

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EventsCategoriesActivity.class.getName(), pick.getComponent().getClassName());
        EventsCategoriesActivity categories = Robolectric.buildActivity(EventsCategoriesActivity.class, pick).setup().get();
        ListView tracks = (ListView) categories.findViewById(R.id.list_view);
        assertEquals(Arrays.asList(3L, 4L), ids(tracks));
        shadowOf(tracks).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(categories).clickMenuItem(Menu.FIRST);
        assertTrue(categories.isFinishing());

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
        shadowOf(list).performItemClick(ids(list).indexOf(30L));
        Intent open = nextStarted(main);
        assertEquals(30, open.getLongExtra(EventProfileActivity.EVENT_ID, 0));

        EventProfileActivity profile = Robolectric.buildActivity(EventProfileActivity.class, open).setup().get();
        View header = profile.findViewById(R.id.header_layout);
        assertEquals("Opening keynote", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("Keynotes", ((TextView) header.findViewById(R.id.track)).getText().toString());
        TextView schedule = (TextView) header.findViewById(R.id.right_button);
        assertEquals(profile.getString(R.string._del_schedule), schedule.getText().toString());
        schedule.performClick();
        waitFor(() -> !favourite(30) && schedule.getText().toString().equals(profile.getString(R.string.__schedule)));
        schedule.performClick();
        waitFor(() -> favourite(30));

        Fragment pager = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        View info = child(pager, EventInfoFragment.class).getView();
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.moderators_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.sponsors_layout)).getChildCount());
        ListView speakers = child(pager, SpeakersFragment.class).getListView();
        waitFor(() -> ids(speakers).equals(Collections.singletonList(50L)));
        shadowOf(speakers).performItemClick(0);
        Intent speaker = nextStarted(profile);
        assertEquals(SpeakerProfileActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals(50, speaker.getLongExtra(SpeakerProfileActivity.SPEAKER_ID, 0));
    }

    @Test
    public void speakersListSearchConnectAndOpen() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.Events);
        ListView list = page(main, SpeakersFragment.class).getListView();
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
        SpeakerProfileActivity profile = Robolectric.buildActivity(SpeakerProfileActivity.class, intent).setup().get();
        assertEquals("Ann Lee", profile.getTitle().toString());
        View buttons = profile.findViewById(R.id.buttons_layout);
        assertTrue(showsText(profile.findViewById(R.id.list_view), "Kestrel Software"));

        Fragment pager = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(View.VISIBLE, child(pager, SpeakerInfoFragment.class).getView().findViewById(R.id.text_view).getVisibility());
        ListView sessions = child(pager, EventsListFragment.class).getListView();
        waitFor(() -> ids(sessions).equals(Arrays.asList(30L, 31L)));

        TextView connect = (TextView) buttons.findViewById(R.id.left_button);
        assertEquals(profile.getString(R.string.add_to_connection), connect.getText().toString());
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.unconnect)));
        assertTrue(AppDelegate.getInstance().dbHelper.obtainSpeakerById(50).isFavorite());
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.add_to_connection)));

        buttons.findViewById(R.id.right_button).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(502, chat.getLongExtra("com.teldelor.chatactivity.correspondent.id", 0));
    }
}
