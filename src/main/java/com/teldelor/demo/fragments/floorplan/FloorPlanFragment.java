/*
 * Shows the floor plan in a WebView: HTML and base URL come from the application's
 * FloorPlanInfoHelper, while hall outlines and floor info come from the database helper.
 * onCreateView turns the halls into a JavaScript object literal and sets up the WebView with a
 * JavaScript bridge named Android. It then loads the HTML. When the bridge's didPageLoaded
 * callback fires, the captured floor info and hall data are pushed into the page's FloorPlan
 * object, hall 0 is selected and the view is fitted. A hall tap reported through the bridge opens
 * HallPlanActivity for that hall.
 */
package com.teldelor.demo.fragments.floorplan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.HallPlanActivity;
import com.teldelor.demo.models.Hall;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.FloorPlanInfoHelper;
import com.teldelor.demo.tools.WebAppInterface;
import com.teldelor.demo.tools.json.JsonWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FloorPlanFragment extends Fragment {
    private static final String TAG = "FloorPlanFragment";

	public FloorPlanFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get View
		View rootView = inflater.inflate(R.layout.fragment_floor_plane, container, false);
		FloorPlanInfoHelper floorPlanHelper = TeldelorApplication.getFloorPlanInfoHelper();
		String html = floorPlanHelper.getHtml();
		String baseUrl = floorPlanHelper.getBaseUrl();
        Log.d(TAG, "baseUrl: " + baseUrl);
		// Get FP info
		ArrayList<Hall> halls = AppDelegate.getInstance().dbHelper.getAllHalls();
		// Declared final because the anonymous bridge in setupWebView captures it and injects it
		// into the page later.
		final String floorInfo = AppDelegate.getInstance().dbHelper.getFloorInfo();
        Log.d(TAG, "floorInfo: " + floorInfo);
		// Init web view
		WebView floorPlaneWeb = (WebView) rootView.findViewById(R.id.web_view);
		final String data = makeDataCoords(halls);
        Log.d(TAG, "data: " + data);
		setupWebView(floorPlaneWeb, floorInfo, data);
		floorPlaneWeb.loadDataWithBaseURL("file://" + baseUrl, html, "text/html", "UTF-8", null);

		return rootView;
	}

	private void setupWebView(WebView webView, final String floorInfo, final String data) {
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage serve the page script and the bridge calls; wide viewport
		// plus overview mode open the page zoomed out to its full width, with pinch zoom on but
		// the on-screen zoom buttons hidden.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Caching is off so each load reads the current files rather than a stored copy.
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// These two setters exist from API 16 onward, hence the version check; they stop scripts
		// in file URLs from reading other files or cross-origin content.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		// Exposed to page scripts as the global object Android; the page calls back through it on
		// load and on taps.
		webView.addJavascriptInterface(new WebAppInterface(getActivity(), webView) {
			@Override
			protected void didFinishLoadInfo(WebView webView, String param) {
				Log.d("WebAppInterface", "didFinishLoadInfo");
			}

			@Override
			protected void didTapOnStand(WebView webView, String param) {
				Log.d("WebAppInterface", "Tapped stand with id " + param);
			}

			@Override
			protected void didTapOnHall(WebView webView, String param) {
				Log.d("WebAppInterface", "Tapped hall with id " + param);
                Intent intent = new Intent(FloorPlanFragment.this.getActivity().getApplicationContext(),
                        HallPlanActivity.class);
                // param must be a decimal id string, since Long.valueOf throws
                // NumberFormatException otherwise.
                intent.putExtra("hall_id", Long.valueOf(param));
                intent.putExtra("is_hierarchy", true);
                FloorPlanFragment.this.startActivity(intent);
			}

			@Override
			protected void didPageLoaded(WebView webView) {
				Log.d("WebAppInterface", "did page loaded " + webView.toString());

				// floorInfo and data are spliced verbatim into javascript: URLs, so each must
				// already be a valid JavaScript expression; backgrounds and hall data are set
				// before hall 0 is selected and the view fitted.
				webView.loadUrl("javascript:FloorPlan.setBackgrounds(" + floorInfo + ")");
				webView.loadUrl("javascript:FloorPlan.setData(" + data + ")");
				webView.loadUrl("javascript:FloorPlan.setHall(0)");
				webView.loadUrl("javascript:FloorPlan.windowFit()");
			}
		}, "Android");
	}

	private class FloorWebViewClient extends WebViewClient {
		private static final String TAG = "FloorWebViewClient";
		private String mUrl;
		private boolean mLoadingFinished = false;
        private WeakReference<WebView> mReference;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon) {
			Log.d(TAG, "onPageStarted: " + url);
			if (mUrl == null) {
				mUrl = url;
				mLoadingFinished = false;
                mReference = new WeakReference<>(view);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "start onPageFinished view " + view + ", url: " + url);
			// If url == mUrl and mLoadingFinished == false it is normal loading page
			if (startsWith(url, mUrl) && !mLoadingFinished) {
				mLoadingFinished = true;
				mUrl = null;
			} else if (mUrl == null) {
				view.setWebViewClient(new FloorWebViewClient());
				mLoadingFinished = true;
			}
            Log.d(TAG, "finish onPageFinished");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean res = false;
			Log.d(TAG, "shouldOverrideUrlLoading url: " + url);
			String[] urlParts = url.split("/");
			String entity = urlParts[urlParts.length - 2];
			String param = urlParts[urlParts.length - 1];
			Log.d(TAG, "-------------entity: '"+entity+"'");
			Log.d(TAG, "-------------param : '"+param+"'");

			if ("hall".equals(entity)) {
				Log.d(TAG, "Tapped hall with id " + param);
				res = true;
			} else if ("finishLoad".equals(entity)) {
				Log.d(TAG, "finishLoad " + param);
				res = true;
			} else {
				res = super.shouldOverrideUrlLoading(webView, url);
			}
			return res;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Log.d(TAG, "on load resource: " + url);
		}

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        private boolean startsWith(String str, String prefix) {
			Log.d(TAG, "starts with str: " + str + ", prefix: " + prefix);
			return str != null && prefix != null && str.startsWith(prefix);
		}
	}

	/**
	 * Produces a JavaScript object literal with single-quoted keys, keyed by hall id. Example:
	 * hall 5 whose coords parse to (10,20) and (30,40) gives
	 * {'halls':{'5':{'points':[[10,20],[30,40]],'stands':{}}}}; an empty hall list gives
	 * {'halls':{}}.
	 */
	private String makeDataCoords(ArrayList<Hall> halls) {
		StringBuilder hallResult = new StringBuilder("{'halls':{");
		List<String> hallsArray = new ArrayList<String>();
		for (int i = 0; i < halls.size(); i++) {
			Hall hall = halls.get(i);
			// Each hall's raw coords string is parsed by JsonWorker into x/y string pairs; stands
			// are always emitted empty.
			ArrayList<Pair<String, String>> coords = JsonWorker.parseCoords(hall.coords);
			StringBuilder data = new StringBuilder("");
			data.append("'").append(hall.id).append("'")
					.append(":")
					.append( "{")
					.append("'points':[")
					.append(buildCoord(coords))
					.append("],")
					.append("'stands':{}")
					.append("}");
			hallsArray.add(data.toString());
		}

		hallResult.append(TextUtils.join(",", hallsArray));
		hallResult.append("}}");

		return hallResult.toString();
	}

	/**
	 * Joins pairs as [x,y] separated by commas without quoting, so the values land in the script
	 * as raw tokens and must be numeric text; no pairs yields an empty string, giving 'points':[].
	 */
	private String buildCoord(ArrayList<Pair<String, String>> coords) {
		List<String> coordArray = new ArrayList<String>();
		for (int j = 0; j < coords.size(); j++) {
			StringBuilder data = new StringBuilder();
			data.append("[").append(coords.get(j).first).append(",")
					.append(coords.get(j).second).append("]");
			coordArray.add(data.toString());
		}
		return TextUtils.join(",", coordArray);
	}
}
