/*
 * Trampoline activity placed in front of a notification's real target. getLaunchIntent stores the
 * intended component in an extra and redirects the intent here. On first creation the activity
 * records an opened tracking event and cancels the notification by its numeric id. It then starts
 * the stored component with the same intent, unless that component belongs to another package.
 */
package com.melvitra.customerportal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

/**
 * Proxy activity to intercept notification side effects
 */
public final class NotificationProxy
        extends Activity {
  private static final String TAG = "NotificationProxy";

  public static Intent getLaunchIntent(final Context context, final Intent intent) {
    // The original component must be saved before the next line overwrites it, because onCreate
    // reads it back from this extra.
    intent.putExtra("com.melvitra.customerportal.COMPONENT", intent.getComponent());
    intent.setComponent(new ComponentName(context, NotificationProxy.class));
    return intent;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped on recreation from saved state, so a restored proxy does not track, cancel or
    // relaunch a second time.
    if (savedInstanceState == null) {
      final Intent intent = getIntent();
      this.trackNotification(intent);
      this.cancelNotification(intent);
      final ComponentName component = intent.getParcelableExtra("com.melvitra.customerportal.COMPONENT");
      if (component != null && !getPackageName().equals(component.getPackageName())) {
        Log.w(TAG, "Ignoring launch of foreign component " + component);
        return;
      }
      intent.setComponent(component);
      startActivity(intent);
    }
  }

  private void cancelNotification(final Intent intent) {
    try {
      final String id = intent.getStringExtra("com.melvitra.customerportal.notification.ID");
      if (!TextUtils.isEmpty(id)) {
        // The id arrives as a string; a non-numeric value throws NumberFormatException, which is
        // caught below and only logged.
        NotificationManagerCompat.from(this).cancel(Integer.parseInt(id));
      }
    } catch (final NumberFormatException e) {
      Log.w(TAG, "No notification id to cancel ", e);
    }
  }

  private void trackNotification(final Intent intent) {
    final String messageId = intent.getStringExtra("com.melvitra.customerportal.notification.MESSAGE_ID");

    if (!TextUtils.isEmpty(messageId)) {
      final Tracking tracking = new NotificationTracker(this);
      tracking.track(this, messageId, "opened", intent.getStringExtra("com.melvitra.customerportal.notification.ACTION"));
    }
  }
}
