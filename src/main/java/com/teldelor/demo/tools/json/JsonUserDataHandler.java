/*
 * Applies a user-data sync payload, read with Android's JsonReader, to the local database for one
 * exhibition. Keys are routed through four maps of JsonHelper callbacks. The top-level map sends
 * "created", "updated" and "deleted" to the inherited readCreate, readUpdate and readDelete, and
 * handles "timestamp" and "account" itself. The three per-section maps, exposed through the
 * overridden getters, name one handler per record kind. Handlers write through the inherited
 * dbHelper and report bytes consumed to progressListener. They set or cancel meeting and
 * favorite-event alarms, and post count notifications only after setEnableSendNotification has
 * been called.
 */
package com.teldelor.demo.tools.json;

import android.content.ContentValues;
import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.teldelor.demo.models.BaseEventModel;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.notification.NotificationMngr;
import com.teldelor.demo.tools.AppDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUserDataHandler extends JsonHandler {
    private static final String TAG = "JsonUserDataHandler";
    /**
     * Keys handled only in the top-level map, beside the three section keys that are written as
     * literals in initUserTopHelper.
     */
    private static final String JSON_USER_TIME_STAMP = "timestamp";
    private static final String JSON_USER_ACCOUNT = "account";

    /**
     * Record-kind keys shared by the created, updated and deleted maps; JSON_FAVORITE_SPEAKER is
     * registered only in the created map, so the other two maps have no entry for it.
     */
    private static final String JSON_CONNECTION = "connection";
    private static final String JSON_MESSAGE = "message";
    private static final String JSON_MEETINGS = "meetings";
    private static final String JSON_FAVORITE_PRODUCTS = "favorite_products";
    private static final String JSON_FAVORITE_EVENT = "favorite_event";
    private static final String JSON_FAVORITE_SPEAKER = "favorite_speaker";
    private static final String JSON_SCANS = "scans";

    /**
     * Built once in the constructor and returned as-is by the getters, so after construction none
     * of them is null.
     */
    private Map<String, JsonHelper> jsonMapHelperUserTopLevel;
    private Map<String, JsonHelper> jsonMapHelperUserCreated;
    private Map<String, JsonHelper> jsonMapHelperUserUpdated;
    private Map<String, JsonHelper> jsonMapHelperUserDeleted;

    private Context context;
    /**
     * Gates only the NotificationMngr.show calls; alarms are set and cancelled whatever its value.
     * It starts false and the shown code only ever sets it to true.
     */
    private boolean enableSendNotification = false;

    /**
     * Dereferences exhibition to pass its id to the superclass, so a null exhibition throws here
     * before any map is built.
     */
    public JsonUserDataHandler(Context context, Exhibition exhibition) {
        super(context, exhibition.id);

        this.context = context;

        this.jsonMapHelperUserTopLevel = this.initUserTopHelper();
        this.jsonMapHelperUserCreated = this.initUserCreatedHelper();
        this.jsonMapHelperUserUpdated = this.initUserUpdatedHelper();
        this.jsonMapHelperUserDeleted = this.initUserDeletedHelper();
    }

    /**
     * One-way switch with no matching disable; it must be called before parsing for the create,
     * update and delete counters to produce notifications.
     */
    public void setEnableSendNotification() {
        this.enableSendNotification = true;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapTopLevel() {
        return jsonMapHelperUserTopLevel;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperCreated() {
        return jsonMapHelperUserCreated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperUpdated() {
        return jsonMapHelperUserUpdated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperDeleted() {
        return jsonMapHelperUserDeleted;
    }

    /**
     * Each entry wraps a call in an anonymous JsonHelper so the dispatcher can invoke it by key;
     * the timestamp and account handlers read the value at the reader's current position.
     */
    private Map<String, JsonHelper> initUserTopHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put("created", new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                readCreate(reader);
            }
        });
        helper.put("updated", new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                readUpdate(reader);
            }
        });
        helper.put("deleted", new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                readDelete(reader);
            }
        });
        helper.put(JSON_USER_TIME_STAMP, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                readUserTimestamp(reader);
            }
        });
        helper.put(JSON_USER_ACCOUNT, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                readUserAccount(reader);
            }
        });
        return helper;
    }

    /**
     * Seven record kinds; start and finish log lines bracket the meeting, favorite and scan
     * handlers but not connection or message.
     */
    private Map<String, JsonHelper> initUserCreatedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_CONNECTION, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                createConnection(reader);
            }
        });
        helper.put(JSON_MESSAGE, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                createMessage(reader);
            }
        });
        helper.put(JSON_MEETINGS, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "create meetings start");
                createMeetings(reader);
                Log.d(TAG, "create meetings finish");
            }
        });
        helper.put(JSON_FAVORITE_PRODUCTS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "create favorite product start");
                createFavoriteProducts(reader);
                Log.d(TAG, "create favorite product finish");
            }
        });
        helper.put(JSON_FAVORITE_EVENT, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "create favorite event start");
                createFavoriteEvent(reader);
                Log.d(TAG, "create favorite event fnish");
            }
        });

        helper.put(JSON_FAVORITE_SPEAKER, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "create favorite speaker start");
                createFavoriteSpeaker(reader);
                Log.d(TAG, "create favorite speaker fnish");
            }
        });

        helper.put(JSON_SCANS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "create scans start");
                createScans(reader);
                Log.d(TAG, "create scans finish");
            }
        });
        return helper;
    }

    /**
     * Six entries; favorite_speaker has no update handler here.
     */
    private Map<String, JsonHelper> initUserUpdatedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_CONNECTION, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update connections start");
                updateConnection(reader);
                Log.d(TAG, "update connections finish");
            }
        });
        helper.put(JSON_MESSAGE, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update message start");
                updateMessage(reader);
                Log.d(TAG, "update message finish");
            }
        });
        helper.put(JSON_MEETINGS, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update meetings start");
                updateMeetings(reader);
                Log.d(TAG, "update meetings finish");
            }
        });
        helper.put(JSON_FAVORITE_PRODUCTS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update FAVORITE_PRODUCTS start");
                updateFavoriteProducts(reader);
                Log.d(TAG, "update FAVORITE_PRODUCTS finish");
            }
        });
        helper.put(JSON_FAVORITE_EVENT, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update FAVORITE_EVENT start");
                updateFavoriteEvent(reader);
                Log.d(TAG, "update FAVORITE_EVENT finish");
            }
        });
        helper.put(JSON_SCANS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "update SCANS start");
                updateScans(reader);
                Log.d(TAG, "update SCANS finish");
            }
        });
        return helper;
    }

    /**
     * Six entries, matching the update map's keys; again no favorite_speaker handler.
     */
    private Map<String, JsonHelper> initUserDeletedHelper() {
        Map<String, JsonHelper> helper = new HashMap<>();
        helper.put(JSON_CONNECTION, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete CONNECTION start");
                deleteConnection(reader);
                Log.d(TAG, "delete CONNECTION finish");
            }
        });
        helper.put(JSON_MESSAGE, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete MESSAGE start");
                deleteMessage(reader);
                Log.d(TAG, "delete MESSAGE finish");
            }
        });
        helper.put(JSON_MEETINGS, new JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete MEETINGS start");
                deleteMeetings(reader);
                Log.d(TAG, "delete MEETINGS finish");
            }
        });
        helper.put(JSON_FAVORITE_PRODUCTS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete FAVORITE_PRODUCTS start");
                deleteFavoriteProducts(reader);
                Log.d(TAG, "delete FAVORITE_PRODUCTS finish");
            }
        });
        helper.put(JSON_FAVORITE_EVENT, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete FAVORITE_EVENT start");
                deleteFavoriteEvent(reader);
                Log.d(TAG, "delete FAVORITE_EVENT finish");
            }
        });
        helper.put(JSON_SCANS, new JsonHandler.JsonHelper() {
            @Override
            void execute(JsonReader reader) throws IOException {
                Log.d(TAG, "delete SCANS start");
                deleteScans(reader);
                Log.d(TAG, "delete SCANS finish");
            }
        });
        return helper;
    }

    /**
     * Shared pattern for every handler below: any non-array value, such as null, is skipped whole
     * so the reader stays aligned on the next key. Here all ids are collected first and written in
     * one dbHelper call, so [3,7] becomes createConnection([3,7]). An empty array still passes an
     * empty list.
     */
    private void createConnection(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            while (reader.hasNext()) {
                array.add(reader.nextLong());
            }
            dbHelper.createConnection(array);
            // Progress is the running byte count of the buffered stream, narrowed to int, so a
            // stream past Integer.MAX_VALUE bytes would wrap.
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            // Still required after the database write to consume the closing bracket before the
            // next key is read.
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Each element is parsed into ContentValues and inserted one at a time, unlike the id-list
     * handlers that batch their writes.
     */
    private void createMessage(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            int counter = 0;
            while (reader.hasNext()) {
                ContentValues cv = JsonParser.prepareMessageFromContentValues(reader);
                Log.d(TAG, cv.toString());
                dbHelper.createMessage(cv);
                Long receiverId = cv.getAsLong("receiver_id");
                Boolean readed = cv.getAsBoolean("readed");
                // Counts only unread messages addressed to the current user. For example, with
                // three messages, two whose receiver_id equals getUserId() and one of those two
                // with readed true, the count is 1. A missing receiver_id or readed leaves a
                // message uncounted.
                if (receiverId != null && receiverId.longValue() == AppDelegate.getInstance().getUserId() && readed != null && !readed) counter++;
            }
            reader.endArray();
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            // One notification per array carrying the total, not one per message.
            if (counter > 0 && enableSendNotification) NotificationMngr.show(NotificationMngr.NotificationType.MessageNew, counter);
        } else reader.skipValue();
        Log.d(TAG, "finish createMessage");
    }

    /**
     * Inserts meetings one by one, schedules an alarm for each, and counts those whose guest is
     * the current user for an AppointmentNew notification.
     */
    private void createMeetings(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            int counter = 0;
            while (reader.hasNext()) {
                ContentValues cv = JsonParser.prepareMeetingFromContentValues(reader);
                Long eventId = cv.getAsLong("meeting_id");
                dbHelper.createMeeting(cv);
                Long guest = cv.getAsLong("guest");
                if (guest != null && guest.longValue() == AppDelegate.getInstance().getUserId()) counter++;
                // Reads the row back after the insert so the alarm is built from what was stored,
                // looked up by the meeting_id field of the parsed values.
                Meeting meeting = dbHelper.getMeetingById(eventId);
                NotificationMngr.setAlarm(meeting);
            }
            reader.endArray();
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            if (counter > 0 && enableSendNotification) NotificationMngr.show(NotificationMngr.NotificationType.AppointmentNew, counter);
        } else reader.skipValue();
    }

    /**
     * Same batch-id pattern as createConnection, writing favorite products.
     */
    private void createFavoriteProducts(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            while (reader.hasNext()) {
                array.add(reader.nextLong());
            }
            dbHelper.createFavoriteProducts(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * The favorite rows are written before the alarm loop, so obtainEventById runs after the ids
     * have been stored; every id in the array gets an alarm attempt.
     */
    private void createFavoriteEvent(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            while (reader.hasNext()) {
                long eventId = reader.nextLong();
                array.add(eventId);
            }
            dbHelper.createFavoriteEvent(array);
            for (Long eventId : array) {
                NotificationMngr.setAlarm(dbHelper.obtainEventById(eventId));
            }
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Same batch pattern as createConnection; speaker favorites schedule no alarms.
     */
    private void createFavoriteSpeaker(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            while (reader.hasNext()) {
                long speakerId = reader.nextLong();
                array.add(speakerId);
            }
            dbHelper.createFavoriteSpeaker(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Unlike the other handlers, progress is reported after every element rather than once per
     * array.
     */
    private void createScans(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                dbHelper.createScans(JsonParser.prepareScanFromContentValues(reader));
                progressListener.synchroProgress((int) bufferedReader.totalReaded);
            }
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Consumes each element without touching the database or reporting progress.
     */
    private void updateConnection(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            // connection updates are skipped
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Applies each parsed message as an update, one row per element; progress is reported once
     * after the array closes.
     */
    private void updateMessage(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            int counter = 0;
            while (reader.hasNext()) {
                dbHelper.updateMessage(JsonParser.prepareMessageFromContentValues(reader));
                counter++;
            }
            reader.endArray();
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            if (counter > 0 && enableSendNotification) {
            }
        } else reader.skipValue();
    }

    /**
     * Processes each meeting in a fixed order: load the stored row, cancel its alarm and profile
     * notification, apply the update, then reload and set a new alarm. This way the cancelled
     * alarm comes from the pre-update row and the new one from the post-update row. Counts
     * meetings whose guest is the current user.
     */
    private void updateMeetings(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            int counter = 0;
            while (reader.hasNext()) {
                ContentValues cv = JsonParser.prepareMeetingFromContentValues(reader);
                Long meetingId = cv.getAsLong("meeting_id");

                Meeting meeting = dbHelper.getMeetingById(meetingId);
                NotificationMngr.cancelAlarm(meeting);
                NotificationMngr.cancelEventProfileNotification(meeting);

                // Must stay between the cancel and the reload; moving it earlier would cancel
                // using the already-updated row.
                dbHelper.updateMeeting(cv);
                Long guest = cv.getAsLong("guest");
                if (guest != null && guest.longValue() == AppDelegate.getInstance().getUserId()) counter++;

                NotificationMngr.setAlarm(dbHelper.getMeetingById(meetingId));
            }
            reader.endArray();
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            if (counter > 0 && enableSendNotification) NotificationMngr.show(NotificationMngr.NotificationType.AppointmentUpdate, counter);
        } else reader.skipValue();
    }

    /**
     * Elements are read and discarded; no write and no progress report.
     */
    private void updateFavoriteProducts(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();

            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Elements are read and discarded, as for favorite products.
     */
    private void updateFavoriteEvent(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();

            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * One scan update per element; this handler reports no progress.
     */
    private void updateScans(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();

            while (reader.hasNext()) {
                dbHelper.updateScan(JsonParser.prepareScanFromContentValues(reader));
            }
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Same batch-id pattern, ending in a single deleteConnections call.
     */
    private void deleteConnection(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();

            while (reader.hasNext()) {
                array.add(reader.nextLong());
            }
            dbHelper.deleteConnections(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * The lookup for each id happens before deleteMessages, while the row still exists. Only
     * messages found in the inbox with incoming set are counted: for ids [5,9], where 5 is an
     * incoming inbox message and 9 is absent, the count is 1.
     */
    private void deleteMessage(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            int counter = 0;
            while (reader.hasNext()) {
                long messageId = reader.nextLong();
                array.add(messageId);
                Message message = dbHelper.obtainInboxMessageById(messageId);
                if (message != null && message.incoming) counter++;
            }
            // Here the array is closed before the delete; either order consumes the same tokens.
            reader.endArray();
            dbHelper.deleteMessages(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            if (counter > 0 && enableSendNotification) NotificationMngr.show(NotificationMngr.NotificationType.MessageDelete, counter);
        } else reader.skipValue();
    }

    /**
     * Alarms and profile notifications are cancelled per id while each meeting can still be
     * loaded, and the batch delete follows after the array closes. Only meetings found with the
     * current user as guest count toward AppointmentDelete.
     */
    private void deleteMeetings(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();
            int counter = 0;
            while (reader.hasNext()) {
                long meetingId = reader.nextLong();
                array.add(meetingId);
                Meeting meeting = dbHelper.getMeetingById(meetingId);
                NotificationMngr.cancelAlarm(meeting);
                NotificationMngr.cancelEventProfileNotification(meeting);
                if (meeting != null && meeting.guest == AppDelegate.getInstance().getUserId()) counter++;
            }
            reader.endArray();
            dbHelper.deleteMeetings(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            if (counter > 0 && enableSendNotification) NotificationMngr.show(NotificationMngr.NotificationType.AppointmentDelete, counter);
        } else reader.skipValue();
    }

    /**
     * Batch delete of favorite products by id, same pattern as deleteConnection.
     */
    private void deleteFavoriteProducts(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();

            while (reader.hasNext()) {
                array.add(reader.nextLong());
            }
            dbHelper.deleteFavoriteProducts(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Cancels each event's alarm and profile notification before the favorite rows are removed,
     * while obtainEventById can still resolve the id.
     */
    private void deleteFavoriteEvent(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();

            while (reader.hasNext()) {
                long eventId = reader.nextLong();
                array.add(eventId);

                BaseEventModel event = dbHelper.obtainEventById(eventId);
                NotificationMngr.cancelAlarm(event);
                NotificationMngr.cancelEventProfileNotification(event);
            }
            dbHelper.deleteFavoriteEvent(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * Batch delete of scans by id.
     */
    private void deleteScans(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            List<Long> array = new ArrayList<>();

            while (reader.hasNext()) {
                array.add(reader.nextLong());
            }
            dbHelper.deleteScans(array);
            progressListener.synchroProgress((int) bufferedReader.totalReaded);
            reader.endArray();
        } else reader.skipValue();
    }

    /**
     * The value must be a number or a numeric string; JsonReader.nextLong throws on null,
     * non-numeric or out-of-range values, and the stored timestamp is left unchanged.
     */
    private void readUserTimestamp(JsonReader reader) throws IOException {
        Long timeStamp = reader.nextLong();
        Log.d(TAG, "Last user time stamp is " + timeStamp);
        AppDelegate.getInstance().setUserLastTimestamp(timeStamp);
    }

    /**
     * Parses the account object into visitor rows, then refreshes the cached user from the
     * database so the in-memory user reflects the new data; the refresh is skipped when no user is
     * set.
     */
    private void readUserAccount(JsonReader reader) throws IOException {
        dbHelper.createVisitors(JsonParser.prepareVisitorContentValuesFromJsonReader(reader));
        if (AppDelegate.getInstance().getUser() != null) AppDelegate.getInstance().getUser().updateInfoFromDB();
    }
}
