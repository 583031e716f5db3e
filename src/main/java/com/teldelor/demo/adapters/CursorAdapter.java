/*
 * Backs a list with a cursor of row ids and fetches each full row on demand through a second
 * query. doQuery closes the previous id cursor, runs the subclass's getRowIds and caches the
 * count. getView then maps a position to the id in column 0, opens that row with getRowById, binds
 * it with bindView and closes it.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CursorAdapter extends BaseAdapter {
    private static final String TAG = "CursorAdapter";

    protected final Context mContext;
    protected int mSize = 0;
    protected Cursor mRowIds = null;
    private LayoutInflater inflater;


    public CursorAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // This runs before any subclass field initializer or constructor body, so getRowIds sees
        // the subclass fields at their default values.
        doQuery("");
    }

    protected void doQuery(String filterString){
        if (mRowIds != null) {
            Log.d(TAG, "Close");
            mRowIds.close();
        }

        mSize = 0;
        mRowIds = getRowIds(filterString);
        if(mRowIds != null) {
            mSize = mRowIds.getCount();
        }
        Log.d(TAG, "thread: " + Thread.currentThread().toString());
    }

    abstract public Cursor getRowIds(String filter);
    abstract public View newView(Context context, Cursor cursor, ViewGroup parent);
    abstract public void bindView(View view, Context context, Cursor cursor);
    abstract public Cursor getRowById(long rowId);


    @Override
    public int getCount() {
        return mSize;
    }

    /**
     * Returns a new cursor for the row, or null when the position is outside the id cursor; that
     * cursor is not closed here.
     */
    @Override
    public Object getItem(int position) {
        Cursor c = null;

        if (mRowIds.moveToPosition(position)) {
            long rowId = mRowIds.getLong(0);
            c = getRowById(rowId);
        }

        return c;
    }

    @Override
    public long getItemId(int position) {

        if (mRowIds.moveToPosition(position)) {
            return mRowIds.getLong(0);
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position: " + position);

        // Clamps the position to the last id: with 5 ids, position 7 reads row 4.
        int calculatedPosition = Math.min(position,mRowIds.getCount()-1);
        mRowIds.moveToPosition(calculatedPosition);
        long rowId = mRowIds.getLong(0);

        View retView = convertView;

        if (retView == null) {
            retView = newView(mContext, null, parent);
        }

        Cursor c = getRowById(rowId);

        if (c.moveToFirst()) {
            bindView(retView, mContext, c);
        } else {
            // When no row matches the id, a fresh unbound view is returned in place of the
            // recycled one.
            retView = newView(mContext, null, parent);
        }
        // The row cursor is closed right after binding, so bindView must copy out any value it
        // needs.
        c.close();
        return retView;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
