package com.melvitra.customerportal;

import android.content.Context;
import android.content.Intent;

import com.melvitra.notification.Notifications;

/**
 * Parser used when the app passes none: the library's publisher, and the app's launch activity as
 * receiver.
 */
final class DefaultCloudMessageParser extends AbstractCloudMessageParser {

  DefaultCloudMessageParser(Context context, boolean isDebugMode) {
    super(context, isDebugMode);
  }

  @Override
  protected Notifications.Publisher getNotificationPublisher(String tag, Notifications.Publisher defaultPublisher) {
    return defaultPublisher;
  }

  @Override
  protected Intent getReceiverActivityIntent(Context context) {
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }
}
