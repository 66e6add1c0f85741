/*
 * Callback for oven changes: the connection state as one int, and the baking state as an int plus
 * the matching OvenStatus. The IntDef annotations are kept only in source, so they check arguments
 * at lint time and the values are plain ints at runtime.
 */
package at.valvanix.amliebstenimmer.observer;

import androidx.annotation.IntDef;

import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OvenObserver {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.CONNECTED})
    @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BakingState.NOT_RUNNING, BakingState.RUNNING, BakingState.PAUSED})
    @interface BakingState {
        int NOT_RUNNING = 0;
        int RUNNING = 1;
        // PAUSED is 3, so the values are not consecutive; compare against the constants, never by
        // range.
        int PAUSED = 3;
    }


    void onConnectionStateChanged(@ConnectionState int state);

    void onBakingStateChanged(@BakingState int bakingState, OvenStatus ovenStatus);

}
