package com.melvitra.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.services.BakingService;

/**
 * Static forwarders: each method makes exactly one platform call on the given object and returns
 * its result unchanged.
 */
public final class NotificationPublisher$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel createChannel(String s, CharSequence charsequence, int i) {
        return new NotificationChannel(s, charsequence, i);
    }

    public static NotificationChannelGroup createChannelGroup(String s, CharSequence charsequence) {
        return new NotificationChannelGroup(s, charsequence);
    }

    public static void initializeChannelGroups() {
    }

    public static void initializeChannels() {
    }

    /**
     * Context.startForegroundService exists from API 26.
     */
    public static android.content.ComponentName startForegroundService(ReschApplication reschapplication, Intent intent) {
        return reschapplication.startForegroundService(intent);
    }

    /**
     * The registerReceiver overload that takes a flags int exists from API 26.
     */
    public static Intent registerReceiver(ReschApplication reschapplication, BroadcastReceiver broadcastreceiver, IntentFilter intentfilter, int i) {
        return reschapplication.registerReceiver(broadcastreceiver, intentfilter, i);
    }

    public static Object getSystemService(BakingService bakingservice, Class class1) {
        return bakingservice.getSystemService(class1);
    }

    /**
     * The startForeground overload with a service type int exists from API 29.
     */
    public static void startForeground(BakingService bakingservice, int i, Notification notification, int j) {
        bakingservice.startForeground(i, notification, j);
    }
}
