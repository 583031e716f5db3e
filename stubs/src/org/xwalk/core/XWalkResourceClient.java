package org.xwalk.core;

/**
 * Stand-in for Crosswalk's resource client (no Maven coordinate serves Crosswalk; its renderer is
 * not rebuilt). {@link XWalkView} asks it about each URL through Android's WebViewClient.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /**
     * @return true if the app handles the URL itself, false to let the view load it
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
