package org.xwalk.core;

/**
 * Stand-in for Crosswalk's UI client (no Maven coordinate serves Crosswalk; its renderer is not
 * rebuilt). The default UI behaviour is that of Android's WebView, so it has nothing to do.
 */
public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }
}
