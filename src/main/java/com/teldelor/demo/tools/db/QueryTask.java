/*
 * Like QueryCollectionTask, but queryCollection returns a single result of any type, which goes to
 * the listener's onSuccessQuery on the main thread.
 */
package com.teldelor.demo.tools.db;

import android.os.AsyncTask;

import com.teldelor.demo.interfaces.db.OnFinishQueryListener;

public abstract class QueryTask<V, T> extends AsyncTask<V, Void, T>{

    final OnFinishQueryListener<T> listener;

    public QueryTask(OnFinishQueryListener<T> listener){
        this.listener = listener;
    }

    @Override
    protected T doInBackground(V... params) {
        // Only the first argument is used; with none, the input is null.
        V input = params != null && params.length != 0 ? params[0] : null;
        return queryCollection(input);
    }

    @Override
    protected void onPostExecute(T result) {
        if (listener != null)
            listener.onSuccessQuery(result);
    }

    protected abstract T queryCollection(V input);
}
