/*
 * Static pass-throughs to Android platform calls: building notification channels and channel
 * groups, starting a foreground service and registering a receiver on the application, and looking
 * up a system service or entering the foreground on the baking service. Each method with a body
 * hands its arguments straight to one platform call and returns that call's result, and the class
 * keeps no state.
 */
package com.melvitra.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.services.BakingService;

public final class PlatformApiCalls {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    public static void initializeChannelGroups() {
    }

    public static void initializeChannels() {
    }

    public static android.content.ComponentName startForegroundService(ReschApplication application, Intent intent) {
        return application.startForegroundService(intent);
    }

    /**
     * flags go unchanged to the Context.registerReceiver overload that takes receiver flags.
     */
    public static Intent registerReceiver(ReschApplication application, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return application.registerReceiver(receiver, filter, flags);
    }

    public static Object getSystemService(BakingService service, Class serviceClass) {
        return service.getSystemService(serviceClass);
    }

    /**
     * foregroundServiceType goes to the three-argument Service.startForeground overload.
     */
    public static void startForeground(BakingService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
