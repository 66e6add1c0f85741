/*
 * Reports the device's active network through a ConnectivityManager and tells registered observers
 * when its state changes. The query methods each read the active network afresh from the system,
 * while change tracking keeps the last seen state in currentNetworkState. Registering the first
 * observer also registers one system receiver for connectivity broadcasts. Each broadcast re-reads
 * the active network, and only a state different from the stored one is stored and posted to every
 * observer. Removing the last observer unregisters that receiver, and a later registration sets it
 * up again.
 */
package com.melvitra.support.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Checking actual connection-state and notify about changes.
 * Use {@link #getOverwatch(Context)} to get instance of lib.
 *
 * @see Connectivity
 */
public final class ConnectivityOverwatch implements Connectivity {

    private final static String TAG = "ConnectivityOverwatch";

    private final ConnectivityManager connectivityManager;
    /**
     * Last state seen from the system. It starts as UNKNOWN and stays so when no active network
     * exists at construction. Notifications compare against it, so it decides whether a broadcast
     * reaches observers at all.
     */
    private NetworkInfo.State currentNetworkState = NetworkInfo.State.UNKNOWN;
    /**
     * Observer callbacks by caller-chosen id. Keys are weakly held, so an entry can disappear once
     * nothing else holds the id string, while the map holds the callback values strongly.
     */
    private final WeakHashMap<String, OnConnectivityChanged> observersMap = new WeakHashMap<>();
    /**
     * True while networkChangedReceiver is registered with the system; together with that field it
     * keeps registration down to a single receiver.
     */
    private boolean isBroadcastReceiverRegistered = false;
    private NetworkChangedReceiver networkChangedReceiver;

    /**
     * @return instance of lib
     */
    public static Connectivity getOverwatch(Context context) {
        // Each call builds a new instance with its own observers, stored state and receiver;
        // nothing is shared between instances.
        return new ConnectivityOverwatch(context);
    }

    /**
     * use {@link #getOverwatch(Context)} instead
     */
    private ConnectivityOverwatch(Context context) {
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Seeds the stored state, so a first broadcast reporting the same state as now is treated
        // as no change and not passed on.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            currentNetworkState = activeNetworkInfo.getState();
        }
    }

    @Override
    public boolean isConnected() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public final boolean isConnectedOrConnecting() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public final boolean isOffline() {
        // A network that is still connecting counts as not offline: CONNECTING makes this return
        // false.
        return !isConnectedOrConnecting();
    }

    @Override
    public boolean isWifi() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isFast() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Fast needs a fully connected network. Then Wi-Fi is always fast, mobile is judged by its
        // subtype, and any other type is slow. For example, a connected mobile network on LTE
        // yields true and one on EDGE yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && isConnectionFast(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
    }

    @Override
    public boolean isRoaming() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isRoaming();
    }

    public boolean isActiveNetworkMetered() {
        // Asks the system directly, so it answers even when no observer is registered and no state
        // has been stored.
        return connectivityManager.isActiveNetworkMetered();
    }

    public void check() {
        if (connectivityManager.isActiveNetworkMetered()) {
            connectivityManager.getRestrictBackgroundStatus();
        }
    }

    /**
     * Update Network-state
     *
     * @param networkInfo {@link NetworkInfo} with current network-info
     */
    @SuppressWarnings("AccessStaticViaInstance")
    private void updateNetworkState(NetworkInfo networkInfo) {
        // A null active network means no connection at all and is mapped to UNKNOWN, which
        // observers receive as a lost connection.
        if (networkInfo != null) {
            updateNetworkState(networkInfo.getState());
        } else {
            Log.w(TAG, "[updateNetworkState] active network is null! (blackout)");
            updateNetworkState(NetworkInfo.State.UNKNOWN);
        }
    }

    private void updateNetworkState(NetworkInfo.State networkState) {
        // Repeated broadcasts for the same state stop here, so observers see only transitions, for
        // example CONNECTED then DISCONNECTED, never CONNECTED twice in a row.
        if (currentNetworkState != networkState) {
            currentNetworkState = networkState;
            notifyObservers();
        } else {
            Log.w(TAG, "Ignoring update " + networkState + " is equal to " + currentNetworkState);
        }
    }

    private void notifyObservers() {
        // a copy of the ids, so that an entry without callback can be removed on the way
        for (String observerId : new ArrayList<>(observersMap.keySet())) {
            OnConnectivityChanged onConnectivityChanged = observersMap.get(observerId);
            if (onConnectivityChanged != null) {
                // The state is passed as a parameter, so each posted task reports the state as of
                // this notification even if the field changes before the task runs.
                notifyOnConnectivityChangedReceiver(onConnectivityChanged, currentNetworkState);
            } else {
                observersMap.remove(observerId);
            }
        }
    }

    private void notifyOnConnectivityChangedReceiver(final OnConnectivityChanged onConnectivityChanged, final NetworkInfo.State currentNetworkState) {
        // A Handler built with no arguments posts to the Looper of the calling thread, so the
        // callback runs later on that thread rather than inside this loop; the calling thread must
        // have a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only CONNECTED and CONNECTING count as restored. Every other state, including
                // any not listed, reaches onConnectionLost through default; for example SUSPENDED
                // calls onConnectionLost(SUSPENDED).
                switch (currentNetworkState) {
                    case UNKNOWN:
                    case DISCONNECTED:
                    case DISCONNECTING:
                    case SUSPENDED:
                    default:
                        // An exception from a callback is logged and swallowed so it does not
                        // escape the posted task.
                        try {
                            onConnectivityChanged.onConnectionLost(currentNetworkState);
                        } catch (Exception ignore) {
                            Log.w(TAG, "You shall not mess up in callbacks!");
                        }
                        break;
                    case CONNECTED:
                    case CONNECTING:
                        try {
                            onConnectivityChanged.onConnectionRestored(currentNetworkState);
                        } catch (Exception ignore) {
                            Log.w(TAG, "You shall not mess up in callbacks!");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void registerConnectivityChangedReceiver(Context context, String activeClass, OnConnectivityChanged onConnectivityChanged) {
        // A duplicate id keeps its first callback; a second registration under the same id is
        // ignored rather than replacing it.
        if (!observersMap.keySet().contains(activeClass)) {
            observersMap.put(activeClass, onConnectivityChanged);
        }

        // The system receiver is registered once, on the application context, so that any screen's
        // context can unregister it later.
        if (!isBroadcastReceiverRegistered) {
            registerBroadcastReceiver(context);
        }
    }

    private void registerBroadcastReceiver(Context context) {
        // A null context registers nothing and leaves the flag false, so the next registration
        // tries again. The filter accepts only the connectivity-change action.
        if (!isBroadcastReceiverRegistered && networkChangedReceiver == null && context != null) {
            networkChangedReceiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(networkChangedReceiver, filter);
            isBroadcastReceiverRegistered = true;
        }
    }

    @Override
    public void unRegisterConnectivityChangedReceiver(Context context, String activeClass) {
        if (observersMap.keySet().contains(activeClass)) {
            // Removing an id that was never registered changes nothing, but the teardown check
            // below still runs.
            observersMap.remove(activeClass);
        }

        // The system receiver is torn down when the last observer leaves, on the application
        // context it was registered on; with none registered there is nothing to tear down.
        if (observersMap.isEmpty() && isBroadcastReceiverRegistered) {
            unregisterBroadcastReceiver(context);
        }
    }

    private void unregisterBroadcastReceiver(Context context) {
        Log.v(TAG, "[unregisterBroadcastReceiver]");
        context.getApplicationContext().unregisterReceiver(networkChangedReceiver);
        // Clearing both the flag and the receiver lets registerBroadcastReceiver's guard pass
        // again, so a later observer gets a fresh receiver.
        isBroadcastReceiverRegistered = false;
        networkChangedReceiver = null;
    }

    /**
     * Receives connectivity broadcasts for the enclosing instance and feeds the freshly read
     * active network into the state comparison.
     */
    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a connectivity service nothing can be read, so the receiver removes itself.
            if (connectivityManager == null) {
                unregisterBroadcastReceiver(context);
                return;
            }
            // The intent's contents are not used; the state always comes from the active network
            // at the moment of delivery.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            updateNetworkState(activeNetworkInfo);
        }
    }

    @Override
    public String connectionAsString() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this returns the same text as an unrecognised connection type.
        if (activeNetworkInfo == null) {
            return "Connection type unknown";
        }
        return getConnectionAsString(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
    }

    /**
     * Wi-Fi gives a fixed label, mobile hands over to the subtype table, and any other type, for
     * example Ethernet, gives the unknown label.
     */
    private String getConnectionAsString(int connectionType, int subType) {
        String connectionAsString;
        switch (connectionType) {
            case ConnectivityManager.TYPE_WIFI:
                connectionAsString = "Wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                connectionAsString = getMobileConnectionAsString(subType);
                break;
            default:
                connectionAsString = "Connection type unknown";
        }
        return connectionAsString;
    }

    /**
     * Maps a mobile subtype to a label with a rough speed range. A subtype not listed yields
     * "UNKNOWN", which differs from the text used for an unknown connection type.
     * isMobileConnectionFast holds the same list of subtypes, so a subtype added to one is unknown
     * to the other.
     */
    private String getMobileConnectionAsString(int subType) {
        String connectionAsString;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                connectionAsString = "1xRTT ~ 50-100 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                connectionAsString = "CDMA ~ 14-64 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                connectionAsString = "Edge ~ 50-100 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                connectionAsString = "EVDO_0 ~ 400-1000 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                connectionAsString = "EVDO_A ~ 600-1400 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                connectionAsString = "EVDO_B ~ 5 Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                connectionAsString = "HSDPA ~ 2-14 Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                connectionAsString = "HSDA ~ 700-1700 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                connectionAsString = "HSPAP ~ 10-20 Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                connectionAsString = "HSUPA ~ 1-23 Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                connectionAsString = "UMTS ~ 400-7000 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                connectionAsString = "EHRPD ~ 1-2 Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                connectionAsString = "GPRS ~ 100 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                connectionAsString = "IDEN ~25 kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                connectionAsString = "LTE ~ 10+ Mbps";
                break;
            default:
                connectionAsString = "UNKNOWN";
        }
        return connectionAsString;
    }

    /**
     * Check if the connection is fast
     *
     * @param type    The type of connection
     * @param subType The sub type of connection
     * @return True if the connection is fast, false otherwise
     */
    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return isMobileConnectionFast(subType);
        } else {
            return false;
        }
    }

    /**
     * Check if the sub type (mobile) connection is fast
     *
     * @param subType The sub type of connection
     * @return True if the sub type connection is fast, false otherwise
     */
    private static boolean isMobileConnectionFast(int subType) {
        // The split follows the listed rates: subtypes at about 100 kbps or less are slow, those
        // from roughly 400 kbps upward are fast, and any unlisted subtype is slow.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }
}
