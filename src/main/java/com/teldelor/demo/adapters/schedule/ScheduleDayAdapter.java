/*
 * Contract for list adapters that show one day, stored as a long.
 */
package com.teldelor.demo.adapters.schedule;

import android.widget.BaseAdapter;

public abstract class ScheduleDayAdapter extends BaseAdapter {
    abstract void setDay(final long day);
    abstract long getDay();
}
