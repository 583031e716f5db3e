/*
 * Models a product that can be favourited and is built from fields, a query row or a Parcel. Its
 * favourite hooks write the flag to the product table and add request parameters keyed by the
 * product id.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;

import java.util.Map;

public class Product extends FavouritableModel {

    private static final String TAG = "Product";

    public String title;
	public String descriptions;

    public String company;

    public Product(long id, String title, String descriptions, String company) {
        super(id);

		this.title = title;
        this.descriptions = descriptions;
        this.company = company;
	}

    /**
     * Product columns are looked up under names qualified by Constants.tableColumnCustomName, but
     * the company comes from a plain "ex_company" column, so the query must expose that exact
     * name.
     */
    public Product(Cursor prdCursor) {
        this(prdCursor.getLong(prdCursor.getColumnIndex(Constants.tableColumnCustomName("product", "product_id"))),
             prdCursor.getString(prdCursor.getColumnIndex(Constants.tableColumnCustomName("product", "title"))),
             prdCursor.getString(prdCursor.getColumnIndex(Constants.tableColumnCustomName("product", "description"))),
             prdCursor.getString(prdCursor.getColumnIndex("ex_company")));
    }

	/**
	 * Only the base fields are read, matching the inherited writeToParcel, so title, descriptions
	 * and company are null after unparcelling.
	 */
	public Product(Parcel in) {
		super(in);
	}

    @Override
    protected void updateDBFavouriteState() {
        AppDelegate.getInstance().dbHelper.updateProductFavoriteState(id, isFavorite());
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> addParams, boolean isFavourite) {
        if (isFavourite) {
            addParams.put("del_from_favorite_product", "true");
            addParams.put("product_id", String.valueOf(id));
        } else {
            addParams.put("add_to_favorite_product", "true");
            addParams.put("product_id", String.valueOf(id));
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
