/*
 * Shows a speaker's profile: onCreateView loads the speaker from the database using the long "id"
 * extra of the host activity's intent, builds a contact-details list (only the company name) and a
 * header, and sets up a two-button bar. The left button asks the speaker model to toggle its
 * favourite state, and the model reports back through didChangeFavouriteState, which refreshes
 * that button. The right button passes the speaker to AppDelegate.correspondentItemClicked. The
 * header image is set in onResume, so it is applied again each time the fragment comes back to the
 * foreground. Later callbacks use fields filled in onCreateView, so they assume the view has
 * already been created.
 */
package com.teldelor.demo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.ContactDetailsAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;
import com.teldelor.demo.ui.views.EPVisitorHeaderLayout;

import java.util.ArrayList;

public class SpeakerProfileFragment extends Fragment implements ChangeFavouriteListener {

    private static final String TAG = "SpeakerProfileFragment";
    TextView nonDetailsTextView;
    ListView listView;
    ContactDetailsAdapter contactDetailsAdapter;
    Speaker speaker;
    EPDoubleButtonLayout epDoubleButtonLayout;
    EPVisitorHeaderLayout epVisitorHeaderLayout;
    ArrayList<Pair<String, String>> contactDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visitor_profile, container, false);
        // A missing extra gives id 0. The code below reads speaker fields without a null check, so
        // it needs obtainSpeakerById to return a speaker for that id.
        speaker = AppDelegate.getInstance().dbHelper.obtainSpeakerById(getActivity().getIntent().getLongExtra("id", 0));
        epVisitorHeaderLayout = (EPVisitorHeaderLayout) rootView.findViewById(R.id.header);
        epDoubleButtonLayout = (EPDoubleButtonLayout) rootView.findViewById(R.id.buttons_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        nonDetailsTextView = (TextView) rootView.findViewById(R.id.non_contact_details);
        contactDetails = new ArrayList<>();
        // Only a non-empty company name becomes a row; TextUtils.isEmpty treats both null and ""
        // as empty.
        if (!TextUtils.isEmpty(speaker.companyname)) {
            contactDetails.add(new Pair<>(getString(R.string.company), speaker.companyname));
        }
        // With no rows the placeholder text is shown; the list still gets an adapter, but an empty
        // one.
        if (contactDetails.size() == 0) {
            nonDetailsTextView.setVisibility(View.VISIBLE);
        }
        contactDetailsAdapter = new ContactDetailsAdapter(getActivity(), contactDetails);
        listView.setAdapter(contactDetailsAdapter);
        epVisitorHeaderLayout.setName(speaker.title);
        epVisitorHeaderLayout.setPosition(speaker.position);
        epVisitorHeaderLayout.setLocation(speaker.location);
        epVisitorHeaderLayout.setCompany(speaker.companyname);
        epVisitorHeaderLayout.setVisibility(View.GONE);
        epDoubleButtonLayout.addIconRButton(getResources().getDrawable(R.drawable.exhibitor_message));
        epDoubleButtonLayout.setRButtonText(getString(R.string.send_message));
        // When logged out, both buttons are disabled and the left one gets no label or icon. When
        // logged in, the left label and icon match the current favourite state.
        if (!AppDelegate.getInstance().isUserLoggedIn()) {
            epDoubleButtonLayout.setEnableLButton(false);
            epDoubleButtonLayout.setEnableRButton(false);
        } else {
            if (speaker.isFavorite()) {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.unconnect));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_button));
            } else {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.add_to_connection));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
            }
        }
        epDoubleButtonLayout.setOnClickListenerLButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a favourite change is in progress, further taps are ignored. This fragment
                // is passed in so it receives the result.
                if (!speaker.progressUpdate) {
                    speaker.changeFavoriteState(SpeakerProfileFragment.this);
                }
            }
        });
        epDoubleButtonLayout.setOnClickListenerRButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDelegate.correspondentItemClicked(speaker);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        epVisitorHeaderLayout.getImageView().setImageSource("speaker", speaker.id, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when a favourite change finishes. On success it broadcasts "db_updated", whether or
     * not the fragment is still attached. The button is refreshed only while isAdded(), because
     * getResources() needs an attached fragment. The label follows model.isFavorite() whether the
     * change succeeded or not.
     */
    @Override
    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
        Log.d(TAG, "visitor: " + model);
        if (success) {
            NotificationCenter.sendLocalNotification("db_updated");
        }
        if (isAdded()) {
            if (model.isFavorite()) {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.unconnect));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_button));
            } else {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.add_to_connection));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
            }
        }
    }

}
