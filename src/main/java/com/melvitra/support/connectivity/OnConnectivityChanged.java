/*
 * Callbacks for a lost and a restored connection, each given the network state.
 */
package com.melvitra.support.connectivity;

import android.net.NetworkInfo;

public interface OnConnectivityChanged {

    void onConnectionLost(NetworkInfo.State state);

    void onConnectionRestored(NetworkInfo.State state);
}
