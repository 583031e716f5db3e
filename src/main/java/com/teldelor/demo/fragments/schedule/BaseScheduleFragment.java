/*
 * Shows a day-filtered schedule under three tabs: all events, appointments (meetings grouped into
 * four status categories) and the user's own schedule. Each tab can be shown as a pager of track
 * pages or as a flat list. onCreateView builds the views, loads the event days from the database,
 * picks the first day or the saved one, and then selects a tab. Each tab handler swaps the list
 * adapter and points the shared pager adapter at the matching tracks. A broadcast receiver
 * registered for "db_updated" from attach to detach refreshes every adapter and stops any
 * pull-to-refresh spinner that onRefreshPage started. The selected day and tab are saved across
 * recreation, and a shared flag lets only one event or meeting dialog open at a time.
 */
package com.teldelor.demo.fragments.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.EventDaysAdapter;
import com.teldelor.demo.adapters.schedule.ScheduleAppointmentsAdapter;
import com.teldelor.demo.adapters.schedule.ScheduleEventsAdapter;
import com.teldelor.demo.adapters.schedule.ScheduleMyScheduleAdapter;
import com.teldelor.demo.adapters.schedule.SchedulePagerAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.dialogs.AppointmentsDialog;
import com.teldelor.demo.dialogs.EventDialog;
import com.teldelor.demo.interfaces.ScheduleDayaInterface;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BaseScheduleFragment extends Fragment {
    private static final String TAG = "BaseScheduleFragment";
    /**
     * Argument key read in onCreateView; DISPLAY_MODE_EVENTS hides the tab buttons, while
     * DISPLAY_MODE_PROFILE, also used when no arguments are given, keeps them.
     */
    public static final String DISPLAY_MODE_KEY = "display_mode";
    public static final int DISPLAY_MODE_PROFILE = 0;
    public static final int DISPLAY_MODE_EVENTS = 1;

    /**
     * Tab ids stored in selectedNavButton, saved in instance state and returned to the pager
     * adapter through getNavButton.
     */
    public static final int ALL_EVENTS = 0;
    public static final int ALL_APPOINTMENTS = 1;
    public static final int MY_SCHEDULE = 2;

    /**
     * Created in onCreateOptionsMenu; its icon shows which view, pager or list, a tap will switch
     * to.
     */
    private MenuItem changeScheduleIcon;

    private SchedulePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View allEventsStroke;
    private View allAppointmentsStroke;
    private View myScheduleStroke;
    private ListView eventsListView;
    /**
     * Tracks loaded through getEventTracks in onCreateView; handed back to the pager each time the
     * all-events tab is selected.
     */
    private List<EventTrack> eventTracks;

    private ScheduleEventsAdapter scheduleEventsAdapter;
    private ScheduleAppointmentsAdapter scheduleAppointmentsAdapter;
    private ScheduleMyScheduleAdapter scheduleMyScheduleAdapter;

    /**
     * Stays null when the database has no event days; otherwise it is passed to every adapter and
     * to the pager.
     */
    private DateTime selectedDay;
    private int mDisplayMode = DISPLAY_MODE_PROFILE;

    /**
     * Hook for subclasses; the default reads every event category from the database and is called
     * once per view creation.
     */
    protected List<EventTrack> getEventTracks() {
        return AppDelegate.getInstance().dbHelper.getAllEventCategories();
    }

    /**
     * Puts the display mode in the fragment arguments so it is read again when the fragment is
     * recreated.
     */
    public static BaseScheduleFragment newInstance(int displayMode) {
        BaseScheduleFragment fragment = new BaseScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DISPLAY_MODE_KEY, displayMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Four synthetic tracks, one per meeting status, used as pager tracks on the appointments tab
     * and handed to AppointmentsDialog; the list instance is kept and refilled in place, so those
     * holders see the new contents.
     */
    private final ArrayList<EventTrack> meetingsCategories = new ArrayList<>(4);
    protected void createMeetingsCategories() {
        // The view may be recreated for the same fragment instance
        meetingsCategories.clear();
        // Labels come from string resources, so this needs the fragment attached; the ids and
        // colours are fixed.
        meetingsCategories.add(new EventTrack(101, getString(R.string.confirmed), 0, "#41B351", Meeting.MeetingStatus.Confirmed));
        meetingsCategories.add(new EventTrack(102, getString(R.string.pending), 0, "#F8B530", Meeting.MeetingStatus.Pending));
        meetingsCategories.add(new EventTrack(103, getString(R.string.incoming), 0, "#1FA8E0", Meeting.MeetingStatus.Incoming));
        meetingsCategories.add(new EventTrack(104, getString(R.string.canceled), 0, "#FF0000", Meeting.MeetingStatus.Cancelled));
    }

    /**
     * Lazy getters: each adapter is built once with the day selected at first use, and later day
     * changes reach it through setDay.
     */
    public ScheduleEventsAdapter getScheduleEventsAdapter() {
        if (scheduleEventsAdapter == null) {
            scheduleEventsAdapter = new ScheduleEventsAdapter(getActivity(), selectedDay);
        }
        return scheduleEventsAdapter;
    }
    public ScheduleAppointmentsAdapter getScheduleAppointmentsAdapter() {
        if (scheduleAppointmentsAdapter == null) {
            scheduleAppointmentsAdapter = new ScheduleAppointmentsAdapter(getActivity(), selectedDay);
        }
        return scheduleAppointmentsAdapter;
    }
    public ScheduleMyScheduleAdapter getScheduleMyScheduleAdapter() {
        if (scheduleMyScheduleAdapter == null) {
            scheduleMyScheduleAdapter = new ScheduleMyScheduleAdapter(getActivity(), selectedDay);
        }
        return scheduleMyScheduleAdapter;
    }

    /**
     * Refresh layout whose spinner is running while a sync is in flight; the db_updated receiver
     * stops it and clears this field.
     */
    private SwipeRefreshLayout currentRefreshingPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach so the receiver lives exactly as long as the onDetach unregister
        // allows.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the registration in onAttach, so no database refresh reaches the fragment after
        // detach.
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    /**
     * On a database update it notifies all three adapters (creating any not yet built) and the
     * pager, then ends the pending pull-to-refresh spinner if there is one.
     */
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            getScheduleMyScheduleAdapter().notifyDataSetChanged();
            getScheduleAppointmentsAdapter().notifyDataSetChanged();
            getScheduleEventsAdapter().notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            if (currentRefreshingPage != null){
                currentRefreshingPage.setRefreshing(false);
                currentRefreshingPage = null;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // "pressedButton" holds the selected day; a Joda DateTime is Serializable, and a null day
        // is stored as null.
        outState.putSerializable("pressedButton", selectedDay);
        outState.putInt("selectedNavButton", selectedNavButton);
        super.onSaveInstanceState(outState);
    }

    /**
     * Days that have events, in the order the database returns them; the first one becomes the
     * default selection.
     */
    private List<DateTime> dates = new ArrayList<>();

    private int selectedNavButton = ALL_EVENTS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Without arguments the mode stays DISPLAY_MODE_PROFILE.
        if (getArguments() != null) {
            mDisplayMode = getArguments().getInt(DISPLAY_MODE_KEY);
        }
        // Rebuilt on every view creation so the labels follow the current resources.
        createMeetingsCategories();

        DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
        View v = inflater.inflate(R.layout.fragment_schedule, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        if (mDisplayMode == DISPLAY_MODE_EVENTS) {
            v.findViewById(R.id.navButtonsLayout).setVisibility(View.GONE);
        }
        List<LinearLayout> navButtons = new ArrayList<>();
        LinearLayout allEventsButton = (LinearLayout) v.findViewById(R.id.all_events_button);
        allEventsButton.setOnClickListener(new AllEventsButtonOnClickListener());
        navButtons.add(allEventsButton);

        LinearLayout allAppointmentButton = (LinearLayout) v.findViewById(R.id.all_appointments_button);
        allAppointmentButton.setOnClickListener(new AllAppointmentsButtonOnClickListener());
        navButtons.add(allAppointmentButton);

        LinearLayout myScheduleButton = (LinearLayout) v.findViewById(R.id.my_schedule_button);
        myScheduleButton.setOnClickListener(new MyScheduleButtonOnClickListener());
        navButtons.add(myScheduleButton);

        eventsListView = (ListView) v.findViewById(R.id.events_list);
        allEventsStroke = v.findViewById(R.id.all_events_stroke);
        allAppointmentsStroke = v.findViewById(R.id.all_appointments_stroke);
        myScheduleStroke = v.findViewById(R.id.my_schedule_stroke);

        eventTracks = getEventTracks();
        // Anonymous pager adapter that routes page callbacks back into the fragment: the dialogs,
        // the current tab, the meeting categories and pull-to-refresh.
        pagerAdapter = new SchedulePagerAdapter(getActivity(), eventTracks) {
            @Override
            public void showEventDialog(Event event) {
                BaseScheduleFragment.this.showEventDialog(event);
            }

            @Override
            public void showMeetingDialog(Meeting meeting) {
                BaseScheduleFragment.this.showMeetingDialog(meeting);
            }

            @Override
            public int getNavButton() {
                return selectedNavButton;
            }

            @Override
            protected ArrayList<EventTrack> getMeetingCategories() {
                return meetingsCategories;
            }

            @Override
            protected void onRefreshPage(SwipeRefreshLayout refresh) {
                Log.d(TAG, "Refreshing start ++++++++++++++++++++++++++++++++++++++");
                // Only one spinner is tracked: a previous one is stopped before the new page is
                // remembered, and the receiver stops the new one when the sync's db_updated
                // broadcast arrives.
                if (currentRefreshingPage != null){
                    currentRefreshingPage.setRefreshing(false);
                }
                currentRefreshingPage = refresh;
                refresh.setRefreshing(true);
                SynchronizationService.runSynchronizeNow(BaseScheduleFragment.this.getContext());
            }
        };
        allEventsStroke.setBackgroundColor(ColorManager.getPrimaryTintColor());
        allAppointmentsStroke.setBackgroundColor(ColorManager.getPrimaryTintColor());
        myScheduleStroke.setBackgroundColor(ColorManager.getPrimaryTintColor());
        // Defaults to the first day; with an empty list selectedDay keeps its earlier value, null
        // on a first creation.
        dates = dbHelper.getAllEventsDays();
        if (dates.size() > 0) {
            selectedDay = dates.get(0);
        }

        RecyclerView mDaysScroll = (RecyclerView) v.findViewById(R.id.days_scroll);
        // A one-row horizontal grid gives a horizontally scrolling strip of days.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        mDaysScroll.setLayoutManager(gridLayoutManager);
        mDaysScroll.setHasFixedSize(true);
        mDaysScroll.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing)));
        EventDaysAdapter daysAdapter = new EventDaysAdapter() {
            @Override
            protected void didDateSelected(DateTime item, int position) {
                // Tapping a day pushes it to the current list adapter and to the pager.
                setSelectedDay(item);
            }
        };
        daysAdapter.updateItems(dates);
        mDaysScroll.setAdapter(daysAdapter);

        // Saved state overrides the default day and tab; this runs after the days are loaded so
        // the lookup below uses the restored day.
        if (savedInstanceState != null) {
            selectedNavButton = savedInstanceState.getInt("selectedNavButton", ALL_EVENTS);
            selectedDay = (DateTime) savedInstanceState.getSerializable("pressedButton");
        }
        // indexOf uses DateTime equality; e.g. dates [d1, d2, d3] with saved d2 highlights
        // position 1, while a saved day no longer listed gives -1 and no highlight, though
        // selectedDay keeps it.
        int index = dates.indexOf(selectedDay);
        if (index != -1) {
            daysAdapter.setSelectedPosition(index);
        }

        // The adapter is attached before setDate and the tab handlers, which call into it.
        viewPager.setAdapter(pagerAdapter);

        pagerAdapter.setDate(selectedDay);
        // Applies the tab; a value other than the three ids matches no case and installs no list
        // adapter.
        switch (selectedNavButton) {
            case ALL_EVENTS: { onAllEventsSelected(); break; }
            case ALL_APPOINTMENTS: { onAppointmentsSelected(); break; }
            case MY_SCHEDULE: { onMyEventsSelected(); break; }
        }

        // Sent on every view creation whatever the restored tab; the tab handlers also send their
        // own page event.
        AnalyticService.sendAnalytics(AnalyticPage.AllEventsSchedule);

        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Expects the list to hold one of the three tab adapters (all implement the day interface),
     * which a tab handler installs during onCreateView.
     */
    public void setSelectedDay(DateTime selectedDay) {
        this.selectedDay = selectedDay;
        ((ScheduleDayaInterface) eventsListView.getAdapter()).setDay(this.selectedDay);
        pagerAdapter.setDate(this.selectedDay);
    }

    private class AllEventsButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tab is stored before the handler runs so getNavButton and saved state already
            // reflect it.
            selectedNavButton = ALL_EVENTS;
            onAllEventsSelected();
        }
    }

    /**
     * Shows the all-events underline, sets the day on the events adapter and installs it, restores
     * the database tracks on the pager and redraws.
     */
    private void onAllEventsSelected() {
        allEventsStroke.setVisibility(View.VISIBLE);
        allAppointmentsStroke.setVisibility(View.INVISIBLE);
        myScheduleStroke.setVisibility(View.INVISIBLE);

        ScheduleEventsAdapter adapter = getScheduleEventsAdapter();
        adapter.setDay(selectedDay);
        eventsListView.setAdapter(adapter);
        pagerAdapter.setEventTracks(eventTracks);
        pagerAdapter.setEventsAdapter(adapter);
        viewPager.invalidate();
        AnalyticService.sendAnalytics(AnalyticPage.AllEventsSchedule);
    }

    private class AllAppointmentsButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedNavButton = ALL_APPOINTMENTS;
            onAppointmentsSelected();
        }
    }

    /**
     * Same steps as the all-events tab, but the pager's tracks become the four meeting-status
     * categories.
     */
    private void onAppointmentsSelected() {
        Log.d(TAG, "all_appointments");

        allEventsStroke.setVisibility(View.INVISIBLE);
        allAppointmentsStroke.setVisibility(View.VISIBLE);
        myScheduleStroke.setVisibility(View.INVISIBLE);

        ScheduleAppointmentsAdapter adapter = getScheduleAppointmentsAdapter();
        adapter.setDay(selectedDay);
        eventsListView.setAdapter(adapter);
        pagerAdapter.setEventTracks(meetingsCategories);
        pagerAdapter.setEventsAdapter(adapter);
        viewPager.invalidate();

        AnalyticService.sendAnalytics(AnalyticPage.AllAppoinmentsSchedule);
    }

    private class MyScheduleButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedNavButton = MY_SCHEDULE;
            onMyEventsSelected();
        }
    }

    private void onMyEventsSelected() {
        allEventsStroke.setVisibility(View.INVISIBLE);
        allAppointmentsStroke.setVisibility(View.INVISIBLE);
        myScheduleStroke.setVisibility(View.VISIBLE);

        ScheduleMyScheduleAdapter adapter = getScheduleMyScheduleAdapter();
        adapter.setDay(selectedDay);
        eventsListView.setAdapter(adapter);
        // No tracks for this tab; the pager adapter is set on the ViewPager again instead of just
        // redrawn, so its pages are rebuilt.
        pagerAdapter.setEventTracks(null);
        pagerAdapter.setEventsAdapter(adapter);
        viewPager.setAdapter(pagerAdapter);

        AnalyticService.sendAnalytics(AnalyticPage.MySchedule);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d(TAG, "onCreateOptionsMenu");

        // Single menu item with id Menu.FIRST, titled "delete", starting with the agenda icon
        // because the pager is visible at first.
        changeScheduleIcon = menu.add(Menu.NONE,Menu.FIRST,Menu.NONE, "delete");
        changeScheduleIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        changeScheduleIcon.setIcon(android.R.drawable.ic_menu_agenda);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == changeScheduleIcon.getItemId())
        {
            // E.g. with the pager visible, a tap hides it, shows the list and switches the icon to
            // the calendar; the next tap reverses all three.
            if (viewPager.getVisibility() == View.VISIBLE){
                changeScheduleIcon.setIcon(android.R.drawable.ic_menu_my_calendar);
                viewPager.setVisibility(View.GONE);
                eventsListView.setVisibility(View.VISIBLE);
            } else {
                changeScheduleIcon.setIcon(android.R.drawable.ic_menu_agenda);
                viewPager.setVisibility(View.VISIBLE);
                eventsListView.setVisibility(View.GONE);
            }
        }

        // Every item, the toggle included, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by both dialog kinds: set before showing, reset on dismiss, so repeated taps open
     * only one dialog.
     */
    private boolean dialogDidShow = false;

    private void showEventDialog(Event event) {
        if (event != null && !dialogDidShow) {
            dialogDidShow = true;
            Dialog dialog = new EventDialog(getActivity(), event);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogDidShow = false;
                }
            });
            dialog.show();
        }
    }

    private void showMeetingDialog(Meeting meeting) {
        if (meeting != null && !dialogDidShow) {
            // The other party is looked up: e.g. if the current user id equals meeting.host, the
            // guest's visitor is loaded, otherwise the host's.
            Visitor visitor = AppDelegate.getInstance().dbHelper.obtainVisitorWithIdFromDb(meeting.host == AppDelegate.getInstance().getUserId() ? meeting.guest : meeting.host);
            if (visitor != null) {
                dialogDidShow = true;
                Dialog dialog = new AppointmentsDialog(getActivity(), visitor, meeting) {
                    @Override
                    protected ArrayList<EventTrack> getMeetingsCategories() {
                        return meetingsCategories;
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogDidShow = false;
                    }
                });
                dialog.show();
            } else {
                // When the visitor is not found, no dialog opens and the flag stays false, so a
                // later tap can try again.
                Toast.makeText(getActivity(), R.string.visitor_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
