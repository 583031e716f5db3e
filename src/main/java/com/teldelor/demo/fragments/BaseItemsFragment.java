/*
 * Serves as the shared base for list screens. It wraps the ListFragment's own list in a
 * pull-to-refresh layout and adds an auto-scrolling sponsor banner as a list header, and
 * subclasses supply the adapter and row handling through createAdapter and detailsForObject. A
 * pull starts the spinner and asks SynchronizationService to synchronize, and a "db_updated"
 * notification received while attached stops it. Order matters: onCreateView creates
 * swipeRefreshLayout, which onActivityCreated and the receiver then use. Sponsor taps open
 * exhibitor details in MainActivity or the sponsor's website.
 */
package com.teldelor.demo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.adapters.base.CachableImagePagerAdapter;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.widget.AutoScrollViewPager;
import com.teldelor.demo.ui.widget.ListFragmentSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseItemsFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener, CachableImagePagerAdapter.OnItemClickListener {

    private static final String TAG = "BaseItemsFragment";
    /**
     * Taken from the app-wide AppDelegate singleton when the fragment object is built, so every
     * subclass uses the same helper.
     */
    public final DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
    protected BaseAdapter baseAdapter;

    protected ListFragmentSwipeRefreshLayout swipeRefreshLayout;
    private AutoScrollViewPager advertViewPager;
    protected TextView emptyView;

    /**
     * Called with the adapter item id of the tapped row, already corrected for header rows.
     */
    abstract protected void detailsForObject(long id);

    /**
     * Invoked from onActivityCreated after the sponsor header has been added to the list.
     */
    abstract protected void createAdapter();

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Registered here and removed in onDetach, so database-update notifications reach this
        // fragment only while it is attached.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " +
                    context + ", intent: " + intent);
            // Any received notice stops the spinner; the receiver does not reload data itself.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the scroll position saved under the same keys in onSaveInstanceState; missing
        // keys fall back to the top of the list.
        if (savedInstanceState != null) {
            Log.d(TAG, "trying to restore listview state..");
            int index = savedInstanceState.getInt("index list", 0);
            int top = savedInstanceState.getInt("top list", 0);
            getListView().setSelectionFromTop(index, top);
        }

        // swipeRefreshLayout exists only after onCreateView, which the framework runs before this
        // method.
        swipeRefreshLayout.listView = getListView();
        swipeRefreshLayout.listView.setEmptyView(emptyView);

        // If the subclass sets the list adapter in createAdapter, adding the header first matters,
        // because older ListView versions reject addHeaderView after setAdapter.
        configureHeaderViewPager();

        createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard ListFragment view holding the list is moved into the swipe layout to fill
        // it, and the outer container becomes this fragment's view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View swipeContainer = inflater.inflate(R.layout.fragment_items_refreshing, container, false);
        swipeRefreshLayout = (ListFragmentSwipeRefreshLayout) swipeContainer.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView = new TextView(getActivity());
        emptyView.setText("No data presented");

        setHasOptionsMenu(true);

        return swipeContainer;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position counts header rows, so the header count is subtracted before asking the
        // adapter. With the sponsor banner as the one header, a tap on the first data row arrives
        // as position 1 and reads item 0. This lookup replaces the id passed in by ListView.
        id = getListAdapter().getItemId(position - getListView().getHeaderViewsCount());
        detailsForObject(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the plain empty view set in onActivityCreated with the styled one built by
        // noItems.
        getListView().setEmptyView(
                noItems(getResources().getString(R.string.widget_empty)));
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "Refreshing: start +++++++++++++++++++++");
        refreshListItems();
    }

    private void refreshListItems() {
        // The spinner stays shown until mDBUpdatedReceiver gets the db_updated notification.
        swipeRefreshLayout.setRefreshing(true);
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int i = getListView().getFirstVisiblePosition();
        outState.putInt("index list", i);
        View v = getListView().getChildAt(0);
        // Stores the first visible row's offset below the top padding, which is negative when the
        // row is partly scrolled out. For example, getTop -22 with paddingTop 8 gives -30, which
        // setSelectionFromTop later uses to put the row back at the same pixel offset. With no
        // visible child the offset is 0.
        i = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
        outState.putInt("top list", i);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSponsorPageItemClicked(Sponsor sponsor) {
        // Exhibitor details win whenever exhibitor_id is positive and the fragment is attached to
        // a MainActivity. Only otherwise is the website used, and with neither, nothing happens.
        if (sponsor.exhibitor_id > 0 && isAdded() &&
                (getActivity() instanceof MainActivity)) {
            // if sponsor item clicked has exhibitor in db, open exhibitor details
            MainActivity activity = (MainActivity) getActivity();
            activity.exhibitorsItemClicked(sponsor.exhibitor_id);
        } else if (!TextUtils.isEmpty(sponsor.website)) {
            // if sponsor has website link and no exhibitor, open link in browser
            String url = sponsor.website;
            if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
                url = HTTP + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The chooser starts only when some activity resolves the intent, which avoids
            // ActivityNotFoundException when no browser is installed.
            if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(
                        Intent.createChooser(browserIntent, "Choose browser"));
            }
        }
    }

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private void configureHeaderViewPager() {
        final int ADVERT_HEIGHT =
                getResources().getDimensionPixelSize(R.dimen.advert_height);
        advertViewPager = new AutoScrollViewPager(getActivity());
        advertViewPager.setInterval(3500); // set interval scrolling 3.5 seconds
        advertViewPager.setAutoScrollDurationFactor(10); // set animation duration
        advertViewPager.setSwipeScrollDurationFactor(10); // set manual scroll duration
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ADVERT_HEIGHT);
        advertViewPager.setLayoutParams(params);
        // The banner stays GONE, taking no space, until the sponsors query returns at least one
        // sponsor; with none it stays hidden.
        advertViewPager.setVisibility(View.GONE);
        swipeRefreshLayout.listView.addHeaderView(advertViewPager);
        dbHelper.sponsors(new OnFinishQueryCollectionListener<Sponsor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Sponsor> collection) {
                Log.d(TAG, "onSuccessCollectionQuery: " + BaseItemsFragment.this);
                if (collection.size() > 0) {
                    advertViewPager.setVisibility(View.VISIBLE);
                    CachableImagePagerAdapter adapter = new CachableImagePagerAdapter
                            (getActivity(), new ArrayList<Sponsor>(collection))
                            .setInfiniteLoop(true);
                    // Taps on banner pages come back to onSponsorPageItemClicked, with this
                    // fragment as the listener.
                    adapter.setOnItemClickListener(BaseItemsFragment.this);
                    advertViewPager.setAdapter(adapter);
                    advertViewPager.startAutoScroll();
                }
            }
        });
    }

    private TextView noItems(String message){
        TextView emptyText = new TextView(getActivity());

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        emptyText.setLayoutParams(params);

        emptyText.setTextColor(getResources().getColor(R.color.dark_gray));
        emptyText.setText(message);
        emptyText.setTextSize(12);
        // Starts hidden; ListView's empty-view handling shows it only when the adapter is empty.
        emptyText.setVisibility(View.GONE);

        // The text is added to the list's parent rather than to the list, since a ListView does
        // not accept arbitrary child views; setTextSize(12) is in sp.
        emptyText.setGravity(Gravity.CENTER);
        ((ViewGroup) getListView().getParent()).addView(emptyText);

        return emptyText;
    }
}
