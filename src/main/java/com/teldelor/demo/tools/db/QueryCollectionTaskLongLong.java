/*
 * Same flow as QueryCollectionTask, but passes two Long arguments to queryCollection and delivers
 * its list to the listener.
 */
package com.teldelor.demo.tools.db;

import android.os.AsyncTask;

import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;

import java.util.ArrayList;
import java.util.Collection;

public abstract class QueryCollectionTaskLongLong<T> extends AsyncTask<Long, Void, Collection<T>> {

    final OnFinishQueryCollectionListener<T> listener;

    public QueryCollectionTaskLongLong(OnFinishQueryCollectionListener<T> listener){
        this.listener = listener;
    }

    @Override
    protected ArrayList<T> doInBackground(Long... params) {
        Long arg1, arg2;
        // Missing arguments default to 0: execute(5L) calls queryCollection(5, 0), and execute()
        // calls it with (0, 0). A null argument passes through as null.
        arg1 = params != null && params.length >= 1 ? params[0] : 0L;
        arg2 = params != null && params.length >= 2 ? params[1] : 0L;
        return queryCollection(arg1, arg2);
    }

    @Override
    protected void onPostExecute(Collection<T> result) {
        // With no listener, the result is discarded.
        if (listener != null)
            listener.onSuccessCollectionQuery(result);
    }

    protected abstract ArrayList<T> queryCollection(Long arg1, Long arg2);
}
