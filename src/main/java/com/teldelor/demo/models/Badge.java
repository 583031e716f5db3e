/*
 * Represents one badge scan: the scanned person, the scan time in seconds, lead notes, a category,
 * a rating, two status flags and linked products. A badge is built fresh from a Person, rebuilt
 * from a joined database row, or restored from a Parcel. storeNewBadge saves it through the app's
 * database helper, and sendRequest sends it to the server. For members, the id in the server's
 * reply replaces the badge's id both in memory and in the stored row. The favourite-state hooks
 * from the base class are overridden to do nothing.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.teldelor.demo.interfaces.OnFinishListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DateTimeTools;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge extends FavouritableModel {

    private static final String TAG = "Badge";

    public Person person;

    public long time;

    public String notes;
    /**
     * -1 means no category was chosen, and the extended request still sends it as "cid" = "-1".
     */
    public int categoryId = -1;

    public List<Product> products = new ArrayList<>();

    public boolean statusNew;
    public int hot;
    public boolean contacted;

    public Badge() {
        super(0);
    }

    public Badge(long id) {
        super(id);
    }

    public Badge(Cursor c) {
        // The scan row's own id becomes the badge id, and each column name is built from a table
        // and a column, so the query must join and name its columns that way.
        super(c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "scan_id"))));
        this.time = c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "time")));
        // The lead details, so a scan sent again from the database keeps them.
        this.hot = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "hot")));
        this.notes = c.getString(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "notes")));
        this.statusNew = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "statusNew"))) > 0;
        this.contacted = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "contacted"))) > 0;
        this.categoryId = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "category")));

        // The joined speaker/exhibitor id columns decide which kind of person was scanned
        int iSpeakerId = c.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"));
        int iExhibitor = c.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "exhibitor_id"));
        // Speaker is checked before exhibitor, so a row with both ids set yields a Speaker, and a
        // row with neither falls back to a Visitor read from the same cursor.
        if (c.getType(iSpeakerId) != Cursor.FIELD_TYPE_NULL) {
            this.person = new Speaker(c);
        } else if (c.getType(iExhibitor) != Cursor.FIELD_TYPE_NULL) {
            this.person = new Exhibitor(c);
        } else {
            this.person = new Visitor(c);
        }
    }

    public Badge(Parcel p) {
        // Reads must follow exactly the order writeToParcel uses, after the base class's own
        // fields, and booleans travel as a byte of 1 or 0.
        super(p);
        this.person = p.readParcelable(Person.class.getClassLoader());
        this.time = p.readLong();
        this.notes = p.readString();
        this.categoryId = p.readInt();
        this.statusNew = p.readByte() > 0;
        this.hot = p.readInt();
        this.contacted = p.readByte() > 0;
        this.products = p.createTypedArrayList(Product.CREATOR);
    }
    public Badge(Person person) {
        super(0);
        this.person = person;
        // Dividing milliseconds by 1000 drops the remainder: 1_700_000_000_123 ms becomes
        // 1_700_000_000 seconds.
        this.time = DateTimeTools.convertToUTCTime(new Date()).getTime() / 1000L;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(person, flags);
        dest.writeLong(time);
        dest.writeString(notes);
        dest.writeInt(categoryId);
        dest.writeByte((byte) (statusNew ? 1 : 0));
        dest.writeInt(hot);
        dest.writeByte((byte) (contacted ? 1 : 0));
        dest.writeTypedList(products);
    }

    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel p) {
            return new Badge(p);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };


    @Override
    protected void updateDBFavouriteState() {
        return;
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> params, boolean toFavourite) {
        return;
    }


    /**
     * The listener is called only from the helper's success callback, and no failure path is
     * passed on.
     */
    public void storeNewBadge(@NonNull final OnFinishListener listener) {
        AppDelegate.getInstance().dbHelper.storeScannedBadge(this, new OnFinishQueryListener<Void>() {
            @Override
            public void onSuccessQuery(Void object) {
                listener.didFinish();
            }
        });
    }

    /**
     * Asks the helper to update the stored row with newId, and assigns whatever id its query
     * reports back to this badge.
     */
    private void updateStoredId(long newId) {
        AppDelegate.getInstance().dbHelper.updateScannedBadge(newId, this, new OnFinishQueryListener<Long>() {
            @Override
            public void onSuccessQuery(Long id) {
                Badge.this.id = id;
            }
        });
    }

    /**
     * Builds the member POST with user parameters and time in the query map and the scan details
     * as form pairs; the flags go as "1" or "0" and the rating as its raw int.
     */
    private void sendStoreRequestExtended(@NonNull ApiCommunicator.ApiCommunicatorReceiver receiver) {
        Map<String, String> params = AppDelegate.getInstance().defaultUserRequestParams();
        params.put("time", Long.toString(this.time));
        params.put("badge_scan", "true");

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("scan_id", Long.toString(person.id)));
        nameValuePairs.add(new BasicNameValuePair("team_member_id", Long.toString(AppDelegate.getInstance().getUserId())));
        nameValuePairs.add(new BasicNameValuePair("cid", Integer.toString(categoryId)));
        nameValuePairs.add(new BasicNameValuePair("new", Integer.toString(statusNew ? 1 : 0)));
        nameValuePairs.add(new BasicNameValuePair("contacted", Integer.toString(contacted ? 1 : 0)));
        nameValuePairs.add(new BasicNameValuePair("rate", Integer.toString(hot)));

        // Each product adds its own repeated "product[]" pair, so products 3 and 7 give two pairs,
        // and an empty list adds none.
        for (Product p : products) {
            nameValuePairs.add(new BasicNameValuePair("product[]", Long.toString(p.id)));
        }
        // Notes are left out entirely when null or empty.
        if (!TextUtils.isEmpty(notes)) {
            nameValuePairs.add(new BasicNameValuePair("notes", this.notes));
        }

        Log.d(TAG, "contact:" + nameValuePairs);
        ApiCommunicator.sharedInstance().receivePost("profileappnew", null, params, nameValuePairs, TAG, receiver);
    }

    /**
     * Sends a GET carrying only the person id and scan time, with no notes, category, flags or
     * products.
     */
    private void sendStoreRequestSimple(@NonNull ApiCommunicator.ApiCommunicatorReceiver receiver) {
        Map<String, String> params = AppDelegate.getInstance().defaultUserRequestParams();
        params.put("add_account_scan", "true");
        params.put("account_id", String.valueOf(person.id));
        params.put("time", String.valueOf(time));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, TAG, receiver);
    }

    /**
     * Members send the full scan and keep the id the server returns, while non-members send the
     * short form and only log the outcome. The member receiver overrides no error handler, so its
     * failures go to the inherited handling.
     */
    public void sendRequest(boolean isMember) {
        if (isMember) {
            sendStoreRequestExtended(new ApiCommunicator.SimpleApiCommunicatorReceiver() {
                @Override
                public void receiveResponse(String response, String tag) {
                    storeResponse(response);
                }
            });
        } else {
            sendStoreRequestSimple(new ApiCommunicator.SimpleApiCommunicatorReceiver() {
                @Override
                public void receiveResponse(String response, String tag) {
                    Log.d(TAG, "request success: badge " + Badge.this);
                }

                @Override
                public void receiveError(int errCode, String errMsg, String tag) {
                    Log.e(TAG, "request error: " + errCode + ", '" + errMsg + "'");
                }
            });
        }
    }

    private void storeResponse(String response) {
        try {
            JSONObject jResponse = new JSONObject(response);
            long newId = jResponse.optLong("id");
            // optLong gives 0 when "id" is absent or not a number, so the guard leaves the badge
            // unchanged in that case.
            if (newId > 0) {
                // The helper is called while this badge still holds its old id. The in-memory id
                // is then set at once, before the helper's callback may set it again.
                updateStoredId(newId);
                this.id = newId;
            }
        } catch (JSONException e) {
            // Only a reply that does not parse as a JSON object ends here, and the id stays as it
            // was.
            Log.e(TAG, "receiveResponse: " + response, e);
        }
    }

}
