/*
 * Shows the current user's exhibitor products in a horizontal grid and lets the user toggle which
 * ones are selected. Products passed to newInstance travel in the arguments and seed
 * selectedProducts in onCreate. When the database query returns, updateProducts builds selectItems
 * with one flag per adapter position and marks those products as selected. Each tap flips the flag
 * and reports the product to the host activity, which must implement
 * OnListFragmentInteractionListener or onAttach throws. After disableChangeInfo, taps do nothing.
 */
package com.teldelor.demo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.ProductPicsRecyclerAdapter;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.BaseObject;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.User;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.ui.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 */
public class ContactProductsFragment extends Fragment {
    private static final String TAG = "ContactProductsFragment";
    private static final String PRODUCT_IDS = "product ids";
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mProductRecyclerView;
    private ProgressBar mProgressBar;
    private ProductPicsRecyclerAdapter mAdapter;
    /**
     * Parallel to the list given to the adapter: index i holds whether product i is shown as
     * selected.
     */
    private List<Boolean> selectItems=new ArrayList<>();
    /**
     * Only seeds the initial flags; later toggles change selectItems, not this list.
     */
    private List<Product> selectedProducts = new ArrayList<>();
    private boolean selectionEnable = true;

    public static ContactProductsFragment newInstance(List<Product> list) {
        ContactProductsFragment fragment = new ContactProductsFragment();
        // With a null list no arguments are set, so nothing starts selected; the list is copied
        // because putParcelableArrayList takes an ArrayList.
        if (list != null) {
            Bundle args = new Bundle();
            args.putParcelableArrayList(PRODUCT_IDS, new ArrayList<Product>(list));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<Product> list = getArguments().getParcelableArrayList(PRODUCT_IDS);
            // Cleared first so a repeated onCreate does not duplicate entries.
            selectedProducts.clear();
            if(list != null)
            selectedProducts.addAll(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_grid, container, false);
        mProductRecyclerView = (RecyclerView) view.findViewById(R.id.products_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mAdapter = new ProductPicsRecyclerAdapter() {
            @Override
            protected void didProductSelected(Product item, int position) {
                if(selectionEnable) {
                    // The host receives the product on every tap, whether it was just selected or
                    // deselected, so it must track the toggle itself.
                    selectItems.set(position, !selectItems.get(position));
                    if (null != mListener) {
                        mListener.onSelectListProduct(item);
                    }
                }
            }

            @Override
            protected boolean isSelectedItem(int position) {
                // Relies on updateProducts having filled selectItems for the same list the adapter
                // shows; a position beyond it throws IndexOutOfBoundsException.
                return selectItems.get(position);
            }
        };

        mProductRecyclerView.setAdapter(mAdapter);

        // A one-row placeholder that updateProducts replaces once the item count is known; the
        // grid stays hidden until then.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                1,
                GridLayoutManager.HORIZONTAL, false);

        mProductRecyclerView.setLayoutManager(layoutManager);
        mProductRecyclerView.setHasFixedSize(true);
        mProductRecyclerView
                .addItemDecoration(new ItemOffsetDecoration(
                getResources()
                        .getDimensionPixelOffset(R.dimen.spacing)));
        mProductRecyclerView.setVisibility(View.GONE);

        requestProductsList();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void disableChangeInfo(){
        selectionEnable = false;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onSelectListProduct(Product item);
    }

    private void requestProductsList(){
        mProgressBar.setVisibility(View.VISIBLE);
        // Requires the current user to be a User, whose exhibitorId selects the products to load;
        // the progress bar stays visible until the callback fires.
        AppDelegate.getInstance().dbHelper.getProductsList(((User) AppDelegate.getInstance().getUser()).exhibitorId,new OnFinishQueryCollectionListener<Product>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Product> collection) {
                updateProducts(new ArrayList<Product>(collection));
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void updateProducts(List<Product> list) {
        if (list.size() > 0) {
            int spanCount;
            // spanCount is the number of rows in the horizontal grid: 1 to 3 products use 1 row, 4
            // to 6 use 2, and 7 or more use 3, so 5 products lay out in 2 rows.
            if (list.size() < 4) {
                spanCount = 1;
            } else if (list.size() < 7) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                    spanCount,
                    GridLayoutManager.HORIZONTAL, false);
            mProductRecyclerView.setLayoutManager(layoutManager);

            mProductRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // An empty result hides the grid and leaves selectItems empty.
            mProductRecyclerView.setVisibility(View.GONE);
        }
        selectItems.clear();
        for (int i=0;i<list.size();i++){
            boolean mark=true;
            // A product is marked selected when its getId matches any preselected product. mark
            // stays true only when none matched, so each position gets exactly one flag.
            for (BaseObject obj:selectedProducts){
                if(list.get(i).getId()==obj.getId()){
                    selectItems.add(true);
                    mark=false;
                    break;
                }
            }
            if(mark) {
                selectItems.add(false);
            }
        }
        // The flags are rebuilt before the adapter gets the new list, so binding finds a flag for
        // every position.
        mAdapter.updateProducts(list);
    }
}
