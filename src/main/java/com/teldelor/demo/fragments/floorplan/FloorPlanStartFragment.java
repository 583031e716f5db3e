/*
 * Shows the floor plan entry screen: one button tinted with the app's primary tint color. Each
 * click records a FloorPlan analytics event and then opens FloorPlanActivity with is_hierarchy set
 * to true.
 */
package com.teldelor.demo.fragments.floorplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.FloorPlanActivity;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.tools.ColorManager;

/**
 * Starting view for floor plan
 */
public class FloorPlanStartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floor_plan_start, container, false);
        // Setup button
        final Button startFloorPlan = (Button) view.findViewById(R.id.start_floor_plan_button);
        startFloorPlan.setBackgroundColor(ColorManager.getPrimaryTintColor());
        // Send analytics
        startFloorPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendAnalytics(AnalyticPage.FloorPlan);
                final Intent intent = new Intent(getActivity(), FloorPlanActivity.class);
                // With CLEAR_TOP, if FloorPlanActivity is already in the task, the activities
                // above it are finished and it is reused instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_hierarchy", true);
                startActivity(intent);
            }
        });
        return view;
    }
}
