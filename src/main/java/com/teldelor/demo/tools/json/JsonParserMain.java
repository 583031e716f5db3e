/*
 * Copies flat JSON objects into ContentValues through a name map, and reads arrays of whole
 * numbers. For each member, readObject looks up the name: a String value names the column, an
 * ArrayList value collects the member's array through readArrayLong, and a missing name drops the
 * member.
 */
package com.teldelor.demo.tools.json;

import android.content.ContentValues;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonParserMain {

    private static final String TAG = "JsonParserMain";

    static final String FIELD_TITLE = "title";
    static final String FIELD_ID = "id";
    static final String FIELD_NAME = "name";

    /**
     * Exactly one value is consumed whatever the next token is, so callers iterating records stay
     * aligned; a non-object, including null, leaves cv untouched.
     */
    static void readObject(ContentValues cv, HashMap<String, Object> map, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                Object item = map.get(name);
                if (item instanceof String) {
                    String mapName = (String) item;
                    if (mapName != null) {
                        switch (reader.peek()) {
                            case NUMBER:
                                // Integral numbers only: nextLong throws NumberFormatException for
                                // 1.5, and that exception propagates out of this method.
                                cv.put(mapName, reader.nextLong());
                                break;
                            case STRING:
                                cv.put(mapName, reader.nextString());
                                break;
                            case BOOLEAN:
                                // Example: "enabled": true stores 1, and false stores 0.
                                cv.put(mapName, reader.nextBoolean() ? 1 : 0);
                                break;
                            default:
                                // Nulls, arrays and objects under a mapped name are dropped, so
                                // the column is absent rather than null.
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } else if (item instanceof ArrayList) {
                    ArrayList<Long> array = (ArrayList) item;
                    // Appends to the caller's list; if the member is repeated, its elements are
                    // appended again.
                    array.addAll(readArrayLong(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
    }

    static List<Long> readArrayLong(JsonReader reader) throws IOException {
        ArrayList<Long> array = new ArrayList<>();
        // A non-array value, null included, is skipped and yields an empty list.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.NUMBER) {
                    try {
                        array.add(reader.nextLong());
                    } catch (IOException e) {
                        Log.e(TAG, "readArrayLong: ", e);
                    } catch (NumberFormatException e) {
                        // nextLong leaves the element unconsumed when it throws, so skipValue
                        // drops it and the loop moves on; [1, 2.5, 3] gives [1, 3].
                        Log.e(TAG, "readArrayLong: ", e);
                        reader.skipValue();
                    }
                } else {
                    // Strings, booleans, nulls and nested values inside the array are skipped.
                    reader.skipValue();
                }
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return array;
    }
}
