/*
 * Tracks when the first page load in a WebView finishes, ignoring further page starts during that
 * load, and logs navigation and resource loads.
 */
package com.teldelor.demo.tools;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class FloorWebViewClient extends WebViewClient {
    private static final String TAG = "FloorWebViewClient";
    private boolean mLoadingFinished = false;
    /**
     * The URL of the load being tracked; only the first onPageStarted after a reset records it, so
     * later starts keep the original URL.
     */
    private String mUrl;
    private WeakReference<WebView> mReference;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.e(TAG, "onPageStarted: " + url);
        if (mUrl == null) {
            mUrl = url;
            mLoadingFinished = false;
            mReference = new WeakReference<>(view);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "start " + "onPageFinished" + " , " + "view " + view + ", " + "url" + ": " + url);
        // A finish whose URL starts with the tracked URL ends that load and clears mUrl for the
        // next one.
        if (startsWith(url, mUrl) && !mLoadingFinished) {
            mLoadingFinished = true;
            mUrl = null;
        } else if (mUrl == null) {
            view.setWebViewClient(new FloorWebViewClient());
            mLoadingFinished = true;
        }

        Log.d(TAG, "finish " + "onPageFinished");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading url: " + url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.d(TAG, "on load resource: " + url);
    }

    /**
     * Returns false when either string is null, so a finish never matches while nothing is
     * tracked.
     */
    private boolean startsWith(String url, String uri) {
        if ((url != null) && (uri != null)) {
            return url.startsWith(uri);
        }
        return false;
    }
}
