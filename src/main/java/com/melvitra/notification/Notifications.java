package com.melvitra.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.core.app.NotificationCompat;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * Static entry point: a factory for publishers, the result and state definitions, the action model
 * and a shared handler.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public final class Notifications {

    // Not instantiable; all members are static.
    private Notifications() {
    }

    public static Publisher publisher(
            Context context,
            String channelGroupName,
            String channelName,
            String channelId,
            Integer channelImportance,
            Integer notificationIconResId,
            Integer notificationColorId
    ) {
        // Each call builds a new publisher. Nothing is registered with the system until its first
        // publish creates the channel and group. A null channelGroupName falls back to a resource
        // string, while a null importance, icon or color id throws in the constructor.
        return new NotificationPublisher(context, channelGroupName, channelName, channelId, channelImportance, notificationIconResId, notificationColorId);
    }

    /**
     * Notification delivery state
     */
    @IntDef(value = {NotificationState.PUBLISHED, NotificationState.DISABLED, NotificationState.MUTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationState {
        /**
         * Notification published
         */
        int PUBLISHED = 1;

        /**
         * Notifications disabled
         */
        int DISABLED = 2;

        /**
         * Notification was not published as the channel is blocked
         */
        int MUTED = 3;
    }

    /**
     * The result which provides information about the publishing of the notification.
     */
    public interface PublishResult {

        /**
         * The state of the publishing.
         * @see NotificationState
         */
        @NotificationState
        Integer state();

        /**
         * The internal notification id (in case of the notifications have been published)
         */
        Integer notificationId();
    }

    /**
     * Interface that describes a notification publisher to send notifications to the operating system
     */
    public interface Publisher {

        /**
         * Builds from the given parameters and publishes a notification
         * @param title The title of the notification
         * @param message The message of the notification
         * @param intent The intent to handle the notification click
         * @param priority The priority of the notification
         * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
         * @param data A data bundle for additional information that will be delivered to the application
         *
         * @return Notification publishing result
         */
        PublishResult publish(String title, String message, Intent intent, Integer priority, Boolean autoCancel, Bundle data, Map<String, String> pushMessageData);

        /**
         * Builds from the given parameters including custom {@code styles} and publishes a notification
         * @param title The title of the notification
         * @param message The message of the notification
         * @param style Custom styles which will be applied to the notification.
         * Predefined styles e. g. {@link NotificationCompat.BigTextStyle}, {@link NotificationCompat.InboxStyle}, {@link NotificationCompat.BigPictureStyle} or a style inherited from {@link androidx.core.app.NotificationCompat.Style}
         * @param intent The intent to handle the notification click
         * @param priority The priority of the notification
         * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
         * @param data A data bundle for additional information that will be delivered to the application
         *
         * @return Notification publishing result
         */
        PublishResult publish(String title, String message, NotificationCompat.Style style, Intent intent, Integer priority, Boolean autoCancel, Bundle data, Map<String, String> pushMessageData);

        /**
         * Builds from the given parameters including custom {@code styles} and {@code defaults} and publishes a notification
         * @param title The title of the notification
         * @param message The message of the notification
         * @param style Custom styles which will be applied to the notification.
         * Predefined styles e. g. {@link NotificationCompat.BigTextStyle}, {@link NotificationCompat.InboxStyle}, {@link NotificationCompat.BigPictureStyle} or a style inherited from {@link androidx.core.app.NotificationCompat.Style}
         * @param intent The intent to handle the notification click
         * @param priority The priority of the notification
         * @param defaults Notification properties like sound, vibrate and lights that will be set to default, e.g. {@link android.app.Notification#DEFAULT_ALL}.
         * @param autoCancel if set to {@code true} the notification will be dismissed after selecting the notification
         * @param data A data bundle for additional information that will be delivered to the application
         *
         * @return Notification publishing result
         */
        PublishResult publish(String title, String message,
                              NotificationCompat.Style style,
                              Intent intent,
                              Integer priority,
                              Integer defaults, Boolean autoCancel, Bundle data, Map<String, String> pushMessageData);

        /**
         * Builds from the given parameters including custom {@code styles}, {@code defaults}, {@code interactions} and publishes a notification
         * @param title The title of the notification. Can be {@code null} if there's a valid custom {@code style}.
         * @param message The message of the notification. Can be {@code null} if there's a valid custom {@code style}.
         * @param style Custom styles which will be applied to the notification.
         * Predefined styles e. g. {@link NotificationCompat.BigTextStyle}, {@link NotificationCompat.InboxStyle}, {@link NotificationCompat.BigPictureStyle} or a style inherited from {@link androidx.core.app.NotificationCompat.Style}
         * @param intent The intent to handle the notification click
         * @param priority The priority of the notification
         * @param defaults Notification properties like sound, vibrate and lights that will be set to default, e.g. {@link android.app.Notification#DEFAULT_ALL}.
         * @param autoCancel if set to {@code true} the notification will be dismissed after selecting
         * @param data A data bundle for additional information that will be delivered to the application
         * @param pushMessageData The push message data
         * @param interactions Custom data for the current interaction, see {@link Actions}
         *
         * @return Notification publishing result
         */
        PublishResult publish(String title, String message, NotificationCompat.Style style, Intent intent,
                              Integer priority,
                              Integer defaults,
                              Boolean autoCancel,
                              Bundle data,
                              Map<String, String> pushMessageData,
                              List<Actions> interactions);
    }

    /**
     * Describes a notification action.
     */
    public static class Actions {

        /**
         * The action contained into the intent to identify the interaction
         */
        @SerializedName("action")
        public String action;

        /**
         * The name of the interaction. The name is displayed on the button in the notification area.
         */
        @SuppressWarnings({"CanBeFinal", "MismatchedReadAndWriteOfArray"})
        @SerializedName("name")
        public String name;

        /**
         * Whether the action is sticky.
         */
        @SerializedName("sticky")
        public Boolean sticky;

        /**
         * Payload to be added to the intent that triggers this action
         */
        @SerializedName("custom")
        public Map<String, String> custom;

        // run-time
        public PendingIntent pendingIntent;

        /**
         * pendingIntent is left out because it is filled in at publish time, not read from the
         * parsed data.
         */
        @Override
        public String toString() {
            return "Interaction{"
                    + "action='" + action + '\''
                    + ", name='" + name + '\''
                    + ", sticky=" + sticky
                    + ", custom=" + custom
                    + '}';
        }
    }

    // Created on first use by handler() and then reused for every later call.
    private static volatile Handler handler;

    /**
     * Returns a static notification handler.
     */
    public static Handler handler() {
        // Only the first call with no handler set creates one; later calls return the same
        // instance.
        if (handler == null) {
            synchronized (Notifications.class) {
                if (handler == null) {
                    handler = new NotificationHandler();
                }
            }
        }

        // Never null after the branch above.
        return handler;
    }

    /**
     * Notification handler interface. This defines the interfaces to handle notification actions.
     */
    public interface Handler {

        /**
         * Notify if a notification received.
         *
         * @param intent initial intent
         * @param pushIntent PendingIntent of received notification
         *
         */
        void forwardPushIntentData(Intent intent, Intent pushIntent);

        /**
         * Notify if a notification action (i.e. a button click) was received.
         *
         * @param intent intent to identify the corresponding notification
         * @param listener callback called if a notification action was triggered
         *
         * @return {@code true} if action matches the intent, {@code false} otherwise
         */
        boolean handleIntent(final Intent intent, final OnNotificationActionHandler listener);

        /**
         * Data passed back if a notification action (i.e. a button click) was received.
         */
        interface ActionData {

            /**
             * Action name as specified by [Actions.action].
             */
            String action();

            /**
             * Optional data that are associated with the action. Used to pass additional information.
             */
                Map<String, String> data();
        }

        /**
         * Notification action callback listener interface. Inherit this interface to receive notification actions.
         */
        @SuppressWarnings("JavadocReference")
        interface OnNotificationActionHandler {

            /**
             * Notification action callback called if one notification action (i.e. a button click) was triggered.
             *
             * @param data meta data for a notification that contains none - empty or custom actions (i.e. buttons).
             *
             * @return {@code true} if action could be handled successful, {@code false} otherwise
             */
            boolean onNotificationAction(final ActionData data);

        }
    }
}
