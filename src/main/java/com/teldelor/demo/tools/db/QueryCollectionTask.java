/*
 * Base for background database queries. The first argument to execute goes to queryCollection off
 * the main thread, and the list it returns reaches the listener on the main thread.
 */
package com.teldelor.demo.tools.db;

import android.os.AsyncTask;

import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;

import java.util.ArrayList;
import java.util.Collection;

public abstract class QueryCollectionTask<T, V> extends AsyncTask<V, Void, Collection<T>>{

    final OnFinishQueryCollectionListener<T> listener;

    public QueryCollectionTask(OnFinishQueryCollectionListener<T> listener){
        this.listener = listener;
    }

    @Override
    protected ArrayList<T> doInBackground(V... params) {
        // Extra arguments are ignored; with none, queryCollection gets null.
        V input = params != null && params.length != 0 ? params[0] : null;
        return queryCollection(input);
    }

    @Override
    protected void onPostExecute(Collection<T> result) {
        if (listener != null)
            listener.onSuccessCollectionQuery(result);
    }

    protected abstract ArrayList<T> queryCollection(V input);
}
