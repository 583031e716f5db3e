package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for Crosswalk's view (no Maven coordinate serves Crosswalk; its renderer is not
 * rebuilt). It is Android's own WebView with JavaScript on, so loading, addJavascriptInterface and
 * the like work as far as WebView does.
 */
public class XWalkView extends WebView {

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The client is dropped, so WebView's default UI handling stays in place.
     */
    public void setUIClient(XWalkUIClient client) {
    }

    public void setResourceClient(final XWalkResourceClient client) {
        // Replaces any earlier WebViewClient; only URL overriding is forwarded, and no other
        // resource-client callback is ever made.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
    }

    /**
     * Loads the URL, or the given content with the URL as its base when content is not null.
     * A "javascript:" URL runs its script in the current page.
     */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void onDestroy() {
        destroy();
    }
}
