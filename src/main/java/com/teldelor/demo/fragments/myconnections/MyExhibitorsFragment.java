/*
 * Shows the user's favourite exhibitors in the shared searchable list base. createAdapter installs
 * an empty exhibitor adapter and starts the first query; each query result attaches that adapter
 * if none is set and replaces all items. Tapping an item passes its server id to the host
 * activity, and most other overrides only log the lifecycle step before delegating to the
 * superclass.
 */
package com.teldelor.demo.fragments.myconnections;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldelor.demo.adapters.selectable.MyFavoriteExhibitorsAdapter;
import com.teldelor.demo.interfaces.ExhibitorsItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Exhibitor;

import java.util.ArrayList;
import java.util.Collection;

public class MyExhibitorsFragment extends MyConnectionsFragment<Exhibitor> {

    private final static String TAG = "MyExhibitorsFragment";



    @Override
    protected void updateList() {
        Log.d(TAG, "start update list");
        dbHelper.getFavoriteExhibitorsList(new OnFinishQueryCollectionListener<Exhibitor>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Exhibitor> list) {
                // The adapter is attached on the first result, not when it is created, so the list
                // stays without an adapter until data arrives.
                if( getListAdapter() == null ) {
                    setListAdapter( baseAdapter );
                }
                updateAllItems(list);
            }
        });
    }

    @Override
    public void createAdapter() {
        // Starts with an empty list; updateList fills it, and the application context keeps the
        // adapter from holding the activity.
        baseAdapter  = new MyFavoriteExhibitorsAdapter(getActivity().getApplicationContext(), new ArrayList<Exhibitor>() );
        updateList();
    }

    /**
     * Assumes the host activity implements ExhibitorsItemClickListener; any other host fails with
     * a ClassCastException on the cast.
     */
    @Override
    protected void detailsForObject(long itemServerId) {
        ((ExhibitorsItemClickListener)getActivity()).exhibitorsItemClicked( itemServerId );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    };

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    };

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        super.onRefresh();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    };

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    };

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    };

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    };

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
    };

    		@Override
    public void onAttach(Context context) {
    	Log.d(TAG, "onAttach");
    	super.onAttach(context);
    };

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

}
