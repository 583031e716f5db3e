/*
 * Lists sponsors and partners grouped under alphabetically sorted category headers, with
 * pull-to-refresh. The last JSON is cached in shared preferences and parsed on a background thread
 * at creation. The parsed list is posted back to the main thread and pushed into the adapter. A
 * backend request then fetches the list again, and only a non-empty response that differs from the
 * current text is re-parsed. The cache is written only when parsing yields at least one entry.
 */
package com.teldelor.demo.fragments.sponsor_partners;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.ui.widget.ListFragmentSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayAppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorsFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG               = "SponsorsFragment";

    /**
     * Shared-preferences key holding the raw sponsor JSON.
     */
    private static final String TAG_SPONSORS      ="sponsors&partners";

    ListFragmentSwipeRefreshLayout swipeRefreshLayout;
    SponsorsRecyclerViewAdapter adapter;

    /**
     * Raw JSON currently shown. It is null when nothing is cached, and prepareList and the
     * TextUtils checks treat that as empty.
     */
    String listText = "";

    /**
     * Flattened rows, each category header followed by its sponsors. The list is replaced as a
     * whole on the main thread, never edited in place.
     */
    List<SponsorsRecyclerViewAdapter.SponsorPartner> sponsors = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps listText and sponsors across rotation, so the parse and
        // request run only once.
        setRetainInstance(true);

        listText = AppDelegate.getInstance().getSharedPreferences().getString(TAG_SPONSORS, null);
        updateSponsorsList();
        requestList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the ListFragment's list view to the custom refresh layout. This must wait for
        // onActivityCreated, because getListView needs the view built in onCreateView.
        swipeRefreshLayout.listView = getListView();
        adapter = new SponsorsRecyclerViewAdapter(getActivity());
        // The background parse started in onCreate may already be done, so current sponsors are
        // pushed now. Otherwise its posted runnable calls updateAdapter later.
        updateAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ListFragment's default content, with list and loading indicator, is nested inside
        // the refresh layout so pull-to-refresh wraps the list.
        View listContent = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        swipeRefreshLayout = (ListFragmentSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.addView(listContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(this);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getListView().setEmptyView(noItems(getResources().getString(R.string.widget_empty)));
    }

    @Override
    public void onRefresh() {
        refreshListItems();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.setItems(sponsors);
            // The adapter is attached only once there is JSON text. Until then the ListFragment
            // keeps showing its loading state rather than the empty view.
            if (getListAdapter() == null && !TextUtils.isEmpty(listText)) {
                setListAdapter(adapter);
            }
        }
    }


    private void updateSponsorsList() {

        // Bound to the calling main thread, so the parsed result is assigned and shown there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SponsorsRecyclerViewAdapter.SponsorPartner> list = prepareList(listText);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sponsors = list;
                        // An unparseable or empty response, for example "[]", gives zero rows and
                        // is not written to the cache.
                        if (sponsors.size() > 0) {
                            TrayAppPreferences defs = AppDelegate.getInstance().getSharedPreferences();
                            defs.put(TAG_SPONSORS, listText);
                        }

                        updateAdapter();
                    }
                });
            }
        }).start();
    }

    private void requestList() {

        Map<String, String> params = new HashMap<>();
        params.put("event_id", Long.toString(AppDelegate.getInstance().getExhibition().id));
        ApiCommunicator.sharedInstance().receiveGet("sponsorlist", params, TAG, new ApiCommunicator.ApiCommunicatorReceiver() {
            @Override
            public void receiveResponse(String response, String tag) {
                // Every outcome stops the pull-to-refresh spinner if refreshRefreshListItems
                // started it.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // The comparison ignores case, so a response differing from the shown text only in
                // letter case is not reloaded.
                if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(listText)) {
                    listText = response;
                    updateSponsorsList();
                }
            }

            @Override
            public void receiveError(int errorCode, String reasonPhrase, String tag) {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // On failure the adapter is attached anyway, so the list leaves its loading state
                // and shows the cached rows or the empty view.
                if (adapter != null && getListAdapter() == null) {
                    setListAdapter(adapter);
                }
            }

            @Override
            public void noInternetConnection(String tag) {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (adapter != null && getListAdapter() == null) {
                    setListAdapter(adapter);
                }
            }
        });
    }

    /**
     * Builds the flat row list. Each category object becomes a header row from "category", and
     * each entry of its "items" array becomes a row with "title" and "image". Items are sorted by
     * title inside each category, categories are sorted by title, and each header is emitted
     * before its items. For example, Gold holding Zeta and Alpha plus Bronze holding nothing gives
     * Bronze, Gold, Alpha, Zeta.
     */
    private List<SponsorsRecyclerViewAdapter.SponsorPartner> prepareList(String json) {
        List<SponsorsRecyclerViewAdapter.SponsorPartner> sponsors = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {

                List<SponsorsRecyclerViewAdapter.SponsorPartner> categories         = new ArrayList<>();
                // Keyed by the header instance itself, so the later lookup uses the same objects
                // stored here.
                Map<SponsorsRecyclerViewAdapter.SponsorPartner, List<SponsorsRecyclerViewAdapter.SponsorPartner>> categoriesSponsors = new HashMap<>();

                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject category = array.getJSONObject(i);
                    SponsorsRecyclerViewAdapter.SponsorPartner categorySponsor = new SponsorsRecyclerViewAdapter.SponsorPartner(category.optString("category"));
                    categories.add(categorySponsor);

                    List<SponsorsRecyclerViewAdapter.SponsorPartner> sponsorsList = new ArrayList<>();
                    JSONArray items = category.getJSONArray("items");
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        sponsorsList.add(new SponsorsRecyclerViewAdapter.SponsorPartner(item.optString("title"), item.optString("image")));
                    }

                    Collections.sort(sponsorsList, new Comparator<SponsorsRecyclerViewAdapter.SponsorPartner>() {
                        @Override
                        public int compare(SponsorsRecyclerViewAdapter.SponsorPartner lhs, SponsorsRecyclerViewAdapter.SponsorPartner rhs) {
                            return lhs.title.compareTo(rhs.title);
                        }
                    });
                    categoriesSponsors.put(categorySponsor, sponsorsList);
                }

                Collections.sort(categories, new Comparator<SponsorsRecyclerViewAdapter.SponsorPartner>() {
                    @Override
                    public int compare(SponsorsRecyclerViewAdapter.SponsorPartner lhs, SponsorsRecyclerViewAdapter.SponsorPartner rhs) {
                        return lhs.title.compareTo(rhs.title);
                    }
                });

                // Flattening happens only after the whole array has parsed. A JSONException
                // anywhere therefore returns an empty list rather than a partial one.
                for (SponsorsRecyclerViewAdapter.SponsorPartner c : categories) {
                    sponsors.add(c);
                    for(SponsorsRecyclerViewAdapter.SponsorPartner s : categoriesSponsors.get(c)) {
                        sponsors.add(s);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sponsors;
    }

    private void refreshListItems() {
        // Shows the spinner for a manual refresh. The request's response and error handlers hide
        // it again.
        swipeRefreshLayout.setRefreshing(true);
        requestList();
    }

    /**
     * Builds the centered text shown when the list has no rows. It starts hidden because ListView
     * toggles an empty view's visibility itself. It is added to the list's parent because an empty
     * view must be in the hierarchy to appear.
     */
    private TextView noItems(String text) {
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        emptyView.setTextColor(getResources().getColor(R.color.dark_gray));
        emptyView.setText(text);
        emptyView.setTextSize(12);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        return emptyView;
    }
}
