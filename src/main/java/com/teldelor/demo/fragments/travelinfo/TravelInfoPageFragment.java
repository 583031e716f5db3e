/*
 * Shows one travel information page as local HTML in a WebView. The page object arrives through
 * setObject, which must happen before onCreateView because the view is built from it. The text
 * content is partly entity-decoded, an optional image tag is appended, and the result is wrapped
 * in a fixed HTML shell.
 */
package com.teldelor.demo.fragments.travelinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.TravelInfoPage;
import com.teldelor.demo.tools.AppDelegate;

public class TravelInfoPageFragment extends Fragment implements SlidingPassObjectInterface {

    /**
     * The !important rules outrank the inline width:600px given to the appended image, so the
     * image falls back to its natural width, capped at 100% of the page.
     */
    private static final String START_WEB = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, maximum-scale=4.0'/><style>body{margin:0;padding:0;}img{max-width:100%;height:auto !important;width:auto !important;};</style></head><body>";
    private static final String LEFT_WEB = "</body></html>";

    private TravelInfoPage pageInfo;

    public TravelInfoPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_travel_info_page, container, false);
        WebView infoView = (WebView) rootView.findViewById(R.id.travel_info_view);

        String content = "";

        // Empty content leaves the body text empty, so a page may show only its image.
        if (!TextUtils.isEmpty(pageInfo.content)) {
            // Only these four entities are decoded, so &lt; and &gt; turn into real markup that
            // the WebView renders.
            content = pageInfo.content.replace("&nbsp;", " ")
                    .replace("&quot;", "\"")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">");
        }

        if (!TextUtils.isEmpty(pageInfo.imageUrl)) {
            String imageUrl = pageInfo.imageUrl;
            // relative image paths are resolved against the exhibition API
            if (!pageInfo.imageUrl.startsWith("http")) {
                imageUrl = AppDelegate.getInstance().getExhibition().apiUrl + pageInfo.imageUrl;
            }
            // The image always comes after the text, so it sits at the bottom of the page.
            content += "<img title='image' style='display:block; width:600px;' src='" + imageUrl + "'>";
        }

        String webText = START_WEB + content + LEFT_WEB;
        infoView.getSettings().setJavaScriptEnabled(false);
        // Relative references in the HTML resolve against the app's assets folder.
        infoView.loadDataWithBaseURL("file:///android_asset/", webText, "text/html", "UTF-8", null);
        return rootView;
    }


    @Override
    public void setObject(Object passedObject) {
        // isInstance is false for null and for other types, so such calls leave the earlier page
        // in place.
        if (TravelInfoPage.class.isInstance(passedObject)) {
            pageInfo = (TravelInfoPage) passedObject;
        }
    }
}
