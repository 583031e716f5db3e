/*
 * Receives SHOW and CANCEL alarm broadcasts and forwards their action and extras to
 * EventNotificationService, so the service, not the receiver, does the work.
 */
package com.teldelor.demo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ReminderReceiver extends BroadcastReceiver {
    private final static String TAG = "ReminderReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "receiver has received alarm intent");
        Intent myIntent = new Intent(context, EventNotificationService.class);
        // A null intent still starts the service, just without an action or extras.
        if (intent != null) {
            Log.d(TAG, "intent: " + intent);
            Bundle extras = intent.getExtras();
            Log.d(TAG, "extras: " + extras);

            // Copying the extras passes the parcelled event on under the same key.
            myIntent.putExtras(extras);

            String action = intent.getAction();
            Log.d(TAG, "action: " + action);

            myIntent.setAction(action);
        }
        context.startService(myIntent);

    }
}
