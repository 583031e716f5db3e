/*
 * Builds and refreshes a visitor record that extends Person with an exhibitor link and an admin
 * flag. The data can come from a database cursor, a Parcel or another Visitor. The cursor
 * constructor and updateFrom both derive personState from exhibitorId and admin. updateInfoFromDB
 * reloads the row off the main thread and hands the cursor to updateFromCursor. Favourite changes
 * go to the local database through AppDelegate's dbHelper and become connection request
 * parameters.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;

import java.util.Map;

public class Visitor extends Person {
    /**
     * Set from the admin column or a Parcel byte; together with exhibitorId it chooses Exhibitor
     * over TeamMember in personState.
     */
    public Boolean admin = false;


    public static final Parcelable.Creator<Visitor> CREATOR = new Parcelable.Creator<Visitor>() {
        @Override
        public Visitor createFromParcel(Parcel in) {
            return new Visitor(in);
        }

        @Override
        public Visitor[] newArray(int size) {
            return new Visitor[size];
        }
    };

    /**
     * Public constructor for non DB construction.
     */
    public Visitor(long visitorId){
        super(visitorId);
    }

    /**
     * Constructor for recovering self from cursor.
     */
    public Visitor(Cursor c) {
        // The columns passed to Person are read without a presence check, unlike the optional
        // columns below that are guarded by idx >= 0.
        super(
                c.getLong(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "visitor_id"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "first_name"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "last_name"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "company"))),
                null/*here have not company_id*/,
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "country"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "city"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "address"))),
                c.getString(c.getColumnIndex(
                        Constants.tableColumnCustomName(
                                "visitor",
                                "gender")))
        );

        position = c.getString(c.getColumnIndex(
                Constants.tableColumnCustomName(
                        "visitor",
                        "position")));

        // Optional columns: when the query lacks bar_code, exhibitor_id, website, phone or email,
        // the matching field is left unchanged.
        int idx = c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "bar_code"));
        if ( idx >= 0 ) {
            barCode = c.getString(idx);
        }

        idx = c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "exhibitor_id"));
        if ( idx >= 0 ) {
            exhibitorId = c.getLong(idx);
        }

        // Any value above 0 counts as admin.
        admin = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "admin"))) > 0;

        // isFavorite is looked up without the visitor table prefix, so it is expected as a plain
        // column of the query.
        idx = c.getColumnIndex("isFavorite");
        if ( idx >= 0 ) {
            setFavorite( c.getLong(idx) > 0 );
        }

        idx = c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "website"));
        if ( idx >= 0 ) {
            web = c.getString(idx);
        }

        idx = c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "phone"));
        if ( idx >= 0 ) {
            phone = c.getString(idx);
        }

        idx = c.getColumnIndex(Constants.tableColumnCustomName(
                "visitor", "email"));
        if ( idx >= 0 ) {
            email = c.getString(idx);
        }

        // Role rule shared with updateFrom: exhibitorId 12 with admin true gives Exhibitor, 12
        // with admin false gives TeamMember, and 0 gives Visitor whatever admin is.
        if(exhibitorId > 0) {
            personState = PersonState.TeamMember;
            if(admin) {
                personState = PersonState.Exhibitor;
            }

            // standpilot is read only for exhibitor-linked rows, from the exhibitor table column,
            // and becomes false when the query did not include that column.
            idx = c.getColumnIndex(Constants.tableColumnCustomName(
                    "exhibitor", "standpilot"));
            standpilot = idx >= 0 && c.getInt(idx) > 0;
        }
        else {
            personState = PersonState.Visitor;
        }
    }

    /**
     * Reads Person's part first, then exhibitorId and admin in the order writeToParcel writes
     * them; changing one side alone would misalign the reads.
     */
    protected Visitor(Parcel in) {
        super(in);
        exhibitorId = in.readLong();
        admin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(exhibitorId);
        dest.writeByte((byte) (admin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getImageSourceType() {
        return "visitor";
    }

    @Override
    protected void updateDBFavouriteState() {
        // Persists the current favourite flag for this id in the local database.
        AppDelegate.getInstance().dbHelper.updateConnectionFavoriteState(id, isFavorite());
    }

    @Override
    protected void updateParamsForChangeFavouriteState( Map<String, String> params, boolean isFavorite) {
        // When isFavorite is true a removal request is built, otherwise an add request; each
        // branch sends this visitor's id under a different key.
        if ( isFavorite ) {
            params.put("delete_connection", "true");
            params.put("to_account_id", String.valueOf(id));

        } else {
            params.put("add_connection", "true");
            params.put("connection_user_id", String.valueOf(id));
        }
    }

    @Override
    public <T extends Person> void updateFrom(T person) {
        super.updateFrom(person);

        // Only Visitor sources carry exhibitor data; for null or other Person types, only what
        // super.updateFrom copies changes.
        if(person == null || !(person instanceof Visitor)) {
            return;
        }

        this.exhibitorId = ((Visitor)person).exhibitorId;
        this.admin = ((Visitor)person).admin;

        // Recomputes personState with the cursor constructor's rule, so the role follows the
        // copied exhibitorId and admin.
        if(this.exhibitorId > 0){
            personState = PersonState.TeamMember;
            if(this.admin) {
                personState = PersonState.Exhibitor;
            }
        }
        else {
            personState = PersonState.Visitor;
        }

        this.standpilot = ((Visitor)person).standpilot;
    }

    @Override
    public void updateInfoFromDB() {
        // The id is captured here and passed to execute. The query runs in doInBackground off the
        // main thread, and the result is applied in onPostExecute on the main thread.
        final long personId = this.id;
        AsyncTask<Long,Object,Cursor> getVisitorInfoFromDB = new AsyncTask<Long, Object, Cursor>() {
            @Override
            protected Cursor doInBackground(Long... params) {
                Cursor visitorCursor = null;
                // Without a dbHelper the task yields null, and onPostExecute leaves the object
                // unchanged.
                if ( AppDelegate.getInstance().dbHelper != null ) {
                    long personId = params[0];
                    visitorCursor = AppDelegate.getInstance().dbHelper.getVisitorCursorById(personId);
                }
                return visitorCursor;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                if ( cursor != null ) {
                    updateFromCursor(cursor);
                }
            }
        };

        getVisitorInfoFromDB.execute(personId);
    }

    protected void updateFromCursor(Cursor cursor) {
        // Only the first row is used, and an empty cursor changes nothing. Columns here use plain
        // names, unlike the prefixed names in the cursor constructor.
        if ( cursor.moveToFirst() ) {
            this.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            this.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            this.gender = cursor.getString(cursor.getColumnIndex("gender"));
            this.companyname = cursor.getString(cursor.getColumnIndex("company"));
            // title is rebuilt from the names: first "Ann" and last "Lee" give "Ann Lee", only
            // "Lee" gives "Lee", and neither gives an empty string.
            this.title = "";
            if ( this.firstName != null && !this.firstName.isEmpty() ) {
                this.title = this.firstName;
            }
            if ( this.lastName != null && !this.lastName.isEmpty() ) {
                this.title = this.title.isEmpty() ? this.lastName : this.title + " " + this.lastName;
            }
            this.countryname = cursor.getString(cursor.getColumnIndex("country"));
            this.city = cursor.getString(cursor.getColumnIndex("city"));
            this.address = cursor.getString(cursor.getColumnIndex("address"));
            this.position = cursor.getString(cursor.getColumnIndex("position"));

            // bar_code, exhibitor_id and isFavorite are optional here as in the constructor, while
            // admin is read unguarded.
            int idx = cursor.getColumnIndex("bar_code");
            if ( idx >= 0 ) {
                barCode = cursor.getString(idx);
            }

            idx = cursor.getColumnIndex("exhibitor_id");
            if ( idx >= 0 ) {
                exhibitorId = cursor.getLong(idx);
            }

            admin = cursor.getInt(cursor.getColumnIndex("admin")) > 0;

            idx = cursor.getColumnIndex("isFavorite");
            if ( idx >= 0 ) {
                setFavorite(cursor.getLong(idx) > 0);
            }
        }
    }
}
