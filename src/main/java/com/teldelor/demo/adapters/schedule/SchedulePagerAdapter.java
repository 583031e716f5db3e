/*
 * Builds the pages of a schedule pager; each page lays out timed blocks in a BlocksLayout under up
 * to two event-track headers. A subclass supplies the display mode through getNavButton, the
 * meeting categories, refresh handling and the dialogs opened when a block is tapped.
 * setEventsAdapter and setDate must both run before pages are built, since instantiateItem reads
 * the adapter and the now marker reads the date. Since getItemPosition answers POSITION_NONE,
 * every notifyDataSetChanged rebuilds all live pages. The scroll view, blocks layout and
 * now-marker fields are reassigned on each build, so they hold the last page built.
 */
package com.teldelor.demo.adapters.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.ui.widget.BlockView;
import com.teldelor.demo.ui.widget.BlocksLayout;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public abstract class SchedulePagerAdapter extends PagerAdapter {
    private static final String TAG = "SchedulePagerAdapter";
    /**
     * Tracks shown per page; also the loop bound for the header slots in instantiateItem.
     */
    private static final int COUNT_CATEGORIES_ON_PAGE = 2;

    private Context context;
    private List<EventTrack> eventTracks;
    private BaseAdapter scheduleEventsAdapter;
    private DateTime currentDate;
    /**
     * Header slots on a page; a track at list index i goes to slot i % 2, so even indexes land in
     * the first slot and odd ones in the second.
     */
    final int[] idCategoriesTextView = new int[]{R.id.first_category, R.id.second_category};
    private ScrollView scrollView;
    private BlocksLayout blocksLayout;
    private View mNowView;


    private DBHelper dbHelper;

    /**
     * Opens the dialog matching the tapped block's model type; models that are neither Meeting nor
     * Event, and views that are not BlockView, are ignored.
     */
    private View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof BlockView) {
                BaseEventModel event = ((BlockView) v).getBlockModel();

                if (event instanceof Meeting) {
                    showMeetingDialog((Meeting) event);
                } else if (event instanceof Event) {
                    showEventDialog((Event) event);
                }
            }
        }
    };

    private int yPos = 0;

    /**
     * Values getNavButton is expected to return; they select how instantiateItem fills a page.
     */
    public static final int ALL_EVENTS = 0;
    public static final int ALL_APPOINTMENTS = 1;
    public static final int MY_SCHEDULE = 2;

    public SchedulePagerAdapter(Context context, List<EventTrack> eventTracks) {
        this.context = context;
        this.eventTracks = eventTracks;
        dbHelper = AppDelegate.getInstance().dbHelper;
    }

    /**
     * Replacing the item source rebuilds every live page through notifyDataSetChanged.
     */
    public void setEventsAdapter(BaseAdapter scheduleEventsAdapter) {
        this.scheduleEventsAdapter = scheduleEventsAdapter;
        Log.d(TAG, "setEventsAdapter: before notifyDataSetChanged");
        notifyDataSetChanged();
        Log.d(TAG, "setEventsAdapter: after notifyDataSetChanged");
    }

    /**
     * POSITION_NONE tells the pager that no existing page is still valid, so each
     * notifyDataSetChanged destroys and reinstantiates all of them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "start instantiateItem position=" + position);
        int selectedNavBtn = getNavButton();

        View currentScreen = LayoutInflater.from(context).inflate(R.layout.schedule_page, container, false);

        scrollView = (ScrollView) currentScreen.findViewById(R.id.scroll_view);
        blocksLayout = (BlocksLayout) currentScreen.findViewById(R.id.blocks);
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) currentScreen.findViewById(R.id.swipe_refresh_layout);
        // Each page has its own swipe layout, captured here and handed to onRefreshPage when it is
        // pulled.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshPage(swipeLayout);
            }
        });

        // In personal-schedule mode the column count starts at zero and is set later by
        // prepareMySchedule from the overlap layout.
        if (selectedNavBtn == MY_SCHEDULE) {
            blocksLayout.setColumns(0);
        }

        blocksLayout.setDrawingCacheEnabled(true);
        blocksLayout.setAlwaysDrawnWithCacheEnabled(true);


        ArrayList<EventTrack> pageCategories = new ArrayList<>();

        // Page p shows tracks 2p and 2p+1; for example page 2 shows indexes 4 and 5.
        int firstCategoryIndexOnPage = position * 2;

        // With no track list the headers keep their layout defaults and pageCategories stays
        // empty, so the event and appointment modes place no blocks.
        if (eventTracks != null) {
            for (int i = firstCategoryIndexOnPage; i < firstCategoryIndexOnPage + COUNT_CATEGORIES_ON_PAGE; i++) {

                TextView categoryTextView = (TextView) currentScreen.findViewById(idCategoriesTextView[i % 2]);

                if (i < eventTracks.size()) {
                    categoryTextView.setVisibility(View.VISIBLE);
                    categoryTextView.setText(eventTracks.get(i).title);
                    String senderColor = eventTracks.get(i).color;
                    // An empty track color falls back to black; any other value goes through
                    // Color.parseColor.
                    categoryTextView.setBackgroundColor((TextUtils.isEmpty(senderColor)) ? Color.BLACK : Color.parseColor(senderColor));
                    pageCategories.add(eventTracks.get(i));
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the layout, as
                    // when the last page has only one track.
                    categoryTextView.setVisibility(View.INVISIBLE);
                }
            }
        }


        // Clears blocks before the mode-specific fill; a mode value matching no case leaves the
        // page with no blocks.
        blocksLayout.removeAllBlocks();
        switch (selectedNavBtn) {
            case ALL_EVENTS:
                prepareAllEvents(pageCategories, blocksLayout);
                break;
            case ALL_APPOINTMENTS:
                prepareAllAppointements(pageCategories, blocksLayout);
                break;
            case MY_SCHEDULE:
                // The personal schedule is not split by track, so the header row is removed.
                View catLayout = currentScreen.findViewById(R.id.category_layout);
                catLayout.setVisibility(View.GONE);
                prepareMySchedule(blocksLayout);
                break;
        }

        mNowView = currentScreen.findViewById(R.id.blocks_now);
        Log.d(TAG, "nowView: " + mNowView);

        container.addView(currentScreen);
        // The page view carries the tracks it displays as its tag.
        currentScreen.setTag(pageCategories);

        // Reads currentDate, which only setDate assigns.
        updateNowView(true);

        Log.d(TAG, "finish instantiateItem position=" + position);

        return currentScreen;
    }

    /**
     * Assigns each item to the leftmost column holding no item whose time span overlaps it,
     * opening a new column when all existing ones clash; spans that only touch do not clash.
     * Example in adapter order A 9–10, B 9:30–11, C 10–11: A goes to column 0; B overlaps A, so
     * column 1 is created; C only touches A's end, so it joins column 0. The result depends on
     * adapter order, since earlier items claim columns first.
     */
    private ArrayList<ArrayList<BaseEventModel>> configureEventsColumn(BaseAdapter adapter) {
        int maxColumnsCount = 0;
        ArrayList<ArrayList<BaseEventModel>> columns = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            BaseEventModel newEvent = (BaseEventModel) adapter.getItem(i);
            long newBlockStartTime = newEvent.startTime;
            long newBlockEndTime = newEvent.endTime;

            int columnIndex = 0;

            // columnIndex advances once per clashing column; when it still equals j after checking
            // column j, that column is free and the search stops.
            for (int j = 0; j < maxColumnsCount; j++) {
                ArrayList<BaseEventModel> eventsInColumn = columns.get(j);

                for (BaseEventModel event : eventsInColumn) {
                    long startTime = event.startTime;
                    long endTime = event.endTime;

                    if ((newBlockStartTime < endTime) && (newBlockEndTime > startTime)) {
                        columnIndex++;
                        break;
                    }
                }

                if (columnIndex == j) {
                    break;
                }
            }

            // Only reached when columnIndex equals the current column count, so at most one column
            // is added per item.
            if (columns.size() < columnIndex + 1) {
                columns.add(new ArrayList<BaseEventModel>());
                maxColumnsCount++;
                Log.d(TAG, "max columns = " + maxColumnsCount);
            }

            columns.get(columnIndex).add(newEvent);
        }

        return columns;
    }

    /**
     * Widens each block to the right while the next column has no block that starts or ends inside
     * its span or contains it.
     */
    private void extendColumnsOfEvents(ArrayList<ArrayList<BlockView>> columns) {
        // Runs left to right, and a block widened into column i+1 is also added to that column's
        // list, so it is tested again against column i+2 and can span several columns.
        for (int i = 0; i < columns.size() - 1; i++) {
            ArrayList<BlockView> columnLeft = columns.get(i);
            ArrayList<BlockView> columnRight = columns.get(i + 1);

            for (BlockView left : columnLeft) {
                boolean canExtend = true;
                for (BlockView right : columnRight) {
                    long leftStartTime = left.getStartTime();
                    long leftEndTime = left.getEndTime();
                    long rightStartTime = right.getStartTime();
                    long rightEndTime = right.getEndTime();
                    if ((rightStartTime >= leftStartTime && rightStartTime < leftEndTime)
                            || (rightEndTime > leftStartTime && rightEndTime <= leftEndTime)
                            || (rightStartTime < leftStartTime && rightEndTime > leftEndTime)) {
                        canExtend = false;
                        break;
                    }
                }

                if (canExtend) {
                    // Grows the block's span by one column.
                    left.setColumnEnd(left.getColumnEnd() + 1);
                    columnRight.add(left);
                }
            }
        }
    }

    /**
     * Each Event is drawn in the column of the on-page track whose id matches its categoryId, in
     * that track's color; events of tracks on other pages are skipped. Expects the events adapter
     * to hold Event items in this mode.
     */
    private void prepareAllEvents(ArrayList<EventTrack> pageCategories, BlocksLayout blocksLayout) {
        Log.d(TAG, "prepareAllEvents: start");

        for (int i = 0; i < scheduleEventsAdapter.getCount(); i++) {
            Event event = (Event) scheduleEventsAdapter.getItem(i);

            int column = -1;
            String color = "#000000";

            for (int j = 0; j < pageCategories.size(); j++) {
                EventTrack eventTrack = pageCategories.get(j);
                if (event.categoryId == eventTrack.id) {
                    column = j;

                    color = eventTrack.color;
                    break;
                }
            }

            if (column != -1) {
                BlockView blockView = new BlockView(context, event, color, column);
                blockView.setOnClickListener(blockClickListener);

                blocksLayout.addBlock(blockView);
            }
        }
    }

    /**
     * Each Meeting goes to the first on-page category with the same meetingStatus, taking its
     * column index and color; meetings matching none are not drawn.
     */
    private void prepareAllAppointements(ArrayList<EventTrack> pageCategories, BlocksLayout blocksLayout) {
        Log.d(TAG, "prepareAllAppointements: start");
        for (int j = 0; j < scheduleEventsAdapter.getCount(); j++) {
            Meeting blockModel = (Meeting) scheduleEventsAdapter.getItem(j);

            for (int column = 0; column < pageCategories.size(); column++) {
                EventTrack category = pageCategories.get(column);

                if (blockModel.meetingStatus == category.meetingStatus) {
                    String color = category.color;

                    BlockView blockView = new BlockView(context, blockModel, color, column);
                    blockView.setOnClickListener(blockClickListener);

                    blocksLayout.addBlock(blockView);
                    break;
                }
            }
        }
    }


    /**
     * Lays out all items by time overlap instead of by track: configureEventsColumn picks the
     * columns, the layout gets that many, and blocks are widened afterwards. blockViews mirrors
     * the column lists with views so extendColumnsOfEvents can test and widen them.
     */
    private void prepareMySchedule(BlocksLayout blocksLayout) {
        Log.d(TAG, "prepareMySchedule: start");

        ArrayList<ArrayList<BaseEventModel>> columns = configureEventsColumn(scheduleEventsAdapter);
        ArrayList<ArrayList<BlockView>> blockViews = new ArrayList<>(columns.size());

        blocksLayout.setColumns(columns.size());

        for (int i = 0; i < columns.size(); i++) {
            ArrayList<BlockView> blockViewColumn = new ArrayList<>();
            blockViews.add(blockViewColumn);

            for (BaseEventModel blockModel : columns.get(i)) {

                String color = colorFromEvent(blockModel);

                BlockView blockView = new BlockView(context, blockModel, color, i);
                blockView.setOnClickListener(blockClickListener);

                blocksLayout.addBlock(blockView);

                blockViewColumn.add(blockView);
            }
        }

        extendColumnsOfEvents(blockViews);
    }

    /**
     * Meetings take the color of the meeting category with the same meetingStatus, the last match
     * winning since the loop does not stop; unmatched meetings and other model types keep light
     * gray. Events take their category's color from the database.
     */
    private String colorFromEvent(BaseEventModel blockModel) {
        String mColor = "#cccccc";
        if (blockModel instanceof Meeting) {
            for (EventTrack category : getMeetingCategories()) {
                if (category.meetingStatus == ((Meeting) blockModel).meetingStatus) {
                    mColor = category.color;
                }
            }
        } else if (blockModel instanceof Event) {
            mColor = dbHelper.getEventCategoryColorByCategoryId(((Event) blockModel).categoryId);
        }
        return mColor;
    }

    private void updateNowView(boolean scrollTo) {
        DateTime now = DateTime.now();
        // The marker is visible only when the current instant lies strictly between the start of
        // currentDate's day and the start of the next day, both in currentDate's zone.
        boolean isToday = now.isAfter(currentDate.withTimeAtStartOfDay()) && now.isBefore(currentDate.plusDays(1).withTimeAtStartOfDay());
        mNowView.setVisibility(!isToday ? View.GONE : View.VISIBLE);
        if (isToday && scrollTo) {
            final ScrollView scroll = scrollView;
            final View view = mNowView;
            // Posted so the scroll view has a measured height when the offset is taken. The target
            // is a point half the viewport below the marker, so scrolling to it leaves room
            // beneath the marker. Local finals pin this page's views, because a later page build
            // may reassign the fields before the runnable runs.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int offset = scroll.getHeight() / 2;
                    view.requestRectangleOnScreen(new Rect(0, offset, 0, offset), true);
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Two tracks per page, rounded up: 5 tracks give 3 pages, 0 give none, and a null list
        // still gives 1 page.
        int count = eventTracks == null ? 1 : eventTracks.size();
        return count % 2 == 0 ? count / 2 : count / 2 + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so the pager has no adapter state to restore.
        return null;
    }

    /**
     * Source of the meeting colors used in the personal schedule.
     */
    protected abstract ArrayList<EventTrack> getMeetingCategories();

    /**
     * Display mode for new pages; expected to be one of ALL_EVENTS, ALL_APPOINTMENTS or
     * MY_SCHEDULE.
     */
    public abstract int getNavButton();

    protected abstract void onRefreshPage(SwipeRefreshLayout swipeLayout);

    public abstract void showEventDialog(Event event);

    public abstract void showMeetingDialog(Meeting appointment);

    /**
     * Does not notify the pager; the new list affects page count and headers only at the next
     * notifyDataSetChanged, such as from setDate or setEventsAdapter.
     */
    public void setEventTracks(List<EventTrack> eventTracks) {
        Log.d(TAG, "setEventTracks");
        this.eventTracks = eventTracks;
    }

    /**
     * A null date means now; the change rebuilds every live page.
     */
    public void setDate(DateTime date) {
        currentDate = (date == null) ? DateTime.now() : date;
        notifyDataSetChanged();
    }
}
