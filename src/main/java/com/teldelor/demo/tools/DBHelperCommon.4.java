package com.teldelor.demo.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.ExhibitorBadge;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Visitor;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Each list or single-object query below takes w before opening its cursor. It closes the cursor
 * and releases w in finally, so every row is read while w is held. The methods that return a
 * Cursor take no lock, and the caller must close that cursor.
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    final Lock w = rwl.writeLock();

    /**
     * Get exhibitors list for category
     *
     * @param categoryId category ID
     * @return Exhibitors list
     */
    public ArrayList<Exhibitor> obtainExhibitorsWithCategoryId(long categoryId) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(Constants.TABLE_EXHIBITOR_COLUMNS).append(",");
        sql.append(Constants.TABLE_VISITOR_COLUMNS).append(", ");
        // COUNT(user_id) is the number of joined user_connection rows. Other joins can multiply
        // them: with two stands and one connection, the count is 2. Callers should treat any value
        // above 0 as favorite.
        sql.append("count(user_id) AS isFavorite").append(",");
        sql.append(Constants.tableColumnASCustomName("hall", "title")).append(",");
        sql.append(Constants.TABLE_STAND_COLUMNS).append(",");
        sql.append("relation_exhibitor_category.category_id");

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN visitor");
        // Only the visitor row with admin=1 is joined. Favorite status therefore follows that
        // visitor's connection, not the one for exhibitor.account used by the other exhibitor
        // queries.
        sql.append(" ON (exhibitor.exhibitor_id=visitor.exhibitor_id");
        sql.append(" AND visitor.admin=1)");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        // Filtering on category_id drops exhibitors with no category row, even though the category
        // join is a LEFT JOIN.
        sql.append(" WHERE category_id=").append(String.valueOf(categoryId));
        // GROUP BY folds the rows multiplied by the stand, category and hall joins into one row
        // per exhibitor. Without it, an exhibitor with two stands would be listed twice.
        sql.append(" GROUP BY exhibitor.exhibitor_id");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");
        Log.d("DBHelperCommon", "sql: " + sql.toString());

        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Exhibitor exhibitor = getExhibitorFromCursor(cursor);
                    exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return exhibitors;
    }

    /**
     * Get exhibitors list for country
     *
     * @param country country
     * @return Exhibitors list
     */
    public ArrayList<Exhibitor> obtainExhibitorsWithCountry(String country) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_EXHIBITOR_COLUMNS);
        sql.append(", COUNT(user_id) AS isFavorite");
        sql.append(",").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",relation_exhibitor_category.category_id");

        sql.append(" FROM exhibitor");
        // Here favorite status comes from the exhibitor's own account.
        sql.append(" LEFT JOIN user_connection ON exhibitor.account=user_id");
        sql.append(" LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" WHERE exhibitor.country like ?");
        sql.append(" GROUP BY exhibitor.exhibitor_id");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");

        Cursor cursor = null;
        w.lock();
        try {
            // Matches any country containing the text, for example "land" matches every country
            // with "land" in its name. A % or _ in country acts as a wildcard.
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), new String[]{"%" + country + "%"});
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Exhibitor exhibitor = getExhibitorFromCursor(cursor);

                    exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return exhibitors;
    }

    /**
     * Get exhibitor from DB by ID
     *
     * @param exhibitorId exhibitor ID
     * @return exhibitor
     */
    public Exhibitor obtainExhibitorById(long exhibitorId) {
        Exhibitor exhibitor = null;

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(Constants.TABLE_EXHIBITOR_COLUMNS);
        sql.append(",").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(", COUNT(user_id) AS isFavorite");
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);
        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN visitor ON exhibitor.account=visitor.visitor_id");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" WHERE exhibitor.exhibitor_id=").append(String.valueOf(exhibitorId));
        sql.append(" GROUP BY exhibitor.exhibitor_id");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");
        Log.d("DBHelperCommon", ".obtainExhibitorById: " + sql.toString());

        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            // Returns null when no exhibitor has this ID. Grouping leaves at most one row, and its
            // stand and hall values come from one of the joined rows.
            if (cursor != null && cursor.moveToFirst()) {
                exhibitor = getExhibitorFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return exhibitor;
    }

    /**
     * @return A list of all favorite exhibitors.
     */
    public ArrayList<Exhibitor> getAllFavoriteExhibitors() {
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_EXHIBITOR_COLUMNS);
        sql.append(",").append(Constants.TABLE_VISITOR_COLUMNS);
        // isFavorite is the constant 1, because the WHERE clause keeps only rows with a
        // user_connection match.
        sql.append(", 1 AS isFavorite");
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN user_connection ON exhibitor.account=user_id");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" WHERE user_id IS NOT NULL");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Exhibitor exhibitor = this.getExhibitorFromCursor(cursor);
                    exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return exhibitors;
    }

    /**
     * Get exhibitors from db by stand ID
     *
     * @param standId stand ID
     * @return ArrayList of exhibitor models
     */
    ArrayList<Exhibitor> obtainExhibitorsOnStand(long standId) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(Constants.TABLE_EXHIBITOR_COLUMNS).append(",");
        sql.append(Constants.TABLE_VISITOR_COLUMNS).append(", ");
        sql.append("count(user_id) AS isFavorite").append(",");
        sql.append(Constants.tableColumnASCustomName("hall", "title")).append(",");
        sql.append(Constants.TABLE_STAND_COLUMNS);

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        // all stands with the same title in the same hall as the given stand
        sql.append(" JOIN (SELECT s2.* FROM stand s1 JOIN stand s2 ON s1.title LIKE s2.title AND s1.hall_id=s2.hall_id WHERE s1.stand_id=?) stand ON stand.stand_id=exhibitor.stand_id");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" GROUP BY exhibitor.exhibitor_id");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");

        Log.d("DBHelperCommon", ".obtainExhibitorsOnStand: " + sql.toString());
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(
                    sql.toString(),
                    new String[]{Long.toString(standId)});
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Exhibitor exhibitor = this.getExhibitorFromCursor(cursor);
                    exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return exhibitors;
    }

    /**
     * Get exhibitors from db by stand name
     *
     * @param standName stand name
     * @return ArrayList of exhibitor models
     */
    ArrayList<Exhibitor> obtainExhibitorsOnStand(String standName) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        // Unlike the stand-id overload, this selects no stand or hall columns and matches
        // stand_name by substring.
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_EXHIBITOR_COLUMNS).append(",");
        sql.append(Constants.TABLE_VISITOR_COLUMNS).append(", ");
        sql.append("count(user_id) AS isFavorite");

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" WHERE exhibitor.stand_name LIKE ?");
        sql.append(" GROUP BY exhibitor.exhibitor_id");
        sql.append(" ORDER BY exhibitor.company COLLATE LOCALIZED");

        Log.d("DBHelperCommon", ".obtainExhibitorsOnStand: " + sql.toString());
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(
                    sql.toString(),
                    new String[]{"%" + standName + "%"});
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Exhibitor exhibitor = this.getExhibitorFromCursor(cursor);
                    exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return exhibitors;
    }

    /**
     * @return A list of all scanned exhibitors.
     */
    public ArrayList<ExhibitorBadge> getAllScannedExhibitors() {
        ArrayList<ExhibitorBadge> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(Constants.TABLE_EXHIBITOR_COLUMNS).append(",");
        sql.append(Constants.TABLE_VISITOR_COLUMNS).append(", ");
        sql.append("COUNT(user_scan.visitor_id) AS isFavorite");

        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",").append(Constants.TABLE_SCAN_COLUMNS);

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN user_connection ON exhibitor.account=user_id");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        // This inner join keeps only exhibitors whose account has at least one scan.
        sql.append(" JOIN user_scan ON exhibitor.account=user_scan.visitor_id");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        // Grouping by scan_id gives one row per scan, so an exhibitor scanned three times appears
        // three times. Here isFavorite counts matching scan rows, not connections.
        sql.append(" GROUP BY user_scan.scan_id");
        sql.append(" ORDER BY user_scan.time DESC");

        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    // The badge and the exhibitor are read from the same row before the cursor
                    // moves on.
                    ExhibitorBadge badge = getBadgeFromCursor(cursor);
                    badge.exhibitor = getExhibitorFromCursor(cursor);
                    exhibitors.add(badge);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return exhibitors;
    }

    /**
     * @return A list of all meetings with status.
     */
    public ArrayList<Meeting> getMeetingsByStatus(Meeting.MeetingStatus status) {
        ArrayList<Meeting> meetings = new ArrayList<Meeting>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT * FROM user_meeting");

        // "incoming" is not a stored status. It means pending meetings whose host is not the
        // current user. Any other code is matched against status in lower case.
        if (status.getCode().toLowerCase().equals("incoming")) {
            sql.append(" WHERE status = 'pending' AND host != " + AppDelegate.getInstance().getUserId());
        } else {
            sql.append(" WHERE status = '").append(status.getCode().toLowerCase()).append("'");
        }
        sql.append(" ORDER BY start");

        Log.d("DBHelperCommon", sql.toString());
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    // These indexes follow the column order of user_meeting, because the query
                    // uses SELECT *. Adding or reordering columns in that table shifts every
                    // argument.
                    Meeting meeting = new Meeting(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getLong(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getLong(6),
                            cursor.getLong(7),
                            cursor.getString(8));
                    meetings.add(meeting);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        Log.d("DBHelperCommon", "status " + status + " " + meetings.size());
        return meetings;
    }

    /**
     * @return A list of all meetings.
     */
    public ArrayList<Meeting> getAllMeetings() {
        ArrayList<Meeting> meetings = new ArrayList<Meeting>();

        String query = "SELECT DISTINCT * FROM user_meeting ORDER BY start";
        Log.d("DBHelperCommon", query);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);

            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    // Same column-order dependency as in getMeetingsByStatus.
                    Meeting meeting = new Meeting(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getLong(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getLong(6),
                            cursor.getLong(7),
                            cursor.getString(8));
                    meetings.add(meeting);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return meetings;
    }

    public Long getSenderIdByMessageId(long messageId) {
        // Returns 0 when no message has this ID.
        long senderId = 0;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(
                    "SELECT sender_id FROM user_message" +
                            " WHERE message_id=" + messageId, null);
            if (cursor.moveToFirst()) {
                senderId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return senderId;
    }

    public Cursor getVisitorsIdsCursor(String filter) {
        // After the LEFT JOIN, account IS NULL keeps only visitors who are not an exhibitor
        // account.
        String query = "SELECT visitor_id FROM visitor LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id WHERE account IS NULL";
        String[] args = null;

        // A null or empty filter lists all such visitors. Otherwise the text may appear anywhere
        // in the first or the last name.
        if (!TextUtils.isEmpty(filter)) {
            query += " AND (visitor.first_name like ? OR visitor.last_name like ?)";
            args = new String[]{"%" + filter + "%", "%" + filter + "%"};
        }
        query += " ORDER BY visitor.last_name COLLATE LOCALIZED,visitor.first_name COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    public ArrayList<Visitor> obtainFavoriteVisitorsFromDb() {
        ArrayList<Visitor> visitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_VISITOR_COLUMNS);

        sql.append(" FROM visitor");
        // The inner join keeps only visitors with a connection, so every result is marked favorite
        // below.
        sql.append(" JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN speaker ON visitor.visitor_id=speaker.account_id");
        sql.append(" LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id");
        // Exhibitor accounts and speakers are left out.
        sql.append(" WHERE exhibitor.account IS NULL");
        sql.append(" AND speaker_id IS NULL ");
        sql.append(" GROUP BY visitor.visitor_id");
        sql.append(" ORDER BY visitor.last_name COLLATE LOCALIZED,visitor.first_name COLLATE LOCALIZED");
        Log.d("DBHelperCommon", sql.toString());

        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Visitor visitor = new Visitor(cursor);
                    visitor.setFavorite(true);
                    visitors.add(visitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return visitors;
    }

    /**
     * Get visitors LIST
     *
     * @return visitors list
     */
    protected ArrayList<Visitor> obtainVisitorsFromDb() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(", COUNT(user_id) AS isFavorite");

        sql.append(" FROM visitor");
        sql.append(" LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN exhibitor ON visitor.visitor_id=exhibitor.account");
        // Speakers and exhibitor accounts are left out, matching the favorite-visitor list.
        sql.append(" WHERE speaker.speaker_id IS NULL AND exhibitor.exhibitor_id IS NULL");
        sql.append(" GROUP BY visitor_id");
        sql.append(" ORDER BY visitor.last_name COLLATE LOCALIZED,");
        sql.append("visitor.first_name COLLATE LOCALIZED");

        ArrayList<Visitor> visitors = new ArrayList<>();
        Log.d("DBHelperCommon", sql.toString());
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    Visitor visitor = new Visitor(cursor);
                    // A count above 0 means at least one user_connection row exists for this
                    // visitor.
                    visitor.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) > 0);

                    visitors.add(visitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return visitors;
    }

    public Cursor getProductsIdsCursor(String filter, long exhibitorId) {
        String query = "SELECT product_id FROM product";
        String[] args = null;

        // filter must not be null. An empty filter means no title condition.
        if (filter.length() > 0) {
            query += " WHERE title like ?";
            args = new String[]{"%" + filter + "%"};
        }
        // An exhibitorId of 0 means all exhibitors. With filter "ab" and exhibitorId 5, the query
        // becomes "... WHERE title like ? and exhibitor_id=5 ORDER BY ...".
        if (exhibitorId != 0) {
            if (filter.length() > 0) {
                query += " and exhibitor_id=" + exhibitorId;
            } else {
                query += " WHERE exhibitor_id=" + exhibitorId;
            }
        }
        query += " ORDER BY title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    public Cursor getProductsIdsCursorByCategory(String filter, long categoryId, long exhibitorId) {
        String query = "SELECT product.product_id FROM product JOIN relation_product_category ON product.product_id=relation_product_category.product_id WHERE relation_product_category.category_id=?";
        String[] args = new String[]{String.valueOf(categoryId)};
        // The exhibitor condition is inlined, not bound, so it does not shift the placeholder
        // order: category first, then title.
        if (exhibitorId != 0) query += " and exhibitor_id=" + exhibitorId;
        if (filter.length() > 0) {
            query += " and title like ?";
            // The array is rebuilt with the category first, because its placeholder comes before
            // the title one.
            args = new String[]{String.valueOf(categoryId), "%" + filter + "%"};
        }
        // GROUP BY collapses repeated relation rows, so each product ID appears once.
        query += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    public Cursor getProductsIdsCursorByCountry(String filter, String country, long exhibitorId) {
        String query = "SELECT product.product_id FROM product JOIN exhibitor ON product.exhibitor_id=exhibitor.exhibitor_id";
        ArrayList<String> whereClause = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        // Null and empty are both treated as no condition here, unlike the other product queries.
        if (country != null && country.length() > 0) {
            whereClause.add("country like ?");
            args.add("%" + country + "%");
        }
        // Only a positive exhibitorId filters. 0 and negative values list all exhibitors.
        if (exhibitorId > 0) {
            whereClause.add("product.exhibitor_id=" + exhibitorId);
        }
        if (filter != null && filter.length() > 0) {
            whereClause.add("product.title like ?");
            args.add("%" + filter + "%");
        }
        if (!whereClause.isEmpty()) {
            // The args are added in the same order as their clauses, and the exhibitor clause has
            // none. With no conditions, an empty array is bound.
            query += " WHERE " + TextUtils.join(" AND ", whereClause);
        }

        query += " GROUP BY product.product_id ORDER BY product.title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);

        return this.getReadableDatabase().rawQuery(query, args.toArray(new String[0]));
    }

    public Cursor getExhibitorsIdsCursor(String filter) {
        String query = "SELECT  DISTINCT "
                + "exhibitor."
                + "exhibitor_id FROM "
                + "exhibitor";
        String[] args = null;

        // filter must not be null. An empty filter lists every exhibitor.
        if (filter.length() > 0) {
            query += " WHERE exhibitor."
                    + "company like ?";
            args = new String[]{"%" + filter + "%"};
        }
        query += " ORDER BY exhibitor."
                + "company COLLATE LOCALIZED";

        Log.d("DBHelperCommon", "getExhibitorsIdsCursor query: " + query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    public Cursor getExhibitorsIdsCursorByCategory(String filter, long categoryId) {
        String query = "SELECT exhibitor.exhibitor_id FROM exhibitor JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id WHERE relation_exhibitor_category.category_id=?";
        String[] args = new String[]{String.valueOf(categoryId)};
        if (filter.length() > 0) {
            query += " and exhibitor.company like ?";
            // The category placeholder comes first, so the array is rebuilt in that order.
            args = new String[]{String.valueOf(categoryId), "%" + filter + "%"};
        }
        // GROUP BY collapses repeated category relation rows, so each exhibitor ID appears once.
        query += " GROUP BY exhibitor.exhibitor_id ORDER BY exhibitor.company COLLATE LOCALIZED";

        return this.getReadableDatabase().rawQuery(query, args);
    }
}
