/*
 * Represents a meeting between a host and a guest as an event model with no hall, whose favourite
 * flag mirrors whether the status is confirmed. Status text from the database or a Parcel is
 * mapped to the MeetingStatus enum, and any unrecognised text becomes Unknown. The favourite hooks
 * do nothing, so a toggle sends only the default parameters and nothing is written locally.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.teldelor.demo.R;

import java.util.Map;

public class Meeting extends BaseEventModel {


    public long host;
    public long guest;
    public MeetingStatus meetingStatus;

    /**
     * Passes hall id 0 to the superclass and sets favourite to true only for Confirmed.
     */
    public Meeting(long id, long host, long guest, String title, String description, String location, long startTime, long endTime, String status) {
        super(id, title, description, location, startTime, endTime, 0L);
        this.host = host;
        this.guest = guest;
        this.meetingStatus = MeetingStatus.fromCode(status);
        this.setFavorite(meetingStatus == MeetingStatus.Confirmed);
    }

    /**
     * Recomputes favourite from the status after super(in), overwriting whatever flag the
     * superclass read from the Parcel.
     */
    public Meeting(Parcel in) {
        super(in);
        host = in.readLong();
        guest = in.readLong();
        String meetingStatusString = in.readString();
        meetingStatus = MeetingStatus.fromCode(meetingStatusString);
        this.setFavorite(meetingStatus == MeetingStatus.Confirmed);
    }

    @Override
    public String toString() {
        return "Meeting: " + super.toString();
    }

    /**
     * The subject column supplies the title. The rest map by name, with meeting_id as id.
     */
    public Meeting(Cursor cursor) {
        this(cursor.getLong(cursor.getColumnIndex("meeting_id")),
                cursor.getLong(cursor.getColumnIndex("host")),
                cursor.getLong(cursor.getColumnIndex("guest")),
                cursor.getString(cursor.getColumnIndex("subject")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("location")),
                cursor.getLong(cursor.getColumnIndex("start")),
                cursor.getLong(cursor.getColumnIndex("end")),
                cursor.getString(cursor.getColumnIndex("status"))
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(host);
        dest.writeLong(guest);
        dest.writeString(meetingStatus.getCode());
    }

    public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            return new Meeting(in);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };

    @Override
    protected void updateDBFavouriteState() {

    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> requestParams, boolean isFavourite) {

    }

    /**
     * Each status pairs the code text used in storage with a string resource for display.
     * Cancelled's code is spelled "canceled".
     */
    public static enum MeetingStatus {
        Confirmed("confirmed", R.string.confirmed),
        Pending("pending", R.string.pending),
        Incoming("incoming", R.string.incoming),
        Cancelled("canceled", R.string.canceled),
        /**
         * Title resource 0 means Unknown has no display string.
         */
        Unknown("", 0);

        String code;
        int titleStringId;

        private MeetingStatus(String c, int titleId) {
            code = c;
            titleStringId = titleId;
        }

        public String getCode() {
            return code;
        }

        public int getTitleId() {
            return titleStringId;
        }

        /**
         * Matches case-sensitively against each code. For example, "pending" gives Pending, while
         * "Pending", null or "" give Unknown. Because it never returns null, meetingStatus is
         * always set after the shown constructors.
         */
        public static MeetingStatus fromCode(String s) {
            if (!TextUtils.isEmpty(s)) {
                for (MeetingStatus status : values()) {
                    if (s.equals(status.getCode()))
                        return status;
                }
            }
            return Unknown;
        }
    }
}
