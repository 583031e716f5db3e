/*
 * Subclass that adds only its own log tag to BaseScheduleFragment.
 */
package com.teldelor.demo.fragments.schedule;

public class ScheduleFragment extends BaseScheduleFragment {
    private static final String TAG = "ScheduleFragment";
}
