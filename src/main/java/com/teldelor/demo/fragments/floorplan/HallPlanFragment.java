/*
 * Shows the exhibition halls as swipeable pages, each a WebView running a floor-plan HTML page
 * that is driven through `FloorPlan.*` JavaScript calls. Halls come from `DBHelper`, and each
 * hall's stands are turned into an object literal that is cached per hall and handed to the page.
 * The pager adapter keeps at most three WebViews and reuses them for other halls. `loadedPages`
 * holds the halls whose pages are still loading; while it is in play, the loading overlays stay up
 * and the filters menu item stays disabled. Results from the filters screen recompute the
 * highlighted stands and move the pager to the hall of the first match.
 */
package com.teldelor.demo.fragments.floorplan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.FloorPlanFiltersActivity;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.Hall;
import com.teldelor.demo.models.Stand;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.FloorPlanInfoHelper;
import com.teldelor.demo.tools.WebAppInterface;
import com.teldelor.demo.tools.json.JsonWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HallPlanFragment extends Fragment {

    public static final String TAG = "HallPlan";
    /**
     * Serves both as the request code for the filters activity and as the item id of the filters
     * menu item, so `onOptionsItemSelected` and `onActivityResult` both key off it.
     */
    private static final int FILTERS_INTENT = 1;

    public ViewPager viewPager;

    private String baseUrl;
    private String html;
    private String hallsInfo;

    /**
     * Maps a hall id to the stands literal built by `prepareData`; `standsInfo` fills it lazily,
     * so each hall's stands are read from the database once per view creation.
     */
    private HashMap<Long, String> stands;

    public ArrayList<Hall> halls = new ArrayList<>();
    /**
     * Stand ids matching the current filters; every page highlights them, after `standId`, when it
     * is prepared.
     */
    public ArrayList<Long> highLiteStands = new ArrayList<>();

    public int hallsSize;

    /**
     * Stand id from the launching intent, 0 when the extra is absent; each page highlights it
     * before the filter matches.
     */
    public long standId;

    public Map<String, String> filterParams = new HashMap<>();

    /**
     * Hall ids whose page was told to load but has not yet reported `didFinishLoadInfo`; both
     * loading paths add to it and only that callback removes from it.
     */
    public Set<Long> loadedPages;

    private LinearLayout downloadLayout;
    private LinearLayout downloadPlanLayout;
    private View bigProgress;
    private MenuItem filtersMenuItem;

    /**
     * Index into `halls` of the visible page; it starts from the intent's hall id and follows
     * swipes.
     */
    private int currentHallPosition;

    private DBHelper dbHelper;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, `onCreateOptionsMenu` is not called and `filtersMenuItem` stays null.
        setHasOptionsMenu(true);

        View layout = inflater.inflate(R.layout.fragment_hall_plan, container, false);
        bigProgress = layout.findViewById(R.id.progress_bar);
        bigProgress.setVisibility(View.GONE);

        FloorPlanInfoHelper infoHelper = TeldelorApplication.getFloorPlanInfoHelper();
        html = infoHelper.getHtml();
        baseUrl = infoHelper.getBaseUrl();
        stands = new HashMap<>();

        dbHelper = AppDelegate.getInstance().dbHelper;
        hallsInfo = dbHelper.getHallsInfo();
        highLiteStands = new ArrayList<>();
        loadedPages = new HashSet<>();

        // If no hall has this id, the search below finds nothing and `currentHallPosition` keeps
        // its field value, 0 on a fresh fragment.
        long hallId = getActivity().getIntent().getLongExtra("hall_id", 22);
        Log.d("HallPlan.onCreateView", "hallId " + hallId);
        standId = getActivity().getIntent().getLongExtra("stand_id", 0);
        Log.d("HallPlan.onCreateView", "standIs " + standId);
        downloadLayout = (LinearLayout) layout.findViewById(R.id.download_layout);

        downloadPlanLayout = (LinearLayout) layout.findViewById(R.id.download_plan_layout);

        viewPager = (ViewPager) layout.findViewById(R.id.view_pager);

        halls = dbHelper.getAllHalls();

        // Returning true consumes every touch, so while this overlay is visible the plan
        // underneath cannot be panned or tapped.
        downloadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        downloadPlanLayout.setBackgroundColor(ColorManager.getSecondaryTintColor());
        downloadPlanLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Linear search that stops at the first hall with a matching id.
        for (int i = 0; i < halls.size(); i++) {
            if (halls.get(i).id == hallId) {
                currentHallPosition = i;
                break;
            }
        }
        Log.d("HallPlan.onCreateView", "position = " + currentHallPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("HallPlan.onPageSelected", "selected: " + position + " ");
                currentHallPosition = position;
                if ((position == 0) || (position == hallsSize - 1)) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Log.d("HallPlan.onCreateView", "finish create view: " + layout);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is set in `onStart` rather than `onCreateView`, so each start gives the
        // pager a fresh adapter with three empty slots, and every visible page gets a newly built
        // WebView.
        viewPager.setAdapter(new FloorPlanPagerAdapter());
        viewPager.setCurrentItem(currentHallPosition);
    }


    /**
     * Points an already loaded WebView at another hall without reloading the HTML. It marks the
     * hall as loading, raises the overlay and disables filters, then pushes the data; the
     * `didFinishLoadInfo` callback for this hall id removes the mark again.
     */
    public void prepareHall(int position, WebView webView) {

        Log.d("HallPlan", "prepare hall for webView: " + webView);
        long hallId = halls.get(position).id;
        loadedPages.add(hallId);

        Log.d("HallPlan", "added to loaded pages: " + loadedPages.toString());

        downloadLayout.setVisibility(View.VISIBLE);
        if (filtersMenuItem != null) {
            filtersMenuItem.setEnabled(false);
        }

        // Same call order as `didPageLoaded`, minus `setBackgrounds`, which is pushed only when a
        // WebView first loads its page.
        webView.loadUrl("javascript:FloorPlan.setData(" + standsInfo(hallId) + ")");
        webView.loadUrl("javascript:FloorPlan.setHall(" + hallId + ")");
        webView.loadUrl("javascript:FloorPlan.standHighlight(" + standId + ")");
        for (Long id : highLiteStands) {
            webView.loadUrl("javascript:FloorPlan.standHighlight(" + id + ")");
        }
        webView.loadUrl("javascript:FloorPlan.windowFit()");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("HallPlan", "onCreateOptionsMenu");

        // The item id equals `FILTERS_INTENT`. The item starts disabled and is enabled only from
        // the WebView callbacks once loading has settled.
        filtersMenuItem = menu.add(0, FILTERS_INTENT, 0, "delete");
        filtersMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        filtersMenuItem.setIcon(android.R.drawable.ic_menu_search);
        filtersMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Current params go out as a `HashMap`, which is `Serializable`. The plan overlay is
        // raised and the item disabled while the filters screen is open.
        if (id == filtersMenuItem.getItemId()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), FloorPlanFiltersActivity.class);
            intent.putExtra("filter_params", (HashMap)filterParams);
            startActivityForResult(intent, FILTERS_INTENT);
            downloadPlanLayout.setVisibility(View.VISIBLE);
            filtersMenuItem.setEnabled(false);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("HallPlan", "onActivityResult intent: " + intent);

        super.onActivityResult(requestCode, resultCode, intent);
        // Defaults to the visible page, so without filter matches the pager does not move.
        int position = viewPager.getCurrentItem();
        // the filters screen returns no intent when closed without applying
        if (requestCode == FILTERS_INTENT && intent != null) {
            filterParams = (HashMap<String, String>) intent.getSerializableExtra("filter_params");
        }
        // Runs even when no new params arrived, re-querying with the last known filters.
        highLiteStands = dbHelper.obtainStandsIdByFilterParams(filterParams);
        Log.d("HallPlan", "high lite stand: " + highLiteStands.toString());

        // Jumps to the hall of the first matched stand. The loop has no break, so the last hall
        // with that id would win. For example, if stand `highLiteStands[0]` lies in the hall at
        // index 2, the pager moves to page 2. The new highlights reach only pages prepared after
        // this point.
        if (highLiteStands.size() != 0) {
            long hallId = dbHelper.obtainStandById(highLiteStands.get(0)).hallId;
            for (int i = 0; i < halls.size(); i++) {
                if (halls.get(i).id == hallId) {
                    position = i;
                }
            }

        }

        if (viewPager.getCurrentItem() != position) {
            Log.d("HallPlan", "set current page: " + position);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Builds a WebView wired to this hall's data and marks the hall as loading; the caller loads
     * the HTML afterwards, which later triggers `didPageLoaded`.
     */
    private WebView createWebViewForPosition(int position) {
        WebView webView = new WebView(getActivity());
        long hallId = halls.get(position).id;
        setupWebView(webView, hallsInfo, standsInfo(hallId), hallId);
        loadedPages.add(hallId);
        return webView;
    }

    /**
     * Returns the cached literal for the hall, building and storing it on first use.
     */
    private String standsInfo(long hallId) {
        String standCoords = stands.get(hallId);
        if (standCoords == null) {
            standCoords = prepareData(hallId);
            stands.put(hallId, standCoords);
        }
        return standCoords;
    }

    /**
     * `info`, `data` and `hallId` are captured by the bridge at creation, so `didPageLoaded`
     * always pushes the hall this WebView was first built for. The bridge is exposed to the page's
     * scripts under the name "Android".
     */
    private void setupWebView(WebView webView, String info, String data, long hallId) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // These file-URL access settings exist only from API 16, so they are guarded by the SDK
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        WebAppInterface webAppInterface = new WebAppInterface(getActivity(), webView) {
            @Override
            protected void didTapOnStand(WebView webView, String param) {
                // `Long.parseLong` throws `NumberFormatException` if the page passes a non-numeric
                // stand id.
                showAlertExhibitorsOnStand(Long.parseLong(param));
            }

            @Override
            protected void didTapOnHall(WebView webView, String param) {

            }

            @Override
            protected void didFinishLoadInfo(WebView webView, String param) {
                Log.d("WebAppInterface", "didFinishLoadInfo webView: " + webView + ", param: " + param);
                // The param is boxed to `Long` so `Set.remove` matches the stored hall ids; an
                // unknown id leaves the set unchanged.
                HallPlanFragment.this.loadedPages.remove(Long.valueOf(param));
                Log.d("WebAppInterface", "loadedPages: " + loadedPages.toString());

                // Loading ends either when no hall is pending or when the visible page's hall
                // finishes, even if neighbour pages are still loading. The right side of the `==`
                // unboxes, so the ids are compared by value.
                if (loadedPages.size() == 0 || (Long.valueOf(param) == halls.get(currentHallPosition).id)) {
                    filtersMenuItem.setEnabled(true);
                    downloadLayout.setVisibility(View.GONE);
                    downloadPlanLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void didPageLoaded(WebView webView) {
                Log.d("WebAppInterface", "did page loaded " + webView.toString());
                // The order is backgrounds, stand data, hall selection, highlights, and then
                // `windowFit` last, after everything that affects the drawing has been pushed.
                webView.loadUrl("javascript:FloorPlan.setBackgrounds(" + info + ")");
                Log.d("WebAppInterface", "info " + info);
                webView.loadUrl("javascript:FloorPlan.setData(" + data + ")");
                Log.d("WebAppInterface", "data " + data);
                webView.loadUrl("javascript:FloorPlan.setHall(" + hallId + ")");
                Log.d("WebAppInterface", "hallid " + hallId);
                webView.loadUrl("javascript:FloorPlan.standHighlight(" + standId + ")");

                for (Long id : highLiteStands) {
                    webView.loadUrl("javascript:FloorPlan.standHighlight(" + id + ")");

                }

                if (loadedPages.size() == 0) {
                    filtersMenuItem.setEnabled(true);
                    downloadLayout.setVisibility(View.GONE);
                    downloadPlanLayout.setVisibility(View.GONE);

                }
                webView.loadUrl("javascript:FloorPlan.windowFit()");
            }
        };

        webView.addJavascriptInterface(webAppInterface, "Android");
    }

    /**
     * The progress bar stays visible until the query callback runs. With no exhibitors nothing is
     * shown; with one, its profile opens directly; with more, a dialog lists company names in list
     * order, so the clicked index `which` picks the same exhibitor.
     */
    private void showAlertExhibitorsOnStand(long standId) {
        Log.d(TAG, "Tapped stand with id " + standId);

        bigProgress.setVisibility(View.VISIBLE);

        dbHelper.getExhibitorsListOnStand(standId, new OnFinishQueryCollectionListener<Exhibitor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Exhibitor> exhibitorCollection) {

                if(exhibitorCollection.size() > 0){
                    final List<Exhibitor> exhibitorsList = new ArrayList<>(exhibitorCollection);

                    if (exhibitorCollection.size() == 1) {
                        showExhibitorProfile(exhibitorsList.get(0).getId());
                    } else {
                        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                        for (Exhibitor exhibitor : exhibitorsList) {
                            arrayAdapter.add(exhibitor.companyname);
                        }
                        builderSingle.setTitle(R.string.select_exhibitor);
                        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showExhibitorProfile(exhibitorsList.get(which).id);
                            }
                        });
                        builderSingle.show();
                    }
                }
                bigProgress.setVisibility(View.GONE);
            }
        });
    }


    private void showExhibitorProfile(long exhibitorId) {
        // The query callback or dialog may fire after the fragment is detached, when
        // `getActivity()` returns null.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), ExhibitorProfileActivity.class);
            intent.putExtra("is_hierarchy", true);
            intent.putExtra("com.teldelor.demo.ExhibitorProfileActivity.exhibitor.id", exhibitorId);
            startActivity(intent);
        }
    }

    /**
     * Keeps three WebView slots chosen by `position % 3`. For example, page 4 uses slot 1, so the
     * view built for page 1 is retargeted to hall 4 via `prepareHall`. Views are never destroyed,
     * only moved.
     */
    public class FloorPlanPagerAdapter extends PagerAdapter {
        private List<WebView> webViews = new ArrayList<>(3);

        public FloorPlanPagerAdapter() {
            webViews.add(null);
            webViews.add(null);
            webViews.add(null);
        }

        @Override
        public int getCount() {
            return halls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its WebView itself.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages sharing a remainder share one WebView; this relies on the pager keeping no
            // more than three pages alive at once.
            int index = position % 3;
            Log.d("HallPlan", "instantiate page " + position + ", index " + index + ", hall <" + halls.get(position) + ">, loaded pages: " + loadedPages.toString());

            // reuse old web views from pager
            WebView webView = webViews.get(index);
            if (webView == null) {
                Log.d("HallPlan", "create new webview for position " + position);
                webView = createWebViewForPosition(position);
                webView.loadDataWithBaseURL("file://" + baseUrl, html, "text/html", "UTF-8", null);
                webViews.set(index, webView);
            } else {
                Log.d("HallPlan", "reuse old webview for position " + position);
                prepareHall(position, webView);
            }

            // add web view into viewpager
            if (webView.getParent() != null) {
                container.removeView(webView);
                Log.d("HallPlan", "remove view: " + webView.toString());
            }
            Log.d("HallPlan", "use view: " + webView.toString());
            container.addView(webView);

            return webView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are left attached here; they are detached in `instantiateItem` when their slot
            // is reused.
            Log.d("HallPlan", "destroyItem on position " + position + ", object: " + object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoring the adapter starts from scratch.
            return null;
        }
    }

    //--------------------------------
    // Преобразование данных в формат JSON, используемый для построения плана
    //--------------------------------
    private String prepareCoords(ArrayList<Pair<String, String>> coordsArray) {
        // Turns each coordinate pair into "[x,y]" and joins them with commas. For example,
        // (10,20),(30,40) becomes "[10,20],[30,40]"; an empty list gives "".
        String[] array = new String[coordsArray.size()];
        for (int i = 0; i < coordsArray.size(); i++) {
            array[i] = "[" + coordsArray.get(i).first + "," + coordsArray.get(i).second + "]";
        }
        return TextUtils.join(",", array);
    }


    /**
     * Emits one `'id':{points:[...]}` entry per stand, joined with commas. For example, stand 5
     * with the pairs above becomes `'5':{points:[[10,20],[30,40]]}`.
     */
    public String prepareStands(ArrayList<Stand> standsInHall) {
        ArrayList<String> result = new ArrayList<>();
        for (Stand stand : standsInHall) {
            String coords = stand.coords;
            ArrayList<Pair<String, String>> coordsArray = JsonWorker.parseCoords(coords);
            result.add("'" + stand.id + "':" + "{points:[" + prepareCoords(coordsArray) + "]}");
        }
        return TextUtils.join(",", result);
    }

    /**
     * For hall 3 containing only stand 5, this yields
     * `{halls:{'3':{points:{},stands:{'5':{points:[[10,20],[30,40]]}}}}}`. The result is a
     * JavaScript object literal with single-quoted keys, not strict JSON, and it is pasted
     * directly into the `setData` call.
     */
    public String prepareData(long hallId) {
        ArrayList<Stand> standsInHall = dbHelper.obtainStandsByHallId(hallId);
        String result = "{halls:{'" + hallId + "':" + "{points:{},stands:{" + prepareStands(standsInHall) + "}}}}";

        return result;
    }
}
