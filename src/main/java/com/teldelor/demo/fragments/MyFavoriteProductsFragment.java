/*
 * Lists the user's favorite products from dbHelper and reloads them whenever a "db_updated"
 * broadcast arrives. createAdapter builds an empty adapter and starts the first query. Each query
 * result attaches that adapter to the list if none is set yet, then replaces its contents through
 * updateAllItems. The receiver is registered in onAttach and unregistered in onDetach, so reloads
 * happen only while the fragment is attached. A search item added in onCreateOptionsMenu gets its
 * SearchView listener in onPrepareOptionsMenu, which therefore relies on the menu having been
 * created first, and the typed text filters the list adapter.
 */
package com.teldelor.demo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;

import com.teldelor.demo.adapters.selectable.MyFavoriteProductsAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.ProductsItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;
import java.util.Collection;

public class MyFavoriteProductsFragment extends MyItemsFragment<Product> {
    private static final String TAG = "MyFavProductsFragment";

    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Set in onAttach only when the host activity implements the interface; onPrepareOptionsMenu
     * reads it to decide whether the search item is visible.
     */
    private DrawerControllerEnableMenuInterface drawerController;

    public MyFavoriteProductsFragment() {
        super();
        AnalyticService.sendAnalytics(AnalyticPage.FavouriteProductsList);
    }

    /**
     * The query runs with a callback, so the list stays without an adapter until the first result
     * comes in; ProductsTeammemberFragment overrides this to query a different product set.
     */
    protected void updateList() {
        dbHelper.getFavoriteProductsList(new OnFinishQueryCollectionListener<Product>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Product> products) {
                // The adapter is attached only on the first result; later results, such as those
                // triggered by the broadcast receiver, just replace the items in the same adapter.
                if (getListAdapter() == null) {
                    setListAdapter(baseAdapter);
                }
                updateAllItems(products);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, drawerController keeps its previous value,
        // which is null on a first attach.
        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity())) {
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }

        // Registered once per attach; this is paired with the unregister call in onDetach so no
        // broadcast reaches a detached fragment.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same context as the registration in onAttach; skipping this would leave the
        // receiver registered after the fragment is gone.
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    @Override
    protected void createAdapter() {
        // Starts with an empty list built on the application context; the updateList call below
        // fills it once the query returns.
        baseAdapter = new MyFavoriteProductsAdapter(getActivity().getApplicationContext(), new ArrayList<Product>());
        updateList();
    }

    /**
     * The host activity is cast without a check, so any activity showing this fragment must
     * implement ProductsItemClickListener.
     */
    @Override
    protected void detailsForObject(long id) {
        ((ProductsItemClickListener) getActivity()).productsItemClicked(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses an expanded search when the fragment pauses, so it does not stay open when the
        // user returns.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        // A new item and a new SearchView are created every time the menu is built;
        // onPrepareOptionsMenu picks up whichever view is current.
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchMenuItem.setActionView(new SearchView(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchView = (SearchView) searchMenuItem.getActionView();
        // The listener is set again on each prepare because the SearchView may be a fresh
        // instance.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering is already done as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is skipped until the first query has attached the adapter; the cast
                // assumes the list adapter implements Filterable.
                if (getListAdapter() != null) {
                    ((Filterable) getListAdapter()).getFilter().filter(newText);
                }
                return false;
            }
        });
        // The search item is hidden while the drawer controller asks for the options menu to be
        // hidden.
        searchMenuItem.setVisible(!drawerController.hideOptionsMenu());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item selection makes the search item visible again before the base class
        // handles the selection.
        searchMenuItem.setVisible((true));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "destroy options menu");
        // Collapses the search view so a later menu starts in its iconified state.
        searchView.setIconified(true);
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Stops this fragment from contributing menu items once its view is gone.
        setMenuVisibility(false);
        super.onDestroyView();

    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);

            // Each broadcast re-runs the full query and replaces every item rather than applying a
            // partial update.
            updateList();
        }
    };
}
