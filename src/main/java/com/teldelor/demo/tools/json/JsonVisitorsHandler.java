/*
 * Streams the visitor section of a sync payload into the local database for one exhibition. The
 * four key-to-action tables are built once in the constructor and handed to the parent class
 * through the getter overrides. The top-level table sends "created", "updated" and "deleted" to
 * the inherited readCreate, readUpdate and readDelete, and stores "synchronisation_time_stamp" on
 * AppDelegate. Each section table maps "visitors" to a method here that walks an array of visitor
 * records. Phone, email and website are encrypted with Crypt before any create or update reaches
 * dbHelper.
 */
package com.teldelor.demo.tools.json;

import android.content.ContentValues;
import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Crypt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JsonVisitorsHandler extends JsonHandler {
    private static final String TAG = "JsonVisitorsHandler";

    /**
     * Filled once in the constructor and never reassigned, so each getter always returns the same
     * map instance.
     */
    private Map<String, JsonHelper> jsonMapHelperVisitorTopLevel;
    private Map<String, JsonHelper> jsonMapHelperVisitorCreated;
    private Map<String, JsonHelper> jsonMapHelperVisitorUpdated;
    private Map<String, JsonHelper> jsonMapHelperVisitorDeleted;

    /**
     * Only exhibition.id reaches the parent, and exhibition must be non-null.
     */
    public JsonVisitorsHandler(Context context, Exhibition exhibition) {
        super(context, exhibition.id);
        // Built after super returns; the anonymous helpers capture this instance, so they call
        // back into its reader methods and dbHelper.
        jsonMapHelperVisitorTopLevel = initVisitorTopHelper();
        jsonMapHelperVisitorCreated = initVisitorCreatedHelper();
        jsonMapHelperVisitorUpdated = initVisitorUpdatedHelper();
        jsonMapHelperVisitorDeleted = initVisitorDeletedHelper();
    }


    @Override
    protected Map<String, JsonHelper> getJsonMapTopLevel() {
        return jsonMapHelperVisitorTopLevel;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperCreated() {
        return jsonMapHelperVisitorCreated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperUpdated() {
        return jsonMapHelperVisitorUpdated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperDeleted() {
        return jsonMapHelperVisitorDeleted;
    }

    /**
     * Keys are JSON field names; each helper consumes the value the reader is positioned on. A key
     * that is not in the table is never routed here.
     */
    protected Map<String, JsonHelper> initVisitorTopHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put("created", new JsonHelper() { void execute(JsonReader reader) throws IOException {
            Log.d(TAG, "start created");
            readCreate(reader);
        }});
        helper.put("updated", new JsonHelper() { void execute(JsonReader reader) throws IOException {
            Log.d(TAG, "start updated");
            readUpdate(reader);
        }});
        helper.put("deleted", new JsonHelper() { void execute(JsonReader reader) throws IOException {
            Log.d(TAG, "start deleted");
            readDelete(reader);
        }});
        helper.put("synchronisation_time_stamp", new JsonHelper() { void execute(JsonReader reader) throws IOException {
            Log.d(TAG, "start synchronisation_time_stamp");
            readVisitorTimestamp(reader);
        }});
        return helper;
    }

    protected Map<String, JsonHelper> initVisitorCreatedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_VISITORS, new JsonHelper() { void execute(JsonReader reader) throws IOException {
            Log.d(TAG, "start visitors");
            createVisitors(reader);
        }});
        return helper;
    }

    protected Map<String, JsonHelper> initVisitorUpdatedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_VISITORS, new JsonHelper() { void execute(JsonReader reader) throws IOException {
            updateVisitorsFromJsonReader(reader);
        }});
        return helper;
    }

    protected Map<String, JsonHelper> initVisitorDeletedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_VISITORS, new JsonHelper() { void execute(JsonReader reader) throws IOException {
            deleteVisitorsFromJsonReader(reader);
        }});
        return helper;
    }

    /**
     * The value must be readable as a long, or nextLong throws and the sync stops. It is kept on
     * the AppDelegate singleton, not in the database.
     */
    private void readVisitorTimestamp(JsonReader reader) throws IOException {
        Long timeStamp = reader.nextLong();
        Log.d(TAG, "Last time stamp is " + timeStamp);
        AppDelegate.getInstance().setVisitorLastTimestamp(timeStamp);
    }


    private static final String JSON_VISITORS = "visitors";
    /**
     * A value that is not an array (for example null or an object) is skipped whole, so parsing
     * goes on with the next key.
     */
    private void updateVisitorsFromJsonReader(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                ContentValues contentValues = JsonParser.prepareVisitorContentValuesFromJsonReader(reader);
                // Encrypting before the update keeps stored fields in the same encrypted form that
                // createVisitors writes.
                encryptVisitorInfo(contentValues);
                dbHelper.updateVisitor(contentValues);

                // When the updated record is the signed-in user, the in-memory user is reloaded
                // after the row is written, so it picks up the new values.
                if (AppDelegate.getInstance().getUser() != null && AppDelegate.getInstance().getUser().id == contentValues.getAsLong("visitor_id")) {
                    AppDelegate.getInstance().getUser().updateInfoFromDB();
                }
            }
            // Duplicates are removed once, after the whole array is written, not after each row.
            dbHelper.deleteDoubleVisitorsByExtCode();
            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Same array rule as the update path. Progress is reported when i is 0, 500, 1000 and so on,
     * i.e. on the 1st, 501st and 1001st row, with bufferedReader.totalReaded cast to int.
     */
    private void createVisitors(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            int i = 0;
            while (reader.hasNext()) {
                ContentValues cv = JsonParser.prepareVisitorContentValuesFromJsonReader(reader);
                encryptVisitorInfo(cv);
                dbHelper.createVisitors(cv);
                if (i++ % 500 == 0)
                {
                    progressListener.synchroProgress((int) bufferedReader.totalReaded );
                }
            }

            dbHelper.deleteDoubleVisitorsByExtCode();
            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Only keys that are present and non-null are replaced, so a missing field stays missing.
     * getAsString also turns non-string values into strings before they are encrypted.
     */
    private void encryptVisitorInfo(ContentValues contentValues) {
        String phone = contentValues.getAsString("phone");
        if (phone != null) {
            contentValues.put("phone", Crypt.encrypt(phone));
        }
        String email = contentValues.getAsString("email");
        if (email != null){
            contentValues.put("email", Crypt.encrypt(email));
        }
        String web = contentValues.getAsString("website");
        if (web != null){
            contentValues.put("website", Crypt.encrypt(web));
        }
    }

    /**
     * Each element must be a visitor id readable as a long. A non-array value is skipped without
     * deleting anything.
     */
    private void deleteVisitorsFromJsonReader(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                dbHelper.deleteVisitor(reader.nextLong());
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

}
