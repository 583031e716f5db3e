/*
 * Represents a sponsor as a Person whose name is stored in companyname, with empty first and last
 * names, so the inherited title stays "". It adds a website, partner and enabled flags and
 * exhibitor_id, which is a separate field from the inherited exhibitorId. Its favourite hooks do
 * nothing, so changing the favourite flag updates neither the database nor the request parameters.
 * The image source is always "sponsor".
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.Constants;

import java.util.Map;

public class Sponsor extends Person {

    public String website;
    public boolean partner;
    public boolean enabled;
    public long exhibitor_id;

    /**
     * The title argument becomes companyname; gender is null.
     */
    public Sponsor(long id, String title, String website, boolean partner, boolean enabled) {
        super(id, "", "", title, null);
        this.website = website;
        this.partner = partner;
        this.enabled = enabled;
    }

    public Sponsor(Cursor sponsorCursor) {
        super(sponsorCursor.getLong(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "sponsor_id"))),
              "",
              "",
              sponsorCursor.getString(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "title"))),
              null);

        this.website = sponsorCursor.getString(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "website")));
        // The integer columns are read as flags, true when greater than 0.
        this.partner = sponsorCursor.getInt(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "partner"))) > 0;
        this.enabled = sponsorCursor.getInt(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "enabled"))) > 0;

        this.exhibitor_id = sponsorCursor.getLong(sponsorCursor.getColumnIndex(Constants.tableColumnCustomName("sponsors", "exhibitor_id")));
    }

    /**
     * Reads the sponsor fields after Person's in writeToParcel order; each byte counts as true
     * only when it equals 1, as written.
     */
    public Sponsor(Parcel in) {
        super(in);
        
        website = in.readString();
        partner = in.readByte() == 1;
        enabled = in.readByte() == 1;
        exhibitor_id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(website);
        dest.writeByte((byte) (partner ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeLong(exhibitor_id);
    }

    public static final Parcelable.Creator<Sponsor> CREATOR = new Parcelable.Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

    /**
     * Left empty, so a sponsor's favourite state is kept only in memory.
     */
    @Override
    protected void updateDBFavouriteState() {
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> addParams, boolean isFavourite) {
    }

    @Override
    public String getImageSourceType() {
        return "sponsor";
    }
}
