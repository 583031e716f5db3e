/*
 * Keeps one shared helper per process and replaces it whenever a different exhibition id is
 * requested.
 */
package com.teldelor.demo.tools;

import android.content.Context;

public class DBHelper extends DBHelperCommon {

    private static final String TAG = "DBHelper";
    private static DBHelper instance;

    public static synchronized DBHelper getHelper(Context context, long exId) {
        // Callers that obtained the previous instance keep their reference to it after a
        // replacement.
        if (instance == null || exId != instance.exhibitionId) {
            instance = new DBHelper(context, exId);
        }
        return instance;
    }

    public DBHelper(Context context, long exId) {
        super(context, exId);
    }

}
