/*
 * Represents an exhibiting company as a Person, with its stand, description, category and an
 * optional linked visitor account. It can be built from an id, explicit values, a database cursor
 * or a Parcel, and every path except the id-only constructor marks the person state as Exhibitor.
 * Favouriting an exhibitor means adding or removing a connection to its account. When no account
 * id is stored, the linked visitor's id stands in for it.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;

import java.util.Map;

public class Exhibitor extends Person {

    private static final String TAG = Exhibitor.class.getSimpleName();

    /**
     * Starts as "" but the Cursor constructor can overwrite it with null from the row.
     */
    public String description = "";
    public long categoryId;
    public Stand stand;

    /**
     * Used as the account source when accountId is still 0, both for the favourite request and for
     * the database update.
     */
    public Visitor visitor;


    public Exhibitor(long id) {
        super(id);
    }

    /**
     * Unlike the id-only constructor, this one sets personState, so callers relying on the
     * Exhibitor state should use one of the fuller constructors.
     */
    public Exhibitor(long id, Stand stand, String description, String website) {
        super(id);
        this.stand = stand;
        this.description = description;
        this.web = website;
        this.personState = PersonState.Exhibitor;
    }

    /**
     * Reads columns prefixed through Constants, except isFavorite, which is read by its plain
     * name, so the query must alias a computed favourite column as exactly isFavorite. Any value
     * above 0 counts as a favourite.
     */
    public Exhibitor(Cursor cursor) {
        super(cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "exhibitor_id"))));
        this.companyname = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "company")));
        this.countryname = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "country")));
        this.city = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "city")));
        this.description = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "description")));
        this.web = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "website")));
        this.accountId = cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "account")));
        this.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) > 0);
        this.personState = PersonState.Exhibitor;
    }

    /**
     * Reads after Person's data in the order writeToParcel writes: description, category id,
     * stand, then visitor.
     */
    protected Exhibitor(Parcel in) {
        super(in);
        this.description = in.readString();
        this.categoryId = in.readLong();
        this.stand = in.readParcelable(Stand.class.getClassLoader());
        this.visitor = in.readParcelable(Visitor.class.getClassLoader());
        this.personState = PersonState.Exhibitor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeLong(categoryId);
        dest.writeParcelable(stand, flags);
        dest.writeParcelable(visitor, flags);
    }

    public static final Creator<Exhibitor> CREATOR = new Creator<Exhibitor>() {
        @Override
        public Exhibitor createFromParcel(Parcel in) {
            return new Exhibitor(in);
        }

        @Override
        public Exhibitor[] newArray(int size) {
            return new Exhibitor[size];
        }
    };

    @Override
    protected void updateDBFavouriteState() {
        AppDelegate.getInstance().dbHelper.updateConnectionFavoriteState((visitor == null ? this.accountId : visitor.getId()),isFavorite());
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> requestParams, boolean isFavourite) {
        if (isFavourite) {
            requestParams.put("delete_connection", "true");
            requestParams.put("to_account_id", Long.toString(getAccountId()));
        } else {
            requestParams.put("add_connection", "true");
            requestParams.put("connection_user_id", Long.toString(getAccountId()));
        }
    }

    /**
     * Caches the visitor's id into accountId on first use. For example, with accountId 0 and
     * visitor id 42 it stores and returns 42. With accountId 0 and no visitor it returns 0.
     */
    public long getAccountId() {
        if (this.accountId == 0 && visitor != null) {
            this.accountId = visitor.getId();
        }
        return this.accountId;
    }

    @Override
    public <T extends Person> void updateFrom(T person) {
        super.updateFrom(person);
        if (person != null && person instanceof Exhibitor) {
            Exhibitor fromExhibitor = (Exhibitor) person;
            this.accountId = fromExhibitor.accountId;
            this.description = fromExhibitor.description;
            this.categoryId = fromExhibitor.categoryId;
        }
    }
}
