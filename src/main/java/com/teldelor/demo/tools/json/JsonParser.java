/*
 * Turns one JSON object per record into ContentValues for each synced table. Every method builds a
 * map from JSON member name to column name and passes it, with the reader, to readObject.
 * readObject copies the matching numbers, strings and booleans into the returned ContentValues and
 * skips everything else. The reader must sit on the record's value and ends just past it, so a
 * caller can loop over records. prepareEventContentValues also puts the caller's lists in the map,
 * and readObject fills those lists from JSON arrays instead of writing columns.
 */
package com.teldelor.demo.tools.json;

import android.content.ContentValues;
import android.util.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class JsonParser extends JsonParserMain {

    private static final String TAG = "JsonParser";
    /**
     * Used as both the JSON member name and the column name for the language of info, travel and
     * about pages.
     */
    private static final String FIELD_LANGUAGE_ID = "language_id";


    /**
     * Prepare visitor's create/update data from json
     *
     * @param reader
     * @return
     * @throws IOException
     */
    public static ContentValues prepareVisitorContentValuesFromJsonReader(JsonReader reader) throws IOException {
        // Example: {"id": 7, "code": "AB12", "web": "x"} yields visitor_id=7 as a Long,
        // bar_code="AB12" and website="x"; an unlisted member such as "notes" is skipped.
        ContentValues cv = new ContentValues();

        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "visitor_id");
        map.put("first_name", "first_name");
        map.put("last_name", "last_name");
        map.put("company", "company");
        map.put("country", "country");
        map.put("city", "city");
        map.put("address", "address");
        map.put("position", "position");
        // The JSON member "code" feeds the bar_code column, which is kept apart from ext_barcode.
        map.put("code", "bar_code");
        map.put("ext_barcode", "ext_barcode");
        map.put("exhibitor_id", "exhibitor_id");
        map.put("gender", "gender");
        map.put("badge_id", "badge_id");
        map.put("phone", "phone");
        map.put("email", "email");
        map.put("web", "website");
        readObject(cv, map, reader);
        return cv;
    }

    /**
     * Prepare exhibitor's create/update data from json
     *
     * @param reader
     * @return
     * @throws IOException
     */
    public static ContentValues prepareExhibitorContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "exhibitor_id");
        map.put("admin_in", "account");
        map.put("company", "company");
        map.put("country", "country");
        map.put("city", "city");
        map.put("description", "description");
        map.put("website", "website");
        map.put("stand_id", "stand_id");
        map.put("standpilot", "standpilot");
        // admin_in is put a second time with the same column, so this put replaces the earlier
        // entry and the map keeps one entry for it.
        map.put("admin_in", "account");
        map.put("stand_name", "stand_name");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareStandContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "stand_id");
        map.put("hall_id", "hall_id");
        map.put("exhibitor_id", "exhibitor_id");
        // Only a number, string or boolean coord is stored; an array or object coord falls to
        // readObject's default branch and is dropped.
        map.put("coord", "coords");
        map.put("title", "title");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareHallContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "hall_id");
        // A hall's name member is stored under the title column.
        map.put("name", "title");
        map.put("coord", "coords");
        map.put("url", "url");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareProductContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "product_id");
        map.put("exhibitor_id", "exhibitor_id");
        map.put("name", "title");
        map.put("description", "description");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareCategoryContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "category_id");
        map.put("name", "title");
        // A numeric parent_id is stored as a Long; a JSON null parent_id is skipped, so the column
        // is absent rather than null.
        map.put("parent_id", "parent_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareContactCategoryContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "category_id");
        // Unlike prepareCategoryContentValues, the title column here comes from a title member,
        // not from name.
        map.put("title", "title");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareContactContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "contact_id");
        map.put("category_id", "category_id");
        map.put("last_name", "last_name");
        map.put("name", "name");
        // For contacts, position maps to company_position, while for visitors it maps to position.
        map.put("position", "company_position");
        map.put("address", "address");
        map.put("phone", "phone");
        map.put("fax", "fax");
        map.put("email", "email");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareExhibitorCategoryRelationContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        // The id becomes relation_id, and the two foreign keys keep their own names.
        map.put(FIELD_ID, "relation_id");
        map.put("exhibitor_id", "exhibitor_id");
        map.put("category_id", "category_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareProductCategoryRelationContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "relation_id");
        map.put("product_id", "product_id");
        map.put("category_id", "category_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareEventCategoryContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "event_category_id");
        map.put(FIELD_TITLE, "title");
        map.put("description", "description");
        map.put("color", "color");
        readObject(cv, map, reader);
        return cv;
    }

    /**
     * sponsors and moderators must be ArrayList instances, because readObject only appends to
     * ArrayList values; with any other List type those members are skipped. Numeric elements are
     * appended to the caller's lists, and the lists are not cleared first.
     */
    public static ContentValues prepareEventContentValues(JsonReader reader, List<Long> sponsors, List<Long> moderators) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "event_id");
        map.put("start", "start");
        map.put("end", "end");
        map.put(FIELD_TITLE, "title");
        map.put("description", "description");
        // event_category_id from the JSON is written to the category_id column.
        map.put("event_category_id", "category_id");
        map.put("exhibitor_id", "exhibitor_id");
        map.put("location", "location");
        map.put("hall_id", "hall_id");
        // A numeric price must be integral, because readObject reads numbers with nextLong; a
        // string price is stored as text.
        map.put("price", "price");
        map.put("sponsors", sponsors);
        map.put("moderators", moderators);
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareSponsorsConvertValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "sponsor_id");
        map.put(FIELD_TITLE, "title");
        map.put("website", "website");
        // Boolean is_partner and enabled values become 1 or 0 in the partner and enabled columns.
        map.put("is_partner", "partner");
        map.put("enabled", "enabled");
        map.put("exhibitor_id", "exhibitor_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareSpeakerContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "speaker_id");
        map.put("account_id", "account_id");
        // name and surname are written to the first_name and last_name columns.
        map.put("name", "first_name");
        map.put("surname", "last_name");
        // This key is camel case, jobPosition, unlike the snake case keys used elsewhere.
        map.put("jobPosition", "job_position");
        map.put("company", "company");
        map.put("description", "description");
        map.put("exhibitor_id", "exhibitor_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareEventSpeakerRelationContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "relation_id");
        map.put("speaker_id", "speaker_id");
        map.put("event_id", "event_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareInfoPageFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        //We haven't ID in this json section
        map.put(FIELD_TITLE, "title");
        map.put("content", "content");
        // With no id member, the result has no key column; language_id is the only identifying
        // value it can carry.
        map.put(FIELD_LANGUAGE_ID, "language_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareTravelInfoFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        //We haven't ID in this json section
        map.put("getting_here", "getting_here");
        map.put("parking", "parking");
        // The member and the column both use the spelling accomodation, so the JSON key must match
        // it exactly.
        map.put("accomodation", "accomodation");
        map.put("leisure", "leisure");
        map.put(FIELD_LANGUAGE_ID, "language_id");
        readObject(cv, map, reader);
        return cv;
    }

    /**
     * Package-private, unlike the other builders in this class.
     */
    static ContentValues prepareAboutPageFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        // The id keeps the column name id here instead of a table-specific name.
        map.put(FIELD_ID, "id");
        map.put(FIELD_TITLE, "title");
        map.put("content", "content");
        map.put("show_primary_img", "primary_img");
        map.put("show_secondary_img", "secondry_img");
        // Boolean show flags are stored as 1 or 0.
        map.put("show_contacts_button", "get_it_button");
        map.put("show_register_button", "register_button");
        map.put(FIELD_LANGUAGE_ID, "language_id");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareMessageFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "message_id");
        map.put("sender_id", "sender_id");
        map.put("receiver_id", "receiver_id");
        map.put("subject", "subject");
        map.put("body", "body");
        // A numeric timestamp is stored under time as a Long; a string timestamp is stored as
        // text.
        map.put("timestamp", "time");
        map.put("is_favorite", "favorite");
        // is_read true stores 1 in readed, and false stores 0.
        map.put("is_read", "readed");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareMeetingFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "meeting_id");
        // Numeric host and guest values are copied as Longs.
        map.put("host", "host");
        map.put("guest", "guest");
        map.put("subject", "subject");
        map.put("description", "description");
        map.put("location", "location");
        map.put("start", "start");
        map.put("end", "end");
        map.put("status", "status");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareScanFromContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, "scan_id");
        // A scan's account_id is stored in the visitor_id column.
        map.put("account_id", "visitor_id");
        map.put("time", "time");
        readObject(cv, map, reader);
        return cv;
    }

    public static ContentValues prepareFloorContentValues(JsonReader reader) throws IOException {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> map = new HashMap<>();
        // Only the id and url are kept from a floor record.
        map.put(FIELD_ID, "floor_id");
        map.put("url", "url");
        readObject(cv, map, reader);
        return cv;
    }
}
