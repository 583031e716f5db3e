/*
 * Streams a UTF-8 JSON file through nested maps from member name to handler, so subclasses choose
 * which parts get processed. readJsonObjects wraps the file in a character-counting reader and
 * reports PrepareData to the listener. It then passes the root object to JsonHelper.readObjects
 * with the subclass's top-level map, and each matching JsonHelper consumes its own value.
 * readCreate, readUpdate and readDelete repeat the same dispatch one level down with the created,
 * updated and deleted maps. The state returns to Unknown only when parsing finishes without an
 * exception.
 */
package com.teldelor.demo.tools.json;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.MalformedJsonException;

import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.SynchroProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public abstract class JsonHandler {

    private static final String TAG = "JsonHandler";

    /**
     * Member names that subclass maps can use for the timestamp and the three change sections;
     * this class reads none of them itself.
     */
    protected static final String JSON_TIME_STAMP = "synchronisation_time_stamp";
    protected static final String JSON_CREATED = "created";
    protected static final String JSON_UPDATED = "updated";
    protected static final String JSON_DELETED = "deleted";

    public DBHelper dbHelper;
    /**
     * Replaced on each readJsonObjects call; its totalReaded counts the characters the JsonReader
     * has pulled from the file so far.
     */
    JsonBufferedReader bufferedReader;

    SynchroProgressListener progressListener;

    public JsonHandler(Context context, long id_exhibitor) {
        dbHelper = DBHelper.getHelper(context, id_exhibitor);
        Log.d(TAG, "dbHelper: " + dbHelper);
    }

    /**
     * Data create process
     *
     * @param reader
     * @throws IOException
     */
    protected void readCreate(JsonReader reader) throws IOException {
        Log.d(TAG, "start user create synchronization");
        // An object is dispatched key by key through the created map; any other value must be an
        // empty array, since beginArray fails on other tokens and endArray fails if elements
        // remain.
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            JsonHelper.readObjects(getJsonMapHelperCreated(), reader);
        } else {
            reader.beginArray();
            reader.endArray();
        }
        Log.d(TAG, "end user create synchronization");
    }

    /**
     * Data update process
     *
     * @param reader
     * @throws IOException
     */
    protected void readUpdate(JsonReader reader) throws IOException {
        Log.d(TAG, "start user update synchronization");
        // Same shape rule as readCreate, with keys going to the updated map.
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            JsonHelper.readObjects(getJsonMapHelperUpdated(), reader);
        } else {
            reader.beginArray();
            reader.endArray();
        }
        Log.d(TAG, "end user update synchronization");
    }

    /**
     * Data delete process
     *
     * @param reader
     * @throws IOException
     */
    protected void readDelete(JsonReader reader) throws IOException {
        Log.d(TAG, "start user delete synchronization");
        // Same shape rule as readCreate, with keys going to the deleted map.
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            JsonHelper.readObjects(getJsonMapHelperDeleted(), reader);
        } else {
            reader.beginArray();
            reader.endArray();
        }
        Log.d(TAG, "end user delete synchronization");
    }

    /**
     * Data parse entry point
     *
     * @param outFile          - json file for parse
     * @param progressListener - listener for receive actually extraction state
     */
    public void readJsonObjects(@NonNull File outFile, @NonNull SynchroProgressListener progressListener) throws IOException {
        // Decoded as UTF-8 regardless of the platform's default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(outFile), "UTF-8");
        this.bufferedReader = new JsonBufferedReader(inputStreamReader);
        this.progressListener = progressListener;
        this.progressListener.synchroChangeState(SynchroProgressListener.SynchroState.PrepareData);
        JsonHelper.readObjects(getJsonMapTopLevel(), new JsonReader(bufferedReader));
        // Not reached when any read throws, so the listener then stays at PrepareData.
        this.progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Unknown);
    }

    /**
     * Keys are member names of the root object; a member with no entry here, or with a null value,
     * is skipped.
     */
    protected abstract Map<String, JsonHelper> getJsonMapTopLevel();

    protected abstract Map<String, JsonHelper> getJsonMapHelperCreated();

    protected abstract Map<String, JsonHelper> getJsonMapHelperUpdated();

    protected abstract Map<String, JsonHelper> getJsonMapHelperDeleted();


    /**
     * Abstract json functional class
     */
    protected static abstract class JsonHelper {
        /**
         * Code entry point
         *
         * @param reader
         * @throws IOException
         */
        void run(JsonReader reader) throws IOException {
            execute(reader);
        }

        /**
         * Main read function
         *
         * @param objects
         * @param reader
         * @throws IOException
         */
        public static void readObjects(Map<String, JsonHelper> objects, JsonReader reader) throws IOException {
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Checked before dispatch so a helper never receives a JSON null; a null
                    // member is skipped even when a helper is registered for its name.
                    boolean isNull = reader.peek() == JsonToken.NULL;
                    JsonHelper helper = objects.get(name);
                    if (helper != null && !isNull) {
                        // The helper must consume exactly this member's value, or the next
                        // nextName call finds the reader on the wrong token.
                        helper.run(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (MalformedJsonException e) {
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Descendants implementation
         *
         * @param reader
         * @throws IOException
         */
        abstract void execute(JsonReader reader) throws IOException;
    }

}
