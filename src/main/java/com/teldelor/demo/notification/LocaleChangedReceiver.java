/*
 * On any broadcast it receives, tells the app's database helper to update its language, provided
 * the helper exists.
 */
package com.teldelor.demo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldelor.demo.tools.AppDelegate;

public class LocaleChangedReceiver extends BroadcastReceiver {

  static final String TAG = "LocaleChangedReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "onReceive");

    // Skipped when the helper has not been created yet.
    if (AppDelegate.getInstance().dbHelper != null) {
      AppDelegate.getInstance().dbHelper.updateLanguage();
    }
  }
}
