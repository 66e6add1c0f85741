/*
 * Turns an incoming cloud message into a system notification and reports tracking events for it.
 * onCloudMessage logs the message, tracks it as "received" and, unless a subclass vetoes it,
 * starts a PrepareNotificationData task. That task parses the "interaction" JSON and downloads the
 * "imageurl" and "iconurl" bitmaps off the main thread. When the task finishes, the shared
 * notificationReadyListener builds the title, text, style and content intent, publishes through
 * the publisher the subclass chooses, and tracks "disabled" when publishing does not succeed.
 * Subclasses supply the publisher and the receiver activity intent, and may override the veto and
 * the after-publish hooks.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.melvitra.notification.Notifications;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class AbstractCloudMessageParser implements CloudMessageParser<RemoteMessage> {

  private static final String TAG = "AbstractMessageParser";

  private final Context context;
  private final boolean isDebugMode;
  /**
   * Runs from PrepareNotificationData.onPostExecute on the main thread; bitmaps has two slots,
   * image then icon, and either may be null.
   */
  private final NotificationReadyListener notificationReadyListener = new NotificationReadyListener() {
    @Override
    public void onNotificationReady(final Map<String, String> data, final List<Notifications.Actions> interactionList, Bitmap[] bitmaps) {
      if (isDebugMode) {
        Log.i(TAG, "[onNotificationReady] data: " + data + ", interactions: " + interactionList + ", bitmaps: " + bitmaps);
      }
      final Intent contentIntent = createContentIntent(interactionList);
      String title = data.get("title");
      // Missing or empty fields fall back: the title becomes "Notification" and the message an
      // empty string.
      if (TextUtils.isEmpty(title)) {
        title = "Notification";
      }
      String message = data.get("message");
      if (TextUtils.isEmpty(message)) {
        message = "";
      }
      // A downloaded image selects the big-picture layout, with the icon as the large icon when
      // expanded; without an image the message goes into a big-text layout. Example: imageurl is
      // set but its download failed, so bitmaps[0] is null and big-text is used.
      final NotificationCompat.Style style =
          bitmaps[0] != null ?
          new NotificationCompat.BigPictureStyle()
              .bigPicture(bitmaps[0])
              .bigLargeIcon(bitmaps[1])
              .setBigContentTitle(title)
          :
              new NotificationCompat.BigTextStyle()
              .setBigContentTitle(title)
              .bigText(message);

      // A null tag lets the subclass pick its publisher with no tag; the payload map goes along
      // with an empty Bundle and the parsed interactions.
      final Notifications.PublishResult result =
          getNotificationPublisher(null).publish(
              title,
              message,
              style,
              contentIntent,
              NotificationCompat.PRIORITY_HIGH,
              NotificationCompat.DEFAULT_ALL,
              true,
              new Bundle(), data,
              interactionList);
      Log.i(TAG, "Result " + result);

      onNotificationPublished(result);

      // Any publish state other than PUBLISHED is tracked as "disabled" for the message id. This
      // comes in addition to the "received" event sent when the message arrived.
      if (result.state() != Notifications.NotificationState.PUBLISHED) {
        String messageId = data.get("msgid");
        if (messageId == null || TextUtils.isEmpty(messageId)) {
          Log.w(TAG, "[trackMessage] Unable to track message without id.");
        } else {
          new NotificationTracker(getContext())
              .track(
                  getContext(),
                  messageId,
                  "disabled",
                  null);
        }
      }
    }
  };

  protected AbstractCloudMessageParser(Context context, boolean isDebugMode) {
    this.context = context;
    this.isDebugMode = isDebugMode;
  }

  /**
   * Final, so every subclass keeps this order: log, track receipt, then ask
   * preventNotificationPublishing before any parsing or downloading. Receipt is tracked even when
   * publishing is prevented.
   */
  @Override
  public final void onCloudMessage(RemoteMessage message) {
    logMessage(message);
    trackMessage(message);
    if (!preventNotificationPublishing(message)) {
      parseMessage(message);
    } else {
      if (isDebugMode) {
        Log.w(TAG, "Prevented notification publishing for " + message);
      }
    }
  }

  /**
   * Hook for subclasses to suppress the notification; the default always allows it.
   */
  protected boolean preventNotificationPublishing(RemoteMessage message) {
    Log.v(TAG, "Not preventing publishing for " + message);
    return false;
  }

  /**
   * Only starts the task; the notification is built later in notificationReadyListener once the
   * downloads finish.
   */
  private void parseMessage(RemoteMessage message) {
    final Map<String, String> data = message.getData();
    final PrepareNotificationData task = new PrepareNotificationData(data, notificationReadyListener);
    task.execute();
  }

  /**
   * The first interaction whose name is empty or "default" (any case) becomes the tap action: its
   * action and its custom key-value pairs are put as extras on the receiver activity intent.
   * Example: [{name:"share"}, {name:"DEFAULT", action:"open"}] sets "open" as the action extra.
   * With no match, the interactions add no extras. The method returns what
   * NotificationProxy.getLaunchIntent gives for that intent.
   */
  private Intent createContentIntent(List<Notifications.Actions> interactionList) {
    final Intent contentIntent = getReceiverActivityIntent(getContext());
    for (Notifications.Actions interaction : interactionList) {
      if (TextUtils.isEmpty(interaction.name) || "default".equalsIgnoreCase(interaction.name)) {
        contentIntent.putExtra("com.melvitra.customerportal.notification.ACTION", interaction.action);
        if (interaction.custom != null && !interaction.custom.isEmpty()) {
          for (Map.Entry<String, String> entry : interaction.custom.entrySet()) {
            contentIntent.putExtra(entry.getKey(), entry.getValue());
          }
        }
        // Stops at the first match, so later default entries never overwrite its extras.
        break;
      }
    }
    return NotificationProxy.getLaunchIntent(context, contentIntent);
  }


  /**
   * Fire and forget tracking.
   */
  private void trackMessage(RemoteMessage message) {
    Map<String, String> data = message.getData();
    // Messages without a "msgid" are logged and not tracked; the "disabled" event follows the same
    // rule.
    String messageId = data.get("msgid");
    if (messageId == null || TextUtils.isEmpty(messageId)) {
      Log.w(TAG, "[trackMessage] Unable to track message without id.");
    } else {
      new NotificationTracker(getContext())
          .track(
              getContext(),
              messageId,
              "received",
              null);
    }
  }

  private void logMessage(RemoteMessage message) {
    // All output is skipped outside debug mode.
    if (!isDebugMode) {
      return;
    }
    Log.v(TAG, "[logMessage] " + message);
    Log.v(TAG, "[logMessage] from " + message.getFrom());
    Log.v(TAG, "[logMessage] to " + message.getTo());
    Log.v(TAG, "[logMessage] id " + message.getMessageId());
    Log.v(TAG, "[logMessage] type " + message.getMessageType());
    Log.v(TAG, "[logMessage] priority " + message.getPriority());
    for (String key : message.getData().keySet()) {
      String value = message.getData().get(key);
      Log.v(TAG, "[logMessage] key: " + key + ", value:" + value);
    }
    Log.v(TAG, "[logMessage] notification " + message.getNotification());
  }


  protected Context getContext() {
    return context;
  }

  /**
   * Builds the default publisher with the library channel and the fallback icon and color, then
   * lets the subclass return it or a replacement for the tag.
   */
  private Notifications.Publisher getNotificationPublisher(String tag) {
    Notifications.Publisher defaultPublisher = Notifications.publisher(
        context,
        "Customer Portal Notifications",
        "Notifications",
        "Channel Id",
        NotificationManagerCompat.IMPORTANCE_DEFAULT,
        R.drawable.ic_notification_fallback,
        R.color.notification_fallback);
    return getNotificationPublisher(tag, defaultPublisher);
  }

  /**
   * Receives the default so that implementations can return it unchanged.
   */
  protected abstract Notifications.Publisher getNotificationPublisher(String tag, Notifications.Publisher defaultPublisher);

  protected abstract Intent getReceiverActivityIntent(Context context);


  @Nullable
  private static Bitmap loadBitmapFromUrl(String url) {
    Bitmap bitmap = null;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoInput(true);
      connection.connect();
      try (InputStream inputStream = connection.getInputStream()) {
        bitmap = BitmapFactory.decodeStream(inputStream);
      } finally {
        // Runs after try-with-resources has closed the stream, whether decoding succeeded or
        // threw.
        connection.disconnect();
      }
    } catch (Exception e) {
      Log.w(TAG, "[loadBitmapFromUrl] Error loading bitmap, url: " + url, e);
    }
    return bitmap;
  }

  /**
   * Called after every publish attempt, before the "disabled" tracking; does nothing by default.
   */
  protected void onNotificationPublished(Notifications.PublishResult result) {}

  /**
   * A new task is created for each message. It fills interactions in doInBackground and hands the
   * list, with the bitmaps, to the listener in onPostExecute.
   */
  private static class PrepareNotificationData extends AsyncTask<Void, Void, Bitmap[]> {

    private static final String TAG = "PrepareNotificationData";

    private final Map<String, String> data;
    private final NotificationReadyListener listener;
    private final List<Notifications.Actions> interactions = new ArrayList<>();
    private final String imageUrl;
    private final String iconUrl;

    PrepareNotificationData(final Map<String, String> data, final NotificationReadyListener listener) {
      this.data = data;
      this.listener = listener;
      this.imageUrl = data.get("imageurl");
      this.iconUrl = data.get("iconurl");
    }

    @Override
    protected Bitmap[] doInBackground(Void... unused) {
      try {
        // Any exception while parsing is logged and leaves the list empty, so the notification is
        // still built, without actions.
        final String rawInteractions = data.get("interaction");
        final Notifications.Actions[] interactionList = new Gson().fromJson(rawInteractions, Notifications.Actions[].class);
        interactions.addAll(Arrays.asList(interactionList));
        Log.i(TAG, "[onCloudMessage] interactionList " + interactions);
      } catch (Exception e) {
        Log.e(TAG, "[onCloudMessage] interactionList", e);
      }
      // Slot 0 holds the big image and slot 1 the icon; an empty URL leaves its slot null and
      // makes no request.
      Bitmap[] bitmaps = new Bitmap[2];
      if (!TextUtils.isEmpty(imageUrl)) {
        bitmaps[0] = loadBitmapFromUrl(imageUrl);
      }
      if (!TextUtils.isEmpty(iconUrl)) {
        bitmaps[1] = loadBitmapFromUrl(iconUrl);
      }
      return bitmaps;
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
      // Exceptions from building or publishing the notification are logged here instead of being
      // thrown on the main thread.
      try {
        listener.onNotificationReady(data, interactions, bitmaps);
      } catch (Exception e) {
        Log.e(TAG, "listener.onNotificationReady failed", e);
      }
    }
  }

  public interface NotificationReadyListener {
    void onNotificationReady(Map<String, String> data, List<Notifications.Actions> interactionList, Bitmap[] bitmaps);
  }

}
