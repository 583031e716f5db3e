/*
 * Base for list fragments that show catalogue items and can be narrowed by a category or a country
 * picked in a sibling tab. The pager parent passes the choice in through
 * prepareFragmentWithCategory or prepareFragmentWithCountry. Each of these shows the filter row
 * with the chosen text and hands the value to the subclass. The subclass's query later reports
 * back through queryListener. Tapping the filter row hides it and asks the subclass to reset its
 * list. setParentFragment registers this fragment as the parent's items fragment, so the parent
 * must implement CataloguePagerFragment or the cast throws.
 */
package com.teldelor.demo.fragments.catalogues;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.fragments.myconnections.MyConnectionsFragment;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.interfaces.ChildFragment;
import com.teldelor.demo.interfaces.ItemsFragmentInterface;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.ui.views.EPFilteredParamRow;

import java.util.Collection;

public abstract class CatalogueFragment<T extends FavouritableModel> extends MyConnectionsFragment<T>
        implements ChildFragment,ItemsFragmentInterface {

    private final static String TAG = "CatalogueFragment";
    protected SlidingFragment parentFragment;

    private EPFilteredParamRow filteredParamRow;


    /**
     * Installs baseAdapter only on the first result, then replaces every item. It then reapplies
     * the current searchText so that a fresh query result still honours the active search. The
     * list adapter must implement Filterable or the cast fails.
     */
    protected OnFinishQueryCollectionListener<T> queryListener = new OnFinishQueryCollectionListener<T>() {
        @Override
        public void onSuccessCollectionQuery(Collection<T> list) {
            Log.d(TAG, "finish query listener - list count: " + list.size());
            if (getListAdapter() == null) {
                setListAdapter(baseAdapter);
            }
            updateAllItems(list);
            ((Filterable) getListAdapter()).getFilter().filter(searchText);
        }
    };

    protected abstract void setCategoryId(final long id);


    protected abstract void resetAdapterList();

    protected abstract void setCountry(String country);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // filteredParamRow is assigned only here, so the prepareFragmentWith methods need the view
        // to exist before they are called.
        filteredParamRow = (EPFilteredParamRow) v.findViewById(R.id.filtered_param_row);
        filteredParamRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredParamRow.setVisibility(View.GONE);
                // Hiding the row comes first so the filter label disappears even while the
                // subclass reloads the unfiltered list.
                resetAdapterList();
            }
        });

        return v;
    }


    @Override
    public void prepareFragmentWithCategory(Category category) {
        filteredParamRow.setVisibility(View.VISIBLE);
        filteredParamRow.setFilteredParamText(category.title);
        setCategoryId(category.id);
    }

    @Override
    public void prepareFragmentWithCountry(String country) {
        filteredParamRow.setVisibility(View.VISIBLE);
        filteredParamRow.setFilteredParamText(country);
        setCountry(country);
    }

    @Override
    public void setParentFragment(SlidingFragment parentFragment) {
        this.parentFragment = parentFragment;
        ((CataloguePagerFragment)parentFragment).setItemsFragment(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
