/*
 * A contact category that converts to and from JSON with Gson; toString emits the JSON that
 * contactCategoryFromJson reads back.
 */
package com.teldelor.demo.models;

import com.google.gson.Gson;

public class ContactCategory {
    public int codeId;
    public long id;
    public String name;

    /**
     * Each constructor sets only one of codeId and id, and the other stays 0.
     */
    public ContactCategory(int codeId, String name) {
        this.codeId = codeId;
        this.name = name;
    }

    public ContactCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ContactCategory contactCategoryFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ContactCategory.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
