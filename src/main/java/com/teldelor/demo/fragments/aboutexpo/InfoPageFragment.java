/*
 * Base for pages that render stored HTML text in a WebView beside a get-in-touch button, a
 * register button and an image, whose setup each subclass decides. onCreateView finds the views,
 * reads the exhibition's web URL as the base URL and draws the page once through reloadView. A
 * db_updated broadcast, registered on attach and unregistered on detach, runs reloadView again.
 * reloadView relies on the views found in onCreateView, rebuilds the page from getInfoPageText and
 * then calls the three configure hooks.
 */
package com.teldelor.demo.fragments.aboutexpo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.NavButtonListener;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.NotificationCenter;

abstract public class InfoPageFragment extends Fragment {

    private static final String TAG = "InfoPageFragment";
    /**
     * Together with LEFT_WEB this wraps the stored fragment into a complete HTML document before
     * loading.
     */
    private static final String START_WEB = "<!DOCTYPE html><html><head></head><body>";
    private static final String LEFT_WEB = "</body></html>";

    private WebView infoView;
    private View progress;
    private Button getInTouchButton;
    private Button registerButton;
    private View image;
    /**
     * Base URL for loadDataWithBaseURL; it keeps its initial value when no exhibition is loaded.
     */
    private String webUrl = "";

    /**
     * Host activity as a navigation listener, or null when the context does not implement
     * NavButtonListener.
     */
    protected NavButtonListener mediator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoPageView = inflater.inflate(R.layout.fragment_info_page, container, false);
        infoView = (WebView) infoPageView.findViewById(R.id.infoView);
        progress = infoPageView.findViewById(R.id.progress);

        getInTouchButton = (Button) infoPageView.findViewById(R.id.getInTouchBttn);
        registerButton = (Button) infoPageView.findViewById(R.id.registerToVisitBttn);
        image = infoPageView.findViewById(R.id.whyVisitImage2);

        // The progress view stays visible until the WebView reports the page finished, then it is
        // hidden.
        infoView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });

        Exhibition exhibition = AppDelegate.getInstance().getExhibition();
        if (exhibition != null) {
            webUrl = exhibition.webUrl;
        }

        reloadView();
        return infoPageView;
    }

    /**
     * Registration here pairs with the unregister call in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
        if (NavButtonListener.class.isInstance(context)) {
            mediator = (NavButtonListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            reloadView();
        }
    };

    protected void reloadView() {
        // Turns stored entities back into characters so the markup renders. Example:
        // "&lt;p&gt;Hi&nbsp;there&lt;/p&gt;" becomes "<p>Hi there</p>". Only these four entities
        // are replaced.
        String pageInfo = getInfoPageText().replace("&nbsp;", " ").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
        String webText = START_WEB + pageInfo + LEFT_WEB;
        // Relative links and resources in the stored text resolve against the exhibition web URL;
        // no history URL is given.
        infoView.loadDataWithBaseURL(webUrl, webText, "text/html", "UTF-8", null);

        // The default visibility is set before the hooks run, so a subclass hook can still change
        // it.
        getInTouchButton.setVisibility(Constants.enableBtnGetInTouch ? View.VISIBLE : View.GONE);
        configureGetInTouchButton(getInTouchButton);
        configureRegisterButton(registerButton);
        configureBottomImage(image);
    }

    abstract protected void configureGetInTouchButton(Button getInTouchButton);

    abstract protected void configureRegisterButton(Button registerButton);

    abstract protected void configureBottomImage(View image);

    abstract protected String getInfoPageText();
}
