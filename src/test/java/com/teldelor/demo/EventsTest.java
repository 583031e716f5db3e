package com.teldelor.demo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.fragments.event.EventsListFragment;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;

import org.junit.Test;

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
}
