/*
 * Holds a hall's id, title, coordinate string and image URL, built from explicit values or from a
 * cursor row.
 */
package com.teldelor.demo.models;

import android.database.Cursor;

public class Hall {

    public long id;
    public String title;
    public String coords;
    public String imageUrl;

    public Hall(long id, String title, String coords, String imageUrl) {
        this.id = id;
        this.title = title;
        this.coords = coords;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads unprefixed column names, so the query must expose hall_id, title, coords and url; url
     * goes into imageUrl.
     */
    public Hall(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("hall_id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.coords = cursor.getString(cursor.getColumnIndex("coords"));
        this.imageUrl = cursor.getString(cursor.getColumnIndex("url"));
    }

    @Override
    public String toString() {
        return "id: " + id + ", title: '" + title + "', url: " + imageUrl;
    }
}
