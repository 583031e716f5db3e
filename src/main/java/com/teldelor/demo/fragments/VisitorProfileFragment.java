/*
 * Shows one person's profile and lets the user connect with them or send a message. onCreate loads
 * a Visitor using the id extra of the activity intent and sets the activity title from
 * personState. Because the fragment is retained, this lookup is not repeated on configuration
 * changes. onCreateView either finishes the activity when no visitor was found, or fills the
 * contact list, header and button bar. The host activity forwards touch events to onTouch; in
 * landscape they go to a SimpleGestureFilter, whose swipes slide the header wrapper out of view
 * and back by animating its top margin.
 */
package com.teldelor.demo.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.ContactDetailsAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.FragmentOnTouchListener;
import com.teldelor.demo.interfaces.RegisterOnTouchListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.SimpleGestureFilter;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;
import com.teldelor.demo.ui.views.EPVisitorHeaderLayout;

import java.util.ArrayList;

public class VisitorProfileFragment extends Fragment implements ChangeFavouriteListener,
        SimpleGestureFilter.SimpleGestureListener, FragmentOnTouchListener {

    private static final String TAG = "VisitorProfileFragment";
    private View mHeaderWrapper;
    private EPVisitorHeaderLayout epVisitorHeaderLayout;
    private EPDoubleButtonLayout epDoubleButtonLayout;
    private Visitor visitor;
    /**
     * Created only in onCreateView when a visitor exists, and null otherwise; onTouch and onDetach
     * both check for null.
     */
    private SimpleGestureFilter detector;


    public static VisitorProfileFragment newInstance() {
        VisitorProfileFragment fragment = new VisitorProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Intent responseIntent = getActivity().getIntent();
        // A missing extra gives id 0. If the lookup returns null, the title is left unchanged and
        // onCreateView finishes the activity.
        long visitorId = responseIntent.getLongExtra("com.teldelor.VisitorProfileActivity.visitor.id", 0);
        visitor = AppDelegate.getInstance().dbHelper.obtainVisitorWithIdFromDb(visitorId);
        if (visitor != null) {
            // A personState with no case here leaves the activity title as it was.
            switch (visitor.personState) {
                case Visitor:
                    getActivity().setTitle(R.string._visitor);
                    break;

                case Speaker:
                    getActivity().setTitle(R.string._speaker);
                    break;

                case TeamMember:
                    getActivity().setTitle(R.string._teammember);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visitor_profile, container, false);

        // After finish() the inflated root view is still returned, but unfilled, and the view
        // fields and detector stay null.
        if (visitor == null) {
            getActivity().finish();
        } else {
            mHeaderWrapper = rootView.findViewById(R.id.header_wrapper);
            epVisitorHeaderLayout = (EPVisitorHeaderLayout) rootView.findViewById(R.id.header);
            epDoubleButtonLayout = (EPDoubleButtonLayout) rootView.findViewById(R.id.buttons_layout);
            ListView listView = (ListView) rootView.findViewById(R.id.list_view);
            TextView nonDetailsTextView = (TextView) rootView.findViewById(R.id.non_contact_details);
            // Rows are added in a fixed order (address, position, company, website, phone, email),
            // each only when non-empty. For example, a visitor with only a phone and an email gets
            // two rows: phone first, then email.
            ArrayList<Pair<String, String>> contactDetails = new ArrayList<>();
            if (!TextUtils.isEmpty(visitor.address)) {
                contactDetails.add(new Pair<>(getString(R.string.address), visitor.address));
            }
            if (!TextUtils.isEmpty(visitor.position)) {
                contactDetails.add(new Pair<>(getString(R.string.position), visitor.position));
            }
            if (!TextUtils.isEmpty(visitor.companyname)) {
                contactDetails.add(new Pair<>(getString(R.string.company), visitor.companyname));
            }
            if (!TextUtils.isEmpty(visitor.web)) {
                contactDetails.add(new Pair<>(getString(R.string.website), visitor.web));
            }
            if (!TextUtils.isEmpty(visitor.phone)) {
                contactDetails.add(new Pair<>(getString(R.string.phone), visitor.phone));
            }
            if (!TextUtils.isEmpty(visitor.email)) {
                contactDetails.add(new Pair<>(getString(R.string.email), visitor.email));
            }
            if (contactDetails.size() == 0) {
                nonDetailsTextView.setVisibility(View.VISIBLE);
            }
            ContactDetailsAdapter contactDetailsAdapter = new ContactDetailsAdapter(getActivity(), contactDetails);
            listView.setAdapter(contactDetailsAdapter);
            epVisitorHeaderLayout.setName(visitor.title);
            epVisitorHeaderLayout.setPosition(visitor.position);
            epVisitorHeaderLayout.setCompany(visitor.companyname);
            epVisitorHeaderLayout.setLocation(visitor.location);
            epDoubleButtonLayout.setVisibility(AppDelegate.getInstance().isUserLoggedIn() ? View.VISIBLE : View.GONE);
            // This call sets the final visibility. The buttons are hidden for logged-out users and
            // on the user's own profile (visitor.id equals getUserId()), and shown otherwise.
            epDoubleButtonLayout.setVisibility((visitor.id == AppDelegate.getInstance().getUserId() || !AppDelegate.getInstance().isUserLoggedIn()) ? View.GONE : View.VISIBLE);
            if (visitor.isFavorite()) {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.unconnect));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_button));
            } else {
                epDoubleButtonLayout.setLButtonText(getResources().getString(R.string.add_to_connection));
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
            }
            epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_contact));
            epDoubleButtonLayout.setLButtonSelected(visitor.isFavorite()); // TODO обновлять эти галочки
            epDoubleButtonLayout.addIconRButton(getResources().getDrawable(R.drawable.exhibitor_message));
            epDoubleButtonLayout.setRButtonText(getString(R.string.send_message));
            // The progressUpdate check drops taps while a favourite change is in progress. The
            // result comes back through didChangeFavouriteState.
            epDoubleButtonLayout.setOnClickListenerLButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!visitor.progressUpdate) {
                        visitor.changeFavoriteState(VisitorProfileFragment.this);
                    }
                }
            });
            epDoubleButtonLayout.setOnClickListenerRButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDelegate.correspondentItemClicked(visitor);
                }
            });
            // The filter is bound to the header wrapper and gets events only through onTouch.
            detector = new SimpleGestureFilter(getActivity(), this, mHeaderWrapper);
            epVisitorHeaderLayout.getImageView().setImageSource("visitor", visitor.id);
        }
        return rootView;
    }

    /**
     * The fragment registers itself for forwarded touch events only when the host context
     * implements RegisterOnTouchListener; otherwise onTouch receives nothing from the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterOnTouchListener) {
            ((RegisterOnTouchListener) context).registerOnTouchListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // detector is not created when the visitor could not be loaded
        if (detector != null) {
            detector.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Broadcasts "visitors_updated" only on success. The left button's label and icon are
     * refreshed from model.isFavorite() only while the fragment is attached, because
     * getResources() needs a host.
     */
    @Override
    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
        Log.d(TAG, "visitor: " + model);
        if (success) {
            NotificationCenter.sendLocalNotification("visitors_updated");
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

    /**
     * Events reach the detector only when it exists, the fragment is attached, and the device is
     * in landscape; in portrait, touches are dropped here.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        if (detector != null && isAdded() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            detector.onTouchEvent(ev);
    }

    /**
     * Direction 1 slides the header up out of view, direction 2 slides it back down; any other
     * value does nothing.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case 1:
                moveToTop();
                break;
            case 2:
                moveToDown();
                break;
        }
    }

    /**
     * Animates the header wrapper's top margin from 0 to minus its current height over 350 ms, and
     * requests a layout on each frame so the change shows. The view's own LayoutParams are changed
     * in place, and the cast needs the wrapper's parent to be a RelativeLayout. For a 200 px
     * header, the margin runs from 0 to -200, which moves the header fully above its container's
     * top edge. The start value is always 0, so calling this while the header is already hidden
     * snaps it back into view before sliding it up again.
     */
    private void moveToTop() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderWrapper.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(0, -mHeaderWrapper.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mHeaderWrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Does the opposite of moveToTop: the margin runs from minus the current height back to 0 over
     * 350 ms, for example from -200 to 0 for a 200 px header.
     */
    private void moveToDown() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderWrapper.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(-mHeaderWrapper.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mHeaderWrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }
}
