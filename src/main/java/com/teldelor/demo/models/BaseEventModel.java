/*
 * Adds the fields shared by events and meetings to a favouritable model and carries them through a
 * Parcel. The Parcel constructor and writeToParcel must list the same fields in the same order,
 * each after its superclass's part. Because the class is abstract, the Parcelable creator is left
 * to subclasses.
 */
package com.teldelor.demo.models;

import android.os.Parcel;

/**
 * Common part of events and meetings. Start and end times are Unix seconds.
 */
public abstract class BaseEventModel extends FavouritableModel {

    public String title;
    public String description;
    public String location;
    public long startTime;
    public long endTime;
    public long hallId;

    protected BaseEventModel(long id, String title, String description, String location, long startTime, long endTime, long hallId) {
        super(id);
        this.title = title;
        this.description = description;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.hallId = hallId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the favourite flag.
     */
    protected BaseEventModel(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        location = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        hallId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the super(in) call. A new field must be written and
        // read at the same place in both methods, or every later value is read shifted.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(hallId);
    }
}
