/*
 * Lists visitors by loading them from dbHelper in the background and putting the result into the
 * shared baseAdapter. The query may finish before or after the adapter exists. The query callback
 * attaches the adapter only if it has already been created, and createAdapter attaches it only if
 * items have already arrived, so whichever happens second connects the list. onCreate starts the
 * first query and a synchronization run, and the fragment is retained. Item taps go to the host
 * activity.
 */
package com.teldelor.demo.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.VisitorsAdapterNew;
import com.teldelor.demo.fragments.myconnections.MyConnectionsFragment;
import com.teldelor.demo.interfaces.FragmentDetachInterface;
import com.teldelor.demo.interfaces.VisitorsItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisitorsFragment extends MyConnectionsFragment<Visitor> implements FragmentDetachInterface {

    private static final String TAG = "MyVisitorsFragment";
    private AsyncTask queryTask;
    private List<Visitor> itemsList;

    @Override
    protected void updateList() {
        // A query that is still running is cancelled before a new one starts; finished or already
        // cancelled tasks are left as they are.
        if (queryTask != null && !queryTask.isCancelled() && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
        queryTask = dbHelper.getVisitorsList(new OnFinishQueryCollectionListener<Visitor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Visitor> collection) {
                // Each result replaces the list instead of adding to it.
                itemsList = new ArrayList<>();
                itemsList.addAll(collection);
                if (baseAdapter != null) {
                    if (getListAdapter() == null) {
                        setListAdapter(baseAdapter);
                    }
                    updateAllItems(itemsList);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setRetainInstance(true);
        updateList();
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A positive string resource id shows the optional top text; zero or less keeps it hidden.
        if (Constants.visitorTopTextId > 0) {
            TextView topTextView = (TextView) rootView.findViewById(R.id.top_text);
            topTextView.setText(Constants.visitorTopTextId);
            topTextView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    protected void createAdapter() {
        baseAdapter = new VisitorsAdapterNew(getActivity().getApplicationContext(), new ArrayList<Visitor>(), this);
        if (itemsList != null) {
            setListAdapter(baseAdapter);
            updateAllItems(itemsList);
        }
    }

    /**
     * Casts the host activity, so a host that does not implement VisitorsItemClickListener throws
     * ClassCastException here.
     */
    @Override
    protected void detailsForObject(long itemId) {
        ((VisitorsItemClickListener) getActivity()).visitorsItemClicked(itemId);
    }

    @Override
    public void didChangeFavouriteState(Visitor model, boolean success) {
        Log.d(TAG, "didChangeFavouriteState");
    }

    @Override
    public void cancelQueryTask() {
        // Unlike updateList, this also clears the reference, but only for a task that was still
        // running; a finished or cancelled task stays referenced.
        if (queryTask != null && !queryTask.isCancelled() && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }
}
