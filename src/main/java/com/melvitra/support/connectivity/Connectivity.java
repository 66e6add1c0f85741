package com.melvitra.support.connectivity;

import android.content.Context;

/**
 * The device's network state, and observers told when the connection goes and comes back.
 */
public interface Connectivity {

    boolean isConnected();

    boolean isConnectedOrConnecting();

    boolean isOffline();

    boolean isWifi();

    boolean isFast();

    boolean isRoaming();

    void registerConnectivityChangedReceiver(Context context, String activeClass, OnConnectivityChanged onConnectivityChanged);

    void unRegisterConnectivityChangedReceiver(Context context, String activeClass);

    String connectionAsString();
}
