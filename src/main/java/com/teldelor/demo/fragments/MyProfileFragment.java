/*
 * Shows the logged-in visitor's profile. onCreateView loads the visitor for AppDelegate's user id
 * from the database, fills the header and a contact-details list, and sets up a two-button bar
 * whose clicks go to the host activity when it implements the matching listener. onResume loads
 * the avatar image into the header's image view. Tapping the avatar opens ProfileImageActivity,
 * handing the bitmap over through AppDelegate and using a shared-element transition on Lollipop
 * and later.
 */
package com.teldelor.demo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.ProfileImageActivity;
import com.teldelor.demo.adapters.ContactDetailsAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.ConnectionsButtonClickListener;
import com.teldelor.demo.interfaces.MessagesButtonClickListener;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.DoubleImageCircleView;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;
import com.teldelor.demo.ui.views.EPVisitorHeaderLayout;

import java.util.ArrayList;

public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "MyProfileFragment";
    /**
     * Taken from the header in onCreateView and used later in onResume and onClick, so both rely
     * on onCreateView having run first.
     */
    private DoubleImageCircleView avatarImageView;

    private EPVisitorHeaderLayout epVisitorHeaderLayout;

    public MyProfileFragment() {
        super();
        AnalyticService.sendAnalytics(AnalyticPage.Profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AppDelegate delegate = AppDelegate.getInstance();

        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);

        EPDoubleButtonLayout buttons = (EPDoubleButtonLayout) v.findViewById(R.id.double_buttons_layout);
        epVisitorHeaderLayout = (EPVisitorHeaderLayout) v.findViewById(R.id.header);
        ListView listView = (ListView) v.findViewById(R.id.list_view);
        TextView nonDetailsTextView = (TextView) v.findViewById(R.id.non_contact_details);

        Visitor visitor = delegate.dbHelper.obtainVisitorWithIdFromDb(delegate.getUserId());
        // Stays empty when no visitor is found, so the left button then shows no count.
        String connString = "";
        avatarImageView = epVisitorHeaderLayout.getImageView();
        if (visitor != null) {
            int connectionsCount = delegate.dbHelper.getConnectionsCount();
            Log.d(TAG, "Visitor id is " + delegate.getUserId() + " visitor is " + visitor);
            ArrayList<Pair<String, String>> data = new ArrayList<>();
            // Only non-empty fields become rows, in the order address, company, position.
            if (!TextUtils.isEmpty(visitor.address)) {
                data.add(new Pair<String, String>(getString(R.string.address), visitor.address));
            }
            if (!TextUtils.isEmpty(visitor.companyname)) {
                data.add(new Pair<String, String>(getString(R.string.company), visitor.companyname));
            }
            if (!TextUtils.isEmpty(visitor.position)) {
                data.add(new Pair<String, String>(getString(R.string.position), visitor.position));
            }

            // When none of the three fields is present, a placeholder text is shown and the list
            // gets an adapter with no rows.
            if (data.size() == 0)
                nonDetailsTextView.setVisibility(View.VISIBLE);

            ContactDetailsAdapter contactDetailsAdapter = new ContactDetailsAdapter(getActivity(), data);
            listView.setAdapter(contactDetailsAdapter);

            epVisitorHeaderLayout.setName(visitor.title);
            epVisitorHeaderLayout.setLocation(visitor.location);
            epVisitorHeaderLayout.setPosition(visitor.position);
            epVisitorHeaderLayout.setCompany(visitor.companyname);

            // The avatar is made clickable only when a visitor was found.
            avatarImageView.setOnClickListener(this);

            buttons.setBackgroundColor(ColorManager.getPrimaryTintColor());
            // The singular string is used unless the count is above one, e.g. 1 gives "1 " plus
            // the singular text, and 0 also takes the singular, while 3 gives "3 " plus the plural
            // text.
            connString = String.valueOf(connectionsCount) + " " + getResources().getString(connectionsCount > 1 ? R.string.connections : R.string.connection);
        }

        buttons.setLButtonText(connString);
        buttons.setRButtonText(getResources().getString(R.string.my_messages));

        // Labels and icons for both buttons are set whether or not a visitor was found.
        buttons.addIconRButton(this.getResources().getDrawable(R.drawable.exhibitor_message));
        buttons.addIconLButton(this.getResources().getDrawable(R.drawable.exhibitor_star));

        buttons.setOnClickListenerLButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // A click is ignored when the host activity does not implement the connections
                // listener.
                if (activity instanceof ConnectionsButtonClickListener)
                    ((ConnectionsButtonClickListener) getActivity()).connectionsButtonClick();
            }
        });
        buttons.setOnClickListenerRButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity instanceof MessagesButtonClickListener)
                    ((MessagesButtonClickListener) activity).messagesButtonClick();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting defers loading the image until the view has been queued on the UI thread after
        // the resume.
        avatarImageView.post(new Runnable() {
            @Override
            public void run() {
                avatarImageView.setImageSource("visitor", AppDelegate.getInstance().getUserId());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the avatar registers this fragment as its click listener, so other views never
        // reach this branch.
        if (view == avatarImageView) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileImageActivity.class);
            intent.putExtra("is_hierarchy", true);
            // The cast assumes the avatar's tag is a String or null.
            intent.putExtra("com.teldelor.ProfileImageActivity.image_tag", (String) avatarImageView.getTag());
            Drawable drawable = avatarImageView.getDrawable();
            // The bitmap is passed through a field on the AppDelegate singleton instead of the
            // intent; the cast requires the current drawable to be a BitmapDrawable.
            AppDelegate.getInstance().transitionImage = ((BitmapDrawable) drawable).getBitmap();

            // Scene transition animations need API 21 or later; older versions start the activity
            // without the shared-element animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_profile_image));
                startActivity(intent, options.toBundle());
            } else
                startActivity(intent);
        }
    }
}
