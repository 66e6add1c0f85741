package com.melvitra.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.melvitra.customerportal.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Publishes notifications to one channel set at construction. Each publish call first recreates
 * the channel and its group. It then refuses to post if the app's notifications are off or the
 * channel's importance is NONE, and reports which case applied in the result.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
final class NotificationPublisher implements Notifications.Publisher {

    private static final String TAG = "Notifications.Publisher";

    // the last notification id given out
    private static final AtomicInteger lastNotificationId = new AtomicInteger();

    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationManagerCompat notificationManagerCompat;

    /**
     * Name of the channel
     */
    private final String channelName;

    /**
     * Id of the channel
     */
    private final String channelId;

    /**
     * Name of the channel group (falls back to the resources)
     */
    private final String channelGroupName;

    /**
     * Importance of the channel
     */
    private final int channelImportance;

    /**
     * Notification icon
     */
    private final int notificationIconResId;

    /**
     * Notification icon color
     */
    private final int notificationColorId;

    /**
     * Constructs the publisher to publish the notifications
     * @param context The context used to build and publish the notifications
     * @param channelGroupName The name of the channel group, or {@code null} to use the default name
     * @param channelName The name of the channel
     * @param channelId The id of the channel
     * @param channelImportance The importance of the channel
     * @param notificationIconResId The icon resource id for the notification
     * @param notificationColorId The color id for the notification
     */
    NotificationPublisher(Context context, String channelGroupName,  String channelName, String channelId, Integer channelImportance, Integer notificationIconResId, Integer notificationColorId) {
        this.context = context;
        // The platform manager serves the channel and group APIs. The compat manager answers the
        // enabled check on every API level.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(context);

        //noinspection ConstantConditions
        this.channelGroupName = channelGroupName != null ? channelGroupName : context.getString(R.string.default_notification_channel_group_name);

        this.channelName = channelName;
        this.channelId = channelId;
        // The Integer parameters are unboxed here, so a null importance, icon or color id throws
        // NullPointerException at construction.
        this.channelImportance = channelImportance;

        this.notificationIconResId = notificationIconResId;
        this.notificationColorId = notificationColorId;
    }

    /**
     * Creates (or updates) the notification channel with the addressed importance inside the channel group
     */
    private void createChannelIfNecessary(String channelId, String channelName, Integer channelImportance) {
        // notification channels are supported since Android Oreo (SDK 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // This runs on every publish, so the group is registered before the channel that
                // refers to it. Repeating the calls with the same ids creates no duplicates.
                final NotificationChannelGroup group = createNotificationChannelGroupIfNecessary();

                final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
                notificationChannel.setDescription(context.getString(R.string.default_notification_channel_description));
                notificationChannel.setGroup(group.getId());
                notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Creates a notification group if necessary
     * @return the created notification channel group
     */
    private NotificationChannelGroup createNotificationChannelGroupIfNecessary() {
        // The group id is fixed, so every publisher shares one group. channelGroupName only sets
        // its display name, and the name from the latest publish wins.
        String groupId = "channel-group-notifications-id";

        // channel group
        final NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(groupId, channelGroupName);

        // NotificationChannelGroup.setDescription exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notificationChannelGroup.setDescription(context.getString(R.string.default_notification_channel_group_description));
        }

        // Despite the method name, the group is created or updated unconditionally on each call.
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);

        return notificationChannelGroup;
    }

    /**
     * Provides information if the notifications are enabled.
     */
    private boolean areNotificationsEnabled() {
        // False when the user has switched off all notifications for the app, independent of any
        // channel.
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Provides information if the channel is blocked.
     */
    private boolean isChannelBlocked(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           return isChannelBlocked26(channelId);
        }

        // channels are not supported on older android versions
        return false;
    }

    /**
     * Checks if a channel is blocked.
     * @param channelId Id of the channel which should be checked
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isChannelBlocked26(String channelId) {
        // A channel that was never created yields null and counts as not blocked.
        final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        return notificationChannel != null && (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE);
    }

    /**
     * Starts the intent to open the notification settings for the app. This can be used to enable or disable the notifications.
     */
    public static void openNotificationsSettings(Context context) {

        final Intent intent;

        // From API 26 this opens the app's notification page; older versions only have the general
        // app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:"+ context.getPackageName()));
        }

        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
        context.startActivity(intent);
    }

    /**
     * Starts the intent to open notification channel specific settings
     */
    public static void openChannelSettings(Context context, String channelId) {
        // ACTION_CHANNEL_NOTIFICATION_SETTINGS exists only from API 26 and there is no version
        // check, so call this only on API 26 or later.
        final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    /**
     * Builds from the given parameters and publishes a notification
     * @param title The title of the notification
     * @param message The message of the notification
     * @param intent The intent to handle the notification click
     * @param priority The priority of the notification
     * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
     * @param bundle A data bundle for additional information that will be forwarded to the application
     * @param data The push message data
     */
    @Override
    public final Notifications.PublishResult publish(String title, String message, Intent intent, Integer priority, Boolean autoCancel, Bundle bundle, Map<String, String> data) {
        // Null style and null defaults: the message becomes big text and the builder's defaults
        // stay untouched.
        return publish(title, message, null, intent, priority, null, autoCancel, bundle, data);
    }

    /**
     * Builds from the given parameters including custom {@code styles} and publishes a notification
     * @param title The title of the notification
     * @param message The message of the notification
     * @param style Custom styles which will be applied to the notification.
     * @param intent The intent to handle the notification click
     * @param priority The priority of the notification
     * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
     * @param bundle A data bundle for additional information that will be forwarded to the application
     * @param data The push message data
     */
    @Override
    public final Notifications.PublishResult publish(String title, String message, NotificationCompat.Style style, Intent intent, Integer priority, Boolean autoCancel, Bundle bundle, Map<String, String> data) {
        return publish(title, message, style, intent, priority, null, autoCancel, bundle, data);
    }

    /**
     * Builds from the given parameters including custom {@code styles} and {@code defaults} and publishes a notification
     * @param title The title of the notification
     * @param message The message of the notification
     * @param style Custom styles which will be applied to the notification.
     * @param intent The intent to handle the notification click
     * @param priority The priority of the notification
     * @param defaults Notification properties like sound, vibrate and lights that will be set to default, e.g. {@link Notification#DEFAULT_ALL}.
     * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
     * @param bundle A data bundle for additional information that will be forwarded to the application
     * @param data The push message data
     */
    @Override
    public final Notifications.PublishResult publish(String title, String message, NotificationCompat.Style style, Intent intent, Integer priority, Integer defaults, Boolean autoCancel, Bundle bundle, Map<String, String> data) {
        // An empty action list means no buttons are added.
        return publish(title, message, style, intent, priority, defaults, autoCancel, bundle, data, Collections.EMPTY_LIST);
    }

    /**
     * Builds from the given parameters including custom {@code styles}, {@code defaults}, {@code interactions} and publishes a notification
     * @param title The title of the notification. Can be {@code null} if there's a valid custom {@code style}.
     * @param message The message of the notification. Can be {@code null} if there's a valid custom {@code style}.
     * @param style Custom styles which will be applied to the notification.
     * @param intent The intent to handle the notification click
     * @param priority The priority of the notification
     * @param defaults Notification properties like sound, vibrate and lights that will be set to default, e.g. {@link Notification#DEFAULT_ALL}.
     * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
     * @param bundle A data bundle for additional information that will be forwarded to the application
     * @param data The push message data
     * @param interactions interactions see {@link Notifications.Actions}
     */
    @Override
    public final Notifications.PublishResult publish(String title, String message, NotificationCompat.Style style, Intent intent, Integer priority, Integer defaults, Boolean autoCancel, Bundle bundle, Map<String, String> data, List<Notifications.Actions> interactions) {

        // TextUtils.isEmpty treats null and "" alike. A title alone, a message alone or a style
        // alone is enough.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message) && style == null) {
            throw new IllegalArgumentException("Either title or message OR style must not be null!");
        }

        // The channel is created before the checks, so the blocked check reads the real channel
        // and notify never targets a channel that does not exist.
        createChannelIfNecessary(channelId, channelName, channelImportance);

        // Disabled is checked first, so it wins over muted. Neither result carries a notification
        // id.
        if (!areNotificationsEnabled()) {
            Log.w(TAG, "[publish] not able to publish notification, disabled!");
            return new NotificationPublishResult(Notifications.NotificationState.DISABLED);
        } else if (isChannelBlocked(channelId)) {
            Log.w(TAG, "[publish] not able to publish notification, muted!");
            return new NotificationPublishResult(Notifications.NotificationState.MUTED);
        }

        // Each publish gets an id of its own, so no notification replaces another.
        final int notificationId = generateNotificationId();

        // The request code is notificationId. Action intents below use notificationId + 1, + 2, …
        // so they stay distinct PendingIntents.
        final PendingIntent notificationIntent = NotificationsUtilKt.contentIntent(context, notificationId, notificationId, title, message, intent, bundle, data, true /* addData */);

        // wrap each interaction into its own pending intent
        int i = 0;
        // interactions must be non-null, since the for-each would throw. The counter rises before
        // use, so with id 1766000000 the actions get request codes 1766000001, 1766000002 and so
        // on, never the content intent's code.
        for (Notifications.Actions interaction : interactions) {

            // increase the id to avoid overwriting pending intents
            i++;

            // prepare intent to handle an action (clicking button)
            final Intent actionIntent = new Intent(intent);

            // prepare action
            actionIntent.putExtra("com.melvitra.customerportal.notification.ACTION", interaction.action);

            // remove any, if existing, perfunctory action id
            //noinspection SpellCheckingInspection
            actionIntent.removeExtra("interaction");

            // add custom data as intent extras
            if ((interaction.custom != null) && (!interaction.custom.isEmpty())) {
                // Custom entries are written after the action extra, so a custom key equal to that
                // extra's name overrides the action.
                for (Map.Entry<String, String> entry : interaction.custom.entrySet()) {
                    actionIntent.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // This stores the PendingIntent on the caller's Actions object.
            // setupNotificationActions reads it later, so this loop must run before the
            // notification is built.
            interaction.pendingIntent = NotificationsUtilKt.contentIntent(context, notificationId + i, notificationId, title, message, actionIntent, bundle, data, false);
        }

        // data must be non-null. A missing "msgid" uses the placeholder; a key mapped to null
        // yields null.
        final String notificationMsgId = data.containsKey("msgid") ? data.get("msgid") : "no-msgid";
        final PendingIntent deleteIntent = NotificationsUtilKt.deleteIntent(context, notificationId, notificationId, notificationMsgId);

        // build and publish
        publish(notificationId, notification(title, message, style, defaults, priority, autoCancel, notificationIntent, deleteIntent, interactions));

        return new NotificationPublishResult(Notifications.NotificationState.PUBLISHED, notificationId);
    }

    /**
     * Builds from the given parameters including custom {@code styles}, {@code defaults} and {@code interactions} a notification
     * @param title The title of the notification
     * @param message The message of the notification
     * @param style Custom styles which will be applied to the notification.
     * @param defaults Notification properties like sound, vibrate and lights that will be set to default, e.g. {@link Notification#DEFAULT_ALL}.
     * @param priority The priority of the notification
     * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
     * @param contentIntent The intent, see {@link PendingIntent}, {@code contentIntent} will be invoked when the notification will be selected.
     * @param deleteIntent The intent, see {@link PendingIntent}, {@code deleteIntent} will be invoked when the notification will be deleted not selecting the notification, e. g. by swipe out
     * @param interactions interactions see {@link Notifications.Actions}
     */
    private Notification notification(String title, String message, NotificationCompat.Style style, Integer defaults, Integer priority, Boolean autoCancel, PendingIntent contentIntent, PendingIntent deleteIntent, List<Notifications.Actions> interactions) {
        // The base builder is filled first, then the style, then defaults if they are non-null,
        // and the buttons last.
        final NotificationCompat.Builder notificationBuilder = prepareNotification(title, message, priority, autoCancel, contentIntent, deleteIntent);
        setupNotificationStyle(message, style, notificationBuilder);
        if (defaults != null) {
            notificationBuilder.setDefaults(defaults);
        }
        setupNotificationActions(interactions, notificationBuilder);
        return notificationBuilder.build();
    }

    // adds a notification button for each interaction with a non-empty name other than "default"
    private void setupNotificationActions(List<Notifications.Actions> interactions, NotificationCompat.Builder notificationBuilder) {

        for (Notifications.Actions interaction : interactions) {

            // "default" is a default action handled by the content intent. Do not display it!
            if ((!TextUtils.isEmpty(interaction.name) && (!("default".equalsIgnoreCase(interaction.name))))) {
                // Icon 0 adds the button without an icon.
                notificationBuilder.addAction(0, interaction.name, interaction.pendingIntent);
            }
        }
    }

    private void setupNotificationStyle(String message, NotificationCompat.Style style, NotificationCompat.Builder notificationBuilder) {
        if (style != null) {
            // A custom style replaces the big-text style entirely.
            notificationBuilder.setStyle(style);
        } else {
            // add big text style
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            notificationBuilder.setStyle(bigStyle);
        }
    }

    private NotificationCompat.Builder prepareNotification(String title, String message,
                                           Integer priority, Boolean autoCancel,
                                           PendingIntent notificationIntent, PendingIntent deleteIntent) {

        // The channel id governs API 26 and later; priority, sound and defaults on the builder
        // take effect only below that.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setChannelId(channelId);
        // priority and autoCancel are unboxed, so null values throw NullPointerException.
        notificationBuilder.setPriority(priority);
        notificationBuilder.setSmallIcon(notificationIconResId);
        notificationBuilder.setAutoCancel(autoCancel);
        // notificationColorId is a color resource id, resolved here to the actual color value.
        notificationBuilder.setColor(ContextCompat.getColor(context, notificationColorId));
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(notificationIntent);
        notificationBuilder.setDeleteIntent(deleteIntent);
        return notificationBuilder;
    }

    // publish in notification manager
    private void publish(int notificationId, Notification notification) {
        // Notifying with an id already showing replaces that notification.
        notificationManager.notify(notificationId, notification);
    }

    private int generateNotificationId() {
        // notification id from the seconds since 1970, which do not come round again as a day and
        // time of the month do, and above the last id given, so that messages within one second
        // keep their own notifications
        final int seconds = (int) (System.currentTimeMillis() / 1000);
        return lastNotificationId.updateAndGet(last -> Math.max(last + 1, seconds));
    }

    // Result value. notificationId is null for DISABLED and MUTED and set only for PUBLISHED.
    private static final class NotificationPublishResult implements Notifications.PublishResult {

        private final Integer state;
        private final Integer notificationId;

        NotificationPublishResult(Integer state, Integer notificationId) {
            this.state = state;
            this.notificationId = notificationId;
        }

        NotificationPublishResult(Integer state) {
            this.state = state;
            this.notificationId = null;
        }

        @Override
        public Integer state() {
            return state;
        }

        @Override
        public Integer notificationId() {
            return notificationId;
        }

        @Override
        public String toString() {
            return "NotificationPublishResult{"
                    + "state=" + state
                    + ", notificationId=" + notificationId
                    + '}';
        }
    }
}
