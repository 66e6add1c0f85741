/*
 * Static factory that hides the package-private publisher implementation behind the Publisher
 * interface, so callers only see publish and the channel settings fixed at creation.
 */
package at.valvanix.amliebstenimmer.common;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public final class Notifications {

    private Notifications() {
    }

    public static Publisher publisher(Context context, String channelName, String channelId, int notificationIcon) {
        return new NotificationPublisher(context, channelName, channelId, notificationIcon);
    }

    public interface Publisher {
        void publish(String title, String text, PendingIntent intent, int notificationImportance, Bundle extras, Map<String, String> data);
    }
}
