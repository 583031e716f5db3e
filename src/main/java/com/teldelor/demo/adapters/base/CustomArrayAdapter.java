/*
 * Keeps every item in one list and, while a filter text is applied, the matching items in a second
 * list. getCount and getItem always read the second list when it exists. The add, insert, remove
 * and clear methods change the full list under a lock, then rebuild the filtered list with the
 * same text, so the filter stays applied. The filter computes matches on a worker thread from a
 * copy of the full list. It publishes the text and the matching list together on the UI thread.
 */
package com.teldelor.demo.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the filterable list adapters. It keeps every item and, while a filter text is applied,
 * the matching items, which are the ones shown. Subclasses build the rows in getView and decide in
 * checkValue whether an item matches the filter text.
 */
public abstract class CustomArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Guards the item lists and the applied text, which UI-thread changes and the filter's worker
     * thread both touch.
     */
    private final Object mLock = new Object();

    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * Every item, whether or not the current filter shows it.
     */
    private List<T> mObjects;
    /**
     * The shown items while a filter text is applied; null while every item is shown.
     */
    private List<T> mFilteredObjects;
    /**
     * Kept so later changes can be refiltered; it is null exactly when mFilteredObjects is null.
     */
    private String mConstraint;

    private boolean mNotifyOnChange = true;
    private ItemFilter mFilter;

    /**
     * resource is not used: subclasses inflate their own rows.
     */
    public CustomArrayAdapter(Context context, int resource) {
        this(context, resource, new ArrayList<T>());
    }

    /**
     * The list is kept, not copied, as the list of every item.
     */
    public CustomArrayAdapter(Context context, int resource, List<T> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = objects;
    }

    /**
     * Item matches filter text. Called only for a non-empty text.
     */
    protected abstract boolean checkValue(String constraint, T item);

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // For example, ten items with a filter matching three give a count of 3.
        return shownObjects().size();
    }

    /**
     * Position is in the shown, possibly filtered, list.
     */
    @Override
    public T getItem(int position) {
        return shownObjects().get(position);
    }

    /**
     * The row position; subclasses that need the model id override this.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * While true, add, addAll, insert, remove and clear call notifyDataSetChanged themselves.
     * notifyDataSetChanged sets it back to true.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        // For example, setNotifyOnChange(false), add(a), add(b), then notifyDataSetChanged()
        // redraws once; later changes notify by themselves again.
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting the flag here means any explicit notify ends a batch of changes.
        mNotifyOnChange = true;
    }

    public void add(T object) {
        synchronized (mLock) {
            mObjects.add(object);
            // With a filter applied, a new item that matches is shown at once, and one that does
            // not is kept only in the full list.
            refilter();
        }
        // The notification runs outside the lock.
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mObjects.addAll(collection);
            refilter();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * index is in the list of every item.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            // Where the item lands among the shown rows depends on which items around it match.
            mObjects.add(index, object);
            refilter();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (mLock) {
            // Only the first equal item is removed, as List.remove does.
            mObjects.remove(object);
            refilter();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            // With a filter applied, the shown list becomes empty but stays non-null, so the
            // filter text still applies to items added later.
            mObjects.clear();
            refilter();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * filter(null) and filter("") show every item; any other text shows the items for which
     * checkValue is true. The text stays applied to items added later.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    private List<T> shownObjects() {
        return mFilteredObjects != null ? mFilteredObjects : mObjects;
    }

    /**
     * Rebuilds the shown items after a change, while a filter text is applied.
     */
    private void refilter() {
        if (mFilteredObjects != null) {
            // This runs checkValue on the calling thread, while filtering runs it on the filter's
            // worker thread, so checkValue must be callable from both.
            mFilteredObjects = matching(mObjects, mConstraint);
        }
    }

    private List<T> matching(List<T> items, String constraint) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (checkValue(constraint, item)) {
                result.add(item);
            }
        }
        return result;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null values tell publishResults to show every item; only the count is filled in.
            if (constraint == null || constraint.length() == 0) {
                synchronized (mLock) {
                    results.count = mObjects.size();
                }
                results.values = null;
            } else {
                List<T> items;
                synchronized (mLock) {
                    // The copy is taken under the lock, and matching runs on it outside the lock,
                    // so changes on the UI thread do not wait for checkValue.
                    items = new ArrayList<>(mObjects);
                }
                List<T> values = matching(items, constraint.toString());
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mLock) {
                // publishResults runs on the UI thread. The text is stored only when a filtered
                // list is, so the two are always set or cleared together.
                mConstraint = results.values == null ? null : constraint.toString();
                mFilteredObjects = (List<T>) results.values;
            }
            // This always redraws and also ends any batch begun with setNotifyOnChange(false).
            notifyDataSetChanged();
        }
    }
}
