/*
 * Shows a list of events and, above it, a horizontal strip of the distinct days on which those
 * events start. Events load from the database in the background, filtered by the selected track
 * ids when there are any, otherwise by the speaker passed through setObject. Each result is stored
 * in itemsList and, once the adapter exists, applied by updateAllItems, which binds both adapters
 * and picks the selected day. The query starts in onCreate, before any view exists, so a result
 * that arrives early waits in itemsList until onViewCreated applies it. Database-update broadcasts
 * and notifications, swipe-to-refresh and new track selections all lead back to a reload, while
 * search text and sort choices go to the EventsAdapter.
 */
package com.teldelor.demo.fragments.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.EventDaysAdapter;
import com.teldelor.demo.adapters.schedule.EventsAdapter;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.EventItemClickListener;
import com.teldelor.demo.interfaces.EventsTracksButtonClickListener;
import com.teldelor.demo.interfaces.NotificationObserver;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.SortOrder;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.ItemOffsetDecoration;
import com.teldelor.demo.ui.views.EPButton;
import com.teldelor.demo.ui.widget.ListFragmentSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventsListFragment extends ListFragment implements NotificationObserver, SwipeRefreshLayout.OnRefreshListener, SlidingPassObjectInterface, SelectedTracksInterface, EventsAdapter.OnSelectPaidSessionFavorite {
    private static final String TAG = "EventsListFragment";
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private EventsAdapter adapter;
    private EventItemClickListener mediator;
    private EventsTracksButtonClickListener categoryClickListener;
    /**
     * Track ids from setSelectedCategories. When non-empty, updateList filters by category instead
     * of by speaker, and the tracks button shows a filtered label; the same list is handed to the
     * tracks button listener.
     */
    private ArrayList<Long> selectedTracksList = new ArrayList<>();
    private EPButton buttonCategories;
    private DrawerControllerEnableMenuInterface drawerController;
    private DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
    /**
     * Latest query result, kept so that onViewCreated can apply a result that arrived before the
     * adapter existed.
     */
    private List<Event> itemsList;
    /**
     * The most recent query. updateList cancels it if it is still running when a new query starts.
     */
    private AsyncTask queryTask;
    /**
     * Set through setObject. When present, the unfiltered query uses its id and updateTracksButton
     * hides the tracks button.
     */
    private Speaker speaker;
    private ProgressBar progress;
    private ListFragmentSwipeRefreshLayout swipeRefreshLayout;

    public EventsListFragment() {
        Log.d(TAG, "constructor " + this);
    }

    // HOOKS

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Paired with the unregister call in onDetach, so the receiver is active only while the
        // fragment is attached.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // With the instance retained, itemsList, selectedTracksList, speaker and queryTask survive
        // configuration changes, and onCreate, with this first query, runs once per instance.
        setRetainInstance(true);
        // No view exists yet, so progress is still null and no spinner is shown; onViewCreated
        // applies the stored result later.
        updateList();
    }

    /**
     * Shows the spinner if the view exists, cancels any unfinished query, then starts the category
     * query or the speaker query depending on whether any tracks are selected.
     */
    private void updateList() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "updateList");
        // a newer query supersedes one still running
        if (queryTask != null && !queryTask.isCancelled() && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
        if (selectedTracksList.size() > 0) {
            queryTask = dbHelper.getEventsByCategoriesAsync(selectedTracksList, new OnFinishQueryCollectionListener<Event>() {
                @Override
                public void onSuccessCollectionQuery(Collection<Event> eventList) {
                    Log.d(TAG, "onSuccessCollectionQuery");
                    // A new list is built on each result, so the stored result is independent of
                    // the collection passed to the callback.
                    itemsList = new ArrayList<>();
                    itemsList.addAll(eventList);
                    // The adapter is null until onViewCreated, which applies itemsList itself.
                    if (adapter != null)
                        updateAllItems(itemsList);
                }
            });
        } else {
            // Passes 0 when no speaker is set, otherwise the speaker's id.
            queryTask = dbHelper.getAllEventsAsync(speaker == null ? 0 : speaker.id, new OnFinishQueryCollectionListener<Event>() {
                @Override
                public void onSuccessCollectionQuery(Collection<Event> eventList) {
                    Log.d(TAG, "onSuccessCollectionQuery");
                    itemsList = new ArrayList<>();
                    itemsList.addAll(eventList);
                    if (adapter != null)
                        updateAllItems(itemsList);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The ListFragment's default content is wrapped inside the swipe layout from
        // fragment_events, so pull-to-refresh works over the list. The returned view is the outer
        // layout.
        final View listContent = super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_events, container, false);
        swipeRefreshLayout = (ListFragmentSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.addView(listContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(this);
        buttonCategories = (EPButton) view.findViewById(R.id.button_save);
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        // Must run after buttonCategories is looked up, because it sets that button's label and
        // visibility.
        updateTracksButton();
        // The button gets a click listener only when the parent fragment implements
        // SelectedTracksInterface. The click passes the current ids and that parent to
        // categoryClickListener, which is assigned later in onActivityCreated.
        if (SelectedTracksInterface.class.isInstance(getParentFragment())) {
            final Fragment parentFragment = getParentFragment();
            buttonCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryClickListener.eventsTracksButtonClicked(selectedTracksList, (SelectedTracksInterface) parentFragment);
                }
            });
        }

        mDaysScroll = (RecyclerView) view.findViewById(R.id.days_scroll);
        // A span count of 1 with horizontal orientation gives a single-row strip that scrolls
        // sideways.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        mDaysScroll.setLayoutManager(linearLayoutManager);
        mDaysScroll.setHasFixedSize(true);

        mDaysScroll.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing)));
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Labels, by number of selected tracks: 0 gives the tracks string, 1 gives one_track_filtered,
     * and 3 gives filtered_tracks + " 3 " + track_filtered. With a speaker set, the button is also
     * hidden.
     */
    void updateTracksButton() {
        if (speaker != null)
            buttonCategories.setVisibility(View.GONE);
        if (selectedTracksList.size() == 0) {
            buttonCategories.setText(R.string.tracks);
        } else {
            String title;
            if (selectedTracksList.size() == 1) {
                title = getResources().getString(R.string.one_track_filtered);
            } else {
                title = getResources().getString(R.string.filtered_tracks) + " " + selectedTracksList.size() + " " + getResources().getString(R.string.track_filtered);
            }
            buttonCategories.setText(title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made each time the view is created, and any result already loaded is
        // applied at once.
        adapter = new EventsAdapter(getActivity());
        adapter.setPaidSessionListener(this);
        if (itemsList != null) updateAllItems(itemsList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The swipe layout is given the list view here, after the view hierarchy exists.
        swipeRefreshLayout.listView = getListView();
        // Each callback is taken from the hosting activity only if the activity implements that
        // interface. Otherwise the field stays null.
        if (EventItemClickListener.class.isInstance(getActivity())) {
            mediator = (EventItemClickListener) getActivity();
        }
        if (EventsTracksButtonClickListener.class.isInstance(getActivity())) {
            categoryClickListener = (EventsTracksButtonClickListener) getActivity();
        }
        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity())) {
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    // LIST

    protected void updateAllItems(List<Event> items) {
        // Rebinds both adapters, then derives the day strip from the events' start times and
        // restores the selected day.
        Log.d(TAG, "updateAllItems");
        setListAdapter(adapter);

        mDaysScroll.setAdapter(daysAdapter);
        adapter.setAllEvents(items);

        // startTime is in seconds and becomes milliseconds, then UTC midnight; the TreeSet removes
        // duplicate days and sorts them. Example: 1000000 s and 1003600 s both fall on 1970-01-12
        // UTC, giving one day.
        SortedSet<DateTime> list = new TreeSet<>();
        for (Event event : items) {
            long start = event.startTime;
            DateTime startTime = new DateTime(start * 1000, DateTimeZone.UTC);
            startTime = startTime.withTimeAtStartOfDay();
            list.add(startTime);
        }
        List<DateTime> eventsTimeList = new ArrayList<>();
        eventsTimeList.addAll(list);
        daysAdapter.updateItems(eventsTimeList);

        if (eventsTimeList.size() == 0) {
            mDaysScroll.setVisibility(View.GONE);
        } else {
            mDaysScroll.setVisibility(View.VISIBLE);
            // Keeps the previous selection if it is still in range, otherwise clamps it. Example:
            // index 4 with 3 days becomes 2, and a negative index becomes 0.
            selectedDateIndex = Math.max(0, Math.min(selectedDateIndex, eventsTimeList.size() - 1));
            selectDay(eventsTimeList.get(selectedDateIndex));
            daysAdapter.setSelectedPosition(selectedDateIndex);
        }
        updateTracksButton();
        if (progress != null)
            progress.setVisibility(View.GONE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Forwards the row id from the adapter to the activity's item listener.
        mediator.eventItemClicked(id);
    }

    /**
     * The adapter is updated only when the day changes, so reselecting the current day does
     * nothing.
     */
    private void selectDay(@NonNull DateTime date) {
        if (!date.equals(adapter.getSelectedDay())) {
            adapter.setSelectedDay(date);
        }
    }

    // MENU
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        // searchMenuItem is created in onCreateOptionsMenu, which the framework runs before this
        // method. The search item is hidden whenever the drawer controller asks for the options
        // menu to be hidden.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setVisible(!drawerController.hideOptionsMenu());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the adapter; submitting does nothing extra.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        MenuItem noneOrder = menu.findItem(R.id.menu_order_none);
        MenuItem locationAscOrder = menu.findItem(R.id.menu_order_location_asc);
        MenuItem locationDescOrder = menu.findItem(R.id.menu_order_location_desc);
        MenuItem timeAscOrder = menu.findItem(R.id.menu_order_time_asc);
        MenuItem timeDescOrder = menu.findItem(R.id.menu_order_time_desc);
        MenuItem groupMenuItem = menu.findItem(R.id.menu_order);
        SortOrder locationOrder = adapter.getLocationOrder();
        SortOrder timeOrder = adapter.getTimeOrder();
        // Both orders None checks "none". Otherwise location is handled first and time second, so
        // when both are set the time icon replaces the location icon.
        if (locationOrder == SortOrder.None && timeOrder == SortOrder.None) {
            noneOrder.setChecked(true);
            groupMenuItem.setIcon(R.drawable.order_asc);
        } else {
            switch (locationOrder) {
                case Ascend:
                    locationAscOrder.setChecked(true);
                    groupMenuItem.setIcon(R.drawable.ic_order_location_asc);
                    break;
                case Descend:
                    locationDescOrder.setChecked(true);
                    groupMenuItem.setIcon(R.drawable.ic_order_location_desc);
                    break;
            }
            switch (timeOrder) {
                case Ascend:
                    timeAscOrder.setChecked(true);
                    groupMenuItem.setIcon(R.drawable.ic_order_time_asc);
                    break;
                case Descend:
                    timeDescOrder.setChecked(true);
                    groupMenuItem.setIcon(R.drawable.ic_order_time_desc);
                    break;
            }
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d("itemsFragment", "destroy");
        searchView.clearFocus();
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.events_list, menu);
        // The search item is taken by position as the first item of events_list, and a new
        // SearchView is attached each time the menu is built.
        searchMenuItem = menu.getItem(0);
        searchMenuItem.setActionView(new SearchView(getActivity()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default case returns the superclass result without invalidating the menu.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_order_location_asc:
                item.setChecked(true);
                adapter.setLocationOrder(SortOrder.Ascend);
                break;
            case R.id.menu_order_location_desc:
                item.setChecked(true);
                adapter.setLocationOrder(SortOrder.Descend);
                break;
            case R.id.menu_order_time_asc:
                item.setChecked(true);
                adapter.setTimeOrder(SortOrder.Ascend);
                break;
            case R.id.menu_order_time_desc:
                item.setChecked(true);
                adapter.setTimeOrder(SortOrder.Descend);
                break;
            case R.id.menu_order_none:
                // Sets only the time order to None. The location order keeps its value, and
                // onPrepareOptionsMenu derives the checked item from both.
                item.setChecked(true);
                adapter.setTimeOrder(SortOrder.None);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Rebuilds the menu so onPrepareOptionsMenu rereads the adapter's orders and updates the
        // checked item and group icon.
        getActivity().invalidateOptionsMenu();
        return handled;
    }

    // INTERFACES

    @Override
    public void setSelectedCategories(Set<Long> selectedTracks) {
        // The new selection replaces the old one rather than adding to it, and the list is then
        // reloaded.
        selectedTracksList.clear();
        selectedTracksList.addAll(selectedTracks);
        updateList();
    }

    @Override
    public void receiveNotification(String tag) {
        Log.d(TAG, "Refreshing: end -----------------------");
        // Only "db_updated" is handled. With tracks selected, the filtered async load runs;
        // otherwise events are loaded on the calling thread by speaker.
        if ("db_updated".equals(tag)) {
            // Stops the spinner that onRefresh started.
            swipeRefreshLayout.setRefreshing(false);
            if (selectedTracksList.size() > 0) {
                updateList();
            } else if (speaker == null) {
                // Gives the events straight to the adapter; itemsList and the day strip keep their
                // previous values.
                adapter.setAllEvents(dbHelper.getAllEvent());
            } else
                adapter.setAllEvents(dbHelper.getAllEventBySpeakerId(speaker.id));
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and asks the synchronization service to run. A db_updated broadcast or
        // notification later clears the spinner.
        swipeRefreshLayout.setRefreshing(true);
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public void setObject(Object passedObject) {
        // Objects other than a Speaker are ignored, and the current speaker is kept.
        if (passedObject != null && Speaker.class.isInstance(passedObject)) {
            this.speaker = (Speaker) passedObject;
        }
    }

    @Override
    public void didSelectPaidSessionFavorite(Event event) {
        // The red, long-lasting alert appears only for a price above 0.
        if (event.getPrice() > 0) {
            Snackbar snack = Snackbar.make(swipeRefreshLayout, R.string.event_price_alert, Snackbar.LENGTH_LONG);
            View view = snack.getView();
            view.setBackgroundColor(Color.RED);
            snack.show();
        }
    }

    // INTERNALS
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            swipeRefreshLayout.setRefreshing(false);
            updateList();
        }
    };

    /**
     * A tap on a day records its index, so a later updateAllItems can restore that day after
     * clamping it.
     */
    EventDaysAdapter daysAdapter = new EventDaysAdapter() {
        @Override
        protected void didDateSelected(DateTime item, int position) {
            selectedDateIndex = position;
            selectDay(item);
        }
    };

    /**
     * Index into the current day list. It is kept across reloads and clamped in updateAllItems.
     */
    private int selectedDateIndex = 0;
    private RecyclerView mDaysScroll;
}
