package com.teldelor.demo.fragments;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BIECVenueFragment extends Fragment {


    /**
     * The framework re-creates fragments reflectively through this no-argument constructor.
     */
    public BIECVenueFragment() {
        // Required empty public constructor
    }

}
