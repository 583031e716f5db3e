/*
 * Base for a tab that lists country names supplied by the subclass, with an options-menu search
 * box that filters the adapter as the user types. The subclass also supplies the item click
 * listener, which decides what a tap does. When the hosting activity implements
 * DrawerControllerEnableMenuInterface, it decides whether the search item is visible. A
 * colour-update receiver is registered on attach and removed on detach, guarded by
 * registeredReceiver.
 */
package com.teldelor.demo.fragments.catalogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.CountryAdapter;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.ChildFragment;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;

public abstract class CountriesFragment extends Fragment implements ChildFragment {
    protected CountryAdapter adapter;
    private ListView listView;
    private ArrayList<String> countryNames;
    // whether the color update receiver is registered
    private boolean registeredReceiver;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    protected SlidingFragment parentFragment;
    private DrawerControllerEnableMenuInterface drawerController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_countries, container, false);
        listView = (ListView) view.findViewById(R.id.countries_list);
        // The names are read once per view creation, and the adapter is built on the application
        // context over that list.
        countryNames = getCountryNames();
        adapter = new CountryAdapter(getActivity().getApplicationContext(),countryNames);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(getItemClickListener());
        setHasOptionsMenu(true);

        // The empty state is decided once, from the unfiltered data. Later search filtering does
        // not toggle the empty view.
        if (adapter.getCount() == 0) {
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stays null for other activities, and then the search item's visibility is left
        // unchanged.
        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity())) {
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!registeredReceiver) {
            NotificationCenter.registerReceiver(context, mColorUpdatedReceiver, "colors_updated");
            registeredReceiver = true;
        }
    }
    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setStyle();
        }
    };
    private void setStyle() {
    }

    @Override
    public void onDetach() {
        if (registeredReceiver) {

            getActivity().unregisterReceiver(mColorUpdatedReceiver);
            registeredReceiver = false;
        }

        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item carries its own SearchView as action view. onPrepareOptionsMenu reads it back,
        // so that method depends on this one running first.
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchMenuItem.setActionView(new SearchView(getActivity()));
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        searchView =(SearchView) searchMenuItem.getActionView();
        if (drawerController != null) {
            // Hidden whenever the drawer controller asks for the options menu to be hidden.
            searchMenuItem.setVisible(!drawerController.hideOptionsMenu());
        }

        // The listener is set again on every prepare, replacing the previous one on the same
        // SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Each keystroke refilters the adapter. Returning false lets the SearchView keep
                // its default handling.
                adapter.getFilter().filter(s);
                return false;
            }
        });
        // Clearing the query each time the menu is prepared resets the filter to the empty string
        // whenever text was present, and also submits that empty query.
        searchView.setQuery("", true);
    }


    @Override
    public void onDestroyOptionsMenu() {
        Log.d("itemsFragment", "destroy");
        // searchView is set only in onPrepareOptionsMenu, so this depends on the menu having been
        // prepared.
        searchView.clearFocus();

        super.onDestroyOptionsMenu();
    }

    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    @Override
    public void setParentFragment(SlidingFragment parentFragment) {
        this.parentFragment = parentFragment;
    }


    /**
     * Subclasses return the country names to list. The returned list is handed straight to the
     * adapter.
     */
    abstract ArrayList<String> getCountryNames();
}
