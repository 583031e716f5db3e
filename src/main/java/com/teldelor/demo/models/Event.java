/*
 * Models a scheduled event row with its category, price and favourite flag, built from a joined
 * database cursor, from explicit values or from a Parcel. The moderator and sponsor lists load
 * lazily from the shared database helper on first access, and writing to a Parcel forces that load
 * so the lists travel with the object. Favourite toggling plugs into the parent's request flow:
 * this class supplies the request parameters for adding or removing the event and persists the new
 * flag through the helper.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Event extends BaseEventModel {

    private static final String TAG = Event.class.getSimpleName();

    /**
     * Stays null until getModerators() or the Parcel constructor fills it; null means not loaded
     * yet, not empty.
     */
    private List<Visitor> moderators;
    /**
     * Same lazy rule as moderators, filled by getSponsors() or the Parcel constructor.
     */
    private List<Sponsor> sponsors;
    public String categoryTitle;
    public long categoryId;
    private double price;

    /**
     * Comma-joined select list of aliased columns from the event, event_category and
     * user_favorite_event tables; the Cursor constructor reads the same columns back by their
     * custom names, so a column added here also needs a matching read there.
     */
    public static final String fields = TextUtils.join(",", new String[]{
            Constants.tableColumnASCustomName("event", "event_id"),
            Constants.tableColumnASCustomName("event", "title"),
            Constants.tableColumnASCustomName("event", "description"),
            Constants.tableColumnASCustomName("event", "location"),
            Constants.tableColumnASCustomName("event", "start"),
            Constants.tableColumnASCustomName("event", "end"),
            Constants.tableColumnASCustomName("event", "hall_id"),
            Constants.tableColumnASCustomName("event", "exhibitor_id"),
            Constants.tableColumnASCustomName("event", "price"),
            Constants.tableColumnASCustomName("event_category", "title"),
            Constants.tableColumnASCustomName("event_category", "event_category_id"),
            Constants.tableColumnASCustomName("user_favorite_event", "event_id")
    });

    /**
     * Leaves both lists null, so the first getter call queries the database.
     */
    public Event(long _id, String _title, String _description, String _location, long _startTime, long _endTime, long _hallId,
                 String _categoryTitle, long _categoryId, double price, boolean _isFavorite) {
        super(_id, _title, _description, _location, _startTime, _endTime, _hallId);
        this.categoryTitle = _categoryTitle;
        this.categoryId = _categoryId;
        this.setFavorite(_isFavorite);
        this.price = price;
    }

    /**
     * Expects a row selected with the fields list; each column is looked up by its aliased name,
     * so a query without these aliases yields index -1 for the missing column.
     */
    public Event(Cursor cursor) {
        super(cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "event_id"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "title"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "description"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "location"))),
                cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "start"))),
                cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "end"))),
                cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "hall_id")))
        );
        this.categoryTitle = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("event_category", "title")));
        this.categoryId = cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("event_category", "event_category_id")));
        this.price = cursor.getDouble(cursor.getColumnIndex(Constants.tableColumnCustomName("event", "price")));
        // The favourite-table id is a joined column, so a non-null value means a favourite row
        // exists for this event and null means none.
        this.setFavorite(cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("user_favorite_event", "event_id"))) != null);
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass data, category title, category
     * id, sponsors, moderators, then price. Both lists come back non-null, so the getters will not
     * query the database again.
     */
    public Event(Parcel in) {
        super(in);
        categoryTitle = in.readString();
        categoryId = in.readLong();
        sponsors = new ArrayList<>();
        in.readList(sponsors, Sponsor.class.getClassLoader());
        moderators = new ArrayList<>();
        in.readList(moderators, Visitor.class.getClassLoader());
        price = in.readDouble();
    }

    public double getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(categoryTitle);
        dest.writeLong(categoryId);
        // Calling the getters rather than the fields forces a lazy load before writing, so a fresh
        // event never writes a null list.
        dest.writeList(getSponsors());
        dest.writeList(getModerators());
        dest.writeDouble(price);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * The first call asks the database helper for this event's moderators and caches the result;
     * later calls return the cached list even if the database changes.
     */
    public List<Visitor> getModerators() {
        if (moderators == null) {
            DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
            moderators = dbHelper.moderatorsForEventId(id);
        }
        return moderators;
    }

    public List<Sponsor> getSponsors() {
        if (sponsors == null) {
            DBHelper dbHelper = AppDelegate.getInstance().dbHelper;
            sponsors = dbHelper.sponsorsForEventId(id);
        }
        return sponsors;
    }

    @Override
    protected void updateDBFavouriteState() {
        AppDelegate.getInstance().dbHelper.updateEventFavoriteState(id, isFavorite());

    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> requestParams, boolean isFavorite) {
        if (isFavorite) {
            requestParams.put("delete_account_event", "true");
            requestParams.put("event_id", String.valueOf(this.id));
        } else {
            requestParams.put("add_account_event", "true");
            requestParams.put("event_id", String.valueOf(this.id));
        }
    }

    @Override
    public String toString() {
        return TAG + ": " + super.toString();
    }
}
