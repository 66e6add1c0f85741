/*
 * Builds and posts one auto-cancelling notification on a fixed channel, tinted with the theme's
 * primary colour and using the default notification sound. On API 26 and above the channel is
 * registered on every publish, with the importance the caller passes, before the builder targets
 * it by id. Empty title or body text is left out, and tapping the notification fires the caller's
 * PendingIntent.
 */
package at.valvanix.amliebstenimmer.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;

import java.util.Map;

final class NotificationPublisher implements Notifications.Publisher {

    private final NotificationManager notificationManager;
    private final Context context;
    private final String channelName;
    private final String channelId;
    private final int notificationIcon;

    NotificationPublisher(Context context, String channelName, String channelId, int notificationIcon) {
        this.context = context;
        // Looked up once per publisher instance; every publish call posts through this manager.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.channelName = channelName;
        this.channelId = channelId;
        this.notificationIcon = notificationIcon;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void publish(String title, String body, PendingIntent intent, int importance, Bundle extras, Map<String, String> data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again keeps a single channel rather than adding a
            // new one.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setSmallIcon(notificationIcon);

        // A null or empty title or body is simply left unset on the builder.
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title);
        }

        if (!TextUtils.isEmpty(body)) {
            notificationBuilder.setContentText(body);
        }

        notificationBuilder.setAutoCancel(true);
        TypedValue colorPrimary = new TypedValue();
        // Resolved against the application's theme, not the passed context; data holds the colour
        // int when the attribute resolves to a colour value.
        ReschApplication.get().getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);
        notificationBuilder.setColor(colorPrimary.data);
        // BigTextStyle lets a long body expand beyond the single collapsed line.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        // Priority only takes effect before API 26; on newer versions the channel importance
        // decides how the notification is shown.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setChannelId(channelId);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setContentIntent(intent);

        Notification notification = notificationBuilder.build();
        // The millisecond clock cast to int serves as the id, so successive notifications get
        // different ids and do not replace one another.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }
}
