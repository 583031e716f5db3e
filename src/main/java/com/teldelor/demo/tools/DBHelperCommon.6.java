package com.teldelor.demo.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.models.VisitorBadge;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class DBHelperCommon extends SQLiteOpenHelper {

    protected String floorInfo = null;
    protected String hallsInfo = null;

    /**
     * Every method, readers included, takes this one write lock, so all database work through this
     * helper runs one call at a time. Unlock sits in each finally block, so a failing query still
     * releases the lock.
     */
    final Lock w = rwl.writeLock();

    public ArrayList<Speaker> obtainFavoriteSpeakersFromDb() {
        ArrayList<Speaker> result = new ArrayList<>();

        // The inner join keeps only speakers with at least one user_connection row. GROUP BY
        // collapses several connections into one speaker. COLLATE LOCALIZED sorts by the device
        // locale's collation.
        String selectQuery = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS +
                " FROM speaker" +
                " JOIN user_connection" +
                " ON speaker.account_id=user_connection.user_id" +
                " GROUP BY speaker.speaker_id" +
                " ORDER BY speaker.last_name COLLATE LOCALIZED," +
                "speaker.first_name COLLATE LOCALIZED";

        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    result.add(new Speaker(c));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }

        return result;
    }

    public ArrayList<VisitorBadge> obtainScannedVisitorsFromDb() {
        ArrayList<VisitorBadge> result = new ArrayList<>();

        // The left join with the IS NULL filter keeps only visitors that are not an exhibitor
        // account. DISTINCT spans scan_id, so a visitor scanned twice appears twice, newest scan
        // first.
        String selectQuery = "SELECT  DISTINCT " + Constants.TABLE_VISITOR_COLUMNS +
                ",scan_id" +
                ",time" +
                " FROM visitor" +
                " JOIN user_scan" +
                " ON visitor.visitor_id=user_scan.visitor_id" +
                " LEFT JOIN exhibitor" +
                " ON visitor.visitor_id=exhibitor.account" +
                " WHERE exhibitor.account IS NULL" +
                " ORDER BY user_scan.time DESC";
        Log.d("DBHelperCommon", selectQuery);
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    VisitorBadge vBadge = new VisitorBadge();
                    vBadge.visitor = new Visitor(c);
                    // These names are selected without an alias. getColumnIndex would return -1
                    // for a renamed column, and getInt would then throw.
                    vBadge.id = c.getInt(c.getColumnIndex("scan_id"));
                    vBadge.time = c.getInt(c.getColumnIndex("time"));
                    result.add(vBadge);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }

        return result;
    }

    public ArrayList<Badge> obtainScannedPersons() {
        ArrayList<Badge> result = new ArrayList<>();
        // GROUP BY scan_id gives exactly one row per scan. isFavorite counts the joined
        // user_connection rows: 0 means none, and any value above 0 means at least one. scan_id
        // DESC breaks ties between scans with the same time.
        String selectQuery = "SELECT " + Constants.tableColumnASCustomName("user_scan", "scan_id") +
                "," + Constants.tableColumnASCustomName("user_scan", "time") +
                "," + Constants.tableColumnASCustomName("user_scan", "hot") +
                "," + Constants.tableColumnASCustomName("user_scan", "notes") +
                "," + Constants.tableColumnASCustomName("user_scan", "statusNew") +
                "," + Constants.tableColumnASCustomName("user_scan", "contacted") +
                "," + Constants.tableColumnASCustomName("user_scan", "category") +
                "," + Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.TABLE_EXHIBITOR_COLUMNS +
                "," + Constants.TABLE_SPEAKER_COLUMNS +
                ",COUNT(user_id) AS isFavorite" +
                " FROM user_scan" +
                " JOIN visitor" +
                " ON visitor.visitor_id=user_scan.visitor_id" +
                " LEFT JOIN speaker" +
                " ON speaker.account_id=visitor.visitor_id" +
                " LEFT JOIN exhibitor" +
                " ON exhibitor.account=user_scan.visitor_id" +
                " LEFT JOIN user_connection" +
                " ON visitor.visitor_id=user_connection.user_id" +
                " GROUP BY user_scan.scan_id" +
                " ORDER BY user_scan.time DESC" +
                ",user_scan.scan_id DESC";

        Log.d("DBHelperCommon", "obtainScannedPersons sql:\n" + selectQuery);
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    Badge badge = new Badge(c);
                    result.add(badge);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }

        return result;
    }

    public Visitor obtainVisitorWithIdFromDb(long visitorId) {
        Visitor visitor = null;

        // GROUP BY with COUNT gives at most one row per visitor, with isFavorite 0 when there is
        // no connection. A long id is concatenated as a plain number and needs no quoting.
        String selectQuery = "SELECT " + Constants.TABLE_VISITOR_COLUMNS +
                ", COUNT(user_connection.user_id) AS isFavorite" +
                " FROM visitor" +
                " LEFT JOIN user_connection" +
                " ON visitor_id=user_id" +
                " LEFT JOIN exhibitor" +
                " ON visitor.visitor_id=exhibitor.account" +
                " WHERE visitor_id=" + visitorId +
                " GROUP BY visitor_id";

        Log.d("DBHelperCommon", "obtainVisitorWithIdFromDb sql:"+selectQuery);

        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            // Returns null when no visitor has this id.
            if (c.moveToFirst()) {
                visitor = new Visitor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return visitor;
    }

    public Visitor obtainVisitorWithExhibitorId(long exhibitorId) {
        Visitor visitor = null;
        // Unlike the other lookups, isFavorite holds the connected user_id itself, or NULL when
        // there is no connection, not a count.
        String selectQuery = "SELECT " + Constants.TABLE_VISITOR_COLUMNS +
                ",user_connection.user_id AS isFavorite" +
                " FROM visitor" +
                " LEFT JOIN user_connection" +
                " ON visitor_id=user_id" +
                " LEFT JOIN exhibitor" +
                " ON visitor.visitor_id=exhibitor.account" +
                " WHERE exhibitor_id=" + exhibitorId +
                " GROUP BY visitor_id";
        Log.d("DBHelperCommon", "obtainVisitorWithExhibitorId sql:" + selectQuery);
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                visitor = new Visitor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return visitor;
    }

    public Person obtainVisitorWithBarCodeFromDb(final String barcode) {
        Person person = null;
        // LIKE makes % and _ in the barcode act as wildcards, and SQLite LIKE ignores ASCII case.
        // Either barcode column may match. There is no ORDER BY, so when several visitors match,
        // which one is returned is not fixed.
        String selectQuery = "SELECT  DISTINCT " + Constants.TABLE_VISITOR_COLUMNS +
                ",user_id AS isFavorite" +
                " FROM visitor" +
                " LEFT JOIN user_connection" +
                " ON visitor_id=user_id" +
                " LEFT JOIN exhibitor" +
                " ON visitor.visitor_id=exhibitor.account" +
                " WHERE bar_code LIKE ?" + " OR ext_barcode LIKE ?" +
                " GROUP BY visitor_id";
        Log.d("DBHelperCommon", selectQuery);
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, new String[]{barcode, barcode});
            if (c.moveToFirst()) {
                // Always builds a Visitor, even though the declared return type is Person.
                person = new Visitor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return person;
    }

    public Person obtainPersonWithBarCodeFromDb(final String barcode) {
        Person person = null;
        String selectQuery = "SELECT " + Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.TABLE_SPEAKER_COLUMNS +
                "," + Constants.TABLE_EXHIBITOR_COLUMNS +
                ",COUNT(user_id) AS isFavorite" +
                " FROM visitor" +
                " LEFT JOIN user_connection" +
                " ON visitor_id=user_id" +
                " LEFT JOIN exhibitor" +
                " ON visitor.exhibitor_id=exhibitor.exhibitor_id" +
                " LEFT JOIN speaker" +
                " ON visitor.visitor_id=speaker.account_id" +
                " WHERE bar_code LIKE ?" + " OR ext_barcode LIKE ?" +
                " GROUP BY visitor.visitor_id";
        Log.d("DBHelperCommon", selectQuery);
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, new String[]{barcode, barcode});
            if (c.moveToFirst()) {
                int speakerAccountIdIndex = c.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"));
                int exhibitorAccountIdIndex = c.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "exhibitor_id"));
                int exhibitorAdminIndex = c.getColumnIndex(Constants.tableColumnCustomName("visitor", "admin"));
                // A speaker row wins, then an exhibitor admin, otherwise a plain visitor
                if (c.getType(speakerAccountIdIndex) != Cursor.FIELD_TYPE_NULL) {
                    person = new Speaker(c);
                } else if (c.getType(exhibitorAccountIdIndex) != Cursor.FIELD_TYPE_NULL && c.getInt(exhibitorAdminIndex) == 1) {
                    person = new Exhibitor(c);
                } else {
                    person = new Visitor(c);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return person;
    }

    public int getVisitorsCount() {
        String selectQuery = "SELECT COUNT(visitor_id) FROM visitor";
        Cursor c = null;
        int count = 0;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            // COUNT always yields exactly one row, so moveToFirst cannot fail here. Rows with a
            // NULL visitor_id are not counted.
            c.moveToFirst();
            count = c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return count;
    }

    public int getVisitorsCount(String searchText) {
        String selectQuery = "SELECT  COUNT(visitor_id) FROM visitor" +
                " WHERE first_name LIKE ? OR last_name LIKE ?";
        // Substring match on either name. An empty searchText gives "%%", which matches every
        // non-NULL name. A null searchText becomes the literal "%null%".
        String pattern = "%" + searchText + "%";
        Cursor c = null;
        int count = 0;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, new String[]{pattern, pattern});
            c.moveToFirst();
            count = c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return count;
    }

    public int getConnectionsCount() {
        // Counts every non-NULL user_id, so duplicate connection rows are each counted.
        String selectQuery = "SELECT COUNT(user_id) FROM user_connection";
        int count = 0;
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            count = c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return count;
    }

    public boolean checkFloorUrlNeedUpdate(String url) {
        boolean needUpdate = true;
        String selectQuery = "SELECT * FROM floor";
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c != null && c.moveToFirst()) {
                // Column 1 of the first floor row is compared to url by position. An empty table,
                // or a NULL stored value, returns true. When a row exists, url must not be null.
                needUpdate = !url.equals(c.getString(1));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            w.unlock();
        }
        return needUpdate;
    }

    public String getFloorInfo() {
        // Caches the first result. With no floor row, floorInfo stays null and the table is read
        // again on the next call. createFloorInfo clears this cache before writing.
        if (floorInfo == null) {
            String selectQuery = "SELECT * FROM floor";
            Cursor c = null;
            w.lock();
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                c = db.rawQuery(selectQuery, null);
                if (c != null && c.moveToFirst()) {
                    // Reads by position: column 0 is the key and column 1 the value. Example: a
                    // row (3, "a.png") gives "{3:'a.png'}".
                    floorInfo = "{" + c.getString(0) + ":'" + c.getString(1) + "'}";
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                w.unlock();
            }
        }
        return floorInfo;
    }

    public String getHallsInfo() {
        if (hallsInfo == null) {
            String selectQuery = "SELECT * FROM hall";
            Cursor c = null;
            w.lock();
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                c = db.rawQuery(selectQuery, null);
                List<String> items = new ArrayList<>();
                if (c != null) {
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        // Reads by position: column 0 is the key and column 3 the value, so this
                        // depends on the hall table's column order.
                        items.add(c.getString(0) + ":'" + c.getString(3) + "'");
                    }
                }
                // An empty hall table gives "{}". That value is cached like any other, so the
                // table is not read again. Nothing in this class resets hallsInfo, and createHalls
                // does not clear it. Example: rows (1,…,…,'A') and (2,…,…,'B') give
                // "{1:'A',2:'B'}".
                hallsInfo = "{" + TextUtils.join(",", items) + "}";
            } finally {
                if (c != null) {
                    c.close();
                }
                w.unlock();
            }
        }
        return hallsInfo;
    }

    // Add a persons
    public void createVisitors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // CONFLICT_REPLACE deletes a row with the same key and inserts this one. Columns
            // missing from values become default or NULL; the old values are not kept. If values
            // is empty, "visitor_id" is inserted as NULL so the insert is still valid SQL. The
            // other create methods behave the same for their tables.
            db.insertWithOnConflict("visitor", "visitor_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Removes visitors with a negative id whose external barcode is shared by more than one visitor
    public void deleteDoubleVisitorsByExtCode() {
        // Deletes only visitors with a negative id whose ext_barcode is shared by at least two
        // visitors. Example: ids -5, -6 and 7 all with code X gives a count of 3, so -5 and -6 go
        // and 7 stays. A lone -5 with a unique code stays. The count includes negative ids, so if
        // only -5 and -6 share a code, both are deleted.
        String sql = "DELETE FROM visitor " +
                " WHERE visitor_id IN ( " +
                "select visitor.visitor_id from visitor " +
                "join (select ext_barcode as code, count(visitor_id) as c from visitor " +
                "where ext_barcode is not null group by ext_barcode) " +
                "v on visitor.ext_barcode=v.code " +
                "and visitor.visitor_id<0 " +
                "and " +
                "v.c > 1" +
                ");";
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);

        } finally {
            w.unlock();
        }
    }

    // Add exhibitors
    public void createExhibitors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("exhibitor", "exhibitor_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Add a stands
    public void createStands(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("stand", "stand_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Add a halls
    public void createHalls(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("hall", "hall_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Floor
    public void createFloorInfo(ContentValues values) {
        // Cleared before the write so the next getFloorInfo rebuilds from the new row.
        floorInfo = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("floor", "floor_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createProducts(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("product", "product_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Add a categories
    public void createCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("category", "category_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createExhibitorCategoryRelations(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("relation_exhibitor_category", "relation_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createProductCategoryRelations(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("relation_product_category", "relation_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Add a contact category
    public void createContactCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("contacts_category", "category_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Add a contact
    public void createContacts(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("contact", "contact_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createEventCategories(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("event_category", "event_category_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createEventType(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("event_type", "type_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createEvents(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insertWithOnConflict("event", "event_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createRelationEventSponsors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // With no nullColumnHack, an empty ContentValues cannot form a valid insert, so
            // callers must pass at least one column.
            db.insertWithOnConflict("relation_event_sponsors", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createRelationEventModerators(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("relation_event_moderators", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createSponsors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insertWithOnConflict("sponsors", "sponsor_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createSpeakers(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insertWithOnConflict("speaker", "speaker_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createEventSpeakerRelation(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("relation_event_speaker", "relation_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createAboutPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.insertWithOnConflict("about_page", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    public void createWhyExhibitPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The result is the new row id, or -1 on failure. It is only logged, and callers are
            // not told.
            long result = db.insertWithOnConflict("why_exhibit_page", "id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            Log.d("DBHelperCommon", "result: " + result);
        } finally {
            w.unlock();
        }
    }

    public void createWhyVisitPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long result = db.insertWithOnConflict("why_visit_page", "id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            Log.d("DBHelperCommon", "result: " + result);
        } finally {
            w.unlock();
        }
    }

    public void createTravelInfoPage(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long result = db.insertWithOnConflict("travel_info", "id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            Log.d("DBHelperCommon", "result: " + result);
        } finally {
            w.unlock();
        }
    }

    // Delete a visitor
    public void deleteVisitor(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null id concatenates to "visitor_id=null", which matches no row, so nothing is
            // deleted. The other delete methods behave the same.
            db.delete("visitor", "visitor_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteExhibitor(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("exhibitor", "exhibitor_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteStand(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("stand", "stand_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteHall(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("hall", "hall_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteProduct(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("product", "product_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteCategory(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("category", "category_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteExhibitorCategoryRelation(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("relation_exhibitor_category", "relation_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteProductCategoryRelation(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("relation_product_category", "relation_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteContactCategory(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("contacts_category", "category_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteContact(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("contact", "contact_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteEventCategory(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("event_category", "event_category_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteEventType(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("event_type", "type_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteEvent(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("event", "event_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteSponsor(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("sponsors", "sponsor_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteSpeaker(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("speaker", "speaker_id=" + id, null);
        } finally {
            w.unlock();
        }
    }

    public void deleteEventSpeakerRelation(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("relation_event_speaker", "relation_id=" + id, null);
        } finally {
            w.unlock();
        }
    }
}
