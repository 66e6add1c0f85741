/*
 * Turns a notification launch intent into ActionData for the app's OnNotificationActionHandler,
 * and copies push extras onto another intent. handleIntent requires the action extra, gathers
 * every String extra into a data map and returns the handler's answer. forwardPushIntentData
 * copies String extras only.
 */
package com.melvitra.notification;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class NotificationHandler
        implements Notifications.Handler {

  private static final String TAG = "NotificationHandler";

  @Override
  public boolean handleIntent(final Intent intent, final OnNotificationActionHandler handler) {
    final String action  = intent.getStringExtra("com.melvitra.customerportal.notification.ACTION");
    final Map<String, String> data = new HashMap<>();
    // Without the action extra nothing is collected, the handler is not called and false is
    // returned.
    if (action == null) {
      return false;
    }
    if (intent.getExtras() != null) {
      for (String key : intent.getExtras().keySet()) {
        final Object value = intent.getExtras().get(key);
        if (value instanceof String) {
          data.put(key, (String) value);
        } else if(value instanceof ComponentName) {
          Log.i(TAG,"Target activity " + value);
        } else {
          Log.w(TAG,"Object ?" + value );
        }
      }
    } else {
      Log.e(TAG, "| Extras   " + intent.getExtras());
    }
    Log.e(TAG, "| Action " + action);
    Log.e(TAG, "| Data   " + data);

    return handler.onNotificationAction(new ActionData() {
      @Override
      public Map<String, String> data() {
        return data;
      }

      @Override
      public String action() {
        return action;
      }
    });
  }

  @Override
  public void forwardPushIntentData(Intent intent, Intent pushIntent) {

    final Bundle bundle = pushIntent.getExtras();
    if (bundle == null) {
      return;
    }
    for (final String key : bundle.keySet()) {
      final Object value = bundle.get(key);
      if (value instanceof String) {
        Log.d(TAG, String.format("%s %s (%s)", key, value, value.getClass().getName()));
        intent.putExtra(key, (String) value);
      }
    }
    // setFlags replaces any flags already on the intent with CLEAR_TOP alone, and this line is not
    // reached when the push intent has no extras.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }
}
