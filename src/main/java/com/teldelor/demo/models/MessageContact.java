/*
 * Represents one row of the messaging contact list. A row is either a header holding only a title
 * (CONTACTS_TYPE_HEADER) or a person (CONTACTS_TYPE_OBJECT) built from a joined cursor. The cursor
 * constructor always reads the visitor, speaker and user_connection columns and reads
 * message_count, message_max_time, the message body, message_income and count_unread only when the
 * query has them. The favourite hooks do nothing here, and only some fields travel through a
 * Parcel.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.DateTimeTools;

import java.util.Date;
import java.util.Map;

public class MessageContact extends Person {

    public boolean isAdmin = false;
    /**
     * Holds CONTACTS_TYPE_HEADER or CONTACTS_TYPE_OBJECT so a list can tell headers from people.
     */
    public int type;
    public boolean isSpeaker = false;
    public int count;
    public Date lastTime;
    public String text = "";
    /**
     * Set from the message_income column being above 0; it stays false when the column is absent.
     */
    public boolean isFromMe = false;
    public int countUnreaded = 0;

    @Override
    protected void updateDBFavouriteState() {
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> params, boolean favourite) {

    }

    public static final int CONTACTS_TYPE_HEADER = 0;
    public static final int CONTACTS_TYPE_OBJECT = 1;

    /**
     * title holds only the first name here, not a full name.
     */
    public MessageContact(long visitor_id, String first_name, long exhibitor, boolean isAdmin_, boolean isFavourite) {
        super(visitor_id);
        this.title = first_name;
        this.type = CONTACTS_TYPE_OBJECT;
        exhibitorId = exhibitor;
        isAdmin = isAdmin_;
        setFavorite(isFavourite);
    }

    /**
     * The visitor, speaker and user_connection columns must be present. The person is a speaker
     * when speaker_id is above 0, and a favourite when the joined user_connection.user_id is above
     * 0.
     */
    public MessageContact(Cursor cursor) {
        super(cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "visitor_id"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "last_name"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "company"))),
                cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "gender"))));
        this.type = CONTACTS_TYPE_OBJECT;
        exhibitorId = cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));
        isAdmin = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "admin"))) > 0;

        isSpeaker = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"))) > 0;

        // getColumnIndex returns -1 for an absent column, so each optional aggregate keeps its
        // default value.
        int column = cursor.getColumnIndex("message_count");
        if (column > -1) {
            count = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("message_max_time");
        if (column > -1) {
            // Converts the stored seconds to milliseconds before local-time conversion, e.g.
            // 1,700,000,000 becomes 1,700,000,000,000 ms.
            long tms = cursor.getLong(column);
            this.lastTime = DateTimeTools.convertToLocalTime(new Date(tms * 1000));
        }
        column = cursor.getColumnIndex(Constants.tableColumnCustomName("user_message", "body"));
        if (column > -1) {
            text = cursor.getString(column);
        }

        column = cursor.getColumnIndex("message_income");
        if (column > -1) {
            isFromMe = cursor.getInt(column) > 0;
        }
        column = cursor.getColumnIndex("count_unread");
        if (column > -1) {
            countUnreaded = cursor.getInt(column);
        }

        setFavorite(cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("user_connection", "user_id"))) > 0);
    }

    /**
     * Builds a section header with id 0 and the given text as its title.
     */
    public MessageContact(String favouriteType) {
        super(0L);
        title = favouriteType;
        type = CONTACTS_TYPE_HEADER;
    }

    @Override
    public String getImageSourceType() {
        return null;
    }

    /**
     * count, lastTime, text and isFromMe are not parcelled, so they come back as 0, null, "" and
     * false.
     */
    public MessageContact(Parcel in) {
        super(in);
        this.title = in.readString();
        this.type = in.readInt();
        this.exhibitorId = in.readLong();
        this.isAdmin = in.readByte() != 0;
        this.isSpeaker = in.readByte() != 0;
        this.countUnreaded = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeLong(exhibitorId);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeByte((byte) (isSpeaker ? 1 : 0));
        dest.writeInt(countUnreaded);
    }

    /**
     * Android calls this to rebuild MessageContact objects, or arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<MessageContact> CREATOR = new Parcelable.Creator<MessageContact>() {
        @Override
        public MessageContact createFromParcel(Parcel in) {
            return new MessageContact(in);
        }

        @Override
        public MessageContact[] newArray(int size) {
            return new MessageContact[size];
        }
    };
}
