/*
 * Specialises Person as a speaker with a descriptions text and the state fixed to Speaker. Its
 * favourite hooks always use accountId, whatever the state. Its parcel form appends descriptions
 * after all of Person's fields.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;

import java.util.Map;

public class Speaker extends Person {

    private static final String TAG = "Speaker";

    public String descriptions;

    /**
     * Gender is passed as null; position and accountId are set after the parent constructor, and
     * the Visitor state it sets is replaced with Speaker.
     */
    public Speaker(long id, String firstName, String lastName, String jobPosition, String company,
                   String description, long account_id) {
        super(id, firstName, lastName, company, null);

        this.position = jobPosition;
        this.descriptions = description;
        this.accountId = account_id;

        personState = PersonState.Speaker;
    }

    /**
     * descriptions must be read after super, mirroring writeToParcel; the state is forced to
     * Speaker whatever ordinal was parcelled.
     */
    public Speaker(Parcel in) {
        super(in);
        descriptions = in.readString();
        personState = PersonState.Speaker;
    }

    /**
     * The cursor must come from a query that also exposes the user_connection user_id column,
     * which decides the favourite flag.
     */
    public Speaker(Cursor speakerCursor) {
        super(speakerCursor.getLong(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"))),
              speakerCursor.getString(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "first_name"))),
              speakerCursor.getString(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "last_name"))),
              speakerCursor.getString(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "company"))),
              null);

        this.position = speakerCursor.getString(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "job_position")));
        this.descriptions = speakerCursor.getString(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "description")));

        this.accountId = speakerCursor.getLong(speakerCursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "account_id")));

        int isFavoriteColumnIndex = speakerCursor.getColumnIndex(Constants.tableColumnCustomName("user_connection", "user_id"));
        // The flag is true only when that column is non-NULL and greater than 0, so a NULL gives a
        // non-favourite speaker.
        setFavorite(speakerCursor.getType(isFavoriteColumnIndex) != Cursor.FIELD_TYPE_NULL && speakerCursor.getInt(isFavoriteColumnIndex) > 0);

        personState = PersonState.Speaker;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(descriptions);
    }

    public long getAccountId() {
        return accountId;
    }

    @Override
    protected void updateDBFavouriteState() {
        AppDelegate.getInstance().dbHelper.updateConnectionFavoriteState(accountId, isFavorite());
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> addParams, boolean isFavourite) {
        if (isFavourite) {
            addParams.put("delete_connection", "true");
            addParams.put("to_account_id", String.valueOf(accountId));
        } else {
            addParams.put("add_connection", "true");
            addParams.put("connection_user_id", String.valueOf(accountId));
        }
    }

    @Override
    public <T extends Person> void updateFrom(T info) {
        super.updateFrom(info);
        
        if (info != null && info instanceof Speaker) {
            Speaker s = (Speaker) info;
            this.accountId = s.accountId;
            this.descriptions = s.descriptions;
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Speaker> CREATOR = new Parcelable.Creator<Speaker>() {
        @Override
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        @Override
        public Speaker[] newArray(int size) {
            return new Speaker[size];
        }
    };
}
