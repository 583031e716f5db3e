/*
 * Stores analytics events in a local SQLite table and hands them out in send batches. saveInfo
 * adds a row with prepared set to 0. getInfoForSend groups all such rows by account and then
 * stamps them with the batch timestamp in seconds. The caller then passes that timestamp to
 * cleanForTimeStamp to delete the batch, or to retryPreparedRows to put it back in the queue.
 */
package com.teldelor.demo.analytic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.tools.DBHelperCommon;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "AnalyticDBHelper";

    protected Context context;
    public SQLiteDatabase database;
    private static final String SQL_FILE = "analytic.sql";

    private static final int DB_VERSION = 1;

    private static final String ANALYTICS_TABLE = "analytics";

    // user account id
    private static final String ACCOUNT_ID_COLUMN = "account_id";

    // site page code
    private static final String PAGE_COLUMN = "page";

    // element id (if site page suppose to have element id)
    private static final String ELEMENT_COLUMN = "element_id";

    // time at which the event occurred, for sending statistics
    private static final String TIME_COLUMN = "time";

    // 0 - for send, not 0 - prepared for send, don't add into package and add into queue
    private static final String PREPARED_COLUMN = "prepared";


    public AnalyticDBHelper(Context context) {
        super(context, "analytics.db", null, DB_VERSION);
        this.context = context;

        // Opening a readable and then a writable handle creates or opens the file at construction.
        // A SQLiteException is logged and sent to Crashlytics, and database stays unset.
        try {
            SQLiteDatabase readDB = this.getReadableDatabase();
            if (readDB != null) {
                readDB.close();
            }

            this.database = this.getWritableDatabase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table schema comes from an SQL script in the app assets, which runs once when the
        // database file is first created.
        DBHelperCommon.execSqlFromAssetsFile(context, SQL_FILE, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveInfo(AnalyticData info) {
        ContentValues v = new ContentValues();
        v.put(ACCOUNT_ID_COLUMN, info.getAccountId());
        v.put(PAGE_COLUMN, info.getPage());

        long elementId = info.getElementId();
        // An element id of 0 or less is not stored, so the column stays null; it is read back
        // later as 0.
        if (elementId > 0) {
            v.put(ELEMENT_COLUMN, String.valueOf(elementId));
        }

        database.beginTransaction();
        try {
            long count = database.insert(ANALYTICS_TABLE, null, v);
            Log.d(TAG, "inserted " + count + " rows");
            database.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when no unprepared rows exist. The batch timestamp is taken in whole seconds
     * before the query, so the package and the rows share one key.
     */
    public AnalyticApplicationData getInfoForSend() {
        long preparedTimeStamp = (new Date()).getTime() / 1000;
        String query = "SELECT * FROM " + ANALYTICS_TABLE + " WHERE " + PREPARED_COLUMN + "=0;";
        Cursor cursor = database.rawQuery(query, null);
        AnalyticApplicationData appData = null;

        if (cursor.getCount() > 0) {
            Map<Long, AnalyticAccountData> usersData = new HashMap<>();
            boolean move = cursor.moveToFirst();
            while (move) {
                // Columns are read by position: 1 account id, 2 page, 3 element id, 4 event time.
                // The table's column order must match these positions.
                Long accountId = cursor.getLong(1);
                AnalyticAccountData usrData = usersData.get(accountId);
                if (null == usrData) {
                    usrData = new AnalyticAccountData(accountId);
                    usersData.put(accountId, usrData);
                }

                AnalyticSendInfo data = new AnalyticSendInfo(cursor.getString(2), cursor.getLong(3), cursor.getLong(4));
                usrData.list.add(data);
                move = cursor.moveToNext();
            }

            appData = new AnalyticApplicationData(preparedTimeStamp);
            appData.list.addAll(usersData.values());
        }

        cursor.close();

        // After reading, every row with prepared = 0 is stamped with this batch's timestamp, which
        // keeps it out of the next batch until it is deleted or reset.
        ContentValues cv = new ContentValues();
        cv.put(PREPARED_COLUMN, preparedTimeStamp);

        database.update(ANALYTICS_TABLE, cv, PREPARED_COLUMN + "=?", new String[]{String.valueOf(0)});
        return appData;
    }

    /**
     * Deletes only the rows stamped with this timestamp, after their batch was sent.
     */
    public void cleanForTimeStamp(long timestamp) {
        Log.d(TAG, "clean for time: " + timestamp);
        database.delete(ANALYTICS_TABLE, PREPARED_COLUMN + "=?", new String[]{Long.toString(timestamp)});
    }

    /**
     * Resets this batch's rows to 0, so the next getInfoForSend picks them up again.
     */
    public void retryPreparedRows(long timestamp) {
        Log.d(TAG, "retryPreparedRows " + timestamp);
        ContentValues cv = new ContentValues();
        cv.put(PREPARED_COLUMN, 0);

        database.update(ANALYTICS_TABLE, cv, PREPARED_COLUMN + "=?", new String[]{Long.toString(timestamp)});
    }
}
