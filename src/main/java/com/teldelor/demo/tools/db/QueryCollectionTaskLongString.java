/*
 * Same flow as QueryCollectionTask, but takes a Long and a String from an Object varargs list.
 */
package com.teldelor.demo.tools.db;

import android.os.AsyncTask;

import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;

import java.util.ArrayList;
import java.util.Collection;

public abstract class QueryCollectionTaskLongString<T> extends AsyncTask<Object, Void, Collection<T>> {

    final OnFinishQueryCollectionListener<T> listener;

    public QueryCollectionTaskLongString(OnFinishQueryCollectionListener<T> listener){
        this.listener = listener;
    }

    @Override
    protected ArrayList<T> doInBackground(Object... params) {
        Long arg1;
        String arg2;
        // Arguments must be a Long and then a String, or the cast throws ClassCastException on the
        // background thread. Missing ones take defaults, so execute(7L) calls queryCollection(7,
        // "").
        arg1 = (Long) (params != null && params.length >= 1 ? params[0] : Long.valueOf(0));
        arg2 = (String) (params != null && params.length >= 2 ? params[1] : "");
        return queryCollection(arg1, arg2);
    }

    @Override
    protected void onPostExecute(Collection<T> result) {
        if (listener != null)
            listener.onSuccessCollectionQuery(result);
    }

    protected abstract ArrayList<T> queryCollection(Long arg1, String arg2);
}
