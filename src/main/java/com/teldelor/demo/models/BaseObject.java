/*
 * Gives models a long id, writes it to a Parcel and orders them by it.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Root of the models that carry a server id. The id is the first value in every parcel, and the
 * natural order is by id ascending.
 */
public abstract class BaseObject implements Parcelable, Comparable<BaseObject> {

    public long id;

    protected BaseObject(long id) {
        this.id = id;
    }

    /**
     * Reads the id first; subclasses read their own fields after this.
     */
    protected BaseObject(Parcel in) {
        this.id = in.readLong();
    }

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    @Override
    public int compareTo(BaseObject another) {
        // Compares the ids instead of subtracting them, because id - another.id could overflow and
        // its long result does not fit the int return; ids 5 and 9 give -1, and 9 and 5 give 1.
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }
}
