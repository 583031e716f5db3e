package com.teldelor.demo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teldelor.demo.interfaces.SlidingPassObjectInterface;

/**
 * One page of the show features: the asset file named by setObject (an entry of
 * R.array.show_features_files), shown in a WebView from file:///android_asset/.
 */
public class MashShowFeaturesSubFragment extends Fragment implements SlidingPassObjectInterface {

    private static final String ASSET_BASE_URL = "file:///android_asset/";

    private String fileName;

    /**
     * SlidingFragment and the framework create pages through this no-argument constructor.
     */
    public MashShowFeaturesSubFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code as the fragment's whole view and is made anew each time the
        // view is created.
        WebView webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without a file name the page stays blank.
        if (!TextUtils.isEmpty(fileName)) {
            webView.loadUrl(ASSET_BASE_URL + fileName);
        }
        return webView;
    }

    @Override
    public void setObject(Object passedObject) {
        // Anything that is not a String is ignored.
        if (passedObject instanceof String) {
            fileName = (String) passedObject;
        }
    }
}
