/*
 * Base for catalogue list fragments that can be filtered by category or country and searched from
 * the action bar. Sibling tabs call prepareFragmentWithCategory or prepareFragmentWithCountry,
 * which show the filter row with the chosen value and pass the filter to the subclass. Tapping the
 * row hides it and calls resetAdapterList to undo the filter. The search item is built in
 * onCreateOptionsMenu and wired to the adapter's Filter in onPrepareOptionsMenu, so that order
 * must hold. setParentFragment registers this fragment with the pager so other tabs can reach it.
 */
package com.teldelor.demo.fragments.catalogues;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.BaseItemsFragment;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.interfaces.ChildFragment;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.ItemsFragmentInterface;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.ui.views.EPFilteredParamRow;

public abstract class ItemsFragment extends BaseItemsFragment implements  ChildFragment, ItemsFragmentInterface {

    public static final String TAG = "ItemsFragment";
    /**
     * Assigned in setParentFragment; subclasses use it to reach the pager.
     */
    protected SlidingFragment parentFragment;

    private EPFilteredParamRow filteredParamRow;

    private DrawerControllerEnableMenuInterface drawerController;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    public ItemsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout inflated by the base class must contain filtered_param_row, because the click
        // listener below is set on it directly.
        filteredParamRow = (EPFilteredParamRow) view.findViewById(R.id.filtered_param_row);

        filteredParamRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filteredParamRow.setVisibility(View.GONE);
                resetAdapterList();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is kept only when the activity implements the interface;
        // onPrepareOptionsMenu reads it to decide whether search is visible.
        if(DrawerControllerEnableMenuInterface.class.isInstance(getActivity())){
            drawerController = (DrawerControllerEnableMenuInterface) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Relies on searchMenuItem having been created in onCreateOptionsMenu, which the menu
        // system calls before preparing the menu.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ((Filterable) baseAdapter).getFilter().filter(s);
                return false;
            }
        });

        searchMenuItem.setVisible(!drawerController.hideOptionsMenu());
    }

    @Override
    public void onDestroyView() {
        // Hides this fragment's menu items before its view is destroyed.
        setMenuVisibility(false);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchMenuItem.setActionView(new SearchView(getActivity()));
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "destroy options menu");
        searchView.clearFocus();
        super.onDestroyOptionsMenu();
    }

    /**
     * Shows the category title in the filter row and then reloads the list, so the user sees what
     * is narrowing it.
     */
    @Override
    public void prepareFragmentWithCategory(Category category){
        filteredParamRow.setVisibility(View.VISIBLE);
        filteredParamRow.setFilteredParamText(category.title);
        setCategoryId(category.id);
    }

    @Override
    public  void prepareFragmentWithCountry(String countryName){
        filteredParamRow.setVisibility(View.VISIBLE);
        filteredParamRow.setFilteredParamText(countryName);
        setCountry(countryName);
    }

    @Override
    public void setParentFragment(SlidingFragment parentFragment) {
        // The parent must implement CataloguePagerFragment. Registering here lets the category and
        // country tabs find this fragment through getItemsFragment.
        this.parentFragment = parentFragment;
        ((CataloguePagerFragment)parentFragment).setItemsFragment(this);
    }

    /**
     * Subclasses reload their list from these three hooks: by category, unfiltered, or by country.
     */
    abstract protected void setCategoryId(long categoryId);
    abstract protected void resetAdapterList();
    abstract protected void setCountry(String countryName);
}
