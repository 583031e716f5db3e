/*
 * Extends Person with a session token and keeps it through both parcelling and a Gson round trip.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The logged-in user: a person plus the session token sent with API requests.
 */
public class User extends Person {

    /**
     * A plain public field, so Gson reads and writes it under the name token.
     */
    public String token;

    public User(long id, String token) {
        super(id);
        this.token = token;
    }

    /**
     * The token is read after the person's fields, as writeToParcel writes it.
     */
    protected User(Parcel in) {
        super(in);
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
    }

    /**
     * Own creator, so a parcelled user comes back as a User and not as a Person.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // Goes through the Parcel constructor, which reads Person's fields first and the token
            // last.
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reverses Gson's toJson of a stored user, id and token included.
     */
    public static User fromJson(String json) {
        // Makes a new Gson with default settings on each call, so the JSON keys must match the
        // field names of User and its superclasses.
        return new Gson().fromJson(json, User.class);
    }
}
