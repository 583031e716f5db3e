package com.teldelor.demo.tools;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.Hall;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Stand;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Database helper whose queries all run while holding the lock w, read-only ones included, so no
 * two of these queries run at the same time. Each method closes its cursor before it releases the
 * lock.
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    /**
     * Taken before each try block and released in its finally, so the unlock runs only after a
     * successful lock and even when a query throws.
     */
    final Lock w = rwl.writeLock();

    // region Events

    /**
     * returns the list of unique event days
     *
     * @return event days, each at the start of its day in UTC
     */
    public List<DateTime> getEventsDays() {
        List<DateTime> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT DISTINCT start FROM event ORDER BY start";
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {

            // Several start times can fall on the same day, so truncated days repeat. The set
            // drops the repeats and keeps the ascending order that ORDER BY start gives.
            Set<DateTime> list = new LinkedHashSet<>();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // start is stored in seconds since the epoch. For example, 90_000 s
                        // becomes 90_000_000 ms, and truncating that gives 86_400_000 ms, which is
                        // midnight UTC of the second day.
                        long timeInSeconds = cursor.getLong(0);
                        Log.d("DBHelperCommon", "" + timeInSeconds);
                        DateTime d = new DateTime((long) (1_000L * timeInSeconds), DateTimeZone.UTC);
                        // Truncation is done in UTC, not the device zone, so the grouping into
                        // days does not depend on the phone's time zone.
                        d = d.withTimeAtStartOfDay();
                        Log.d("DBHelperCommon", "" + d);
                        list.add(d);
                    } while (cursor.moveToNext());
                }
            }
            result = new ArrayList<>(list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        Log.d("DBHelperCommon", "list: " + result);
        return (result);
    }
    public List<DateTime> getAllEventsDays() {
        List<DateTime> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT DISTINCT start FROM event UNION SELECT DISTINCT start FROM user_meeting ORDER BY start";
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {

            Set<DateTime> list = new LinkedHashSet<>();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long timeInSeconds = cursor.getLong(0);
                        Log.d("DBHelperCommon", "" + timeInSeconds);
                        DateTime d = new DateTime((long) (1_000L * timeInSeconds), DateTimeZone.UTC);
                        d = d.withTimeAtStartOfDay();
                        Log.d("DBHelperCommon", "" + d);
                        list.add(d);
                    } while (cursor.moveToNext());
                }
            }
            result = new ArrayList<>(list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        Log.d("DBHelperCommon", "list: " + result);
        return (result);
    }
    /* received as epoch time
     */
    public Pair<Long, Long> getStartAndEndDayEvents() {
        // Both stay 0 when no cursor is returned.
        long start = 0;
        long end = 0;
        final String sql = "SELECT MIN(start), MAX(start) FROM event";
        Log.d("DBHelperCommon", sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                // An aggregate without GROUP BY yields exactly one row, even with no matching
                // rows. end is the latest start, not an end time, and both values are raw seconds,
                // not truncated to days.
                cursor.moveToFirst();
                start = cursor.getLong(0);
                end = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return new Pair<>(start, end);
    }

    /**
     * speakerId is a long, so the text concatenated into the SQL is always a number.
     */
    public Pair<Long, Long> getStartAndEndDayEventsBySpeaker(long speakerId) {
        long start = 0;
        long end = 0;
        // region SQL
        String sql = "SELECT MIN(start), MAX(start) FROM event JOIN relation_event_speaker ON event.event_id=relation_event_speaker.event_id WHERE speaker_id="
                + speakerId;
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                start = cursor.getLong(0);
                end = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return new Pair<>(start, end);
    }

    public List<DateTime> getEventsDaysBySpeaker(long speakerId) {
        List<DateTime> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT DISTINCT start FROM event JOIN relation_event_speaker ON event.event_id=relation_event_speaker.event_id WHERE speaker_id="
                + speakerId + " ORDER BY start";
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            Set<DateTime> list = new LinkedHashSet<>();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DateTime d = new DateTime((long) cursor.getLong(0) * 1000, DateTimeZone.UTC).
                                withTimeAtStartOfDay();
                        list.add(d);
                    } while (cursor.moveToNext());
                }
            }
            result = new ArrayList<>(list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (result);
    }

    /**
     * The inner join leaves out categories with no events. The count is the number of events in
     * each category, and rows are sorted by title.
     */
    public ArrayList<EventTrack> getAllEventCategories() {
        ArrayList<EventTrack> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT event_category.event_category_id,event_category.title, COUNT(event.event_id), color FROM event_category JOIN event ON event_category.event_category_id=event.category_id GROUP BY event_category.event_category_id ORDER BY event_category.title";
        Log.d("DBHelperCommon", "getAllEventCategories: " + sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    EventTrack r = new EventTrack(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getString(3),
                            Meeting.MeetingStatus.Unknown);
                    result.add(r);
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (result);
    }

    /**
     * The inner join leaves out types with no events. COUNT(event_type.type_id) counts one per
     * joined event, so it equals the events of each type. Rows follow order_n, not title.
     */
    public ArrayList<EventTrack> getAllEventTypes() {
        ArrayList<EventTrack> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT event_type.type_id,event_type.title, COUNT(event_type.type_id) FROM event_type JOIN event ON event_type.type_id=event.type_id GROUP BY event_type.type_id ORDER BY event_type.order_n";
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        EventTrack r = new EventTrack(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                null,
                                Meeting.MeetingStatus.Unknown);
                        result.add(r);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (result);
    }

    /**
     * Will returns the color for specific title of event type.
     *
     * @param eventType title of event type
     * @return color associated with Category
     */
    public String getEventCategoryColorByCategoryTitle(String eventType) {
        // "" is returned when no category has this title.
        String color = "";
        Log.d("DBHelperCommon", eventType);
        Cursor cursor = null;
        w.lock();
        try {
            // The title is passed as a bound argument, not concatenated into the SQL.
            cursor = getReadableDatabase().rawQuery("SELECT color FROM event_category WHERE title = ?", new String[]{eventType});
            if (cursor.moveToFirst()) {
                color = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return color;
    }

    /**
     * Will returns title of color for specific ID of category event.
     *
     * @param eventTypeId ID of category event
     * @return color associated with Category
     */
    public String getEventCategoryColorByCategoryId(long eventTypeId) {
        // "" is returned when no category has this id.
        String color = "";
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery("SELECT color FROM event_category WHERE event_category_id=" + eventTypeId, null);
            if (cursor.moveToFirst()) {
                color = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return color;
    }

    // region by speaker
    public ArrayList<EventTrack> obtainEventCategoriesBySpeakerId(long id) {
        ArrayList<EventTrack> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT event_category.event_category_id,event_category.title,COUNT(event.event_id), color FROM event_category JOIN event ON event_category.event_category_id=event.category_id JOIN relation_event_speaker ON event.event_id=relation_event_speaker.event_id WHERE speaker_id="
                + id + " GROUP BY event_category.event_category_id";
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    EventTrack r = new EventTrack(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getString(3),
                            Meeting.MeetingStatus.Unknown);
                    result.add(r);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (result);
    }

    // endregion

    //endregion

    //region Exhibitors


    public ArrayList<Category> getExhibitorCategoriesWithParentId(long parentId) {
        ArrayList<Category> list = new ArrayList<>();
        // region sql
        String sql = "SELECT category.category_id,category.title, COUNT(DISTINCT exhibitor.exhibitor_id) FROM category LEFT JOIN relation_exhibitor_category ON category.category_id=relation_exhibitor_category.category_id LEFT JOIN exhibitor ON relation_exhibitor_category.exhibitor_id=exhibitor.exhibitor_id WHERE category.parent_id="
                + parentId + " GROUP BY category.category_id";
                // LOCALIZED is Android's collation for the current locale, so titles sort as the
                // user's language expects.
                sql += " ORDER BY category.title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", ".getExhibitorCategoriesWithParentId: " + sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            //noinspection TryFinallyCanBeTryWithResources
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex("category_id");
                        do {
                            long id = cursor.getLong(idx);
                            Category d = new Category(cursor);
                            list.add(d);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (list);
    }

    /**
     * Fills the category tree below the given parent and sums up the item counts.
     *
     * @param parent root of the tree to fill
     * @return the given parent
     */
    public Category getExhibitorCategoriesList(@NonNull Category parent) {
        List<Category> categories = getExhibitorCategoriesWithParentId(parent.id);
        parent.childs = categories;
        int count = parent.childItemsCount;
        for (Category d : categories) {
            d.parent = parent;
            getExhibitorCategoriesList(d);
            count += d.childItemsCount;
        }
        parent.childItemsCount = count;
        return (parent);
    }

    /**
     * Same tree walk and count rules as getExhibitorCategoriesList, using product counts.
     */
    public Category getProductCategoriesList(@NonNull Category parent) {
        List<Category> categories = getProductCategoriesWithParentId(parent.id);
        parent.childs = categories;
        int count = parent.childItemsCount;
        for (Category d : categories) {
            d.parent = parent;
            getProductCategoriesList(d);
            count += d.childItemsCount;
        }
        parent.childItemsCount = count;
        return (parent);
    }


    /**
     * parent_id is bound as an argument. COUNT(DISTINCT) keeps a product once even if the joins
     * repeat it. There is no ORDER BY here, unlike the exhibitor version.
     */
    public ArrayList<Category> getProductCategoriesWithParentId(long parentId) {
        ArrayList<Category> list = new ArrayList<>();
        // region sql
        String sql =
                "SELECT category.category_id,category.title,COUNT(DISTINCT product.product_id) FROM category LEFT JOIN relation_product_category ON category.category_id=relation_product_category.category_id LEFT JOIN product ON product.product_id=relation_product_category.product_id LEFT JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id WHERE parent_id=? GROUP BY category.category_id";
        Log.d("DBHelperCommon", sql);
        Log.d("DBHelperCommon", "id=" + parentId);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{ String.valueOf( parentId ) } );
            //noinspection TryFinallyCanBeTryWithResources
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Category cat = new Category(cursor);
                            list.add(cat);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (list);
    }

    /**
     * Only top-level categories (parent_id=0) that this exhibitor is linked to directly. With the
     * filter on one exhibitor, the count is always 1 per row. currentExhibitor must not be null.
     */
    public ArrayList<Category> getCategoriesForExhibitor(Exhibitor currentExhibitor) {
        ArrayList<Category> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT category.category_id, title,COUNT(DISTINCT exhibitor_id) FROM category JOIN relation_exhibitor_category ON category.category_id=relation_exhibitor_category.category_id WHERE exhibitor_id="
                + currentExhibitor.id + " AND parent_id=0 GROUP BY category.category_id";
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {

                int idx = cursor.getColumnIndex("category_id");
                int idxTitle = cursor.getColumnIndex("title");
                if (cursor.moveToFirst()) {

                    do {
                        long id = cursor.getLong(idx);
                        String title = cursor.getString(idxTitle);
                        result.add(new Category(id, title, cursor.getInt(2)));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (result);
    }

    /**
     * DISTINCT leaves at most one NULL country row, and it is skipped below. Empty strings are
     * kept.
     */
    public ArrayList<String> getExhibitorsCountries() {
        ArrayList<String> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT  DISTINCT country FROM exhibitor ORDER BY country COLLATE LOCALIZED";
        // endregion
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex("country");
                    do {
                        String country = cursor.getString(idx);
                        if (country != null) {
                            result.add(country);
                        }
                    } while (cursor.moveToNext() );
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (result);
    }

    // endregion

    //region Stand

    public ArrayList<Hall> getAllHalls() {
        ArrayList<Hall> list = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
            // Rows are ordered by title in plain collation, not LOCALIZED.
            cursor = getReadableDatabase().rawQuery("SELECT * FROM hall ORDER BY title", null);
            //noinspection TryFinallyCanBeTryWithResources
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Hall d = new Hall(cursor);
                            list.add(d);
                        } while (cursor.moveToNext() );
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (list);
    }

    public Hall obtainHallByEvent(Event currentEvent) {
        // Stays null when no hall has this id. currentEvent must not be null.
        Hall hall = null;
        String sql = "SELECT DISTINCT * FROM hall WHERE hall_id=" + currentEvent.hallId;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                hall = new Hall(cursor);
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (hall);
    }

    /**
     * Returns each stand with the company names of its joined exhibitor rows.
     */
    public ArrayList<Stand> obtainStandsByHallId(long hallId) {
        ArrayList<Stand> stands = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
            String query = "SELECT stand.*, exhibitor.company FROM stand LEFT JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id WHERE hall_id="
                    + hallId;

            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor != null) {
                long idTemp = 0;
                int idx = cursor.getColumnIndex("stand_id");
                Stand stand = null;
                // one row per stand and exhibitor: a new stand starts whenever the stand id changes
                for (boolean cont = cursor.moveToFirst(); cont; cont = cursor.moveToNext()) {
                    long currentId = cursor.getLong(idx);
                    if (idTemp != currentId) {
                        stand = new Stand(cursor);
                        idTemp = currentId;
                        stands.add(stand);
                    }
                    if (stand != null) {
                        // Because of the LEFT JOIN, company is null for a stand with no exhibitor,
                        // and it is passed on as is.
                        String company = cursor.getString(cursor.getColumnIndex("company"));
                        stand.addExhibitorName(company);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return (stands);
    }

    public Stand obtainStandById(long id) {
        // Stays null when no stand has this id.
        Stand stand = null;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM stand WHERE stand_id=" + id, null);
            if (cursor.moveToFirst()) {
                stand = new Stand(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (stand);
    }

    public Stand obtainStandByExhibitorId(long exhibitorId) {
        // Stays null when the exhibitor has no stand. If several stands match, only the first row
        // is used.
        Stand stand = null;
        String sql = "SELECT * FROM stand WHERE exhibitor_id=" + exhibitorId;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                stand = new Stand(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return (stand);
    }


    /**
     * Earliest and latest user_meeting start, as raw seconds since the epoch.
     */
    public Pair<Long, Long> getFirstLastDayMeetings() {
        long start = 0;
        long end = 0;
        final String sql = "SELECT MIN(start), MAX(start) FROM user_meeting";
        Log.d("DBHelperCommon", sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                start = cursor.getLong(0);
                end = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return new Pair<>(start, end);
    }

    public Pair<Integer, Integer>
    obtainStandsAndHallCountByFilterParams(List<String> params) {
        List<Pair<String,String>> pairs = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        String query = "";
        filters.add( "exhibitor.country" );
        filters.add( "category.category_id" );
        filters.add( "exhibitor.exhibitor_id" );

        // params must hold at least three entries, in the order country, category id, exhibitor
        // id. A null entry adds no filter.
        for( int i = 0; i < 3; i++ ) {
            if( params.get( i ) != null ){
                pairs.add( new Pair<>( filters.get( i ), params.get( i ) ) );
            }
        }

        // region SQL
        int qty = pairs.size();
        int standCount = 0;
        int hallCount = 0;
        // When all three params are null, no query runs and (0, 0) is returned.
        if( qty > 0 ) {
            query += " WHERE ";
            List<String> qc = new ArrayList<>();
            List<String> qcb = new ArrayList<>();
            for (int i = 0; i < qty; i++) {
                qc.add( pairs.get( i ).first + "=?");
                qcb.add( params.get( i ) );
            }

            String sql = "SELECT stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
            sql += " WHERE " + TextUtils.join(" AND ", qc);
            // Grouping by stand_id makes getCount the number of distinct matching stands.
            sql += " GROUP BY stand_id";

            Cursor cursor = null;
            w.lock();
            try {
                // Filter values are bound as ? arguments, one per condition, in the same order as
                // qc.
                cursor = getReadableDatabase().rawQuery(sql, qcb.toArray(new String[qcb.size()]));
                if (cursor != null) {
                    standCount = cursor.getCount();
                    cursor.close();
                }
                query = "SELECT stand_id FROM stand JOIN visitor ON visitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON stand.exhibitor_id=relation_exhibitor_category.exhibitor_id"
                        + query;
                // Grouping by hall_id makes getCount the number of distinct halls.
                query += " GROUP BY hall_id";
                cursor = getReadableDatabase().rawQuery(query, null);
                if (cursor != null) {
                    hallCount = cursor.getCount();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                w.unlock();
            }
        }
        // endregion

        return (new Pair<>(standCount, hallCount));
    }
}
