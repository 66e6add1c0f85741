/*
 * Handles a dismissed notification's broadcast: reads the message id extra and, only when it is
 * present and non-empty, reports DISMISSED for it with no action through a new
 * NotificationTracker.
 */
package com.melvitra.customerportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives a notification's delete intent and tracks the message as dismissed.
 */
public final class NotificationDismissReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    final String messageId = intent.getStringExtra("com.melvitra.customerportal.notification.MESSAGE_ID");
    if (!TextUtils.isEmpty(messageId)) {
      new NotificationTracker(context).track(context, messageId, Tracking.Status.DISMISSED, null);
    }
  }
}
