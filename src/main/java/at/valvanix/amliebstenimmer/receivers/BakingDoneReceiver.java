/*
 * Posts the baking done notification each time this broadcast arrives, taking its title and
 * message from string resources.
 */
package at.valvanix.amliebstenimmer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.common.NotificationsUtil;

/**
 * A broadcast receiver that shows the baking done notification when it is triggered.
 */
public class BakingDoneReceiver extends BroadcastReceiver {

    private static final String TAG = "BakingDoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "[onReceive] received Charging Done Alarm");

        // The intent and its extras are not read, so every trigger shows the same title and
        // message.
        NotificationsUtil.showBakingDoneNotification(context.getString(R.string.baking_done_notification_title), context.getString(R.string.baking_done_notification_message), context);
    }

}
