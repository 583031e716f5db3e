/*
 * A category node with a title, an id, a count of child items, and links to its parent and child
 * categories; toString gives just the id.
 */
package com.teldelor.demo.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Category {

    public String title;
    public long id;
    public int childItemsCount;

    public Category parent;

    public List<Category> childs = new ArrayList<>();

    public Category(long id) {
        this.id = id;
    }

    public Category(long id, String title, int childItemsCount) {
        this.title = title;
        this.id = id;
        this.childItemsCount = childItemsCount;
    }

    public Category(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("category_id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        // The count is read by position, so the query must put it in the third column.
        this.childItemsCount = cursor.getInt(2);
    }

    @Override
    public String toString() {
        return Long.toString(id);
    }
}
