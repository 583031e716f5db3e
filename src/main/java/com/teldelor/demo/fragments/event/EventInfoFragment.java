/*
 * Shows an event's HTML description, its moderators and its sponsor images. The event normally
 * arrives through setObject before the view is built. After recreation, it is read back from the
 * database using the id that onSaveInstanceState stored. onCreateView fills each section from the
 * event and hides the moderator and sponsor wrappers when their lists are empty. Without an event,
 * the web view is made invisible and both sections are hidden.
 */
package com.teldelor.demo.fragments.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.Utils;
import com.teldelor.demo.ui.views.CacheableExternalImage;
import com.teldelor.demo.ui.views.EPEventInfoModeratorHeaderLayout;

import java.util.ArrayList;
import java.util.List;

public class EventInfoFragment extends Fragment implements SlidingPassObjectInterface {

    private static final String SAVED_KEY_EVENT_ID = "saved event id";

    private Event event;

    public EventInfoFragment() {
        super();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_info, container, false);

        TextView sponsHeaderTV = (TextView) view.findViewById(R.id.title_description);
        TextView descHeaderTV = (TextView) view.findViewById(R.id.title_sponsors);
        TextView moderatorHeaderTV = (TextView) view.findViewById(R.id.title_moderator);
        LinearLayout linearLayoutModerators = (LinearLayout) view.findViewById(R.id.moderators_layout);
        LinearLayout linearLayoutSponsors = (LinearLayout) view.findViewById(R.id.sponsors_layout);

        // On recreation the saved id replaces any event set earlier; if no id was saved, getLong
        // returns 0 and the lookup runs with 0.
        if (savedInstanceState != null) {
            long id = savedInstanceState.getLong(SAVED_KEY_EVENT_ID);
            event = AppDelegate.getInstance().dbHelper.obtainEventById(id);
        }

        sponsHeaderTV.setTextColor(ColorManager.getPrimaryTintColor());
        descHeaderTV.setTextColor(ColorManager.getPrimaryTintColor());
        moderatorHeaderTV.setTextColor(ColorManager.getPrimaryTintColor());

        WebView descriptionWV = (WebView) view.findViewById(R.id.description);

        if (event != null && event.description != null) {

            // The description is wrapped by Utils.pageWebInfo and loaded with the exhibition's web
            // URL as base, so relative links and images resolve against that address.
            String pageWebInfo = Utils.pageWebInfo(event.description);
            descriptionWV.loadDataWithBaseURL(AppDelegate.getInstance().getExhibition().webUrl, pageWebInfo, "text/html", "UTF-8", null);
        }
        else{
            // INVISIBLE keeps the web view's space in the layout, unlike GONE, which is used below
            // for empty moderator and sponsor sections.
            descriptionWV.setVisibility(View.INVISIBLE);
        }


        // Without an event, an empty list drives the same loop, and the size check below then
        // hides the section.
        List<Visitor> moderators = event != null ? event.getModerators() : new ArrayList<Visitor>();

        for (Visitor nameList : moderators) {
            EPEventInfoModeratorHeaderLayout epEventInfoModeratorHeaderLayout = new EPEventInfoModeratorHeaderLayout(getActivity());
            // Moderator photos are requested at 70 by 70.
            epEventInfoModeratorHeaderLayout.photoView.setImageSource(nameList.getImageSourceType(), nameList.id, 70, 70);
            epEventInfoModeratorHeaderLayout.setName(nameList.title);
            epEventInfoModeratorHeaderLayout.setPosition(nameList.position);
            epEventInfoModeratorHeaderLayout.setCompany(nameList.companyname);
            // The 4 pixels of top and bottom padding space the moderator rows apart.
            epEventInfoModeratorHeaderLayout.setPadding(0, 4, 0, 4);
            linearLayoutModerators.addView(epEventInfoModeratorHeaderLayout);

        }

        if (moderators.size() == 0){
            view.findViewById(R.id.moderator_wrap).setVisibility(View.GONE);
        }

        List<Sponsor> sponsors = event != null ? event.getSponsors() : new ArrayList<Sponsor>();
        for (Sponsor sponsor : sponsors){
            CacheableExternalImage cacheableExternalImage = new CacheableExternalImage(getActivity());
            cacheableExternalImage.setImageSource(sponsor.getImageSourceType(), sponsor.id, 150, 0);
            // The horizontal padding of 4 pixels spaces sponsor images side by side in their
            // layout.
            cacheableExternalImage.setPadding(4, 0, 4, 0);
            linearLayoutSponsors.addView(cacheableExternalImage);
        }

        if (sponsors.size() == 0){
            view.findViewById(R.id.sponsors_wrap).setVisibility(View.GONE);
        }

        return view;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the id is saved; the full event is read back from the database on recreation.
        // Without an event nothing is saved, and the reread finds none.
        if (event != null) {
            outState.putLong(SAVED_KEY_EVENT_ID, event.id);
        }
    }

    /**
     * Only an Event is accepted, and null or other types leave the current event unchanged. The
     * view is not rebuilt here, so the call must come before onCreateView for the event to be
     * shown.
     */
    @Override public void setObject(Object object) {
        if(object != null) {
            if (object instanceof Event) {
                event = (Event) object;
            }
        }
    }
}
