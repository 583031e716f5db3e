package com.teldelor.demo.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.ExhibitorBadge;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageInfo;
import com.teldelor.demo.models.Stand;
import com.teldelor.demo.models.TravelInfoPage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class DBHelperCommon extends SQLiteOpenHelper {

    protected String hallsInfo = null;

    /**
     * Every method that touches the database holds this one lock for the whole call, including the
     * readers infoPage, infoTravelPage and getMessagesFromInfo. Reads and writes through this
     * class are therefore never concurrent. Each method releases the lock in finally, so an
     * exception never leaves it held.
     */
    final Lock w = rwl.writeLock();

    public void deleteAboutPage(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("about_page", "id" + '=' + id, null);
        }
        finally {
            w.unlock();
        }
    }

    public void deleteWhyExhibitPage(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("why_exhibit_page", "id" + '=' + id, null);
        }
        finally {
            w.unlock();
        }
    }

    public void deleteWhyVisitPage(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("why_visit_page", "id" + '=' + id, null);
        }
        finally {
            w.unlock();
        }
    }

    public void deleteTravelInfoPages(Long id) {
    }

    protected Message getMessageFromCursor(Cursor c) {
        // Visitor columns are read under names built by tableColumnCustomName. The query must
        // select them under those names or getColumnIndex returns -1.
        long correspondantId = c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "visitor_id")));

        String correspondantFname = c.getString(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name")));
        String correspondantLname = c.getString(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "last_name")));
        long companyId = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));
        // Both names are joined with a space even if either is missing. First name "Ann" with a
        // null last name gives "Ann ", and both null give " ".
        String correspondantName = "" + (correspondantFname == null ? "" : correspondantFname) +
                " " +
                (correspondantLname == null ? "" : correspondantLname);
        boolean favorite_bool = c.getInt(c.getColumnIndex("favorite")) > 0;
        // the admin column is optional in the result set
        int adminCol = c.getColumnIndex(Constants.tableColumnCustomName("visitor", "admin"));
        boolean isAdmin = false;
        if (adminCol != -1) {
            isAdmin = c.getInt(adminCol) > 0;
        }
        // Unlike admin, the message columns are required. Favorite and readed become true for any
        // value above 0.
        Message m = new Message(c.getLong(c.getColumnIndex("message_id")),
                correspondantName,
                correspondantId,
                c.getString(c.getColumnIndex("subject")),
                c.getString(c.getColumnIndex("body")),
                c.getLong(c.getColumnIndex("time")),
                companyId,
                favorite_bool,
                isAdmin,
                c.getInt(c.getColumnIndex("readed")) > 0);
        return m;
    }

    /**
     * Get exhibitor from current SQLite cursor position.
     */
    protected Exhibitor getExhibitorFromCursor(Cursor c) {
        Exhibitor exhibitor = new Exhibitor(c);

        Stand stand = null;
        int standId = c.getColumnIndex(Constants.tableColumnCustomName("stand", "stand_id"));
        int exhibitorStandName = c.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "stand_name"));

        // A stand is built from the joined stand row only when the query selected stand.stand_id
        // and it is not NULL. A NULL there means the left join found no stand.
        if (standId >= 0 && c.getType(standId) != Cursor.FIELD_TYPE_NULL) {
            stand = new Stand(
                    c.getLong(standId),
                    c.getString(c.getColumnIndex(Constants.tableColumnCustomName("stand", "title"))),
                    c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("stand", "hall_id"))),
                    c.getString(c.getColumnIndex(Constants.tableColumnCustomName("stand", "coords"))),
                    exhibitor.id
            );

            // The hall title is set only when the query also joined hall. Otherwise hallTitle
            // keeps whatever Stand sets.
            int hallTitleIdx = c.getColumnIndex(Constants.tableColumnCustomName("hall", "title"));
            if (hallTitleIdx >= 0) {
                stand.hallTitle = c.getString(hallTitleIdx);
            }
        }
        else if (exhibitorStandName >= 0 && c.getType(exhibitorStandName) != Cursor.FIELD_TYPE_NULL) {
            stand = new Stand(0L, c.getString(exhibitorStandName), 0L, "", exhibitor.id);
        }
        exhibitor.stand = stand;

        // category_id is present only in some queries. When it is absent, categoryId keeps the
        // value from the Exhibitor constructor.
        int catIdIdx = c.getColumnIndex("category_id");
        if (catIdIdx >= 0) {
            exhibitor.categoryId = c.getLong(catIdIdx);
        }

        return exhibitor;
    }

    protected ExhibitorBadge getBadgeFromCursor(Cursor c) {
        ExhibitorBadge badge = new ExhibitorBadge();
        badge.id = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "scan_id")));
        badge.time = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "time")));
        return badge;
    }

    //Visitors
    public long updateVisitor(ContentValues values) {
        long ret = 0L;
        w.lock();
        try {
            // visitor_id must be in values; getAsLong returns null otherwise and unboxing throws.
            // The id is returned only when at least one row changed, otherwise 0. With
            // CONFLICT_REPLACE, a row clashing on a unique constraint is removed so the update can
            // proceed.
            final long id = values.getAsLong("visitor_id");
            int c = getWritableDatabase()
                    .updateWithOnConflict(
                            "visitor",
                            values,
                            "visitor_id" + '=' + id,
                            null,
                            SQLiteDatabase.CONFLICT_REPLACE
                    );
            if (c > 0) {
                ret = id;
            }
        } finally {
            w.unlock();
        }
        return ret;
    }

    //Exhibitors
    public long updateExhibitor(ContentValues values) {
        long ret = 0L;
        w.lock();
        try {
            // Same contract as updateVisitor: exhibitor_id must be present, and the result is the
            // id or 0 when no row matched.
            final long id = values.getAsLong("exhibitor_id");
            final int c = getWritableDatabase()
                    .updateWithOnConflict(
                            "exhibitor",
                            values,
                            "exhibitor_id" + " = " + id,
                            null,
                            SQLiteDatabase.CONFLICT_REPLACE
                    );
            if (c > 0) {
                ret = id;
            }
        }
        finally {
            w.unlock();
        }
        return ret;
    }

    //Stands
    public void updateStands(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // If stand_id is absent, the clause becomes "stand_id=null", which matches no row, so
            // nothing is updated.
            db.update("stand", values,
                    "stand_id" + '=' + values.get("stand_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //Halls
    public void updateHalls(ContentValues values) {
        // The cached hallsInfo is cleared on every call, before the lock is taken and whether or
        // not a row matches.
        hallsInfo = null;
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("hall", values,
                    "hall_id" + '=' + values.get("hall_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //Products
    public long updateProduct(ContentValues values) {
        long ret = 0L;
        w.lock();
        try {
            // Without an on-conflict mode, a unique-constraint clash makes update fail rather than
            // replace the other row.
            final long id = values.getAsLong("product_id");
            final int c = getWritableDatabase()
                    .update("product", values, "product_id" + '=' + id, null);
            if (c > 0) {
                ret = id;
            }
        } finally {
            w.unlock();
        }
        return ret;
    }

    //Categories
    public void updateCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("category", values,
                    "category_id" + '=' + values.get("category_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //ExhibitorCategoriesRelations
    public void updateExhibitorCategoryRelations(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("relation_exhibitor_category", values,
                    "relation_id" + '=' + values.get("relation_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //ProductCategoriesRelations
    public void updateProductCategoryRelations(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("relation_product_category", values,
                    "relation_id" + '=' + values.get("relation_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //ContactCategories
    public void updateContactCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("contacts_category", values,
                    "category_id" + '=' + values.get("category_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //Contacts
    public void updateContacts(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("contact", values,
                    "contact_id" + '=' + values.get("contact_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //EventCategories
    public void updateEventCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("event_category", values,
                    "event_category_id" + '=' + values.get("event_category_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    public void updateEventTracks(ContentValues values) {
    }

    //Events
    public void updateEvents(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("event", values,
                    "event_id" + '=' + values.get("event_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    public void updateEventTypes(ContentValues values) {
    }

    public void flushRelationEventSponsors(Long event_id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes every sponsor link of the event, so fresh rows can then be added through
            // updateRelationEventSponsors.
            db.delete("relation_event_sponsors", "event_id" + '=' + event_id, null);
        }
        finally {
            w.unlock();
        }
    }

    public void flushRelationEventModerators(Long event_id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("relation_event_moderators", "event_id" + '=' + event_id, null);
        }
        finally {
            w.unlock();
        }
    }

    public void updateRelationEventSponsors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Each call adds one link row. A row that clashes on a unique constraint is replaced,
            // not rejected.
            db.insertWithOnConflict("relation_event_sponsors", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally { w.unlock(); }
    }

    public void updateRelationEventModerators(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertWithOnConflict("relation_event_moderators", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally {
            w.unlock();
        }
    }

    //Speakers
    public long updateSpeaker(ContentValues values) {
        long ret = 0L;
        w.lock();
        try {
            final long id = values.getAsLong("speaker_id");
            final int c = getWritableDatabase()
                    .update("speaker", values, "speaker_id" + '=' + id, null);
            if (c > 0) {
                ret = id;
            }
        }
        finally {
            w.unlock();
        }
        return ret;
    }

    //Event-speakers relations
    public void updateEventSpeakerRelations(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("relation_event_speaker", values,
                    "relation_id" + '=' + values.get("relation_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //AboutPage
    public void updateAboutPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // No WHERE clause: every row of about_page receives these values. The same applies to
            // the other page tables and travel_info below.
            db.update("about_page", values, null, null);
        }
        finally {
            w.unlock();
        }
    }

    //WhyExhibit page
    public void updateWhyExhibitPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("why_exhibit_page", values, null, null);
        }
        finally {
            w.unlock();
        }
    }

    //WhyVisit page
    public void updateWhyVisitPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("why_visit_page", values, null, null);
        }
        finally {
            w.unlock();
        }
    }

    //TravelInfo pages
    public void updateTravelInfoPages(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("travel_info", values, null, null);
        }
        finally {
            w.unlock();
        }
    }

    //Sponsors
    public void updateSponsor(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("sponsors", values,
                    "sponsor_id" + '=' + values.get("sponsor_id"),
                    null);
        }
        finally {
            w.unlock();
        }
    }

    //ExhibitorBadge
    public void updateBadge(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The "id" column is the null-column hack: with empty values a row is still inserted
            // with id NULL.
            db.insertWithOnConflict("badge", "id", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally {
            w.unlock();
        }
    }

    protected void insertArray(List<Long> ids, String table) {
        // The table must have exactly one column, since one value is inserted per row. Repeating
        // an id replaces the row instead of failing.
        String query = "INSERT OR REPLACE INTO " + table + " VALUES(?)";
        w.lock();
        try {
            // Each id runs as its own statement, with no enclosing transaction. A failure part-way
            // keeps the ids already written. An empty list writes nothing.
            for (Long id : ids) {
                getWritableDatabase().execSQL(query, new Long[]{id});
            }
        }
        finally {
            w.unlock();
        }
    }

    public void createMessage(ContentValues values) {
        w.lock();
        try {
            // insertWithOnConflict returns the new row id, or -1 on error. It is only logged here,
            // so callers cannot tell a failed insert.
            long result = getWritableDatabase().insertWithOnConflict(
                    "user_message",
                    "message_id",
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            Log.d("DBHelperCommon", "createMessage result: " + result);
        }
        finally {
            w.unlock();
        }
    }

    public void createMeeting(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertWithOnConflict("user_meeting", "meeting_id", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally {
            w.unlock();
        }
    }

    public void createScans(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertWithOnConflict("user_scan", "scan_id", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally {
            w.unlock();
        }
    }

    public void createConnection(List<Long> ids) {
        insertArray(ids, "user_connection");
    }

    public void createFavoriteProducts(List<Long> ids) {
        insertArray(ids, "user_favorite_product");
    }

    public void createFavoriteEvent(List<Long> ids) {
        insertArray(ids, "user_favorite_event");
    }

    public void createFavoriteSpeaker(List<Long> ids) {
        insertArray(ids, "user_favorite_speaker");
    }

    protected void deleteRows(List<Long> ids, String table, String key) {
        w.lock();
        try {
            // One delete per id, so an empty list deletes nothing. A null element throws when
            // unboxed, and rows already deleted stay deleted.
            for (Long id : ids) {
                getWritableDatabase().delete(table,
                        key + '=' + Long.toString(id),
                        null);
            }
        } finally {
            w.unlock();
        }
    }

    public void deleteConnections(List<Long> ids) {
        deleteRows(ids, "user_connection", "user_id");
    }

    public void deleteMessages(List<Long> ids) {
        deleteRows(ids, "user_message", "message_id");
    }

    public void deleteMeetings(List<Long> ids) {
        deleteRows(ids, "user_meeting", "meeting_id");
    }

    public void deleteFavoriteProducts(List<Long> ids) {
        deleteRows(ids, "user_favorite_product", "product_id");
    }

    public void deleteFavoriteEvent(List<Long> ids) {
        deleteRows(ids, "user_favorite_event", "event_id");
    }

    public void deleteScans(List<Long> ids) {
        deleteRows(ids, "user_scan", "scan_id");
    }

    public void updateEventFavoriteState(long eventId, boolean favorite) {
        w.lock();
        try {
            if (favorite) {
                String query = "INSERT OR REPLACE INTO " + "user_favorite_event" + " VALUES(?)";
                // Adding a favorite replaces any existing row, so setting true twice leaves one
                // row. Removing deletes by event_id.
                getWritableDatabase().execSQL(query, new Long[]{eventId});
            } else {
                getWritableDatabase().delete("user_favorite_event",
                        "event_id" + '=' + eventId,
                        null);
            }
        } finally {
            w.unlock();
        }
    }

    public void updateProductFavoriteState(long id, boolean favor) {
        w.lock();
        try {
            if (favor) {
                String query = "INSERT OR REPLACE INTO " + "user_favorite_product" + " VALUES(?)";
                getWritableDatabase().execSQL(query, new String[]{Long.toString(id)});
            }
            else {
                getWritableDatabase().delete("user_favorite_product",
                        "product_id" + '=' + id,
                        null);
            }
        }
        finally {
            w.unlock();
        }
    }

    public void updateConnectionFavoriteState(long id, boolean favor) {
        w.lock();
        try {
            if (favor) {
                String query = "INSERT OR REPLACE INTO " + "user_connection" + " VALUES(?)";
                getWritableDatabase().execSQL(query, new String[]{Long.toString(id)});
            }
            else {
                getWritableDatabase().delete("user_connection", "user_id" + '=' + id, null);
            }
        }
        catch (Exception e) {
            Log.e("DBHelperCommon", "", e);
        }
        finally {
            w.unlock();
        }
    }

    public void updateMessageFavouriteState(long id, boolean state) {
        // The flag is stored as 1 or 0. The statement is built before the lock is taken.
        String query = "UPDATE " + "user_message" + " SET " + "favorite" + "=" + (state ? 1 : 0) +
                " WHERE " + "message_id" + '=' + id;
        w.lock();
        try {
            getWritableDatabase().execSQL(query);
        }
        finally {
            w.unlock();
        }
    }

    public void updateMessage(ContentValues values) {
        w.lock();
        try {
            // The id is bound as the text of values.get("message_id"). If it is absent the
            // argument is "null", which matches no row.
            final long success = getWritableDatabase().updateWithOnConflict(
                    "user_message",
                    values,
                    "message_id" + "=?",
                    new String[]{String.valueOf(values.get("message_id"))},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            Log.d("DBHelperCommon", "updateMessage result: " + success);
        }
        finally {
            w.unlock();
        }
    }

    public void updateMeeting(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.updateWithOnConflict(
                    "user_meeting",
                    values,
                    "meeting_id" + "=?",
                    new String[]{String.valueOf(values.get("meeting_id"))},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
        }
        finally {
            w.unlock();
        }
    }

    public void updateScan(ContentValues values) {
        w.lock();
        try {
            getWritableDatabase().updateWithOnConflict(
                    "user_scan",
                    values,
                    "scan_id" + "=?",
                    new String[]{String.valueOf(values.get("scan_id"))},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
        }
        finally {
            w.unlock();
        }
    }

    public String aboutPage() {
        return infoPage("about_page");
    }

    public String whyVisitPage() {
        return infoPage("why_visit_page");
    }

    public String whyExhibitPage() {
        return infoPage("why_exhibit_page");
    }

    protected String infoPage(String table) {
        String result = "";
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery("SELECT * FROM " + table, null);
            if (c != null && c.moveToFirst()) {
                // Column index 2 is the third column of SELECT *, so this depends on the table's
                // column order. An empty table yields "", never null.
                result = c.getString(2);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return result;
    }

    public TravelInfoPage accomodationPage() {
        return infoTravelPage("accomodation");
    }

    public TravelInfoPage gettingPage() {
        return infoTravelPage("getting_here");
    }

    public TravelInfoPage leisurePage() {
        return infoTravelPage("leisure");
    }

    public TravelInfoPage parkingPage() {
        return infoTravelPage("parking");
    }

    protected TravelInfoPage infoTravelPage(String field) {
        TravelInfoPage result = null;
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The table must have both a column named field and one named field_img. With no row
            // in travel_info the result is null.
            final String query = "SELECT " + field + "," + field + "_img FROM travel_info";
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                result = new TravelInfoPage(
                        c.getString(0),
                        c.getString(1)
                );
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return result;
    }

    public ArrayList<Message> getMessagesFromInfo(MessageInfo info) {
        ArrayList<Message> messages = new ArrayList<>();

        // Two directions are merged: rows where the correspondent is the receiver get income 0,
        // rows where the correspondent is the sender get income 1. Both branches put the other
        // party's id into corr_id for the visitor join.
        String uQuery = "SELECT message_id, receiver_id as corr_id, subject, body, favorite, time, 0 as income FROM message " +
                "WHERE receiver_id=? AND subject LIKE '%' || ? ";
        uQuery += "UNION ";
        uQuery += "SELECT message_id, sender_id, subject, body, favorite, time, 1 FROM message " +
                "WHERE sender_id=? AND subject LIKE '%' || ?";
        String query = "SELECT message_id, subject, body, time, favorite, corr_id, " +
                "visitor.first_name, visitor.last_name, exhibitor.company, income " +
                "FROM (" + uQuery + ") LEFT JOIN visitor ON corr_id=visitor.visitor_id " +
                "LEFT JOIN exhibitor ON visitor.exhibitor_id = exhibitor.exhibitor_id " +
                "GROUP BY message_id ORDER BY time DESC;";
        // The order must follow the four placeholders: receiver id, title, sender id, title. Both
        // ids are the same correspondent.
        String[] args = {String.valueOf(info.message.correspondentId), info.title,
                String.valueOf(info.message.correspondentId), info.title};

        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery(query, args);
            if (c != null) {
                for (boolean next = c.moveToFirst(); next; next = c.moveToNext()) {
                    messages.add(new Message(c, 0));
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return messages;
    }
}
