/*
 * Tests the connectivity watcher that CoreApplication exposes. Its getters read the active
 * network, and registered observers are told when the connection is lost or restored. network
 * replaces the active network in the shadow connectivity manager, broadcasts the change and idles
 * the main looper, so the receiver has run before the test reads any state. Events are gathered in
 * a list and compared once at the end. That final comparison shows that a repeated state adds
 * nothing and that nothing arrives after unregistering.
 */
package com.melvitra.support.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melvitra.support.application.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityOverwatchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);

    private void network(NetworkInfo.State state, int type, int subType) {
        // Only CONNECTED maps to a connected detailed state, and any other state becomes
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The true argument marks the network as available, while type and subtype drive isWifi
        // and the connection label.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, subType,
                true, state));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersFromTheNetworkStateAndTellsObserversUntilUnregistered() {
        network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        // the watcher that the app hands to CoreApplication
        Connectivity connectivity = ((CoreApplication) context).connectivity();
        assertTrue(connectivity.isConnected());
        assertFalse(connectivity.isOffline());
        assertTrue(connectivity.isWifi());
        assertTrue(connectivity.isFast());
        assertFalse(connectivity.isRoaming());
        assertEquals("Wifi", connectivity.connectionAsString());

        List<String> events = new ArrayList<>();
        // The string is the key for this observer, and the later unregister calls pass the same
        // one.
        connectivity.registerConnectivityChangedReceiver(context, "observer", new OnConnectivityChanged() {
            @Override
            public void onConnectionLost(NetworkInfo.State state) {
                events.add("lost " + state);
            }

            @Override
            public void onConnectionRestored(NetworkInfo.State state) {
                events.add("restored " + state);
            }
        });

        // First event: lost, with state DISCONNECTED.
        network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(connectivity.isOffline());
        // Second event: restored. An LTE mobile network is not wifi and gets its own label.
        network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(connectivity.isWifi());
        assertEquals("LTE ~ 10+ Mbps", connectivity.connectionAsString());
        // the same state again is no change
        network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        connectivity.unRegisterConnectivityChangedReceiver(context, "observer");
        // once more: nothing is left to unregister
        connectivity.unRegisterConnectivityChangedReceiver(context, "observer");
        // Sent after unregistering, so it must add no lost event.
        network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0);

        assertEquals(List.of("lost DISCONNECTED", "restored CONNECTED"), events);
    }
}
