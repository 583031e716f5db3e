/*
 * Shows one exhibitor's website and description, hiding each part whose value is null. The
 * exhibitor arrives through setObject before the view is built. After recreation it is instead
 * reloaded from the database by the id stored in onSaveInstanceState. onCreateView reads the
 * exhibitor's fields directly, so one of these two paths must have set it.
 */
package com.teldelor.demo.fragments.catalogues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.SlidingPassObjectInterface;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.ui.views.EPAtAGlanceLayout;

public class ExhibitorInfoFragment extends Fragment implements SlidingPassObjectInterface {

    private static final String SAVED_KEY_EXHIBITOR_ID = "saved exhibitor id";

    EPAtAGlanceLayout epAtAGlanceLayout;
    TextView website;
    Exhibitor exhibitor;
    TextView websiteTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exhibitor_info, container, false);

        // Restored state takes priority over any object passed in: the saved id is read back and a
        // fresh record is loaded.
        if (savedInstanceState != null) {
            long exhibitorId = savedInstanceState.getLong(SAVED_KEY_EXHIBITOR_ID);
            exhibitor = AppDelegate.getInstance().dbHelper.obtainExhibitorById(exhibitorId);
        }

        epAtAGlanceLayout = (EPAtAGlanceLayout) view.findViewById(R.id.at_a_glance_layout);
        website = (TextView) view.findViewById(R.id.website);
        websiteTitle = (TextView) view.findViewById(R.id.website_title);
        Log.d("exhibitor "," " + exhibitor.description + " " + exhibitor.web);
        // A null web address hides both the title and the value, so no empty heading is shown.
        if (exhibitor.web == null) {
            websiteTitle.setVisibility(View.GONE);
            website.setVisibility(View.GONE);
        } else {
            website.setText(exhibitor.web);
        }

        if (exhibitor.description == null) {
            epAtAGlanceLayout.setVisibility(View.GONE);
        } else {
            epAtAGlanceLayout.setText(exhibitor.description);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved. The full record is looked up again when the view is recreated.
        outState.putLong(SAVED_KEY_EXHIBITOR_ID, exhibitor.id);
    }

    @Override
    public void setObject(Object obj) {
        // Null or any other type is ignored, and the current exhibitor is kept.
        if (obj !=null && obj instanceof Exhibitor) {
            this.exhibitor = (Exhibitor) obj;
        }
    }
}
