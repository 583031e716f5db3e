/*
 * Shows the floor plan in a Crosswalk XWalkView and links its stands to exhibitors. The local
 * asset page loads only after the XWalkActivityDelegate reports the runtime ready, while floor
 * data is requested in parallel from FloorPlanInfoHelper. updateFloorData pushes that data into
 * the page once both the page-loaded signal and the data are present. The JS_Bind bridge,
 * registered as Android, reports page load, load completion and stand taps, each posting its work
 * to a Handler. A stand tap looks up that stand's exhibitors and then shows a notice, opens the
 * single profile, or offers a list to pick from.
 */
package com.teldelor.demo.fragments.floorplan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.FloorPlanInfoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class FloorplanMashFragment extends Fragment {

    private static final String TAG = "FloorplanMashFragment";
    /**
     * Argument key for the optional exhibitor to focus once the plan finishes loading; see
     * newInstance.
     */
    public static final String TAG_EXHIBITOR = TAG + ".exhibitor";
    private Exhibitor exhibitor;

    private final DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
    private XWalkView webView;
    private String floorData;
    private ProgressBar progress;
    /**
     * Created anew in each onCreateView; isXWalkReady and isSharedMode dereference it, so they
     * must only be called after the first onCreateView.
     */
    private XWalkActivityDelegate mActivityDelegate;
    /**
     * didUpdatedFloordata is set once floor data has been pushed into the current page and blocks
     * a second push; enableLoadFloorData is set when the page calls onPageLoaded, and no push
     * happens before it.
     */
    private boolean didUpdatedFloordata;
    private boolean enableLoadFloorData;

    private void onXWalkReady() {
        Log.d(TAG, "onXWalkReady");
        setupWebView();
    }

    public boolean isXWalkReady() {
        return mActivityDelegate.isXWalkReady();
    }

    public boolean isSharedMode() {
        return mActivityDelegate.isSharedMode();
    }

    public static FloorplanMashFragment newInstance(Exhibitor exhibitor) {

        FloorplanMashFragment fragment = new FloorplanMashFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(TAG_EXHIBITOR, exhibitor);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The retained instance keeps exhibitor, floorData and the old webView across
        // configuration changes, while onCreateView still runs again for the new view hierarchy.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            exhibitor = getArguments().getParcelable(TAG_EXHIBITOR);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the options menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get View
        View rootView = inflater.inflate(R.layout.fragment_floor_mash, container, false);

        // The first runnable runs when Crosswalk cannot be made ready and shows a red error
        // snackbar; the second runs when it is ready and sets up the page. Both check isAdded
        // because they may fire after the fragment is detached.
        mActivityDelegate = new XWalkActivityDelegate(
            getActivity(),
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "cancelCommand");
                    if (isAdded()) {
                        final Snackbar snack = Snackbar.make(webView, R.string.floorplan_error, Snackbar.LENGTH_LONG);
                        snack.getView().setBackgroundColor(Color.RED);
                        snack.show();
                    }
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onXWalkReady();
                    }
                }
            }
        );
        // A new view means a new page, so both gates reset; a retained floorData is pushed again
        // once the new page reports loaded.
        didUpdatedFloordata = false;
        enableLoadFloorData = false;
        // Init web view
        if (webView != null) {
            webView.onDestroy();
        }
        webView = (XWalkView) rootView.findViewById(R.id.web_view);
        webView.setUIClient(new XWalkUIClient(webView));
        webView.setResourceClient(new XWalkResourceClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return false;
            }
        });

        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // Created on the thread running onCreateView, the UI thread, so the posted data runnable
        // runs there, where the fields and webView are touched.
        final Handler handler = new Handler();
        TeldelorApplication.getFloorPlanInfoHelper().requestMashFloorData(new FloorPlanInfoHelper.OnUpdateFloorDataListener() {
            @Override
            public void updatedFloorData(final String floorData) {
                // isAdded is checked when the callback arrives, not again when the posted runnable
                // runs.
                if (isAdded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloorplanMashFragment.this.floorData = floorData;
                            updateFloorData();
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivityDelegate != null) {
            mActivityDelegate.onResume();
        }
    }

    private void updateFloorData() {
        // Called both when data arrives and when the page loads, so whichever comes second does
        // the push. Example: data arrives first while enableLoadFloorData is false and nothing
        // happens; onPageLoaded then sets the flag, the check passes and didUpdatedFloordata turns
        // true, so any later call does nothing.
        if (isXWalkReady() && enableLoadFloorData && !TextUtils.isEmpty(floorData) && !didUpdatedFloordata) {
            didUpdatedFloordata = true;
            // floorData is spliced verbatim into the script, so it must already be a valid
            // JavaScript expression.
            webView.load("javascript:setFloorData("+ floorData +")", null);
        }
    }

    private void setFocusOnExhibitor(Exhibitor exhibitor) {
        if (isXWalkReady() && exhibitor != null && didUpdatedFloordata) {
            // The stand title may list several stands separated by commas; TextUtils.split gives
            // an empty array for an empty title.
            String[] stands = TextUtils.split(exhibitor.stand.title, ",");
            if (stands.length > 0) {
                String standName = null;
                for (String stand : stands) {
                    // Picks the first trimmed stand whose text occurs anywhere in floorData.
                    // Example: title "A1, B2" with only "B2" in the data gives focusOnStand("B2").
                    // Being a substring test, "A1" also matches when the data holds only "A10".
                    if (floorData.contains(stand.trim())) {
                        standName = stand.trim();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(standName) && isXWalkReady()) {
                    webView.load("javascript:focusOnStand(\"" + standName + "\")", null);
                }
            }
        }
    }

    /**
     * Reached only from the ready runnable; the binding is added before the page loads so the page
     * can reach it from its first script.
     */
    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        if (isXWalkReady()) {
            webView.addJavascriptInterface(new JS_Bind(), "Android");
            webView.load("file:///android_asset/floorPlan/index.html", null);
        }
    }

    /**
     * Calls from JavaScript are not guaranteed to arrive on the UI thread, so each method posts
     * its work to mHandler, which is bound to the thread that constructs the bind inside
     * setupWebView.
     */
    public class JS_Bind {
        private static final String TAG = "JS_Bind";
        private final Handler mHandler;

        JS_Bind() {
            mHandler = new Handler();
        }

        /**
         * Both annotations are present so the method is exposed whichever of the Crosswalk or
         * Android WebView annotations is checked.
         */
        @JavascriptInterface
        @android.webkit.JavascriptInterface
        public void onPageLoaded() {
            Log.d(TAG, "did page XWalkView");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the second gate of updateFloorData and retries the push in case the
                    // data came first.
                    enableLoadFloorData = true;
                    updateFloorData();
                }
            });
        }

        @JavascriptInterface
        @android.webkit.JavascriptInterface
        public void finishLoading() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without pushed data the progress bar stays visible and no stand is focused.
                    if (didUpdatedFloordata) {
                        progress.setVisibility(View.GONE);
                        // Set focus / selected on current exhibitor if needed
                        if (exhibitor != null) {
                            setFocusOnExhibitor(exhibitor);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        @android.webkit.JavascriptInterface
        public void tapByStand(final String param) {
            Log.d(TAG, "Tapped stand with id " + param);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectExhibitorsOnStand(param);
                }
            });
        }
    }

    private void selectExhibitorsOnStand(String param) {
        try {
            // Example: {"titles":["Hall%20A"],"stand":"12"} gives the list ["HALL A"] and stand
            // "12". Malformed JSON or a missing key throws JSONException, which is only printed,
            // so no dialog appears.
            final JSONObject jsonObject = new JSONObject(param);
            JSONArray array = jsonObject.getJSONArray("titles");
            List<String> stands = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each title is URL-decoded and upper-cased; UTF-8 is always supported by
                    // Java, so this catch is not expected to run.
                    stands.add(URLDecoder.decode(array.getString(i), "UTF-8").toUpperCase());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String stand = jsonObject.getString("stand");
            showAlertExhibitorsOnStand(stands, stand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAlertExhibitorsOnStand(List<String> stands, final String stand) {
        Log.d(TAG, "Tapped stand with id " + stand);
        progress.setVisibility(View.VISIBLE);
        dbHelper.getExhibitorsListOnStand(stand, new OnFinishQueryCollectionListener<Exhibitor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Exhibitor> collection) {
                if (!isAdded()) {
                    return;
                }
                final List<Exhibitor> resultList = new ArrayList<>(collection);
                // No exhibitors gives a dialog naming the stand, one opens its profile directly,
                // and more than one offers a list of company names.
                if (resultList.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.no_information_for_stand)
                        .setMessage(stand)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                } else if (resultList.size() == 1){
                    showExhibitorProfile(resultList.get(0));
                } else {
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                            getActivity(),
                            android.R.layout.simple_list_item_1);
                    for (Exhibitor exhibitor : resultList) {
                        arrayAdapter.add(exhibitor.companyname);
                    }

                    new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.select_exhibitor)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setAdapter(arrayAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The adapter was filled in resultList order, so the
                                        // tapped position indexes the same exhibitor.
                                        showExhibitorProfile(resultList.get(which));
                                    }
                                })
                        .show();
                }
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void showExhibitorProfile(Exhibitor exhibitor) {
        // Guards against a list tap arriving after detach, when getActivity returns null.
        if (isAdded() && exhibitor != null) {
            Intent detailActivity = new Intent(getActivity(), ExhibitorProfileActivity.class);
            detailActivity.putExtra("is_hierarchy", true);
            detailActivity.putExtra("com.teldelor.demo.ExhibitorProfileActivity.exhibitor", exhibitor);
            startActivity(detailActivity);
        }
    }
}
