/*
 * Reuses the favorites screen, including its search item, database-update receiver and adapter,
 * but lists the products of the current user's exhibitor instead of favorites. Because the parent
 * constructor runs first, creating one instance sends two analytics events: the favourites page
 * and then this page.
 */
package com.teldelor.demo.fragments;

import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.User;
import com.teldelor.demo.tools.AppDelegate;

import java.util.Collection;

public class ProductsTeammemberFragment extends MyFavoriteProductsFragment {
    private static final String TAG = "ProductsTeammemberFragment";

    public ProductsTeammemberFragment() {
        super();
        AnalyticService.sendAnalytics(AnalyticPage.ProductsTeamMemberList);
    }

    protected void updateList() {
        // The cast assumes the current user is a User with an exhibitorId; the result is handled
        // exactly as in the parent class.
        dbHelper.getProductsList(((User) AppDelegate.getInstance().getUser()).exhibitorId, new OnFinishQueryCollectionListener<Product>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Product> products) {
                if (getListAdapter() == null) {
                    setListAdapter(baseAdapter);
                }
                updateAllItems(products);
            }
        });
    }
}
