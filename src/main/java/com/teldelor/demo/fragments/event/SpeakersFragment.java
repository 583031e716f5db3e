/*
 * Shows a searchable, pull-to-refresh list of speakers, either for one event (eventId from the
 * launching intent) or for all events filtered by the selected tracks. Loading starts in onCreate
 * with an async database query, and its result is kept in itemsList. The result reaches the
 * adapter either from the query callback or from onViewCreated, whichever runs after the other has
 * finished. A swipe starts a synchronization, and the "db_updated" broadcast stops the spinner and
 * reloads. New track selections arrive through setSelectedCategories, which re-runs the query, and
 * the tracks button text shows how many tracks are selected.
 */
package com.teldelor.demo.fragments.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.SpeakersAdapter;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.EventsTracksButtonClickListener;
import com.teldelor.demo.interfaces.NotificationObserver;
import com.teldelor.demo.interfaces.SpeakersItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.views.EPButton;
import com.teldelor.demo.ui.widget.ListFragmentSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SpeakersFragment extends ListFragment implements
        NotificationObserver, SwipeRefreshLayout.OnRefreshListener,
        SelectedTracksInterface {

    private static final String TAG = "SpeakersFragment";

    /**
     * Last query result, filled by the updateList callbacks and reapplied in onViewCreated when
     * the query finished before the adapter existed.
     */
    private List<Speaker> itemsList;
    private ListFragmentSwipeRefreshLayout swipeRefreshLayout;
    private SpeakersAdapter adapter;
    private SpeakersItemClickListener mediator;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Event to show, read from the launching intent; 0 when the extra is absent, which loads all
     * speakers, while any value above 0 hides the tracks button.
     */
    private long eventId;
    private EPButton buttonCategories;
    private DrawerControllerEnableMenuInterface drawerController;
    private EventsTracksButtonClickListener categoryClickListener;
    /**
     * Running speaker query, kept so updateList can cancel it before starting another.
     */
    private AsyncTask queryTask;
    private ProgressBar progress;

    private DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
    /**
     * Track ids chosen by the user; an empty list means no track filter.
     */
    private ArrayList<Long> selectedTracksList = new ArrayList<>();

    public SpeakersFragment() {
        super();
        Log.d(TAG, "constructor " + this);
    }

    /**
     * Runs on the "db_updated" broadcast: stops the refresh spinner started in onRefresh and
     * reloads from the database. With tracks selected it reloads through updateList; otherwise
     * it reloads synchronously by eventId.
     */
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context
                    + ", intent: " + intent);
            swipeRefreshLayout.setRefreshing(false);
            if (selectedTracksList.size() > 0) {
                updateList();
            } else if (eventId == 0) {
                adapter.setAllSpeakers(dbHelper.getAllSpeaker());
            } else {
                adapter.setAllSpeakers(dbHelper.obtainSpeakersByEventId(eventId));
            }
        }
    };

    /**
     * Shows the progress bar and starts an async query, by the selected tracks if there are any
     * and otherwise by eventId; updateAllItems hides the bar again once the results are applied.
     */
    private void updateList() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "updateList");
        // Stops a query that is still running, so the earlier one is cancelled before queryTask is
        // replaced by the new one.
        if (queryTask != null && !queryTask.isCancelled() &&
                queryTask.getStatus() != AsyncTask.Status.FINISHED)
            queryTask.cancel(true);

        if (selectedTracksList.size() > 0) {
            queryTask = dbHelper.getSpeakersByCategoriesAsync(this.selectedTracksList,
                    new OnFinishQueryCollectionListener<Speaker>() {
                        @Override
                        public void onSuccessCollectionQuery(Collection<Speaker> speakers) {
                            Log.d(TAG, "onSuccessCollectionQuery");
                            itemsList = new ArrayList<>();
                            itemsList.addAll(speakers);

                            // adapter is still null when the query was started from onCreate and
                            // finishes before onViewCreated; itemsList is then applied there
                            // instead.
                            if (adapter != null) {
                                updateAllItems(itemsList);
                            }
                        }
                    });
        } else {
            queryTask = dbHelper.getAllSpeakersAsync(eventId, new OnFinishQueryCollectionListener<Speaker>() {
                        @Override
                        public void onSuccessCollectionQuery(Collection<Speaker> speakers) {
                            Log.d(TAG, "onSuccessCollectionQuery");
                            itemsList = new ArrayList<>();
                            itemsList.addAll(speakers);

                            if (adapter != null) {
                                updateAllItems(itemsList);
                            }
                        }
                    });
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered in onDetach, so reloads only happen while the
        // fragment is attached.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so itemsList and selectedTracksList
        // survive and onCreate, with its query, does not run again.
        setRetainInstance(true);

        // Defaults to 0 when the intent carries no event id.
        eventId = getActivity().getIntent().getLongExtra("com.teldelor.EventProfileActivity.event.id", 0);

        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Fragment parentFragment = getParentFragment();

        View listContent = super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(com.teldelor.demo.R.layout.fragment_speakers, container, false);

        swipeRefreshLayout = (ListFragmentSwipeRefreshLayout) v.findViewById(com.teldelor.demo.R.id.swipe_refresh_layout);
        // Wraps the ListFragment's own list content in the swipe layout.
        swipeRefreshLayout.addView(listContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(this);

        buttonCategories = (EPButton) v.findViewById(R.id.button_save);
        progress = (ProgressBar) v.findViewById(R.id.progressBar);
        // Needs buttonCategories, so it can only run after the view lookup above.
        updateTracksButton();

        // The click handler passes the current selection and the parent fragment as the
        // SelectedTracksInterface to report back to; categoryClickListener is only assigned later,
        // in onActivityCreated, and stays null if the activity lacks that interface.
        if (SelectedTracksInterface.class.isInstance(parentFragment)) {
            buttonCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryClickListener.eventsTracksButtonClicked(selectedTracksList, (SelectedTracksInterface) parentFragment);
                }
            });
        }

        if (eventId > 0)
            buttonCategories.setVisibility(View.GONE);

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        adapter = new SpeakersAdapter(getActivity());

        // Applies the result of a query that finished before the view existed; otherwise the
        // updateList callback applies it.
        if (itemsList != null)
            updateAllItems(itemsList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the swipe layout the list view that ListFragment created, which only exists once
        // the view has been set up.
        swipeRefreshLayout.listView = getListView();

        // Each activity interface is optional, and the matching field stays null when the activity
        // does not implement it.
        if (SpeakersItemClickListener.class.isInstance(getActivity())) {
            mediator = (SpeakersItemClickListener) getActivity();
        }

        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity())) {
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }

        // set clickListener if activity implements EventsTracksButtonClickListener interface
        if (EventsTracksButtonClickListener.class.isInstance(getActivity())) {
            categoryClickListener = (EventsTracksButtonClickListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // id is the adapter's item id for the tapped row.
        mediator.speakerItemClicked(id);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // searchMenuItem is created in onCreateOptionsMenu, which runs before this method; the
        // search item is hidden whenever the drawer controller asks for the options menu to be
        // hidden.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setVisible(!drawerController.hideOptionsMenu());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change filters the adapter's items by the typed text; returning false
                // leaves the SearchView's default handling in place.
                Filter filter = adapter.getFilter();
                filter.filter(newText);
                return false;
            }
        });

    }

    @Override
    public void onDestroyOptionsMenu() {
        searchView.clearFocus();
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // The item is built in code instead of from a menu resource, with a fresh SearchView as
        // its action view.
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchMenuItem.setActionView(new SearchView(getActivity()));
    }

    @Override
    public void receiveNotification(String tag) {
        // Same reload as mDBUpdatedReceiver but without the track-filter branch, so it always
        // loads by eventId, or all speakers when eventId is 0.
        if ("db_updated".equals(tag)) {
            swipeRefreshLayout.setRefreshing(false);
            if (eventId == 0) {
                adapter.setAllSpeakers(dbHelper.getAllSpeaker());
            } else {
                adapter.setAllSpeakers(dbHelper.obtainSpeakersByEventId(eventId));
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until a "db_updated" broadcast turns it off.
        swipeRefreshLayout.setRefreshing(true);
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public void setSelectedCategories(Set<Long> selectedTracks) {
        // Replaces the selection instead of merging into it; an empty set makes updateList load by
        // eventId.
        selectedTracksList.clear();
        selectedTracksList.addAll(selectedTracks);
        updateList();
    }

    protected void updateAllItems(List<Speaker> items) {
        Log.d(TAG, "updateAllItems");

        // Sets the adapter on every call, so the list is attached on the first result too; the
        // button text then follows the current selection.
        setListAdapter(adapter);
        adapter.setAllSpeakers(items);

        updateTracksButton();

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    private void updateTracksButton() {
        if (eventId > 0) {
            buttonCategories.setVisibility(View.GONE);
        }
        // With 0 tracks the button shows the plain tracks label and with 1 the single-track text;
        // with 3 it shows the filtered_tracks string, then "3", then track_filtered, joined by
        // spaces.
        if (selectedTracksList.size() == 0) {
            buttonCategories.setText(R.string.tracks);
        } else {
            String buttonText;
            if(selectedTracksList.size() == 1) {
                buttonText = getResources().getString(R.string.one_track_filtered);
            } else {
                buttonText = getResources().getString(R.string.filtered_tracks) + " "
                        + selectedTracksList.size() + " "
                        + getResources().getString(R.string.track_filtered);
            }
            buttonCategories.setText(buttonText);
        }
    }

}
