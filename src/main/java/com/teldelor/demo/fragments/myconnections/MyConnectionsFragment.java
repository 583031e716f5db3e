/*
 * Abstract base for favourite-connection lists that adds a search action to the options menu and
 * reloads its list when database broadcasts arrive. On attach it registers one receiver for two
 * event names, and each broadcast calls the subclass's updateList. Text typed into the search view
 * goes to the list adapter's filter, and the same text is kept in searchText. That text is written
 * to the saved-state bundle, read back in onCreate and put back into the search view when the menu
 * is rebuilt. onActivityCreated must run before onPrepareOptionsMenu, since the latter reads the
 * drawer controller set there.
 */
package com.teldelor.demo.fragments.myconnections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;

import com.teldelor.demo.fragments.MyItemsFragment;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.tools.NotificationCenter;

public abstract class MyConnectionsFragment<T extends FavouritableModel> extends MyItemsFragment<T> {

    private final static String TAG = "MyConnectionsFragment";

    /**
     * Bundle key for the saved query, which is stored only when it is non-empty.
     */
    private static final String BUNDLE_SEARCH_TEXT = "search text";
    /**
     * Set only when the host activity implements the interface; onPrepareOptionsMenu reads it to
     * decide whether the search item is shown and expanded.
     */
    private DrawerControllerEnableMenuInterface drawerController;

    protected MenuItem searchMenuItem;
    protected SearchView searchView;
    /**
     * Snapshot of searchText taken while the menu is built, read later by the posted runnable.
     */
    protected String queryToSave;
    /**
     * Current filter text; null after the search view is closed or when nothing was restored.
     */
    protected String searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation there is no bundle and searchText stays null; after recreation it
        // holds the saved query, or null when the query was empty and therefore not saved.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(BUNDLE_SEARCH_TEXT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isInstance check avoids a ClassCastException when the host activity does not
        // implement the interface; drawerController then stays null.
        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity())) {
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both event names go to the same receiver, so either one triggers a full reload through
        // updateList.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "visitors_updated");
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "users_data_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so no broadcast reaches a detached fragment.
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses a search view that was left expanded when the fragment comes back to the
        // foreground.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            updateList();
        }
    };

    @Override
    protected abstract void updateList();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The search view is built once and reused across menu rebuilds, so its listeners are
        // attached only once.
        if (searchView == null) {
            searchView = new SearchView(getActivity());
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.d(TAG, "onQueryTextSubmit: " + query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d(TAG, "search text: " + newText);
                    searchText = newText;
                    // The cast requires the adapter installed by the subclass to implement
                    // Filterable; a null adapter, before the first query result arrives, is
                    // skipped.
                    Filterable adapter = (Filterable)getListAdapter();
                    if (adapter != null) {
                        adapter.getFilter().filter(searchText);
                    }
                    return false;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing clears the stored text and filters with null to bring back the full
                    // list.
                    searchText = null;
                    Filterable adapter = (Filterable)getListAdapter();
                    if (adapter != null) {
                        adapter.getFilter().filter(null);
                    }
                    return false;
                }
            });
        }

        queryToSave = searchText;

        // setQuery is posted to the view's message queue so that it runs after the view is set as
        // the action view below; passing false fills in the text without submitting it.
        searchView.post(new Runnable(){
            @Override
            public void run(){
                searchView.setQuery(queryToSave, false);
            }
        });

        searchMenuItem.setActionView(searchView);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        // Example: when the drawer asks to hide the menu and searchText is empty, the item is
        // hidden and collapsed; with searchText "ab" it stays visible but collapsed.
        searchMenuItem.setVisible(!drawerController.hideOptionsMenu() || !TextUtils.isEmpty(searchText));
        searchView.setIconified(drawerController.hideOptionsMenu() || TextUtils.isEmpty(searchText));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting any menu item makes the search item visible again.
        searchMenuItem.setVisible(true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "destroy options menu");
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "destroy options menu");
        setMenuVisibility(false);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the query from the live view instead of searchText, and only while attached.
        if (isAdded() && searchView != null) {
            String searchText = searchView.getQuery().toString();
            if (!TextUtils.isEmpty(searchText)) {
                outState.putString(BUNDLE_SEARCH_TEXT, searchText);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
