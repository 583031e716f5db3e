/*
 * Badge subclass that carries a Visitor; its constructors delegate to Badge by id, by Parcel, or
 * with id 0 for an empty badge.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitorBadge extends Badge {
    public Visitor visitor;

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<VisitorBadge> CREATOR = new Parcelable.Creator<VisitorBadge>() {
        @Override
        public VisitorBadge createFromParcel(Parcel in) {
            return new VisitorBadge(in);
        }

        @Override
        public VisitorBadge[] newArray(int size) {
            return new VisitorBadge[size];
        }
    };

    public VisitorBadge(long id) {
        super(id);
    }

    public VisitorBadge(Parcel in) {
        super(in);
    }

    public VisitorBadge() {
        super(0L);
    }
}
