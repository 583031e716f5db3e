/*
 * Handles a broadcast by starting EventNotificationService with the ALARM_UPDATE action and then
 * asking AppDelegate to refresh the exhibition information.
 */
package com.teldelor.demo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldelor.demo.tools.AppDelegate;

public class UpdateAlarmReceiver extends BroadcastReceiver {
    private final static String TAG = "UpdateAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        Intent myIntent = new Intent(context, EventNotificationService.class);
        // The service is started before the refresh is requested; the two calls do not wait on
        // each other.
        myIntent.setAction("com.teldelor.demo.notification.action.ALARM_UPDATE");
        context.startService(myIntent);

        // The listener's empty callback means nothing happens here once the update finishes.
        AppDelegate.getInstance().updateExhibitionInfo(new AppDelegate.UpdateListener() {
            @Override
            public void onFinishUpdate() {
            }
        });

    }
}
