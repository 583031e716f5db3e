/*
 * Badge subtype that can carry a reference to an Exhibitor and provides its own Parcel creator. It
 * adds no parcel fields of its own.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExhibitorBadge extends Badge {

    /**
     * The Parcel constructor here only calls the superclass, so this field is not set from a
     * Parcel by this class.
     */
    public Exhibitor exhibitor;

    public ExhibitorBadge(long id) {
        super(id);
    }

    public ExhibitorBadge(Parcel parcel) {
        super(parcel);
    }

    /**
     * Creates a badge with id 0.
     */
    public ExhibitorBadge() {
        super(0L);
    }

    public static final Parcelable.Creator<ExhibitorBadge> CREATOR = new Parcelable.Creator<ExhibitorBadge>() {
        @Override
        public ExhibitorBadge createFromParcel(Parcel in) {
            return new ExhibitorBadge(in);
        }

        @Override
        public ExhibitorBadge[] newArray(int size) {
            return new ExhibitorBadge[size];
        }
    };
}
