/*
 * Keeps one SQLite database per exhibition and maps its rows to the app's model objects.
 * Synchronous query methods build SQL, walk the cursor and return models, while create, update and
 * delete methods write ContentValues straight into tables. The schema comes from SQL scripts in
 * the assets, run when the database is created. An upgrade renames every table to tmp_, recreates
 * the schema and copies the shared columns back. Nearly every method that touches the database
 * holds the write lock w until its cursor is closed, so the QueryTask and QueryCollectionTask
 * wrappers can call them from background tasks one at a time. Methods returning a Cursor skip the
 * lock and leave closing it to the caller.
 */
package com.teldelor.demo.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Contact;
import com.teldelor.demo.models.ContactCategory;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.EventTrack;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.ExhibitorBadge;
import com.teldelor.demo.models.Hall;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.MessageInfo;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.models.Stand;
import com.teldelor.demo.models.TravelInfoPage;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.models.VisitorBadge;
import com.teldelor.demo.models.badge.UserBadgeDescription;
import com.teldelor.demo.tools.db.QueryCollectionTask;
import com.teldelor.demo.tools.db.QueryCollectionTaskLongLong;
import com.teldelor.demo.tools.db.QueryCollectionTaskLongString;
import com.teldelor.demo.tools.db.QueryTask;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Subclasses can override createTables, which onCreate, copyTablesToTemp and onDowngrade all call
 * to build the schema, and can use the protected query helpers and the protected caches floorInfo
 * and hallsInfo.
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    private final static String TAG = "DBHelperCommon";
    /**
     * Assigned before the constructor first opens the database, which matters because onCreate,
     * onUpgrade and onDowngrade run inside that open and read their asset scripts through this
     * context.
     */
    protected final Context context;
    /**
     * The file name is prefix, exhibition id, suffix: exhibition 42 is stored in expo_42_db.db, so
     * each exhibition gets a database file of its own.
     */
    public static final String BASE_NAME_SUFFIX = "_db.db";
    public static final String BASE_NAME_PREFIX = "expo_";
    /**
     * SQL fragments carry their surrounding spaces so they can be concatenated directly; the
     * LOCALIZED collation sorts text by the device locale's rules, a collation Android registers
     * on its SQLite connections.
     */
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
    /**
     * Resolved from the language table by getCurrentLocale; null means not read yet, or cleared by
     * updateLanguage so the next call reads it again.
     */
    private Locale currentLocale;
    /**
     * Only logged by the constructor; the version SQLiteOpenHelper compares with the file, to
     * choose between onCreate, onUpgrade and onDowngrade, is the literal 10 passed to super.
     */
    protected final static int DB_VERSION = 14;
    /**
     * lang_id of the language row that getCurrentLocale reads; 1 at start and also the value
     * updateLanguage falls back to when the device language has no row.
     */
    private int languageId = 1;
    /**
     * The id the database file is named after; within this class it is only assigned, in the
     * constructor.
     */
    long exhibitionId = 0;
    /**
     * Lazily built text caches: null means the next getFloorInfo or getHallsInfo call rebuilds it.
     * createFloorInfo clears floorInfo and updateHalls clears hallsInfo before they write.
     */
    protected String floorInfo = null;
    protected String hallsInfo = null;
    /**
     * Only the write lock of this pair is taken in this class, so it acts as a reentrant mutex:
     * readers exclude each other as well as writers, and a method holding it can call another
     * locked method, as updateLanguage does with getCurrentLocale and updatePerson with
     * getPersonById, without blocking itself.
     */
    final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    final Lock w = rwl.writeLock();

    public DBHelperCommon(Context con, long expoId){
        // A null factory gives the default cursors; the version argument is what SQLiteOpenHelper
        // compares with the version stored in the file when it opens it.
        super(con, BASE_NAME_PREFIX + expoId + BASE_NAME_SUFFIX, null, 10);
        Log.d(TAG,"database version = " + String.valueOf(DB_VERSION));
        exhibitionId = expoId;
        // Must be set before the getReadableDatabase call below, because the create, upgrade and
        // downgrade callbacks run inside that call and read asset scripts through context.
        context = con;
        try{
            // Opening here makes onCreate, onUpgrade or onDowngrade run at construction time, not
            // on the first query. Closing the handle right away works because every later
            // getReadableDatabase or getWritableDatabase call opens it again.
            SQLiteDatabase db = getReadableDatabase();
            if(db != null) db.close();
        }
        catch(SQLiteException e){
            // Only SQLiteException is caught and logged; the object is still built, and the next
            // database call tries to open the file again.
            Log.e(TAG, "copy database failed: ", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        // Deletes a leftover database.db file before the new schema is built; see checkOldDB.
        checkOldDB();
        // Runs the common and then the user script on the empty database.
        createTables(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        // Unlike onDowngrade, an upgrade keeps the existing rows by moving them into the new
        // schema through copyTablesToTemp.
        checkOldDB();
        copyTablesToTemp(db);
    }

    /**
     * Moves data into the schema the asset scripts define. Every existing table is renamed to
     * tmp_<name> and its column names are recorded; createTables builds the new tables; rows are
     * copied for the columns both versions share; the tmp_ tables are dropped. Example: old
     * event(event_id,title,old_col) and new event(event_id,title,start) give INSERT OR REPLACE
     * INTO event(event_id,title) SELECT event_id,title FROM tmp_event, and start keeps its
     * default.
     */
    private void copyTablesToTemp(final SQLiteDatabase db){
        // Table names are read before anything is renamed, so the loop below works on a fixed list
        // and never meets the tmp_ names it creates.
        final String sql = "SELECT name FROM sqlite_master WHERE type='table'";

        List<String> tmpTables = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst returns false on an empty result, so the body never runs when no tables are
        // listed.
        for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
            tmpTables.add(cursor.getString(0));
        }

        cursor.close();

        // Maps each table's old name to its old column names; it is filled while renaming and used
        // both to match columns and to drop every tmp_ copy at the end.
        final Map<String, List<String>> mapTables = new HashMap<>();

        // Everything from the first rename to the last drop runs in one transaction; if any
        // statement throws, setTransactionSuccessful is skipped and endTransaction rolls all of it
        // back.
        db.beginTransaction();
        try{
            for (final String table : tmpTables){
                Log.d(TAG, "temp table: " + table);

                // Renaming keeps the old rows and frees the name for the table createTables is
                // about to create.
                String sqlNewTable = "ALTER TABLE "+table+" RENAME TO tmp_"+table;
                db.execSQL(sqlNewTable);

                // LIMIT 1 is enough because only column names are wanted; getColumnNames reports
                // them even when the table holds no rows.
                String sqlColumns = "SELECT * FROM tmp_" + table + " LIMIT 1";
                cursor = db.rawQuery(sqlColumns, null);

                String[] columns = cursor.getColumnNames();

                mapTables.put(table, Arrays.asList(columns));

                cursor.close();
            }

            // Builds the current schema under the old names while the old data waits in the tmp_
            // tables.
            createTables(db);

            // Lists only the tables just created; NOT LIKE 'tmp_%' leaves out the renamed copies.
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
                // A table that is new in this schema has no recorded columns and keeps whatever
                // the scripts put in it.
                if (columnsOld != null){
                    // Queried only to learn the new table's columns, in the new table's order.
                    final String sqlColumns = "SELECT * FROM " + table;
                    cursor = db.rawQuery(sqlColumns, null);
                    List<String> validColumns = new ArrayList<>();

                    for (final String col : cursor.getColumnNames()){
                        // A column is kept only when the old table had it too, so columns that
                        // were dropped are not copied and columns that were added keep their
                        // defaults.
                        if (columnsOld.indexOf(col) > -1){
                            validColumns.add(col);
                        }
                    }

                    mapColumnsOld.put(table, validColumns);

                    cursor.close();
                }
            }

            for (Map.Entry<String, List<String>> entry : mapColumnsOld.entrySet()) {
                // A table sharing no columns would produce an empty column list, which is not
                // valid SQL, so it is skipped.
                if (entry.getValue().size() > 0){
                    String str = TextUtils.join(",", entry.getValue());

                    // INSERT OR REPLACE lets an old row take the place of a row the create scripts
                    // may already hold under the same key, instead of aborting the whole copy.
                    String sqlInsert = "INSERT OR REPLACE INTO " + entry.getKey()
                            + "(" + str + ")"
                            + " SELECT " + str
                            + " FROM tmp_"+entry.getKey();
                    db.execSQL(sqlInsert);
                }
            }

            // Every renamed table is dropped, including those the new schema no longer has, so the
            // data of removed tables is discarded.
            for (String table : mapTables.keySet()){
                String sqlDrop = "DROP TABLE tmp_"+table;
                db.execSQL(sqlDrop);
            }
            // Reached only when every statement above succeeded; only then does endTransaction
            // commit.
            db.setTransactionSuccessful();

        }catch (Exception e){
            // The exception is printed and not rethrown, so onUpgrade returns normally while
            // endTransaction rolls this transaction back.
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade");
        checkOldDB();
        // A downgrade keeps no data: every table and index is dropped and the schema rebuilt from
        // the asset scripts.
        dropAllTables(db);
        createTables(db);
    }

    //virtual
    protected void createTables(SQLiteDatabase db){
        // The common script runs before the user script; onCreate, copyTablesToTemp and
        // onDowngrade depend on this method for the full schema.
        execSqlFromAssetsFile(context, "createCommonDB.sql", db);
        execSqlFromAssetsFile(context, "createUserDB.sql", db);
    }

    protected void checkOldDB(){
        // Resolves database.db in the app's database directory, a different file from this
        // helper's expo_ file, and deletes it when present; a failed delete is only logged and
        // schema work goes on.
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
     * Drops every table and then every remaining index, after clearing the stored timestamps
     * through AppDelegate.clearAllLastTimestamps.
     */
    protected void dropAllTables(final SQLiteDatabase db){
        // Timestamps are cleared first, so even if a drop below fails they are already gone.
        AppDelegate.getInstance().clearAllLastTimestamps();
        List<String> arrTblNames = new ArrayList<>();
        Cursor c = null;
        try {
            // Names are collected first and dropped afterwards, so no DROP runs while this cursor
            // is still walking sqlite_master.
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    arrTblNames.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }

            for (String tableName : arrTblNames) {
                // IF EXISTS keeps a name that is already gone from throwing.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }

            arrTblNames = new ArrayList<>();

            // Indexes are listed after the tables are gone; an index dropped together with its
            // table is no longer listed, and IF EXISTS covers the rest.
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
            // Any failure is reported to Crashlytics and swallowed, so onDowngrade still goes on
            // to createTables with whatever tables remain.
            Crashlytics.logException(e);
        } finally {
            if (c != null){
                c.close();
            }
        }

    }

    /**
     * Runs an asset script statement by statement. The file is read whole and split where a
     * semicolon is directly followed by \n, so "CREATE TABLE a(x);\nCREATE TABLE b(y);\n" gives
     * two statements; String.split drops the trailing empty piece. A statement ending in ";\r\n"
     * is not split off from the next.
     */
    public static void execSqlFromAssetsFile(Context context, String name, SQLiteDatabase db) {
        Log.d(TAG, "sql name = " + name);
        InputStream is;
        try {
            is = context.getAssets().open(name);
            // The buffer is sized by available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Decoded with the platform default charset, UTF-8 on Android.
            String text = new String(buffer);
            String[] queries = text.split(";\n");//создаем массив строк
            try {
                // Statements run in file order. The first one that fails ends the loop: statements
                // before it stay applied, those after it are skipped, and the error is only
                // reported.
                for (String s : queries) {
                    db.execSQL(s);
                }
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }

        } catch (IOException e) {
            // A missing or unreadable asset is fatal. It is reported and rethrown unchecked, which
            // aborts onCreate or onUpgrade, and because the constructor catches only
            // SQLiteException it also escapes from the constructor.
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }


    }

    /**
     * Empties every table that LIKE 'user_%' matches but keeps the tables. In LIKE the underscore
     * stands for any single character, so any name made of user and at least one more character
     * matches. The deletes share one transaction, so on an exception none of them is kept.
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
                // delete with a null where clause removes every row and returns how many were
                // removed.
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
     * Re-runs createUserDB.sql under the lock; as in any script run, a failing statement is
     * reported and the rest of the file skipped.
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
     * Returns the parent_id of the category with this id, or 0 when there is none; if several rows
     * match, the loop leaves the value of the last one.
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
     * Builds a Category from the first matching row with a child count of 0, or returns null when
     * nothing matches.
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

    public ArrayList<ContactCategory> getAllContactCategories(){
        ArrayList<ContactCategory> result = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
            // The inner join keeps only categories that have at least one contact, which HAVING
            // states again; GROUP BY returns each category once as (id, title).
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
            // Contacts of every category whose title equals the argument, which is bound as a
            // parameter.
            String sql = "SELECT contact.* FROM contact JOIN contacts_category ON contact.category_id=contacts_category.category_id WHERE title=?";
            // String.valueOf turns a null title into the text null, so a null argument looks for a
            // category literally named null instead of throwing.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(categoryTitle)});

            for (boolean move = cursor.moveToFirst(); move; move = cursor.moveToNext()) {
                // Columns are read by name, so their position in contact.* doesn't matter.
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
        // The inner join to event_category drops events whose category has no row. The LEFT JOIN
        // keeps every remaining event and adds its user_favorite_event row when there is one, and
        // DISTINCT folds identical rows. Events come out by ascending start.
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
                // Event(cursor) reads the columns listed in Event.fields from the current row.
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

    public ArrayList<Event> getAllFavoriteEvent(){
        ArrayList<Event> list = new ArrayList<>();
        // Same as getAllEvent but with an inner join on user_favorite_event, so only favorite
        // events come back.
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

    public Event obtainEventById(long id){

        Event event = null;
        // The id is concatenated into the SQL; the first row becomes the event, and null is
        // returned when there is none.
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

    public ArrayList<Event> getAllEventBySpeakerId(long id){
        ArrayList<Event> list = new ArrayList<>();

        // Events linked to the speaker through relation_event_speaker, in no set order; DISTINCT
        // folds repeated links of the same event into one row.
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
        // Events of a single category; the condition is on the joined table, so events without a
        // category row are excluded too.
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
     * Events whose category is in ids. The list is joined into an IN clause: [3, 7] gives IN
     * (3,7). An empty list gives IN (), which SQLite treats as an empty set, so no event matches.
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
     * ids must hold at least one element, since get(0) throws IndexOutOfBoundsException on an
     * empty list. The ids form an OR chain: [2, 5] with speaker 9 gives WHERE speaker_id=9 AND
     * (event_category.event_category_id=2 OR event_category.event_category_id=5). The parentheses
     * keep the speaker condition on every alternative.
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


    /**
     * Database helper whose queries all run while holding the lock w, read-only ones included, so no
     * two of these queries run at the same time. Each method closes its cursor before it releases the
     * lock.
     */
    // region Events

    /**
     * returns the list of unique event days
     *
     * @return event days, each at the start of its day in UTC
     */
    public List<DateTime> getEventsDays() {
        // Stays empty when the query returns no rows; it is replaced by the collected days inside
        // the lock.
        List<DateTime> result = new ArrayList<>();
        // region SQL
        String sql = "SELECT DISTINCT start FROM event ORDER BY start";
        Log.d("DBHelperCommon", sql);
        // endregion
        Cursor cursor = null;
        w.lock();
        try {

            // LinkedHashSet drops repeated days and keeps first-seen order, which is ascending
            // because the query sorts by start.
            Set<DateTime> list = new LinkedHashSet<>();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // start holds seconds since the epoch. Starts of 3600 and 7200 both map to
                        // the UTC day beginning at 0, and 90000 maps to the day beginning at 86400
                        // seconds, so the list has one entry per UTC day.
                        long timeInSeconds = cursor.getLong(0);
                        Log.d("DBHelperCommon", "" + timeInSeconds);
                        DateTime d = new DateTime((long) (1_000L * timeInSeconds), DateTimeZone.UTC);
                        // Zeroing the time of day in UTC is what lets events on the same day
                        // collapse into one set entry.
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
    /**
     * Like getEventsDays, with meeting starts from user_meeting merged in; UNION already removes
     * repeated times and the ORDER BY sorts the combined result.
     */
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
        long start = 0;
        long end = 0;
        // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds even on an
        // empty table. Then MIN and MAX are NULL and getLong reads both as 0, giving (0, 0). Both
        // values are start times: the second is the latest event start, not an end time.
        final String sql = "SELECT MIN(start), MAX(start) FROM event";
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

    /**
     * Same as getStartAndEndDayEvents for events linked to the speaker; a speaker without events
     * gives (0, 0).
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

    /**
     * Per-speaker form of getEventsDays: distinct start seconds times 1000 for milliseconds, cut
     * to the start of the UTC day and de-duplicated in ascending order.
     */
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
     * One EventTrack per category that has events, with title, event count and color, sorted by
     * title. The inner join leaves out categories without events, and COUNT(event.event_id) counts
     * one join row per event.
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
                    // Positions follow the SELECT list: 0 id, 1 title, 2 count, 3 color; every
                    // track gets MeetingStatus.Unknown.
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
     * One EventTrack per event type that has events, in order_n order. Counting type_id over the
     * join rows gives the number of events of that type. Types carry no color, so null is passed.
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
        // Returns an empty string when no category has this title, and the first match's color
        // when several do. eventType must not be null: it is logged and bound as a query argument,
        // and neither accepts null.
        String color = "";
        Log.d("DBHelperCommon", eventType);
        Cursor cursor = null;
        w.lock();
        try {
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
        // Returns an empty string when the id matches no category; a matching row whose color is
        // NULL yields null.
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
        // Categories of the speaker's events, each with a count of that speaker's events in it;
        // WHERE runs before GROUP BY, so other speakers' events are not counted.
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
        // Direct children of parentId with the number of distinct exhibitors in each, sorted by
        // title with the device collation. Both joins are LEFT, so a child without exhibitors
        // still appears, with count 0, because COUNT(DISTINCT) skips NULL ids.
        ArrayList<Category> list = new ArrayList<>();
        // region sql
        String sql = "SELECT category.category_id,category.title, COUNT(DISTINCT exhibitor.exhibitor_id) FROM category LEFT JOIN relation_exhibitor_category ON category.category_id=relation_exhibitor_category.category_id LEFT JOIN exhibitor ON relation_exhibitor_category.exhibitor_id=exhibitor.exhibitor_id WHERE category.parent_id="
                + parentId + " GROUP BY category.category_id";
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
                            // Category(cursor) reads the id, title and count columns of the row.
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
        // One locked query per category visited: the children of a node are fetched and filled
        // depth first before their counts are added to it.
        List<Category> categories = getExhibitorCategoriesWithParentId(parent.id);
        parent.childs = categories;
        // The parent's own count is the starting value. Example: a root at 0 with children A (2
        // exhibitors) and B (3), where A has child C (1): C stays 1, A becomes 3, B stays 3 and
        // the root becomes 6.
        int count = parent.childItemsCount;
        // parent_id values must form a tree; a category that is its own ancestor would recurse
        // until the stack overflows.
        for (Category d : categories) {
            // Each child gets its back reference before its own subtree is filled.
            d.parent = parent;
            getExhibitorCategoriesList(d);
            count += d.childItemsCount;
        }
        parent.childItemsCount = count;
        return (parent);
    }

    /**
     * Product counterpart of getExhibitorCategoriesList: children come from
     * getProductCategoriesWithParentId, and each node's childItemsCount becomes its own count plus
     * its subtree's.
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
     * Children of parentId with distinct product counts, parentId bound as a parameter. The LEFT
     * JOIN to exhibitor neither filters nor changes the count, and no ORDER BY is given.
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
     * Top-level categories (parent_id=0) linked to the exhibitor. Every grouped row already has
     * that one exhibitor_id, so the COUNT(DISTINCT exhibitor_id) given to each Category is 1.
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
     * DISTINCT yields one NULL row when some exhibitors have no country; that row is skipped, so
     * the list holds only real names, in device-collation order.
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
        // All halls sorted by title, each built by Hall(cursor).
        ArrayList<Hall> list = new ArrayList<>();
        Cursor cursor = null;
        w.lock();
        try {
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

    /**
     * Looks the hall up by the event's hallId and returns null when no hall has that id.
     */
    public Hall obtainHallByEvent(Event currentEvent) {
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
     * Stands of one hall, each carrying the company names of its exhibitors. The company is null
     * for a stand whose exhibitor has no row, and that null is still handed to addExhibitorName.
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
                // idTemp starts at 0, so a stand whose id is 0 in the first row matches it: no
                // Stand is created and its rows add nothing while stand is still null.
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

    /**
     * First stand with this id, or null.
     */
    public Stand obtainStandById(long id) {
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

    /**
     * First stand whose exhibitor_id matches, or null; an exhibitor with several stands gets only
     * one of them back.
     */
    public Stand obtainStandByExhibitorId(long exhibitorId) {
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
     * Earliest and latest meeting start in seconds from one always-present aggregate row; with no
     * meetings both read as 0.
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

    /**
     * Counts stands and halls matching up to three optional filters, given by position: get(0) is
     * the exhibitor country, get(1) a category id, get(2) an exhibitor id, each compared with =. A
     * null entry means no filter on that field, and params must hold at least three elements.
     */
    public Pair<Integer, Integer>
    obtainStandsAndHallCountByFilterParams(List<String> params) {
        List<Pair<String,String>> pairs = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        String query = "";
        filters.add( "exhibitor.country" );
        filters.add( "category.category_id" );
        filters.add( "exhibitor.exhibitor_id" );

        // Only non-null filters become pairs, so the conditions and their bound values stay in the
        // same order.
        for( int i = 0; i < 3; i++ ) {
            if( params.get( i ) != null ){
                pairs.add( new Pair<>( filters.get( i ), params.get( i ) ) );
            }
        }

        // region SQL
        int qty = pairs.size();
        int standCount = 0;
        int hallCount = 0;
        // With every filter null no query runs and (0, 0) is returned.
        if( qty > 0 ) {
            query += " WHERE ";
            List<String> qc = new ArrayList<>();
            List<String> qcb = new ArrayList<>();
            for (int i = 0; i < qty; i++) {
                // Example: params [X, null, 12] give WHERE exhibitor.country=? AND
                // exhibitor.exhibitor_id=? with X and 12 bound.
                qc.add( pairs.get( i ).first + "=?");
                qcb.add( pairs.get( i ).second );
            }

            // The inner join to relation_exhibitor_category means an exhibitor without any
            // category link is never counted, even when no category filter is set.
            String sql = "SELECT stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
            sql += " WHERE " + TextUtils.join(" AND ", qc);
            // One row per matching stand, so the cursor's row count is the stand count; the same
            // conditions grouped by hall_id below give the number of halls.
            sql += " GROUP BY stand_id";

            Cursor cursor = null;
            w.lock();
            try {
                cursor = getReadableDatabase().rawQuery(sql, qcb.toArray(new String[qcb.size()]));
                if (cursor != null) {
                    standCount = cursor.getCount();
                    cursor.close();
                }
                // query still holds " WHERE " from above, so it lands between the joins and the
                // conditions.
                query = "SELECT stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON stand.exhibitor_id=relation_exhibitor_category.exhibitor_id"
                        + query + TextUtils.join(" AND ", qc);
                query += " GROUP BY hall_id";
                cursor = getReadableDatabase().rawQuery(query, qcb.toArray(new String[qcb.size()]));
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

    /**
     * Map form of the stand and hall count. Keys must be country, category or exhibitor, which
     * mapFilter_Db turns into columns; entries with null values add no condition, and with none
     * left the result is (0, 0) without a query. The category join is LEFT here, so exhibitors
     * without categories count when no category filter is given.
     */
    public Pair<Integer, Integer> obtainStandsAndHallCountByFilterParams(Map<String, String> mapFilters) {

        int stands = 0;
        int halls = 0;

        Map<String, String> mapFilter_Db = new HashMap<>();
        mapFilter_Db.put("country", "exhibitor.country");
        mapFilter_Db.put("category", "relation_exhibitor_category.category_id");
        mapFilter_Db.put("exhibitor", "exhibitor.exhibitor_id");

        if (mapFilters.size() > 0) {

            List<String> aryColumnFilter = new ArrayList<>();
            List<String> aryArgFilter = new ArrayList<>();

            // Each condition and its value are added in the same iteration, so placeholders and
            // arguments stay paired whatever order the HashMap yields.
            for (Map.Entry<String, String> entry : mapFilters.entrySet())
            {
                if (entry.getValue() != null) {
                    aryColumnFilter.add(mapFilter_Db.get(entry.getKey()) + "=?");
                    aryArgFilter.add(entry.getValue());
                }
            }

            if (aryArgFilter.size() > 0) {

                String query;

                String where = " WHERE " + TextUtils.join(" AND ", aryColumnFilter);
                String[] aryArgFilterStr = aryArgFilter.toArray(new String[aryArgFilter.size()]);

                query = "SELECT stand.stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                query += where;
                query += " GROUP BY stand.stand_id";
                Log.d("DBHelperCommon", "sql: " + query);

                // Same joins and conditions grouped by hall, so the row count is the number of
                // halls with at least one matching stand.
                String queryHall = "SELECT stand.hall_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                queryHall += where;
                queryHall += " GROUP BY stand.hall_id";
                Log.d("DBHelperCommon", "sql: " + queryHall);

                Cursor c = null;
                w.lock();
                try {
                    c = getReadableDatabase().rawQuery(query, aryArgFilterStr);
                    if (c != null) {
                        stands = c.getCount();
                        c.close();
                    }

                    c = getReadableDatabase().rawQuery(queryHall, aryArgFilterStr);
                    if (c != null) {
                        halls = c.getCount();
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    w.unlock();
                }
            }
        }

        return new Pair<>(stands, halls);
    }

    /**
     * Ids of the stands matching the map filters, built as in the map form of
     * obtainStandsAndHallCountByFilterParams; empty when no filter has a value.
     */
    public ArrayList<Long> obtainStandsIdByFilterParams(final Map<String, String> mapFilters) {

        ArrayList<Long> aryResult = new ArrayList<>();
        Map<String, String> mapFilter_Db = new HashMap<>();
        mapFilter_Db.put("country", "exhibitor.country");
        mapFilter_Db.put("category", "relation_exhibitor_category.category_id");
        mapFilter_Db.put("exhibitor", "exhibitor.exhibitor_id");

        if (mapFilters.size() > 0) {

            List<String> aryColumnFilter = new ArrayList<>();
            List<String> aryArgFilter = new ArrayList<>();

            for (Map.Entry<String, String> entry : mapFilters.entrySet())
            {
                if (entry.getValue() != null) {
                    aryColumnFilter.add(mapFilter_Db.get(entry.getKey()) + "=?");
                    aryArgFilter.add(entry.getValue());
                }
            }

            if (aryArgFilter.size() > 0) {

                String where = " WHERE " + TextUtils.join(" AND ", aryColumnFilter);
                String[] aryArgFilterStr = aryArgFilter.toArray(new String[aryArgFilter.size()]);

                String selectQuery = "SELECT stand.stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                selectQuery += where;
                selectQuery += " GROUP BY stand.stand_id";
                Log.d("DBHelperCommon", "sql: " + selectQuery);

                Cursor cursor = null;
                w.lock();
                try {
                    cursor = getReadableDatabase().rawQuery(selectQuery, aryArgFilterStr);
                    if (cursor != null) {
                        for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                            aryResult.add(cursor.getLong(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    w.unlock();
                }
            }
        }

        Log.d("DBHelperCommon", String.valueOf(aryResult.size()));
        return aryResult;
    }

    /**
     * List form: positions 0, 1 and 2 filter on country, category_id and visitor.exhibitor_id,
     * null meaning no filter, and the list must hold at least three entries. The stand is reached
     * through the visitor rows of its exhibitor, so a stand whose exhibitor has no visitor row is
     * not returned.
     */
    public ArrayList<Long> obtainStandsIdByFilterParams(final ArrayList<String> arrayListFilters) {
        ArrayList<Long> aryStandsId = new ArrayList<>();
        ArrayList<Pair<String, String>> aryFilterQuery = new ArrayList<>();
        ArrayList<String> aryFilterName = new ArrayList<>();
        // filter names according arrayListFilters
        String query = "";

        aryFilterName.add("country");
        aryFilterName.add("category_id");
        aryFilterName.add("visitor.exhibitor_id");

        for (int i = 0; i < 3; i++) {
            if (null != arrayListFilters.get(i)) {
                aryFilterQuery.add(new Pair<>(aryFilterName.get(i), arrayListFilters.get(i)));
            }
        }

        int rows_count = aryFilterQuery.size();
        if (rows_count != 0) {
            ArrayList<String> bindArgs = new ArrayList<>();
            query += " WHERE ";
            // Every condition but the last is followed by AND; the last one is appended separately
            // so no AND trails. Two filters give WHERE country=? AND category_id = ? with their
            // values bound in that order.
            for (int i = 0; i < rows_count - 1; i++) {
                query += aryFilterQuery.get(i).first + "=?" + " AND ";
                bindArgs.add(aryFilterQuery.get(i).second);
            }
            query += aryFilterQuery.get(rows_count - 1).first + " = ? ";
            bindArgs.add(aryFilterQuery.get(rows_count - 1).second);
            String selectQuery = "SELECT stand_id FROM stand JOIN visitor ON " +
                    "visitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON " +
                    "stand.exhibitor_id=relation_exhibitor_category.exhibitor_id" + query + " GROUP BY stand_id";

            Cursor cursor = null;
            w.lock();
            try {
                cursor = getReadableDatabase().rawQuery(selectQuery, bindArgs.toArray(new String[bindArgs.size()]));
                if (cursor != null) {
                    for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                        aryStandsId.add(cursor.getLong(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                w.unlock();
            }

        }

        Log.d("DBHelperCommon", String.valueOf(aryStandsId.size()));
        return aryStandsId;
    }

    /**
     * Child categories of the given parent_id that are linked to at least one product, each with
     * its distinct product count; the inner join leaves out categories without products.
     */
    public ArrayList<Category> getProductCategoriesWithProductId(long category_id) {
        ArrayList<Category> arrayListCategories = new ArrayList<Category>();

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery("SELECT category.category_id, title,COUNT(DISTINCT " + "product_id" + ") FROM category JOIN relation_product_category ON category.category_id=relation_product_category.category_id WHERE parent_id=" + category_id + " GROUP BY " + "category.category_id", null);
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    long category_id_tmp = cursor.getLong(cursor.getColumnIndex("category_id"));
                    arrayListCategories.add(new Category(category_id_tmp, cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(2)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }


        return arrayListCategories;
    }

    /**
     * Categories linked to this product, sorted by title. Every grouped row has the same
     * product_id, so the count handed to each Category is 1.
     */
    public ArrayList<Category> getCategoriesForProduct(Product product) {
        ArrayList<Category> aryCategory = new ArrayList<Category>();
        String sql = "SELECT " + "category.category_id" + "," + "title" + ",COUNT(DISTINCT " + "product_id" + ") FROM category JOIN relation_product_category ON category.category_id=relation_product_category.category_id WHERE product_id=" + product.id + " GROUP BY " + "category.category_id" + " ORDER BY category.title COLLATE LOCALIZED";
        Log.d("DBHelperCommon", sql);

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    long category_id = cursor.getLong(cursor.getColumnIndex("category_id"));
                    aryCategory.add(new Category(category_id ,cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(2)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryCategory;
    }

    public ArrayList<String> getProductCountries() {
        ArrayList<String> aryCountries = new ArrayList<String>();
        // Countries of exhibitors that have at least one product, in device-collation order; a
        // NULL country row is skipped below.
        String sql = "SELECT " + " DISTINCT country" + " FROM product JOIN exhibitor" + " ON exhibitor.exhibitor_id=product.exhibitor_id" + " ORDER BY country COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                    String country_tmp = cursor.getString(cursor.getColumnIndex("country"));
                    if (country_tmp != null) {
                        aryCountries.add(country_tmp);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryCountries;
    }

    public ArrayList<Product> getAllFavoriteProducts() {
        ArrayList<Product> allProducts = new ArrayList<Product>();
        // One row per favorite product: the inner join on user_favorite_product keeps only
        // favorites and GROUP BY folds duplicates; the columns are id, title, description and
        // company by position.
        String sql = "SELECT DISTINCT product.product_id," + "product" + ".title," + "product" + "." + "description" + "," + "company" + " FROM product JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id GROUP BY product.product_id" + " ORDER BY title COLLATE LOCALIZED";
        Log.d("DBHelperCommon", sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                // Every row came through the favorites join, so the flag is set without reading a
                // column.
                product.setFavorite(true);
                allProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return allProducts;
    }

    /**
     * Stores the id as text in user_favorite_product; if the table rejects the row, insert()
     * returns -1 instead of throwing.
     */
    public void addProductToFavorite(long product_id) {
        ContentValues modifyValues = new ContentValues();
        modifyValues.put("product_id", Long.toString(product_id));
        w.lock();
        try {
            getWritableDatabase().insert("user_favorite_product", null, modifyValues);
        } finally {
            w.unlock();
        }
    }

    /**
     * Product with its exhibitor's company; column 4, from user_favorite_product, is non-null only
     * for a favorite. Both joins are LEFT, so a product without exhibitor or favorite row is still
     * found, and null comes back only for an unknown id.
     */
    public Product obtainProductById(long product_id) {
        Product product = null;
        String sql = "SELECT product.product_id," + "product" + ".title," + "product" + "." + "description" + ",exhibitor.company,user_favorite_product.product_id FROM product LEFT JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE product.product_id=" + product_id + " ORDER BY title COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if(cursor.moveToFirst()){
                product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                if (cursor.getString(4) != null) {
                    product.setFavorite(true);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

    return product;
    }

    /**
     * Products of one exhibitor. Columns 3 and 4 both hold visitor first_name, and column 3 fills
     * the Product's fourth argument; column 5 is non-null for favorites. Because of the inner join
     * to visitor, only products whose exhibitor has a visitor row are listed.
     */
    public ArrayList<Product> obtainProductsByExhibitorId(long exhibitor_id) {
        ArrayList<Product> allProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "title," + "description" + ","  +"first_name" + ","  +"first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE product.exhibitor_id=" + exhibitor_id + " ORDER BY title COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                allProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return allProducts;
    }

    /**
     * The product's exhibitor id, or 0 when the product is unknown.
     */
    public long obtainProductExhibitorIdById(long product_id) {
        long exhibitor_id = 0;
        String sql = "SELECT exhibitor_id FROM product WHERE product_id=" + product_id;

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if(cursor.moveToFirst()){
                exhibitor_id = cursor.getLong(cursor.getColumnIndex("exhibitor_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return exhibitor_id;
    }

    /**
     * Products in one category, one row each through GROUP BY; title, description and first_name
     * are read by name and the favorite marker by position 5.
     */
    public ArrayList<Product> obtainProductsWithCategoryId(long category_id) {
        ArrayList<Product> aryProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "title," + "description" + ","  +"first_name" + ","  +"first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id JOIN relation_product_category ON product.product_id=relation_product_category.product_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE category_id=" + category_id + " GROUP BY product.product_id ORDER BY " + "title COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("first_name")));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                aryProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryProducts;
    }

    /**
     * country is bound to LIKE without wildcards, so it must match the whole value, ASCII case
     * aside; String.valueOf turns a null country into the text null.
     */
    public ArrayList<Product> obtainProductsWithCountry(String country) {
        ArrayList<Product> aryProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "product" + ".title," + "product" + "." + "description" + ","  +"visitor.first_name" + ","  +"visitor.first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE country LIKE ?";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(country)});
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("first_name")));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                aryProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryProducts;
    }


    /**
     * Every speaker once, ordered by last and then first name with the device collation;
     * Speaker(cursor) reads the columns in Constants.TABLE_SPEAKER_COLUMNS.
     */
    public ArrayList<Speaker> getAllSpeaker() {

        ArrayList<Speaker> allSpeakers = new ArrayList<Speaker>();

        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                allSpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();

        }
        return allSpeakers;
    }

    /**
     * Speakers whose account_id is in user_connection; the inner join drops every other speaker.
     */
    public ArrayList<Speaker> getAllFavoriteSpeakers() {

        ArrayList<Speaker> allSpeakers = new ArrayList<Speaker>();

        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                allSpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return allSpeakers;
    }


    /**
     * Speakers linked to the event, once each, in name order; event_id is concatenated into the
     * SQL.
     */
    public ArrayList<Speaker> obtainSpeakersByEventId(long event_id) {

        ArrayList<Speaker> arySpeakers = new ArrayList<Speaker>();
        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker JOIN relation_event_speaker" + " ON speaker.speaker_id=relation_event_speaker.speaker_id" + " LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " WHERE relation_event_speaker.event_id=" + event_id + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                arySpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        Log.d("DBHelperCommon", "speakers: " + String.valueOf(arySpeakers.size()));
        return arySpeakers;
    }

    /**
     * The speaker with this id, or null.
     */
    public Speaker obtainSpeakerById(long speaker_id) {
        Speaker speaker = null;
        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " WHERE speaker_id=" + speaker_id + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);

            if(cursor.moveToFirst()){
                speaker = new Speaker(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return speaker;
    }

    /**
     * Every exhibitor once, sorted by company. isFavorite counts user_connection rows for the
     * exhibitor's account, so 0 means not connected; stand, hall and visitor columns come from one
     * of the group's joined rows, and getExhibitorFromCursor turns the row into the Exhibitor and
     * its Stand.
     */
    public ArrayList<Exhibitor> getAllExhibitors() {

        ArrayList<Exhibitor> all_exhibitors = new ArrayList<Exhibitor>();

        String select_all_exhibitors = "SELECT  DISTINCT " + Constants.TABLE_EXHIBITOR_COLUMNS + ","+ "COUNT(user_id) AS isFavorite" + "," + Constants.TABLE_VISITOR_COLUMNS + "," + Constants.tableColumnASCustomName("hall", "title")+ "," + Constants.TABLE_STAND_COLUMNS+" FROM exhibitor" + " LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id" + " LEFT JOIN user_connection ON exhibitor.account=user_id" + " LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account" + " LEFT JOIN hall ON stand.hall_id=hall.hall_id" + " GROUP BY exhibitor.exhibitor_id" + " ORDER BY exhibitor.company COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(select_all_exhibitors, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    Exhibitor exhibitor = getExhibitorFromCursor(cursor);
                    all_exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();

        }
        return all_exhibitors;
    }

    /**
     * Get exhibitors list for category
     *
     * @param categoryId category ID
     * @return Exhibitors list
     */
    public ArrayList<Exhibitor> obtainExhibitorsWithCategoryId(long categoryId) {
        // Exhibitors in one category. The visitor join takes only admin visitors of the exhibitor,
        // and the favorite count goes through that visitor's id; the WHERE on category_id drops
        // rows without a category link, so that LEFT JOIN acts as an inner one.
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(Constants.TABLE_EXHIBITOR_COLUMNS).append(",");
        sql.append(Constants.TABLE_VISITOR_COLUMNS).append(", ");
        sql.append("count(user_id) AS isFavorite").append(",");
        sql.append(Constants.tableColumnASCustomName("hall", "title")).append(",");
        sql.append(Constants.TABLE_STAND_COLUMNS).append(",");
        // Selected so getExhibitorFromCursor can store the category id on the Exhibitor.
        sql.append("relation_exhibitor_category.category_id");

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN visitor");
        sql.append(" ON (exhibitor.exhibitor_id=visitor.exhibitor_id");
        sql.append(" AND visitor.admin=1)");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" WHERE category_id=").append(String.valueOf(categoryId));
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
        // Exhibitors whose country contains the argument anywhere, ASCII case aside: land matches
        // any country name with land in it. The favorite count follows exhibitor.account, not the
        // admin visitor used by obtainExhibitorsWithCategoryId.
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_EXHIBITOR_COLUMNS);
        sql.append(", COUNT(user_id) AS isFavorite");
        sql.append(",").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",relation_exhibitor_category.category_id");

        sql.append(" FROM exhibitor");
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
            // The % wrapping happens here, so callers pass plain text; a null country becomes
            // %null%.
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
        // Exhibitor by id with its visitor, stand and hall columns, or null. The join to
        // relation_exhibitor_category adds no columns, and GROUP BY folds the rows it multiplies
        // back into one.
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
        // Exhibitors whose account is in user_connection, sorted by company; isFavorite is the
        // constant 1 because only connected accounts pass the WHERE.
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_EXHIBITOR_COLUMNS);
        sql.append(",").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(", 1 AS isFavorite");
        sql.append(",").append(Constants.tableColumnASCustomName("hall", "title"));
        sql.append(",").append(Constants.TABLE_STAND_COLUMNS);

        sql.append(" FROM exhibitor");
        sql.append(" LEFT JOIN user_connection ON exhibitor.account=user_id");
        sql.append(" LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        // Turns the first LEFT JOIN into a filter: rows without a connection have a NULL user_id
        // and are dropped.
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
        // Exhibitors on any stand sharing the title and hall of standId, each once, sorted by
        // company. Example: stands 5 and 8 both titled A10 in hall 2; asking for 5 returns the
        // exhibitors of both.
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
        // Exhibitors whose stand_name contains the text. No stand or hall columns are selected, so
        // getExhibitorFromCursor can only build a stand from the exhibitor's stand_name column,
        // and only if Constants.TABLE_EXHIBITOR_COLUMNS lists it.
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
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
        // One entry per scan of an exhibitor's account, newest first; the inner join on user_scan
        // keeps only scanned exhibitors, and GROUP BY scan_id lets an exhibitor appear once per
        // scan.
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
        sql.append(" JOIN user_scan ON exhibitor.account=user_scan.visitor_id");
        sql.append(" LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account");
        sql.append(" LEFT JOIN hall ON stand.hall_id=hall.hall_id");
        sql.append(" GROUP BY user_scan.scan_id");
        sql.append(" ORDER BY user_scan.time DESC");

        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    // Scan id and time come from getBadgeFromCursor; the exhibitor and its stand
                    // are read from the same row.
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
        // The status code incoming, in any letter case, lists pending meetings whose host is not
        // the current user from AppDelegate. Any other code is lowercased and matched literally,
        // so a code Accepted filters on status = 'accepted'.
        ArrayList<Meeting> meetings = new ArrayList<Meeting>();

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT * FROM user_meeting");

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
                    // SELECT * returns columns in the table's declared order and the constructor
                    // takes the first nine by position, so the user_meeting layout in the asset
                    // script must keep that order.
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
        // Every meeting ordered by start, built from positions 0 to 8 as in getMeetingsByStatus.
        ArrayList<Meeting> meetings = new ArrayList<Meeting>();

        String query = "SELECT DISTINCT * FROM user_meeting ORDER BY start";
        Log.d("DBHelperCommon", query);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);

            if (cursor != null) {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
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

    /**
     * The message's sender, or 0 when no message has this id.
     */
    public Long getSenderIdByMessageId(long messageId) {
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

    /**
     * Cursor of visitor ids for list adapters; no lock is taken and the caller must close it. Only
     * visitors that are no exhibitor's account are included. A non-empty filter matches first or
     * last names containing it: an binds %an% to both placeholders.
     */
    public Cursor getVisitorsIdsCursor(String filter) {
        String query = "SELECT visitor_id FROM visitor LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id WHERE account IS NULL";
        String[] args = null;

        if (!TextUtils.isEmpty(filter)) {
            query += " AND (visitor.first_name like ? OR visitor.last_name like ?)";
            args = new String[]{"%" + filter + "%", "%" + filter + "%"};
        }
        query += " ORDER BY visitor.last_name COLLATE LOCALIZED,visitor.first_name COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    /**
     * Connected visitors that are neither an exhibitor account nor a speaker; each is flagged
     * favorite because the inner join on user_connection already required the connection.
     */
    public ArrayList<Visitor> obtainFavoriteVisitorsFromDb() {
        ArrayList<Visitor> visitors = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_VISITOR_COLUMNS);

        sql.append(" FROM visitor");
        sql.append(" JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN speaker ON visitor.visitor_id=speaker.account_id");
        sql.append(" LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id");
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
        // Visitors that are neither speakers nor exhibitor accounts, once each, in name order;
        // isFavorite counts connection rows, and a value above 0 sets the flag below.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  DISTINCT ").append(Constants.TABLE_VISITOR_COLUMNS);
        sql.append(", COUNT(user_id) AS isFavorite");

        sql.append(" FROM visitor");
        sql.append(" LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id");
        sql.append(" LEFT JOIN user_connection ON visitor_id=user_id");
        sql.append(" LEFT JOIN exhibitor ON visitor.visitor_id=exhibitor.account");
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

    /**
     * Cursor of product ids for list adapters, closed by the caller. filter must not be null; an
     * empty filter adds no condition, and exhibitorId 0 means every exhibitor. Example: filter pen
     * with exhibitor 4 gives WHERE title like ? and exhibitor_id=4 with %pen% bound.
     */
    public Cursor getProductsIdsCursor(String filter, long exhibitorId) {
        String query = "SELECT product_id FROM product";
        String[] args = null;

        if (filter.length() > 0) {
            query += " WHERE title like ?";
            args = new String[]{"%" + filter + "%"};
        }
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

    /**
     * Product ids in one category, once each. The args array is replaced when a filter is set so
     * its values follow the placeholders: category first, then the %filter% pattern.
     */
    public Cursor getProductsIdsCursorByCategory(String filter, long categoryId, long exhibitorId) {
        String query = "SELECT product.product_id FROM product JOIN relation_product_category ON product.product_id=relation_product_category.product_id WHERE relation_product_category.category_id=?";
        String[] args = new String[]{String.valueOf(categoryId)};
        if (exhibitorId != 0) query += " and exhibitor_id=" + exhibitorId;
        if (filter.length() > 0) {
            query += " and title like ?";
            args = new String[]{String.valueOf(categoryId), "%" + filter + "%"};
        }
        query += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);
        return this.getReadableDatabase().rawQuery(query, args);
    }

    /**
     * Product ids narrowed by any mix of country substring, exhibitor id above 0 and title
     * substring, joined with AND; with none of them, every product with an exhibitor row is
     * returned.
     */
    public Cursor getProductsIdsCursorByCountry(String filter, String country, long exhibitorId) {
        String query = "SELECT product.product_id FROM product JOIN exhibitor ON product.exhibitor_id=exhibitor.exhibitor_id";
        ArrayList<String> whereClause = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        if (country != null && country.length() > 0) {
            whereClause.add("country like ?");
            args.add("%" + country + "%");
        }
        if (exhibitorId > 0) {
            whereClause.add("product.exhibitor_id=" + exhibitorId);
        }
        if (filter != null && filter.length() > 0) {
            whereClause.add("product.title like ?");
            args.add("%" + filter + "%");
        }
        if (!whereClause.isEmpty()) {
            query += " WHERE " + TextUtils.join(" AND ", whereClause);
        }

        query += " GROUP BY product.product_id ORDER BY product.title COLLATE LOCALIZED";

        Log.d("DBHelperCommon", query);

        // toArray(new String[0]) gives an empty array when nothing is bound, which rawQuery
        // accepts for SQL without placeholders.
        return this.getReadableDatabase().rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Exhibitor ids sorted by company, optionally only those whose company contains filter; filter
     * must not be null.
     */
    public Cursor getExhibitorsIdsCursor(String filter) {
        String query = "SELECT  DISTINCT "
                + "exhibitor."
                + "exhibitor_id FROM "
                + "exhibitor";
        String[] args = null;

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

    /**
     * Exhibitor ids in one category, optionally filtered by company; the two-value args array
     * replaces the one-value one so the values follow the placeholders.
     */
    public Cursor getExhibitorsIdsCursorByCategory(String filter, long categoryId) {
        String query = "SELECT exhibitor.exhibitor_id FROM exhibitor JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id WHERE relation_exhibitor_category.category_id=?";
        String[] args = new String[]{String.valueOf(categoryId)};
        if (filter.length() > 0) {
            query += " and exhibitor.company like ?";
            args = new String[]{String.valueOf(categoryId), "%" + filter + "%"};
        }
        query += " GROUP BY exhibitor.exhibitor_id ORDER BY exhibitor.company COLLATE LOCALIZED";

        return this.getReadableDatabase().rawQuery(query, args);
    }

	/**
	 * The country condition always applies; a null countryName becomes %null% through string
	 * concatenation. The company condition is added only for a non-empty filter.
	 */
	public Cursor getExhibitorsIdsCursorByCountry(String filter, String countryName){
		ArrayList<String> args = new ArrayList<>();
		String query = "SELECT exhibitor.exhibitor_id FROM exhibitor"
				+ " WHERE exhibitor.country like ?";
		args.add("%"+countryName+"%");
		if(!TextUtils.isEmpty(filter)){
			query+=" AND exhibitor.company like ?";
			args.add("%"+filter+"%");
		}
		query+=" GROUP BY exhibitor.exhibitor_id ORDER BY exhibitor.company COLLATE LOCALIZED";
		return this.getReadableDatabase().rawQuery(query, args.toArray(new String[0]));
	}

	/**
	 * Cursor for one visitor with a connection count, closed by the caller. An aggregate without
	 * GROUP BY yields exactly one row, so even an unknown id gives a row, with NULL visitor
	 * columns and isFavorite 0.
	 */
	public Cursor getVisitorCursorById(long id){
		String query = "SELECT visitor.*, COUNT(user_id) AS isFavorite FROM visitor LEFT JOIN user_connection ON "
				+ "visitor_id=user_id"
				+" WHERE visitor_id = ?";
		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}
	/**
	 * Loads a visitor with the speaker and exhibitor rows of its account and returns a Speaker
	 * when the speaker id column is not NULL, otherwise a Visitor; badgeId is then set from the
	 * visitor's badge_id column.
	 */
	public Person getPersonById(long id){
		String query = "SELECT " + Constants.TABLE_VISITOR_COLUMNS + ","
				+ Constants.TABLE_SPEAKER_COLUMNS + ","
				+ Constants.tableColumnASCustomName("exhibitor", "standpilot") + ","
				+ Constants.tableColumnASCustomName("visitor", "badge_id")
				+ ", COUNT(user_id) AS isFavorite FROM visitor LEFT JOIN user_connection ON "
				+ "visitor.visitor_id=user_id"
				+ " LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id"
				+ " LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id"
				+ " WHERE visitor.visitor_id=?";

		Log.d("DBHelperCommon", "sql: " + query + "\nid: " + id);

		Person person = null;

		Cursor c = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			c = database.rawQuery(query, new String[] { Long.toString(id) });
			if (c != null && c.moveToFirst()){
				// The cell type is checked, not the value, so a row without a speaker can be told
				// from a speaker whose id is 0.
				int columnIndex = c.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"));
				int cellType = c.getType(columnIndex);
				if(cellType != Cursor.FIELD_TYPE_NULL){
					person = new Speaker(c);
				}else {
					person = new Visitor(c);
				}
				person.badgeId = c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "badge_id")));
			}
		}finally {
			if(c!=null)
				c.close();
			w.unlock();
		}
		return person;
	}

	/**
	 * Cursor for one exhibitor, closed by the caller; isFavorite counts connection rows of any
	 * visitor belonging to the exhibitor, and the stand is reached through exhibitor.stand_id.
	 */
	public Cursor getExhibitorCursorById(long id){
		String query = "SELECT "
				+ "exhibitor.exhibitor_id"
				+ ",exhibitor.company"
				+ ",exhibitor.country"
				+ ",exhibitor.city"
				+ ",stand.title"
				+", COUNT(user_id) AS isFavorite,exhibitor.account FROM exhibitor "
				+ "LEFT JOIN visitor ON visitor.exhibitor_id=exhibitor.exhibitor_id"
				+ " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id"
				+ " LEFT JOIN stand ON exhibitor.stand_id=stand.stand_id"
				+" WHERE exhibitor.exhibitor_id = ?"
				+" GROUP BY exhibitor.exhibitor_id;";

		Log.d("DBHelperCommon", "getExhibitorCursorById: "+query+" id="+id);

		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}

	//***** PRODUCT ADAPTER *****//
	public Cursor getProductCursorById(long id){
		// Column 3 counts favorite rows and is 0 for a product that is not a favorite; the inner
		// join to exhibitor means a product without exhibitor row yields an empty cursor.
		String query = "SELECT product.product_id,product.title,product.description, COUNT(user_favorite_product.product_id),company"
				+" FROM product LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id"
				+" JOIN exhibitor ON product.exhibitor_id=exhibitor.exhibitor_id"
				+" WHERE product.product_id = ? GROUP BY product.product_id";
		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}
	//***** for Messages *****//

	//SENT (BY  USER_ID) //
	public ArrayList<Message> getAllSentMessages(long userId) {
		// Messages sent by userId, newest first. The visitor joined is the receiver, so the
		// correspondent fields of each Message describe who it went to; a receiver without visitor
		// row still yields the message, with NULL names.
		ArrayList<Message> list = new ArrayList<Message>();
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON receiver_id=visitor.visitor_id"
				+ " WHERE sender_id=" + userId
				+" ORDER BY time DESC";
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Message item = getMessageFromCursor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * One sent message with its receiver as correspondent, or null.
	 */
	public Message obtainSentMessageById(long id) {
		Message message = null;
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON receiver_id=visitor.visitor_id"
				+ " WHERE message_id=" + id;
		Cursor cursor = null;
		w.lock();
		try{
			cursor = this.getReadableDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				message = getMessageFromCursor(cursor);
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return message;
	}
	//  INBOX  //
	public ArrayList<Message> getAllInboxMessages(long userId) {
		// Messages received by userId, newest first, with the sender as correspondent; the admin
		// column is selected so getMessageFromCursor can read it.
		ArrayList<Message> list = new ArrayList<Message>();
		String query = "SELECT DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "admin")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON sender_id=visitor.visitor_id"
				+ " WHERE receiver_id=" + userId
				+" ORDER BY time DESC";

		Log.d("DBHelperCommon", query);
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Message item = getMessageFromCursor(cursor);
					item.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite"))>0);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}
	//return one message by id  for INBOX  //
	public Message obtainInboxMessageById(long id) {
		// One received message with its sender as correspondent, or null; the admin column is not
		// selected here, so isAdmin stays false.
		Message message = null;
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON sender_id=visitor.visitor_id"
				+ " WHERE message_id=" + id;
		Cursor cursor = null;
		w.lock();
		try{
			cursor = this.getReadableDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				message = getMessageFromCursor(cursor);
				message.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite"))>0);
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return message;
	}

	//get all Important messages (favorite = 1)
	public ArrayList<Message> getAllImportantMessages(long userId) {
		// Favorite messages in both directions for userId, newest first across both halves.
		// Columns are aliased (id, subject, body, time) and built into a Message directly, with
		// favorite always true and incoming read from the income column.
		ArrayList<Message> list = new ArrayList<Message>();
		String queryLeft = "SELECT DISTINCT "
				+ "user_message.message_id AS id, "
				+ "user_message.subject AS subject, "
				+ "user_message.body AS body, "
				+ "user_message.time AS time, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "admin")
				+ ",readed, ";
		// incoming and outgoing favorites are merged, "income" tells them apart
		String query = queryLeft
				+ "1 AS income FROM user_message LEFT JOIN visitor"
				+ " ON user_message.sender_id=visitor.visitor_id"
				+ " WHERE favorite=1 AND user_message.receiver_id=?"
				+ " UNION "
				+ queryLeft
				+ "0 AS income FROM user_message LEFT JOIN visitor"
				+ " ON user_message.receiver_id=visitor.visitor_id"
				+ " WHERE favorite=1 AND user_message.sender_id=?"
				+" ORDER BY time DESC";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			// Both placeholders take userId: the first half filters on the receiver, the second on
			// the sender.
			cursor = database.rawQuery(query,new String[]{String.valueOf(userId),String.valueOf(userId)});
			if (cursor != null && cursor.moveToFirst()) {
				do{
					String first = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name")));
					String last = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "last_name")));
					long exhibitorId = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));

					//helper to get name
					String name = first;
					// Parts are joined with a space only when both exist: X and Y give X Y, only X
					// gives X, only Y gives Y, and both absent leave null.
					if(last != null && !last.isEmpty()){
						if(name == null || name.isEmpty()){
							name = last;
						}else{
							name = name + " " + last;
						}
					}

					boolean isAdmin = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "admin")))> 0;

					Message item = new Message(cursor.getLong(cursor.getColumnIndex("id")),
							name,
							cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "visitor_id"))),
							cursor.getString(cursor.getColumnIndex("subject")),
							cursor.getString(cursor.getColumnIndex("body")),
							cursor.getLong(cursor.getColumnIndex("time")),
							exhibitorId,
							true,
							isAdmin,
							cursor.getInt(cursor.getColumnIndex("readed"))>0);
					item.incoming = cursor.getInt(cursor.getColumnIndex("income"))==1;
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * Sponsors linked to the event, sorted by title; Sponsor(cursor) reads the six aliased
	 * columns.
	 */
	public ArrayList<Sponsor> sponsorsForEventId(long id){
		ArrayList<Sponsor> list = new ArrayList<>();
		String query = "SELECT "	+ Constants.tableColumnASCustomName("sponsors","sponsor_id") + ","
				+ Constants.tableColumnASCustomName("sponsors","title") + ","
				+ Constants.tableColumnASCustomName("sponsors","website") + ","
				+ Constants.tableColumnASCustomName("sponsors","partner") + ","
				+ Constants.tableColumnASCustomName("sponsors","enabled") + ","
				+ Constants.tableColumnASCustomName("sponsors","exhibitor_id")
				+ " FROM sponsors"
				+ " JOIN relation_event_sponsors ON sponsors.sponsor_id=relation_event_sponsors.sponsor_id"
				+ " WHERE relation_event_sponsors.event_id = ?"
				+ " ORDER BY sponsors.title COLLATE LOCALIZED";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Sponsor item = new Sponsor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * Only sponsors with enabled=1, in the table's own order.
	 */
	public ArrayList<Sponsor> getSponsors() {
		ArrayList<Sponsor> list = new ArrayList<>();
		String query = "SELECT "	+ Constants.tableColumnASCustomName("sponsors","sponsor_id") + ","
				+ Constants.tableColumnASCustomName("sponsors","title") + ","
				+ Constants.tableColumnASCustomName("sponsors","website") + ","
				+ Constants.tableColumnASCustomName("sponsors","partner") + ","
				+ Constants.tableColumnASCustomName("sponsors","enabled") + ","
				+ Constants.tableColumnASCustomName("sponsors","exhibitor_id")
				+ " FROM sponsors"
				+ " WHERE enabled=1";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Sponsor item = new Sponsor(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * Visitors linked to the event as moderators, once each, in name order; the exhibitor join
	 * adds neither columns nor a filter.
	 */
	public List<Visitor> moderatorsForEventId(long id){
		ArrayList<Visitor> list = new ArrayList<>();
		String query = "SELECT "
				+ " DISTINCT " + Constants.TABLE_VISITOR_COLUMNS
				+ " FROM visitor"
				+ " JOIN relation_event_moderators ON visitor.visitor_id=relation_event_moderators.moderator_id"
				+ " LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id"
				+ " WHERE relation_event_moderators.event_id=" + String.valueOf(id)
				+ " GROUP BY visitor.visitor_id"
				+ " ORDER BY visitor.last_name COLLATE LOCALIZED,"
				+ "visitor.first_name COLLATE LOCALIZED";

		Log.d("DBHelperCommon","sql: " + query);

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Visitor item = new Visitor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * Contacts whose first or last name starts with name, except excludeId, split into connected
	 * ones and the rest. Example: rows A (connected), B, C (connected) give [header, A, C, header,
	 * B]; a group without members gets no header.
	 */
	public ArrayList<MessageContact> obtainMessageContactsByName(String name, long excludeId) {
		String query = "SELECT DISTINCT * FROM visitor LEFT JOIN user_connection ON "
				+ "visitor_id=user_id"
				+ " WHERE (first_name LIKE ?"
				+ " OR last_name LIKE ?)"
				+ " AND visitor_id!=" + excludeId
				+ " ORDER BY last_name COLLATE LOCALIZED,"
				+ "first_name COLLATE LOCALIZED";
		// Only a trailing % is added, so this is a prefix match, ASCII case aside.
		String pattern = name + "%";
		ArrayList<MessageContact> result = new ArrayList<>();
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{pattern, pattern});
			ArrayList<MessageContact> connectionContactsMap = new ArrayList<>();
			ArrayList<MessageContact> allContactsMap = new ArrayList<>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int columnIndex = cursor.getColumnIndex("user_id");
					// A non-NULL user_id from the LEFT JOIN means the visitor is a connection.
					int cellType = cursor.getType(columnIndex);
					boolean isFavourite = false;
					if(cellType != Cursor.FIELD_TYPE_NULL){
						isFavourite = true;
					}
					String first = cursor.getString(cursor.getColumnIndex("first_name"));
					String last = cursor.getString(cursor.getColumnIndex("last_name"));
					// The space is added only after a non-empty first name: X and Y give X Y, only
					// Y gives Y, only X gives X followed by a space.
					name = ((first != null && !first.isEmpty()) ? (first + " " ) : "") + (last != null ? last : "");
					MessageContact m = new MessageContact(cursor.getLong(cursor.getColumnIndex("visitor_id")),
							name,
							cursor.getLong(cursor.getColumnIndex("exhibitor_id")),
							cursor.getLong(cursor.getColumnIndex("admin")) == 1L,
							isFavourite);
					if(isFavourite){
						connectionContactsMap.add(m);
					}else {
						allContactsMap.add(m);
					}
				} while (cursor.moveToNext());
			}

			// connected contacts first, then the rest, each under its own header
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(connectionContactsMap.size()>0) {
				result.add(new MessageContact("Connected contacts:"));
				result.addAll(connectionContactsMap);
			}
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(allContactsMap.size()>0) {
				result.add(new MessageContact("other:"));
				result.addAll(allContactsMap);
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return result;
	}

	/**
	 * Visitors other than excludeId, only one exhibitor's visitors when exhibitorId is above 0,
	 * split into connected contacts and the rest as in obtainMessageContactsByName;
	 * MessageContact(cursor) decides the favorite flag from the row.
	 */
	public ArrayList<MessageContact> getMessageContactsForExhibitor(long exhibitorId, long excludeId) {

		String query = "SELECT "
				+ Constants.TABLE_VISITOR_COLUMNS + ","
				+ Constants.tableColumnASCustomName("user_connection", "user_id") + ","
				+ Constants.tableColumnASCustomName("speaker", "speaker_id")
				+ " FROM visitor LEFT JOIN user_connection ON "
				+ "visitor.visitor_id=user_connection.user_id"
				+ " LEFT JOIN exhibitor ON "
				+ "exhibitor.exhibitor_id=visitor.exhibitor_id"
				+ " LEFT JOIN speaker ON visitor_id=speaker.account_id"
				+ " WHERE visitor.visitor_id!=" + excludeId
				+ (exhibitorId > 0 ?  " AND exhibitor.exhibitor_id=" + exhibitorId : "")
				+ " GROUP BY visitor.visitor_id"
				+ " ORDER BY visitor.last_name COLLATE LOCALIZED,"
				+ "visitor.first_name COLLATE LOCALIZED";

		Log.d("DBHelperCommon", query);

		ArrayList<MessageContact> result = new ArrayList<>();
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			ArrayList<MessageContact> connectionContactsMap = new ArrayList<>();
			ArrayList<MessageContact> allContactsMap = new ArrayList<>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MessageContact m = new MessageContact(cursor);
					if(m.isFavorite()) connectionContactsMap.add(m);
					else allContactsMap.add(m);
				} while (cursor.moveToNext());
			}

			// connected contacts first, then the rest, each under its own header
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(connectionContactsMap.size()>0) {
				result.add(new MessageContact("Connected contacts:"));
				result.addAll(connectionContactsMap);
			}
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(allContactsMap.size()>0) {
				result.add(new MessageContact("other:"));
				result.addAll(allContactsMap);
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return result;
	}

    /**
     * Speakers whose account is a connection, once each, in name order.
     */
    public ArrayList<Speaker> obtainFavoriteSpeakersFromDb() {
        ArrayList<Speaker> result = new ArrayList<>();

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
                // Equivalent to the moveToFirst and moveToNext loops elsewhere: on an empty cursor
                // moveToFirst leaves it after the last row, so the body never runs.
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

    /**
     * Scans of visitors that are not exhibitor accounts, newest first; each VisitorBadge gets the
     * visitor, the scan id and the scan time.
     */
    public ArrayList<VisitorBadge> obtainScannedVisitorsFromDb() {
        ArrayList<VisitorBadge> result = new ArrayList<>();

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

    /**
     * One Badge per scan, newest first and, for equal times, higher scan_id first. Speaker,
     * exhibitor and connection data are joined for the scanned visitor so Badge(cursor) can read
     * them; isFavorite counts connection rows.
     */
    public ArrayList<Badge> obtainScannedPersons() {
        ArrayList<Badge> result = new ArrayList<>();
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

    /**
     * Visitor by id with its connection count, or null; with GROUP BY an unknown id gives no row
     * at all, not one empty aggregate row.
     */
    public Visitor obtainVisitorWithIdFromDb(long visitorId) {
        Visitor visitor = null;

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

    /**
     * Visitor whose account belongs to the exhibitor; here isFavorite holds the raw user_id,
     * non-NULL when connected, not a count.
     */
    public Visitor obtainVisitorWithExhibitorId(long exhibitorId) {
        Visitor visitor = null;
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

    /**
     * barcode goes to LIKE without wildcards, so it must match either barcode column whole, ASCII
     * case aside, with any % or _ in it acting as a wildcard; a null barcode makes the bind throw.
     * A Visitor is built whatever the row holds.
     */
    public Person obtainVisitorWithBarCodeFromDb(final String barcode) {
        Person person = null;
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

    /**
     * Like obtainVisitorWithBarCodeFromDb but returns the most specific type: exhibitor rows are
     * joined through the visitor's exhibitor_id and speaker rows through its account.
     */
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

    /**
     * COUNT without GROUP BY always yields one row, so there is always a value to read and an
     * empty table gives 0.
     */
    public int getVisitorsCount() {
        String selectQuery = "SELECT COUNT(visitor_id) FROM visitor";
        Cursor c = null;
        int count = 0;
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

    /**
     * Counts visitors whose first or last name contains searchText; a null searchText becomes the
     * pattern %null%.
     */
    public int getVisitorsCount(String searchText) {
        String selectQuery = "SELECT  COUNT(visitor_id) FROM visitor" +
                " WHERE first_name LIKE ? OR last_name LIKE ?";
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

    /**
     * Number of rows in user_connection, from an always-present aggregate row.
     */
    public int getConnectionsCount() {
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

    /**
     * True when the stored URL, column 1 of the first floor row, differs from url or when there is
     * no floor row; url must not be null.
     */
    public boolean checkFloorUrlNeedUpdate(String url) {
        boolean needUpdate = true;
        String selectQuery = "SELECT * FROM floor";
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c != null && c.moveToFirst()) {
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

    /**
     * Builds the floor text once and caches it: a row (1, f.svg) gives {1:'f.svg'}. With no floor
     * row the cache stays null and the query runs again on the next call.
     */
    public String getFloorInfo() {
        if (floorInfo == null) {
            String selectQuery = "SELECT * FROM floor";
            Cursor c = null;
            w.lock();
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                c = db.rawQuery(selectQuery, null);
                if (c != null && c.moveToFirst()) {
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

    /**
     * Builds {id:'value'} from columns 0 and 3 of every hall row and caches it: halls (1, …,
     * a.png) and (2, …, b.png) give {1:'a.png',2:'b.png'}. An empty table gives {}, which is
     * cached as well.
     */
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
                        items.add(c.getString(0) + ":'" + c.getString(3) + "'");
                    }
                }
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
        // Insert or replace by key: on a key conflict SQLite deletes the old row and inserts this
        // one, so columns absent from values take their defaults instead of keeping old values.
        // The same holds for every create method below that uses CONFLICT_REPLACE.
        w.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // visitor_id is the null-column hack: if values were empty, insert would still write a
            // row with that column NULL.
            db.insertWithOnConflict("visitor", "visitor_id",
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            w.unlock();
        }
    }

    // Removes visitors with a negative id whose external barcode is shared by more than one visitor
    public void deleteDoubleVisitorsByExtCode() {
        // Example: visitors 7 and -2 share external code E and -5 alone has F; only -2 is deleted.
        // If two negative ids share a code, both are deleted, since the count includes every
        // visitor with that code.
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
        // The cached floor text is dropped first so the next getFloorInfo reads the new row.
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

    /**
     * Products are replaced by product_id, so resending a product overwrites it whole.
     */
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

            // Relations are replaced by relation_id, so resending the same relation overwrites it.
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

    /**
     * Event categories are replaced whole by event_category_id; color and title both come from
     * values.
     */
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

            // Without a key column to name, an existing link is replaced only if
            // relation_event_sponsors declares a key or unique constraint that the new row breaks.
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

    /**
     * about_page is written without a key column to name, so whether an existing row is replaced
     * depends on the table's own constraints.
     */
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
            // insertWithOnConflict returns the new rowid, or -1 when the insert failed; the value
            // is only logged.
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
            // The id is concatenated into the where clause; a null id gives visitor_id=null, which
            // matches no row because a comparison with NULL is never true.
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

    public void deleteAboutPage(Long id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // '=' is a char, and String plus char appends it as a character, so id 5 gives id=5.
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

    /**
     * Builds a Message from the current row. The query must select the visitor columns under the
     * names from Constants.tableColumnCustomName plus message_id, subject, body, time, favorite
     * and readed; only the admin column may be absent.
     */
    protected Message getMessageFromCursor(Cursor c) {
        long correspondantId = c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "visitor_id")));

        String correspondantFname = c.getString(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name")));
        String correspondantLname = c.getString(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "last_name")));
        long companyId = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));
        // The name is first, space, last with nulls as empty: X and null give X followed by a
        // space, both null give a single space.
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
        // Stand data is taken by preference: real stand columns when stand_id was selected and is
        // not NULL, otherwise a stand named by the exhibitor's stand_name column with ids 0 and
        // empty coordinates, otherwise no stand.
        Exhibitor exhibitor = new Exhibitor(c);

        Stand stand = null;
        int standId = c.getColumnIndex(Constants.tableColumnCustomName("stand", "stand_id"));
        int exhibitorStandName = c.getColumnIndex(Constants.tableColumnCustomName("exhibitor", "stand_name"));

        // standId >= 0 checks that the column was selected at all, and the type check covers a
        // LEFT JOIN that found no stand.
        if (standId >= 0 && c.getType(standId) != Cursor.FIELD_TYPE_NULL) {
            stand = new Stand(
                    c.getLong(standId),
                    c.getString(c.getColumnIndex(Constants.tableColumnCustomName("stand", "title"))),
                    c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("stand", "hall_id"))),
                    c.getString(c.getColumnIndex(Constants.tableColumnCustomName("stand", "coords"))),
                    exhibitor.id
            );

            int hallTitleIdx = c.getColumnIndex(Constants.tableColumnCustomName("hall", "title"));
            // The hall title is optional, so queries without a hall join still build the stand.
            if (hallTitleIdx >= 0) {
                stand.hallTitle = c.getString(hallTitleIdx);
            }
        }
        else if (exhibitorStandName >= 0 && c.getType(exhibitorStandName) != Cursor.FIELD_TYPE_NULL) {
            stand = new Stand(0L, c.getString(exhibitorStandName), 0L, "", exhibitor.id);
        }
        exhibitor.stand = stand;

        // category_id exists only in queries that select it, such as the category and country
        // exhibitor lists.
        int catIdIdx = c.getColumnIndex("category_id");
        if (catIdIdx >= 0) {
            exhibitor.categoryId = c.getLong(catIdIdx);
        }

        return exhibitor;
    }

    /**
     * Fills only the scan id and time; callers attach the exhibitor or visitor.
     */
    protected ExhibitorBadge getBadgeFromCursor(Cursor c) {
        ExhibitorBadge badge = new ExhibitorBadge();
        badge.id = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "scan_id")));
        badge.time = c.getInt(c.getColumnIndex(Constants.tableColumnCustomName("user_scan", "time")));
        return badge;
    }

    //Visitors
    public long updateVisitor(ContentValues values) {
        // Updates the visitor named by values' visitor_id and returns that id when a row changed,
        // 0 otherwise. values must contain visitor_id: getAsLong returns null for an absent key,
        // and unboxing it throws NullPointerException.
        long ret = 0L;
        w.lock();
        try {
            final long id = values.getAsLong("visitor_id");
            // With CONFLICT_REPLACE an update that would break a unique constraint removes the
            // conflicting row instead of failing.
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
        // Same contract as updateVisitor: the exhibitor id is returned only when a row changed.
        long ret = 0L;
        w.lock();
        try {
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
        // The stand id from values is concatenated as text; without that key the clause reads
        // stand_id=null and no row changes.
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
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
        // The halls text cache is cleared before the write so getHallsInfo rebuilds it.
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
        // Returns the product id when a row changed and 0 otherwise; update() uses no conflict
        // resolution, so a unique conflict throws instead of replacing.
        long ret = 0L;
        w.lock();
        try {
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

    /**
     * Removes every sponsor link of the event; updateRelationEventSponsors only adds or replaces
     * single rows, so replacing an event's whole sponsor list needs this flush first.
     */
    public void flushRelationEventSponsors(Long event_id) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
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

    /**
     * Inserts the link, replacing a row it conflicts with, rather than updating by a key.
     */
    public void updateRelationEventSponsors(ContentValues values) {
        w.lock();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insertWithOnConflict("relation_event_sponsors", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally { w.unlock(); }
    }

    /**
     * Same insert-or-replace as the sponsor links; pair it with flushRelationEventModerators to
     * replace an event's full moderator list.
     */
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
        // Same contract as updateProduct: the speaker id is returned only when a row changed.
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
            // No where clause: every row of about_page receives these values.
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
            // badge rows are inserted or replaced by key, so this both creates and updates.
            db.insertWithOnConflict("badge", "id", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally {
            w.unlock();
        }
    }

    /**
     * Writes each id as a one-value row, so the table must have exactly one column for VALUES(?)
     * to fit. Ids are written one statement at a time without a transaction, so a failure part way
     * keeps the rows already written.
     */
    protected void insertArray(List<Long> ids, String table) {
        String query = "INSERT OR REPLACE INTO " + table + " VALUES(?)";
        w.lock();
        try {
            for (Long id : ids) {
                getWritableDatabase().execSQL(query, new Long[]{id});
            }
        }
        finally {
            w.unlock();
        }
    }

    /**
     * Insert or replace by message_id; the rowid, or -1 on failure, is only logged.
     */
    public void createMessage(ContentValues values) {
        w.lock();
        try {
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

    /**
     * Meetings are replaced whole by meeting_id, so a resent meeting overwrites its status and
     * times.
     */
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

    /**
     * One delete per id, each its own statement; key names the column compared with the id.
     */
    protected void deleteRows(List<Long> ids, String table, String key) {
        w.lock();
        try {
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

    /**
     * true adds the event id to user_favorite_event, replacing any conflicting row; false deletes
     * it, and deleting an id that isn't there changes nothing.
     */
    public void updateEventFavoriteState(long eventId, boolean favorite) {
        w.lock();
        try {
            if (favorite) {
                String query = "INSERT OR REPLACE INTO " + "user_favorite_event" + " VALUES(?)";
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
                // The id is bound as text here and as a Long in updateEventFavoriteState; the
                // column's affinity decides how it is stored.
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

    /**
     * Same toggle for connections, but any exception is logged and swallowed, so callers never see
     * a failure.
     */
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
        // The state becomes 1 or 0 and the id is concatenated; nothing is bound.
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

    /**
     * Updates by message_id bound as a parameter; String.valueOf turns an absent key into null
     * text, which matches no message. The changed-row count is only logged.
     */
    public void updateMessage(ContentValues values) {
        w.lock();
        try {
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

    /**
     * Returns column 2 of the first row of the given page table, or an empty string when the table
     * has no rows; table is concatenated into the SQL, and the callers above pass fixed names.
     */
    protected String infoPage(String table) {
        String result = "";
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery("SELECT * FROM " + table, null);
            if (c != null && c.moveToFirst()) {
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

    /**
     * Selects field and field_img from travel_info, so parking gives SELECT parking,parking_img
     * FROM travel_info. Only the first row is used; null when the table is empty.
     */
    protected TravelInfoPage infoTravelPage(String field) {
        TravelInfoPage result = null;
        Cursor c = null;
        w.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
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

    /**
     * Messages of one thread with one correspondent, newest first, merging both directions:
     * messages sent to the correspondent get income 0, messages from them 1. A subject matches
     * when it ends with info.title, since '%' || title is a suffix pattern: Offer matches Offer
     * and Re: Offer.
     */
    public ArrayList<Message> getMessagesFromInfo(MessageInfo info) {
        ArrayList<Message> messages = new ArrayList<>();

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
        // The four values follow the placeholders: correspondent and title for the first half,
        // then the same pair for the second; a null title makes the bind throw.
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

	/////////////// Messages ////////////////

	// One row per correspondent: the latest message of each conversation and the number of messages in it
	private ArrayList<MessageInfo> messagesInfoForUserId(long id) {
		// Conversation starters: messages to or from the user whose subject does not begin with
		// Re:, each tagged with the other person and income 1 when received; UNION drops repeated
		// (correspondent, subject, income) rows.
		final String uQuery = "SELECT sender_id as corr_id, subject, 1 as income FROM message WHERE receiver_id=? AND subject NOT LIKE 'Re:%' " +
				"UNION " +
				"SELECT receiver_id, subject, 0 FROM message WHERE sender_id=? AND subject NOT LIKE 'Re:%'";
		// A message joins a starter when its sender or receiver is that correspondent and its
		// subject ends with the starter's subject ('%%' is just two wildcards); rows are grouped
		// by correspondent, so COUNT(start.subject) counts those joined rows.
		final String selectQuery = "SELECT start.subject, message_id, message.subject, message.body, message.time, message.favorite, start.corr_id, visitor.first_name, visitor.last_name, exhibitor.company, start.income, COUNT(start.subject) " +
				"FROM message " +
				"JOIN (" + uQuery + ") AS start ON ((start.corr_id=message.sender_id OR start.corr_id=receiver_id) AND message.subject like '%%' || start.subject) " +
				"LEFT JOIN visitor ON start.corr_id=visitor.visitor_id " +
				"LEFT JOIN exhibitor ON visitor.exhibitor_id = exhibitor.exhibitor_id " +
				"GROUP BY start.corr_id " +
				"ORDER BY time DESC;";
		Log.d("DBHelperCommon", "Q:" + selectQuery);

		// Both placeholders take the user id: receiver in the first half, sender in the second.
		String[] bind = new String[2];
		bind[0] = String.valueOf(id);
		bind[1] = String.valueOf(id);

		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();

		Cursor cursor = null;
		w.lock();
		try {
			cursor = getReadableDatabase().rawQuery(selectQuery, bind);

			if (cursor != null) {
				for (boolean nextRow = cursor.moveToFirst(); nextRow; nextRow = cursor.moveToNext()) {
					messages.add(new MessageInfo(cursor, 0));
				}
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return messages;
	}

	/**
	 * Runs messagesInfoForUserId in a QueryCollectionTask, an AsyncTask subclass, passing userId
	 * through execute; the callback goes to the task and nothing is returned here.
	 */
	public void getMessageInfoList(long userId, OnFinishQueryCollectionListener<MessageInfo> callback) {
		new QueryCollectionTask<MessageInfo, Long>(callback) {
			@Override
			protected ArrayList<MessageInfo> queryCollection(Long args) {
				return messagesInfoForUserId(args);
			}
		}.execute(userId);
	}

	/**
	 * Same pattern for the inbox, but the started task is returned so the caller can keep a handle
	 * on it, for example to cancel it.
	 */
	public AsyncTask getInboxMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllInboxMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	/**
	 * Starts getAllImportantMessages for userId in a task and returns that task.
	 */
	public AsyncTask getImportantMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllImportantMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	/**
	 * Starts getAllSentMessages for userId in a task and returns that task.
	 */
	public AsyncTask getSentMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllSentMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	/////////////////////////////////////////////////////////
	//                  Products
	/////////////////////////////////////////////////////////

	public AsyncTask getFavoriteProductsList(OnFinishQueryCollectionListener<Product> callback) {
		// execute() is called with no argument; getAllFavoriteProducts needs none.
		QueryCollectionTask<Product, Long> task = new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getAllFavoriteProducts();
			}

		};
		task.execute();
		return task;
	}

	/**
	 * Loads getAllProducts in the background; exhibitor 0 means every exhibitor.
	 */
	public void getProductsList(long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getAllProducts(args);
			}
		}.execute(exhibitor);
	}

	/**
	 * The returned task loads getExhibitorProducts, where an id of 0 or less means every product.
	 */
	public AsyncTask getExhibitorProductsCatalogue(long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		QueryCollectionTask<Product, Long> task = new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getExhibitorProducts(args);
			}

		};
		task.execute(exhibitor);

		return task;
	}

	/**
	 * Like getAllProducts but with a LEFT JOIN to exhibitor, so products without exhibitor row are
	 * listed too, with a NULL company; column 4 is non-NULL for favorites.
	 */
	protected ArrayList<Product> getExhibitorProducts(long exhibitorId) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "LEFT JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id";

		if (exhibitorId > 0) {
			selectQuery += " WHERE exhibitor.exhibitor_id=" + exhibitorId;
		}

		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					if (cursor.getString(4) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}


	/**
	 * Both ids travel through QueryCollectionTaskLongLong in the order category, exhibitor.
	 */
	public void getProductsListCategoryFiltered(long category, long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		new QueryCollectionTaskLongLong<Product>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long categoryId, Long exhibitorId) {
				return getProductsByCategory(categoryId, exhibitorId);
			}
		}.execute(category, exhibitor);
	}

	/**
	 * The task takes the exhibitor first and the country second, and queryCollection hands them to
	 * getProductsByCountry in its own order, country first.
	 */
	public void getProductsListCountryFiltered(String country, long exhibitor, OnFinishQueryCollectionListener<Product> callback) {

		new QueryCollectionTaskLongString<Product>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long exhibitorId, String title) {
				return getProductsByCountry(title, exhibitorId);
			}
		}.execute(exhibitor, country);
	}

	/////////////////////////////////////////////////////////
	//                  Favorite Exhibitors
	/////////////////////////////////////////////////////////

	public AsyncTask getFavoriteExhibitorsList(OnFinishQueryCollectionListener<Exhibitor> callback) {
		// Starts getAllFavoriteExhibitors in a task and returns the task; no argument is needed.
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return getAllFavoriteExhibitors();
			}
		};
		task.execute();
		return task;
	}

	///////////////// FAVORITE SPEAKERS ///////////////////


	public AsyncTask getFavoriteSpeakersList(OnFinishQueryCollectionListener<Speaker> callback) {
		QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(callback) {
			@Override
			protected ArrayList<Speaker> queryCollection(Long args) {
				return obtainFavoriteSpeakersFromDb();
			}
		};
		task.execute();
		return task;
	}

	///////////////// Visitor ///////////////////

	public AsyncTask getFavoriteVisitorsList(OnFinishQueryCollectionListener<Visitor> callback) {
		// Starts obtainFavoriteVisitorsFromDb in a task and returns the task.
		QueryCollectionTask<Visitor, Long> task = new QueryCollectionTask<Visitor, Long>(callback) {
			@Override
			protected ArrayList<Visitor> queryCollection(Long args) {
				return obtainFavoriteVisitorsFromDb();
			}
		};
		task.execute();
		return task;
	}

	/**
	 * Starts obtainVisitorsFromDb in a task and returns the task.
	 */
	public AsyncTask getVisitorsList(OnFinishQueryCollectionListener<Visitor> callback) {
		QueryCollectionTask<Visitor, Long> task = new QueryCollectionTask<Visitor, Long>(callback) {
			@Override
			protected ArrayList<Visitor> queryCollection(Long args) {
				return obtainVisitorsFromDb();
			}
		};
		task.execute();
		return task;
	}

	////////////// Scanned persons /////////////////////

	public void getAllScannedExhibitors(OnFinishQueryCollectionListener<ExhibitorBadge> callback) {
		// Background form of getAllScannedExhibitors; the overload without arguments does the
		// query.
		new QueryCollectionTask<ExhibitorBadge, Long>(callback) {
			@Override
			protected ArrayList<ExhibitorBadge> queryCollection(Long args) {
				return getAllScannedExhibitors();
			}
		}.execute();
	}

	/**
	 * Always returns an empty list here, so getAllScannedTeamMembers delivers an empty result.
	 */
	public ArrayList<VisitorBadge> obtainScannedTeamMembers() {
		return new ArrayList<>();
	}

	public void getAllScannedTeamMembers(OnFinishQueryCollectionListener<VisitorBadge> callback) {
		new QueryCollectionTask<VisitorBadge, Long>(callback) {
			@Override
			protected ArrayList<VisitorBadge> queryCollection(Long args) {
				return obtainScannedTeamMembers();
			}
		}.execute();
	}

	/**
	 * Starts obtainScannedVisitorsFromDb in a task and returns the task.
	 */
	public AsyncTask getAllScannedVisitors(OnFinishQueryCollectionListener<VisitorBadge> callback) {
		QueryCollectionTask<VisitorBadge, Long> task = new QueryCollectionTask<VisitorBadge, Long>(callback) {
			@Override
			protected ArrayList<VisitorBadge> queryCollection(Long args) {
				return obtainScannedVisitorsFromDb();
			}
		};
		task.execute();

		return task;
	}

	/**
	 * Loads every scan as a Badge through obtainScannedPersons in the background.
	 */
	public void getScannedPersons(OnFinishQueryCollectionListener<Badge> callback) {
		new QueryCollectionTask<Badge, Long>(callback) {
			@Override
			protected ArrayList<Badge> queryCollection(Long args) {
				return obtainScannedPersons();
			}
		}.execute();
	}

	///////////////////////////////////////////////////
	//                 Exhibitors
	//////////////////////////////////////////////////

	public AsyncTask getAllExhibitorsList(OnFinishQueryCollectionListener<Exhibitor> callback) {
		// Starts getAllExhibitors in a task and returns the task.
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return getAllExhibitors();
			}
		};
		task.execute();
		return task;
	}

	/**
	 * The category id travels through execute to obtainExhibitorsWithCategoryId.
	 */
	public AsyncTask getExhibitorsListOnCategory(long id, OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return obtainExhibitorsWithCategoryId(args);
			}
		};
		task.execute(id);
		return task;
	}

	/**
	 * The country text travels through execute to obtainExhibitorsWithCountry, which wraps it in
	 * %.
	 */
	public AsyncTask getExhibitorsListOnCountry(String country, OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, String> task = new QueryCollectionTask<Exhibitor, String>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(String args) {
				return obtainExhibitorsWithCountry(args);
			}
		};
		task.execute(country);
		return task;
	}

	/**
	 * longValue unboxes the task argument so the stand-id overload of obtainExhibitorsOnStand is
	 * called.
	 */
	public void getExhibitorsListOnStand(long standId, OnFinishQueryCollectionListener<Exhibitor> callback) {
		new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return obtainExhibitorsOnStand(args.longValue());
			}
		}.execute(standId);
	}

	/**
	 * The String argument selects the stand-name overload, which matches stand_name as a
	 * substring.
	 */
	public void getExhibitorsListOnStand(String standName, OnFinishQueryCollectionListener<Exhibitor> callback) {
		new QueryCollectionTask<Exhibitor, String>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(String args) {
				return obtainExhibitorsOnStand(args);
			}
		}.execute(standName);
	}

	////////////////// Meetings and events ///////////////////////////

	public ArrayList<Long> getAllEventsTimeList() {
		// Start seconds of meetings and events merged, UNION folding equal times, in ascending
		// order; raw seconds, not cut to days.
		String selectTimesQuery = "SELECT DISTINCT start FROM user_meeting"
				+ " UNION SELECT DISTINCT start FROM event ORDER BY start";

		Log.d("DBHelperCommon", selectTimesQuery);

		ArrayList<Long> times = new ArrayList<Long>();

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectTimesQuery, null);

			if (cursor != null) {
				for (boolean nextRow = cursor.moveToFirst(); nextRow; nextRow = cursor.moveToNext()) {
					times.add(cursor.getLong(0));
				}
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return times;
	}

	/**
	 * Same rows as getAllEvent but in no set order.
	 */
	public List<Event> getAllEvents() {
		List<Event> eventList = new ArrayList<Event>();
		String selectQuery = "SELECT  DISTINCT " + Event.fields + " FROM event "
				+ "JOIN event_category ON event.category_id=event_category.event_category_id "
				+ "LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id";

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
			Event event;

			if (cursor.moveToFirst()) {
				do {
					event = new Event(cursor);
					eventList.add(event);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
			w.unlock();
		}
		return eventList;
	}

	/**
	 * Meeting(cursor) reads the whole row; null when no meeting has this id.
	 */
	public Meeting getMeetingById(long meetingId) {
		String selectQuery = "SELECT *  FROM user_meeting WHERE meeting_id=?";
		Log.d("DBHelperCommon", selectQuery);

		Meeting meeting = null;

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(meetingId)});

			if (cursor != null && cursor.moveToFirst()) {
				meeting = new Meeting(cursor);
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return meeting;
	}

	/**
	 * Products with their company and favorite marker, once each, sorted by title; exhibitorId
	 * above 0 limits them to one exhibitor, and the inner join to exhibitor drops products without
	 * exhibitor row.
	 */
	public ArrayList<Product> getAllProducts(long exhibitorId) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id";

		if (exhibitorId > 0) {
			selectQuery += " WHERE exhibitor.exhibitor_id=" + exhibitorId;
		}

		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getString(cursor.getColumnIndex("company")));
					if (cursor.getString(cursor.getColumnIndex("isFavorite")) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}


	/**
	 * The category is bound as a parameter; the exhibitor is concatenated, and only when above 0.
	 */
	public ArrayList<Product> getProductsByCategory(long category, long exhibitor) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id "
				+ "JOIN relation_product_category ON product.product_id=relation_product_category.product_id "
				+ "WHERE relation_product_category.category_id=?";

		if (exhibitor > 0) {
			selectQuery += " AND product.exhibitor_id=" + exhibitor + "";
		}

		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(category)});
			// looping through all rows and adding to list

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getString(cursor.getColumnIndex("company")));
					if (cursor.getString(cursor.getColumnIndex("isFavorite")) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}

	/**
	 * Optional country substring and exhibitor filters joined with AND; with neither, every
	 * product with an exhibitor row is returned.
	 */
	public ArrayList<Product> getProductsByCountry(String country, long exhibitor) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id";

		ArrayList<String> conditions = new ArrayList<String>();
		ArrayList<String> conditionArgs = new ArrayList<String>();

		if (country != null && country.length() > 0) {
			conditions.add("exhibitor.country like ?");
			conditionArgs.add("%" + country + "%");
		}

		if (exhibitor > 0) {
			conditions.add("product.exhibitor_id=" + exhibitor);
		}

		if (!conditions.isEmpty()) {
			selectQuery += " WHERE " + TextUtils.join(" AND ", conditions);
		}
		selectQuery += " GROUP BY product.product_id ORDER BY product.title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, conditionArgs.toArray(new String[0]));
			// looping through all rows and adding to list

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					if (cursor.getString(4) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}

	/**
	 * Badge description whose type matches typeName, ASCII case aside, among rows with category_id
	 * 0; the first match or null.
	 */
	public UserBadgeDescription getUserBadgeDescription(String typeName) {
		String selectQuery = "SELECT * FROM badge WHERE type LIKE ? AND category_id=0;";
		Cursor cursor = null;
		UserBadgeDescription userBadgeDescription = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{typeName});
			if(cursor != null && cursor.moveToFirst()) {
				userBadgeDescription = new UserBadgeDescription(cursor);
			}
		} finally {
			if (cursor != null) cursor.close();
			w.unlock();
		}
		return userBadgeDescription;
	}

    /**
     * The task hands userId to getMessageContactsForExhibitor as its exhibitorId and
     * correspondentId as the visitor id to leave out.
     */
    public void getMessagesList(long userId,
                                long correspondentId,
                                OnFinishQueryCollectionListener<MessageContact> queryInterface) {
        new QueryCollectionTaskLongLong<MessageContact>(queryInterface) {
            @Override
            protected ArrayList<MessageContact> queryCollection(Long userId, Long correspondentId) {
                return getMessageContactsForExhibitor(userId, correspondentId);
            }
        }.execute(userId, correspondentId);
    }

    /**
     * One MessageContact per correspondent of userId with latest time, message count and unread
     * count; unread conversations come first, then the most recent. Example: A with 2 unread at
     * time 100, B with none at 300 and C with 1 at 200 come out C, A, B.
     */
    protected ArrayList<MessageContact> readMessagesContacts(long userId) {
        ArrayList<MessageContact> messages = new ArrayList<>();

        // count_unread counts unread messages not sent by the user, and message_income is 1 when
        // the user is the sender. MAX is the only min or max aggregate, so SQLite takes the bare
        // columns, body and message_income, from each group's latest message.
        String sql = "SELECT " +
                Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.tableColumnASCustomName("speaker", "speaker_id") +
                "," + Constants.tableColumnASCustomName("user_connection", "user_id") +
                ", MAX(time) AS message_max_time" +
                ", COUNT(message_id) AS message_count" +
                ", COUNT(CASE WHEN readed=0 AND sender_id!=" + userId + " THEN 1 ELSE null END) AS count_unread" +
                ",sender_id=" + userId + " AS message_income" +
                "," + Constants.tableColumnASCustomName("user_message", "body") +
                " FROM user_message" +
                " LEFT JOIN visitor ON user_message.sender_id=visitor.visitor_id OR user_message.receiver_id=visitor.visitor_id" +
                " LEFT JOIN speaker ON visitor.visitor_id=speaker.account_id" +
                " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id" +
                " LEFT JOIN exhibitor ON exhibitor.exhibitor_id=visitor.exhibitor_id" +
                " WHERE visitor.visitor_id!=" + userId +
                " GROUP BY visitor.visitor_id ORDER BY count_unread>0 DESC,message_max_time DESC";
        Cursor cursor = null;
        Log.d("DBHelperCommon", sql);
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null)
            for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                MessageContact contact = new MessageContact(cursor);
                messages.add(contact);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return messages;
    }

    /**
     * Starts readMessagesContacts for userId in a task and returns the task.
     */
    public AsyncTask getMessagesContacts(long userId,
                                                    OnFinishQueryCollectionListener<MessageContact> queryInterface) {
        QueryCollectionTask<MessageContact, Long> task = new QueryCollectionTask<MessageContact, Long>(queryInterface) {
            @Override
            protected ArrayList<MessageContact> queryCollection(Long userId) {
                return readMessagesContacts(userId);
            }
        };
        task.execute(userId);
        return task;
    }

    /**
     * Loads readMessages for the pair in the background, user id first.
     */
    public void getConversation(long userId,
                                long correspondentId,
                                OnFinishQueryCollectionListener<Message> queryInterface) {
        new QueryCollectionTaskLongLong<Message>(queryInterface) {
            @Override
            protected ArrayList<Message> queryCollection(Long userId, Long correspondentId) {
                return readMessages(userId, correspondentId);
            }
        }.execute(userId, correspondentId);
    }

    /**
     * Messages in which correspondentId is sender or receiver, oldest first; GROUP BY message_id
     * keeps one row per message when both sides join. message_income is 1 when userId is the
     * receiver.
     */
    protected ArrayList<Message> readMessages(long userId, long correspondentId) {
        ArrayList<Message> messages = new ArrayList<>();

        String sql = "SELECT message_id,subject,body,time,favorite" +
                ",sender_id,receiver_id" +
                ",visitor_id" +
                ",first_name" +
                ",last_name" +
                ",company" +
                ",receiver_id=" + userId + " AS message_income" +
                ",readed FROM user_message" +
                " LEFT JOIN visitor ON sender_id=visitor_id OR receiver_id=visitor_id" +
                " WHERE visitor_id = " + correspondentId +
                " GROUP BY message_id ORDER BY time ASC";
        Log.d("DBHelperCommon", ".readMessages: " + sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null)
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    Message message = new Message(cursor);
                    messages.add(message);
                }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return messages;
    }

    /**
     * Delivers queryUnreadedMessagesCount through a QueryTask.
     */
    public void getUnreadedContactsMessagesCount(long userId,
                                                 OnFinishQueryListener<Integer> queryInterface) {
        new QueryTask<Long, Integer>(queryInterface) {
            @Override
            protected Integer queryCollection(Long userId) {
                return queryUnreadedMessagesCount(userId);
            }
        }.execute(userId);
    }

    /**
     * Counts distinct senders with unread messages to the user, not messages: three unread from A
     * and one from B give 2.
     */
    protected Integer queryUnreadedMessagesCount(long userId) {

        String sql = "SELECT DISTINCT sender_id FROM user_message WHERE readed=0 AND receiver_id=" + userId;
        int result = 0;
        Cursor cursor = null;
        w.lock();
        Log.d("DBHelperCommon", ".queryUnreadedMessagesCount: " + sql);
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return result;
    }

    /**
     * 0l is only a placeholder argument; getSponsors takes none.
     */
    public void sponsors(OnFinishQueryCollectionListener<Sponsor> queryInterface) {
        new QueryCollectionTask<Sponsor, Long>(queryInterface) {
            @Override
            protected ArrayList<Sponsor> queryCollection(Long userId) {
                return getSponsors();
            }
        }.execute(0l);
    }

    /**
     * id goes through execute to obtainProductById, and the product or null is delivered.
     */
    public void getProductById(long id, OnFinishQueryListener<Product> queryInterface) {
        new QueryTask<Long, Product>(queryInterface) {
            @Override
            protected Product queryCollection(Long userId) {
                return obtainProductById(userId);
            }
        }.execute(id);
    }

    /**
     * userId 0 loads every event; any other value is used as a speaker id for
     * getAllEventBySpeakerId.
     */
    public AsyncTask getAllEventsAsync(long userId, OnFinishQueryCollectionListener<Event> queryInterface) {
        QueryCollectionTask<Event, Long> task = new QueryCollectionTask<Event, Long>(queryInterface) {
            @Override
            protected ArrayList<Event> queryCollection(Long userId) {
                return userId == 0 ? getAllEvent() : getAllEventBySpeakerId(userId);
            }
        };
        task.execute(userId);
        return task;
    }

    /**
     * The given id becomes the root Category; getExhibitorCategoriesList fills its children by
     * parent_id recursively, one locked query per node.
     */
    public void getAllExhibitorCategoriesList(long exhibitorId, OnFinishQueryListener<Category> queryInterface) {
        new QueryTask<Long, Category>(queryInterface) {
            @Override
            protected Category queryCollection(Long id) {
                Category parent = new Category(id);
                return getExhibitorCategoriesList(parent);
            }
        }.execute(exhibitorId);
    }

    /**
     * Same for product categories, with the given id as the root category.
     */
    public void getAllProductCategoriesList(long exhibitorId, OnFinishQueryListener<Category> queryInterface) {
        new QueryTask<Long, Category>(queryInterface) {
            @Override
            protected Category queryCollection(Long id) {
                Category parent = new Category(id);
                return getProductCategoriesList(parent);
            }
        }.execute(exhibitorId);
    }

    /**
     * Reads the ISO_name of the languageId row once and caches the Locale; with no row the cache
     * stays null and the query repeats on the next call.
     */
    public Locale getCurrentLocale() {
        if (currentLocale == null) {
            Cursor cursor = null;
            w.lock();
            try {
                String sql = "SELECT ISO_name FROM language" +
                        " WHERE lang_id=?;";
                cursor = getReadableDatabase().rawQuery(sql,
                        new String[]{String.valueOf(languageId)});
                if (cursor.moveToFirst())
                    currentLocale = new Locale(cursor.getString(0));
            }
            finally {
                if (cursor != null)
                    cursor.close();
                w.unlock();
            }
        }
        return currentLocale;
    }

    /**
     * Stores or replaces the given language row, then resolves the current language again in
     * either case.
     */
    public void updateLanguageFromCV(ContentValues contentValue) {
        if (contentValue != null) {
            w.lock();
            try {
                getWritableDatabase()
                        .insertWithOnConflict("language", "lang_id",
                                contentValue, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                w.unlock();
            }
        }
        updateLanguage();
    }

    /**
     * Finds the language row whose ISO_name matches the device language code, such as en, ASCII
     * case aside; with no match the id falls back to 1.
     */
    public void updateLanguage() {
        Log.d("DBHelperCommon", "updateLanguage");
        String langName = Locale.getDefault().getLanguage();
        Cursor cursor = null;
        w.lock();
        try {
            String sql = "SELECT * FROM language WHERE " +
                    "ISO_name LIKE ?;";
            // On a fresh cursor, positioned before the first row, moveToNext moves to the first
            // row, so it works as moveToFirst here.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{langName});
            // fall back to language 1 when the device language is not in the DB
            languageId = (cursor != null && cursor.moveToNext()) ? cursor.getInt(cursor.getColumnIndex("lang_id")) : 1;

            // The cache is cleared and refilled at once; getCurrentLocale takes w again, which
            // works because the write lock is reentrant for the thread holding it.
            currentLocale = null;
            getCurrentLocale();
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
    }

    /**
     * Stores the person in the background with updatePerson and delivers the Person read back.
     */
    public void updatePersonFromCode(Person person, OnFinishQueryListener<Person> queryInterface) {
        new QueryTask<Person, Person>(queryInterface) {
            @Override
            protected Person queryCollection(Person personInCollection) {
                return updatePerson(personInCollection);
            }
        }.execute(person);
    }

    /**
     * Stores a person as a visitor row. A negative id asks for a fresh local id; the row is
     * inserted when new, otherwise the existing row matching the id or either barcode is updated,
     * and the stored person is read back through getPersonById.
     */
    protected Person updatePerson(Person person) {
        long id = person.id;
        if (id < 0) {
            w.lock();
            Cursor cursor = null;
            try {
                // locally created visitors get the next free negative id
                String query = "SELECT ifnull(min(min(visitor_id,0))-1,count(1)-1)" +
                        " FROM visitor;";
                // min(visitor_id,0) with two arguments is the scalar min, and the outer min
                // aggregates it: ids 5, -3 and 12 give -3, so -4; ids 5 and 12 give 0, so -1; an
                // empty table gives NULL, and ifnull falls back to count(1)-1 = -1.
                cursor = getReadableDatabase().rawQuery(query, null);
                if (cursor.moveToFirst())
                    id = cursor.getLong(0);
            }
            finally {
                w.unlock();
                if (cursor != null)
                    cursor.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("visitor_id", id);
        cv.put("bar_code", person.barCode);
        cv.put("ext_barcode", person.extBarCode);
        cv.put("gender", person.gender);
        cv.put("first_name", person.firstName);
        cv.put("last_name", person.lastName);
        cv.put("position", person.position);
        cv.put("company", person.companyname);
        cv.put("country", person.countryname);
        cv.put("city", person.city);
        cv.put("exhibitor_id", person.exhibitorId);
        // Email, phone and website are passed through Crypt.encrypt before being stored.
        cv.put("email", Crypt.encrypt(person.email));
        cv.put("phone", Crypt.encrypt(person.phone));
        cv.put("website", Crypt.encrypt(person.web));
        w.lock();
        try {
            // CONFLICT_IGNORE returns -1 instead of throwing when the row clashes with an existing
            // key or unique value, which signals that an update is needed.
            int res = (int) getWritableDatabase()
                    .insertWithOnConflict("visitor", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            if (res == -1) {
                // visitor_id is removed so the update keeps the id of the row it finds, which may
                // match by id or by either barcode; both barcodes are bound as where arguments and
                // must be non-null here.
                cv.remove("visitor_id");
                String whereString = "visitor_id=? OR " +
                        "bar_code=? OR " +
                        "ext_barcode=?";
                String[] whereArgs = {Long.toString(id), cv.getAsString("bar_code"), cv.getAsString("ext_barcode")};
                getWritableDatabase().update("visitor", cv, whereString, whereArgs);
            }
            // getPersonById takes w again while this method holds it, which the reentrant lock
            // allows.
            return getPersonById(id);
        }
        finally {
            w.unlock();
        }
    }

    /**
     * Stores the scan in the background and reports completion with a null result.
     */
    public void storeScannedBadge(Badge badge, OnFinishQueryListener<Void> queryInterface) {
        new QueryTask<Badge, Void>(queryInterface) {
            @Override
            protected Void queryCollection(Badge badge) {
                addScannedVisitor(badge);
                return null;
            }
        }.execute(badge);
    }

    /**
     * Inserts the scan under a fresh negative id, reads that id into badge.id and links each of
     * the badge's products to it in user_product4scan; SQLite errors are logged and swallowed.
     */
    protected void addScannedVisitor(Badge badge) {
        // locally stored scans get the next free negative scan_id
        String sql = "INSERT OR REPLACE INTO user_scan" +
                " (scan_id" +
                ",visitor_id" +
                ",time" +
                ",hot" +
                ",notes" +
                ",statusNew" +
                ",contacted" +
                ",category" +
                ")" + "select min(ifnull(min(" +
                "scan_id), 0),0)-1,?,?,?,?,?,?,?" +
                " from user_scan";
        w.lock();
        try {
            // New id examples: scan ids 10, -1 and -2 give min(-2,0)-1 = -3; only 10 gives
            // min(10,0)-1 = -1; an empty table gives ifnull(NULL,0), also -1. The values follow
            // the column list after scan_id, with the flags as 1 or 0.
            String[] bindArgs = {
                    Long.toString(badge.person.id),
                    Long.toString(badge.time),
                    Integer.toString(badge.hot),
                    badge.notes,
                    Integer.toString(badge.statusNew ? 1 : 0),
                    Integer.toString(badge.contacted ? 1 : 0),
                    Integer.toString(badge.categoryId)
            };
            getWritableDatabase().execSQL(sql, bindArgs);
            // The new row has the smallest id; the badge keeps it, so a server id can replace it
            // later, and its products are kept for a later send.
            badge.id = android.database.DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT min(scan_id) FROM user_scan", null);
            // One link row per product; a badge without products gets no links.
            for (Product product : badge.products) {
                getWritableDatabase().execSQL("INSERT INTO user_product4scan (scan, product) VALUES (?,?)", new Object[]{badge.id, product.id});
            }
        }
        catch (SQLiteException s) {
            Log.e("DBHelperCommon", "addScannedVisitor", s);
        }
        finally {
            w.unlock();
        }
    }

    /**
     * oldScanId is captured at call time, before the task starts, so the rename uses the id the
     * badge had then even if badge.id changes meanwhile; the callback receives newScanId.
     */
    public void updateScannedBadge(final long newScanId,
                                   final Badge badge,
                                   OnFinishQueryListener<Long> queryInterface) {

        final long oldScanId = badge.id;
        new QueryTask<Long, Long>(queryInterface) {
            @Override
            protected Long queryCollection(Long object) {
                updateScannedVisitor(newScanId, oldScanId);
                return newScanId;
            }
        }.execute(0l);
    }

    protected void updateScannedVisitor(long newScanId, long oldScanId) {
        // A user sync may already have brought the scan under its server id; the local row, which
        // holds the lead details, replaces that one.
        String sql = "UPDATE OR REPLACE user_scan" +
                " SET scan_id=? " +
                "WHERE scan_id=?";
        w.lock();
        try {
            // Both statements use the same pair, so the scan row and its product links move
            // together from oldScanId to newScanId, for example from -3 to 512.
            Long[] bindArgs = {newScanId, oldScanId};
            getWritableDatabase().execSQL(sql, bindArgs);
            getWritableDatabase().execSQL("UPDATE user_product4scan SET scan=? WHERE scan=?", bindArgs);
        }
        catch (SQLiteException s) {
            Log.e("DBHelperCommon", "updateScannedVisitor", s);
        }
        finally {
            w.unlock();
        }
    }

    /**
     * Collects the locally created scans, those with negative scan_id, together with their
     * products for sending. The query returns one row per scan and linked product; the loop starts
     * a new Badge whenever the scan id changes and adds a Product for each row that has one.
     */
    public List<Badge> getBadgesToSend() {
        List<Badge> badges = new ArrayList<>();
        String sql = "SELECT " +
                Constants.tableColumnASCustomName("user_scan", "scan_id") +
                "," + Constants.tableColumnASCustomName("user_scan", "time") +
                "," + Constants.tableColumnASCustomName("user_scan", "hot") +
                "," + Constants.tableColumnASCustomName("user_scan", "notes") +
                "," + Constants.tableColumnASCustomName("user_scan", "statusNew") +
                "," + Constants.tableColumnASCustomName("user_scan", "contacted") +
                "," + Constants.tableColumnASCustomName("user_scan", "category") +
                "," + Constants.tableColumnASCustomName("product", "product_id") +
                "," + Constants.tableColumnASCustomName("product", "title") +
                "," + Constants.tableColumnASCustomName("product", "description") +
                ", ep.company AS ex_company" +
                "," + Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.TABLE_EXHIBITOR_COLUMNS +
                "," + Constants.TABLE_SPEAKER_COLUMNS +
                ",COUNT(user_id) AS isFavorite" +
                " FROM user_scan" +
                " JOIN visitor ON visitor.visitor_id=user_scan.visitor_id" +
                " LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id" +
                " LEFT JOIN exhibitor ON exhibitor.account=user_scan.visitor_id" +
                " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id" +
                " LEFT JOIN user_product4scan ON user_scan.scan_id=user_product4scan.scan" +
                " LEFT JOIN product ON user_product4scan.product=product.product_id" +
                " LEFT JOIN exhibitor ep " +
                " ON ep.exhibitor_id=product.exhibitor_id" +
                " WHERE user_scan.scan_id<0" +
                " GROUP BY user_scan.scan_id,user_product4scan.product" +
                " ORDER BY user_scan.time DESC," +
                "user_scan.scan_id DESC";
        Log.d("DBHelperCommon", "sql: " + sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                // Local ids start at -1, so 0 marks that no scan has been read yet.
                long scan_id = 0;
                List<Product> products = new ArrayList<>();
                // Rows of one scan are adjacent because they share both sort keys, time and
                // scan_id. Example: scan -1 with products 4 and 9 and scan -2 with none give two
                // badges, the first with two products and the second with an empty list.
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    long id = cursor.getInt(0);
                    if (scan_id != id) {
                        Badge badge = new Badge(cursor);
                        products = new ArrayList<>();
                        badge.products = products;
                        scan_id = id;
                        badges.add(badge);
                    }
                    // A scan without products still yields one row from the LEFT JOINs, with a
                    // NULL product id, which adds no Product.
                    if (!cursor.isNull(cursor.getColumnIndex(Constants.tableColumnCustomName("product", "product_id"))))
                        products.add(new Product(cursor));
                }
            }
        }
        catch (SQLiteException s) {
            // SQLite errors are logged, and the badges collected so far are returned.
            Log.e("DBHelperCommon", "getBadgesToSend", s);
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return badges;
    }

    /**
     * A null or empty list returns an empty result without a query. Otherwise speakers with at
     * least one event in the listed categories, once each, in name order; the ids are joined into
     * the IN list, so [3, 7] gives IN (3,7).
     */
    public ArrayList<Speaker> getSpeakersByCategories(List<Long> tracksList) {
        ArrayList<Speaker> speakers = new ArrayList<>();
        if (tracksList != null && tracksList.size() > 0) {
            String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS +
                    " FROM speaker" +
                    " LEFT JOIN user_connection" +
                    " ON speaker.account_id=" +
                    "user_connection.user_id" +
                    " JOIN relation_event_speaker ON " +
                    "relation_event_speaker.speaker_id=" +
                    "speaker.speaker_id" +
                    " JOIN event" +
                    " ON event.event_id=" +
                    "relation_event_speaker.event_id" +
                    " WHERE event.category_id" +
                    " IN (" + TextUtils.join(",", tracksList) + ")" +
                    " GROUP BY speaker.speaker_id" +
                    " ORDER BY " +
                    "speaker.last_name COLLATE LOCALIZED," +
                    "speaker.first_name COLLATE LOCALIZED";
            Cursor cursor = null;
            w.lock();
            try {
                cursor = getReadableDatabase().rawQuery(sql, null);
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    Speaker speaker = new Speaker(cursor);
                    speakers.add(speaker);
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
                w.unlock();
            }
        }
        return speakers;
    }

    /**
     * tracksList is captured by the task; 0l is only a placeholder argument.
     */
    public AsyncTask getEventsByCategoriesAsync(final List<Long> tracksList, OnFinishQueryCollectionListener<Event> queryInterface) {
        QueryCollectionTask<Event, Long> task = new QueryCollectionTask<Event, Long>(queryInterface) {
            @Override
            protected ArrayList<Event> queryCollection(Long userId) {
                return getEventsByCategoriesId(tracksList);
            }
        };
        task.execute(0l);
        return task;
    }

    /**
     * Same pattern for speakers, with tracksList captured and 0l as placeholder.
     */
    public AsyncTask getSpeakersByCategoriesAsync(final List<Long> tracksList, OnFinishQueryCollectionListener<Speaker> queryInterface) {
        QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(queryInterface) {
            @Override
            protected ArrayList<Speaker> queryCollection(Long userId) {
                return getSpeakersByCategories(tracksList);
            }
        };
        task.execute(0l);
        return task;
    }

    /**
     * eventId above 0 loads that event's speakers, the task argument carrying the same id;
     * otherwise every speaker is loaded.
     */
    public AsyncTask getAllSpeakersAsync(final long eventId, OnFinishQueryCollectionListener<Speaker> queryInterface) {
        QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(queryInterface) {
            @Override
            protected ArrayList<Speaker> queryCollection(Long userId) {
                return eventId > 0 ? obtainSpeakersByEventId(userId) : getAllSpeaker();
            }
        };
        task.execute(eventId);
        return task;
    }
}
