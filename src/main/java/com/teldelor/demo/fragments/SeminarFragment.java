/*
 * Empty fragment with no view or behaviour beyond the support Fragment.
 */
package com.teldelor.demo.fragments;

import android.support.v4.app.Fragment;

public class SeminarFragment extends Fragment {
}
