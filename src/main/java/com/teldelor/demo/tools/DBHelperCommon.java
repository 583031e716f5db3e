package com.teldelor.demo.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Contact;
import com.teldelor.demo.models.ContactCategory;
import com.teldelor.demo.models.Event;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each exhibition has its own SQLite file named from its id; expoId 42 gives "expo_42_db.db".
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    private final static String TAG = "DBHelperCommon";
    protected final Context context;
    public static final String BASE_NAME_SUFFIX = "_db.db";
    public static final String BASE_NAME_PREFIX = "expo_";
    public static final String COLLATE_NOCASE_SQL = " COLLATE LOCALIZED";
    public static final String COMMA = ",";
    public static final String DISTINCT = " DISTINCT ";
    public static final String DOT_SQL = ".";
    public static final String EQUAL = "=";
    public static final String FROM = " FROM ";
    public static final String GROUP_BY = " GROUP BY ";
    public static final String JOIN_SQL = " JOIN ";
    public static final String LEFT_JOIN = " LEFT JOIN ";
    public static final String ON = " ON ";
    public static final String OR = " OR ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String SELECT = "SELECT ";
    public static final String WHERE = " WHERE ";
    private Locale currentLocale;
    protected final static int DB_VERSION = 14;
    private int languageId = 1;
    long exhibitionId = 0;
    protected String floorInfo = null;
    protected String hallsInfo = null;
    final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Only the write lock is ever taken in this class, reads included. Every guarded method
     * therefore runs exclusively against the others.
     */
    final Lock w = rwl.writeLock();

    public DBHelperCommon(Context con, long expoId){
        // The version passed to the superclass, not DB_VERSION, decides whether onCreate,
        // onUpgrade or onDowngrade runs. The log line above shows DB_VERSION only.
        super(con, BASE_NAME_PREFIX + expoId + BASE_NAME_SUFFIX, null, 10);
        Log.d(TAG,"database version = " + String.valueOf(DB_VERSION));
        exhibitionId = expoId;
        context = con;
        try{
            // Opening the database here makes SQLiteOpenHelper create, upgrade or downgrade the
            // file at construction rather than on first query. An SQLiteException is logged and
            // construction still succeeds.
            SQLiteDatabase db = getReadableDatabase();
            if(db != null) db.close();
        }
        catch(SQLiteException e){
            Log.e(TAG, "copy database failed: ", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        checkOldDB();
        createTables(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        checkOldDB();
        copyTablesToTemp(db);

        dropAllTables(db);
        createTables(db);
    }

    /**
     * Moves each existing table aside as tmp_<name> and builds the fresh schema. It then copies
     * over only the columns that the old and new versions of a table share, and drops every tmp_
     * table. Any exception rolls back the whole transaction, renames included, so the original
     * tables are left as they were.
     */
    private void copyTablesToTemp(final SQLiteDatabase db){
        final String sql = "SELECT name FROM sqlite_master WHERE type='table'";

        List<String> tmpTables = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst returns false on an empty result, so the loop body never runs.
        for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
            tmpTables.add(cursor.getString(0));
        }

        cursor.close();

        final Map<String, List<String>> mapTables = new HashMap<>();

        db.beginTransaction();
        try{
            for (final String table : tmpTables){
                Log.d(TAG, "temp table: " + table);

                String sqlNewTable = "ALTER TABLE "+table+" RENAME TO tmp_"+table;
                db.execSQL(sqlNewTable);

                // LIMIT 1 is enough here because only the column names are read. They are
                // available even when the table is empty.
                String sqlColumns = "SELECT * FROM tmp_" + table + " LIMIT 1";
                cursor = db.rawQuery(sqlColumns, null);

                String[] columns = cursor.getColumnNames();

                mapTables.put(table, Arrays.asList(columns));

                cursor.close();
            }

            createTables(db);

            String sqlNewNames = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'tmp_%'";

            List<String> newTables = new ArrayList<>();

            cursor = db.rawQuery(sqlNewNames, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                newTables.add(cursor.getString(0));
            }

            cursor.close();

            Map<String, List<String>> mapColumnsOld = new HashMap<>();

            for(final String table : newTables){
                Log.d(TAG, "new table: " + table);

                List<String> columnsOld;

                columnsOld = mapTables.get(table);
                if (columnsOld != null){
                    final String sqlColumns = "SELECT * FROM " + table;
                    cursor = db.rawQuery(sqlColumns, null);
                    List<String> validColumns = new ArrayList<>();

                    for (final String col : cursor.getColumnNames()){
                        // Keeps only the columns present in both versions. For example, old (id,
                        // title, x) and new (id, title, y) copy id and title. A new table that
                        // shares no column is skipped at the insert step.
                        if (columnsOld.indexOf(col) > -1){
                            validColumns.add(col);
                        }
                    }

                    mapColumnsOld.put(table, validColumns);

                    cursor.close();
                }
            }

            for (Map.Entry<String, List<String>> entry : mapColumnsOld.entrySet()) {
                if (entry.getValue().size() > 0){
                    String str = TextUtils.join(",", entry.getValue());

                    // OR REPLACE lets copied rows overwrite rows that the create scripts inserted
                    // with the same primary or unique key.
                    String sqlInsert = "INSERT OR REPLACE INTO " + entry.getKey()
                            + "(" + str + ")"
                            + " SELECT " + str
                            + " FROM tmp_"+entry.getKey();
                    db.execSQL(sqlInsert);
                }
            }

            // This also drops tmp_ tables whose name no longer exists in the new schema, so their
            // data is not carried over.
            for (String table : mapTables.keySet()){
                String sqlDrop = "DROP TABLE tmp_"+table;
                db.execSQL(sqlDrop);
            }
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade");
        checkOldDB();
        dropAllTables(db);
        createTables(db);
    }

    //virtual
    protected void createTables(SQLiteDatabase db){
        execSqlFromAssetsFile(context, "createCommonDB.sql", db);
        execSqlFromAssetsFile(context, "createUserDB.sql", db);
    }

    /**
     * Deletes a file named database.db in the app's database directory, whatever the exhibition
     * id. The three schema callbacks run it before touching the schema.
     */
    protected void checkOldDB(){
        String path = context.getDatabasePath("database.db").getPath();
        File fdelete = new File(path);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Log.d(TAG, "file Deleted :" + path);
            } else {
                Log.d(TAG, "file not Deleted :" + path);
            }
        }
        Log.d(TAG, path);
    }


    /**
     * Timestamps are cleared before anything is dropped, so they are gone even if a drop fails.
     * Tables are dropped first; indexes that belong to them go with them, so the second pass only
     * removes indexes still listed. Errors are reported and swallowed, and without a transaction a
     * failure can leave some tables dropped and others not.
     */
    protected void dropAllTables(final SQLiteDatabase db){
        AppDelegate.getInstance().clearAllLastTimestamps();
        List<String> arrTblNames = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    arrTblNames.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }

            for (String tableName : arrTblNames) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }

            arrTblNames = new ArrayList<>();

            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type == 'index'", null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    arrTblNames.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }

            for (String tableName : arrTblNames) {
                db.execSQL("DROP INDEX IF EXISTS " + tableName);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (c != null){
                c.close();
            }
        }

    }

    public static void execSqlFromAssetsFile(Context context, String name, SQLiteDatabase db) {
        Log.d(TAG, "sql name = " + name);
        InputStream is;
        try {
            is = context.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String text = new String(buffer);
            // Statements in the asset must end with a semicolon directly followed by a line feed.
            // Each piece is run as one statement.
            String[] queries = text.split(";\n");//создаем массив строк
            try {
                for (String s : queries) {
                    db.execSQL(s);
                }
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }

        } catch (IOException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }


    }

    /**
     * Empties every table whose name starts with user_ but keeps the tables themselves. All
     * deletes commit together or, on any exception, not at all.
     */
    public void cleanUserDB(){
        Log.d(TAG, "clean user db");
        String sql;

        List<String> listSql = new ArrayList<>();

        sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'user_%'";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
            listSql.add(cursor.getString(0));
        }

        cursor.close();

        int result;
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try{
            for(String q : listSql) {
                Log.d(TAG, "sql: " + q);
                result = database.delete(q, null, null);
                Log.d(TAG, "delete result "+result);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Reruns only the user schema script, under the write lock.
     */
    public void createUserTables(){
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            execSqlFromAssetsFile(context, "createUserDB.sql", db);
        } finally {
            w.unlock();
        }
    }

    /**
     * Returns 0 when no category matches. If several rows match, the last one read wins.
     */
    public Long getCategoryParentIDWithId(long id){
        String sql = "SELECT * FROM category WHERE category_id=" + id + ";";
        Long parentIdCat = 0L;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                    parentIdCat = cursor.getLong(cursor.getColumnIndex("parent_id"));
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return parentIdCat;

    }

    /**
     * Returns null when no category has this id.
     */
    public Category findCategoryWithId(long id){
        Category category = null;

        Cursor cursor = null;
        w.lock();
        try {

            String sql = "SELECT * FROM category WHERE category_id=" + id;
            cursor = getReadableDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                category = new Category(cursor.getLong(cursor.getColumnIndex("category_id")), cursor.getString(cursor.getColumnIndex("title")), 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return category;
    }

    /**
     * The join and HAVING clause keep only categories that have at least one contact.
     */
    public ArrayList<ContactCategory> getAllContactCategories(){
        ArrayList<ContactCategory> result = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(
                    "SELECT contacts_category.category_id,title FROM contacts_category JOIN contact ON contact.category_id=contacts_category.category_id GROUP BY contacts_category.category_id HAVING COUNT(contact_id) > 0",
                    null
            );

            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                result.add(new ContactCategory(
                        cursor.getLong(0),
                        cursor.getString(1)
                ));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return result;
    }

    public ArrayList<Contact> obtainContactsByCategoryTitle(String categoryTitle){
        ArrayList<Contact> list = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
            String sql = "SELECT contact.* FROM contact JOIN contacts_category ON contact.category_id=contacts_category.category_id WHERE title=?";
            // The title is bound as a parameter. A null title becomes the text "null" and matches
            // only that literal title.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(categoryTitle)});

            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Contact contact = new Contact(cursor.getLong(cursor.getColumnIndex("contact_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("last_name")),
                        cursor.getString(cursor.getColumnIndex("company_position")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getString(cursor.getColumnIndex("phone")),
                        cursor.getString(cursor.getColumnIndex("fax")),
                        cursor.getString(cursor.getColumnIndex("email")));

                list.add(contact);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;

    }


    public ArrayList<Event> getAllEvent(){
        ArrayList<Event> list = new ArrayList<>();
        // DISTINCT collapses duplicate rows the favourites LEFT JOIN could produce. The inner join
        // to event_category drops events without a matching category.
        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " ORDER BY event.start";

        Log.d(TAG, ".getAllEvent: " + sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event item = new Event(cursor);
                list.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

    /**
     * The inner join to user_favorite_event limits the result to favourited events.
     */
    public ArrayList<Event> getAllFavoriteEvent(){
        ArrayList<Event> list = new ArrayList<>();
        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " ORDER BY event.start";
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event event = new Event(cursor);
                list.add(event);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

    /**
     * Returns null when no event has this id. Only the first row is used.
     */
    public Event obtainEventById(long id){

        Event event = null;
        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " WHERE event.event_id="+id;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                event = new Event(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return event;

    }

    /**
     * There is no ORDER BY, so the order of the events is whatever SQLite returns.
     */
    public ArrayList<Event> getAllEventBySpeakerId(long id){
        ArrayList<Event> list = new ArrayList<>();

        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " JOIN relation_event_speaker ON event.event_id=relation_event_speaker.event_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " WHERE speaker_id="+id;

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event item = new Event(cursor);
                list.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

    public ArrayList<Event> getEventsByCategoryId(long id){
        ArrayList<Event> list = new ArrayList<>();
        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " WHERE event_category.event_category_id="+id;
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event item = new Event(cursor);
                list.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

    /**
     * The ids are joined into an IN list. An empty list gives IN (), which SQLite accepts as
     * matching no rows.
     */
    public ArrayList<Event> getEventsByCategoriesId(List<Long> ids){

        String queryIds = Constants.tableColumnCustomName("event_category", "event_category_id") + " IN ("+ TextUtils.join(",", ids)+")";

        final String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " WHERE " + queryIds;

        Log.d(TAG, ".getEventsByCategoriesId: " + sql);

        ArrayList<Event> list = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {


            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event event = new Event(cursor);
                list.add(event);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

    /**
     * ids must not be empty, because the first id is read unconditionally. For ids [3, 7] and
     * speaker 5 the filter is speaker_id=5 AND (event_category.event_category_id=3 OR
     * event_category.event_category_id=7). The parentheses keep the OR chain from escaping the
     * speaker condition.
     */
    public ArrayList<Event> getEventsByCategoriesId(ArrayList<Integer> ids, long speaker_id){
        String queryIds;

        queryIds = "event_category.event_category_id=" + ids.get(0).toString();
        ArrayList<Event> list = new ArrayList<>();

        for(int i = 1, n = ids.size(); i < n ; ++i){
            queryIds += " OR event_category.event_category_id="+ids.get(i).toString();
        }
        String sql = "SELECT  DISTINCT " + Event.fields +
                " FROM event" +
                " JOIN event_category ON event.category_id=event_category.event_category_id" +
                " JOIN relation_event_speaker ON event.event_id=relation_event_speaker.event_id" +
                " LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id" +
                " WHERE speaker_id=" +speaker_id + " AND (" + queryIds+")";
        Log.d(TAG, sql);

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                Event event = new Event(cursor);
                list.add(event);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return list;
    }

}
