/*
 * Shows a speaker's description as an HTML page in a WebView. The speaker arrives through
 * setObject, and only its id is saved with the instance state. After recreation, onCreateView
 * reloads the speaker from the database by that id. With no speaker, or no description, the
 * WebView is made invisible.
 */
package com.teldelor.demo.fragments.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Utils;

public class SpeakerInfoFragment extends Fragment implements SlidingPassObjectInterface {

    private static final String SAVED_KEY_SPEAKER_ID = "SpeakerInfoFragment_speaker_id";
    Speaker speaker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_info, container, false);
        WebView infoView = (WebView) view.findViewById(R.id.text_view);
        if (savedInstanceState != null) {
            // If no speaker was saved, the key is absent and getLong returns 0.
            long speaker_id = savedInstanceState.getLong(SAVED_KEY_SPEAKER_ID);
            speaker = AppDelegate.getInstance().dbHelper.obtainSpeakerById(speaker_id);
        }
        if (speaker != null && speaker.descriptions != null) {
            String webText = Utils.pageWebInfo(speaker.descriptions);
            // Relative links and resources in the HTML resolve against the exhibition's web URL.
            infoView.loadDataWithBaseURL(AppDelegate.getInstance().getExhibition().webUrl, webText, "text/html", "UTF-8", null);
        } else {
            infoView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (speaker != null) {
            outState.putLong(SAVED_KEY_SPEAKER_ID, speaker.id);
        }
    }

    @Override
    public void setObject(Object passedObject) {
        if (passedObject != null && passedObject instanceof Speaker) {
            this.speaker = (Speaker) passedObject;
        }
    }
}
