/*
 * Posts the baking-done notification by building an intent for MainActivity with the oven extra
 * set to true, wrapping it in a PendingIntent and handing it to a publisher on the baking channel.
 * It also holds constant action names and keys for push messages.
 */
package at.valvanix.amliebstenimmer.common;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;

public class NotificationsUtil {

    /**
     * Defines the possible push actions
     */
    public @interface PushAction {
        String OPEN_APP = "openApp";
        String OPEN_URL = "openWeb";
        String OPEN_SHOP = "openShop";
    }

    /**
     * Defines the Push message Keys
     */
    public @interface PushContent {
        String ACTION = "com.melvitra.customerportal.notification.ACTION";
        String URL = "link";
        String ID = "id";
    }


    public static void showBakingDoneNotification(final String bakingDoneTitle, final String bakingDoneText, final Context context) {


        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.KEY_SHOW_OVEN, true);

        int flag;
        // From Android 12 every PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT
        // reuses a matching PendingIntent and refreshes its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The fixed request code makes every baking-done notification share one PendingIntent,
        // which FLAG_UPDATE_CURRENT updates in place.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 1234, intent, flag);
        // This notification needs no extras or data, so both are passed as null.
        getPublisher(context).publish(bakingDoneTitle, bakingDoneText, pendingIntent, getNotificationImportance(), null, null);
    }

    /**
     * @return the appropriated notification importance if the version is supported
     */
    @SuppressLint("ObsoleteSdkInt")
    private static int getNotificationImportance() {
        // Below API 24 the constant does not exist and 0 is returned; the importance is only read
        // where the channel is created, on API 26 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : 0;
    }

    private static Notifications.Publisher getPublisher(Context context) {
        // A new publisher is built on each call, but the channel id stays fixed, so all
        // baking-done notifications share one channel.
        return Notifications.publisher(
                context
                , context.getString(R.string.app_baking_channel_name)
                , "baking_done"
                , R.drawable.ic_notification
        );
    }

}
