/*
 * Abstract JavaScript bridge for a WebView. Page script calls the annotated methods, which log the
 * call. For the four events, each also posts the matching abstract did* callback to the handler's
 * thread, passing the WebView and the script's argument. Subclasses implement the callbacks, and
 * events are dropped once the WebView has been garbage collected.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public abstract class WebAppInterface{
    public static final String TAG = "WebAppInterface";

    Context mContext;
    /**
     * Held weakly so this bridge does not keep the WebView alive; get() returns null after the
     * view is collected.
     */
    private WeakReference<WebView> mReference;
    Handler mHandler;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, WebView webview){
        mContext = c;
        mReference = new WeakReference<>(webview);
        // The no-argument Handler binds to the constructing thread's Looper, so the object must be
        // built on a Looper thread, normally the main one, and the callbacks then run there.
        mHandler = new Handler();
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public void logInfo(String data){
        Log.d(TAG, data);
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public  void breakStroke(){
        Log.d(TAG, "");
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public void onFinishLoadInfo(final String param){
        Log.d(TAG, "onFinishLoadInfo - param: " + param);
        if (mReference == null) return;
        // A local strong reference keeps the view from being collected between the null check and
        // the post.
        WebView webview = mReference.get();
        if (webview == null) return;

        final WebView finalWebview = webview;
        // JavaScript-interface calls arrive on a WebView background thread, so the callback is
        // posted to run on the handler's thread, where the view may be touched.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                didFinishLoadInfo(finalWebview, param);
            }
        });
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public void tapByStand(final String param){
        Log.d(TAG, "tapByStand - param: " + param);

        if (mReference == null) return;
        WebView webview = mReference.get();
        if (webview == null) return;

        final WebView finalWebview = webview;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                didTapOnStand(finalWebview, param);
            }
        });
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public void tapByHall(final String param){
        Log.d(TAG, "tapByHall - param: " + param);

        if (mReference == null) return;
        WebView webview = mReference.get();
        if (webview == null) return;

        final WebView finalWebview = webview;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                didTapOnHall(finalWebview, param);
            }
        });
    }

    @SuppressWarnings( "unused" )
    @JavascriptInterface
    public void onPageLoaded(){
        Log.d(TAG, "onPageLoaded");

        if (mReference == null) return;
        WebView webview = mReference.get();
        if (webview == null) return;

        final WebView finalWebview = webview;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                didPageLoaded(finalWebview);
            }
        });
    }

    protected abstract void didFinishLoadInfo(WebView webview, String param);

    protected abstract void didTapOnStand(WebView webview, String param);

    protected abstract void didTapOnHall(WebView webview, String param);

    protected abstract void didPageLoaded(WebView webview);
}
