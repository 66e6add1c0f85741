/*
 * Read-only row contract the Bluetooth list adapter consumes; its type() value is matched against
 * the Type codes and serves as the RecyclerView view type.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BluetoothAdapterItem {

    /**
     * The annotation is kept only in source, while the constants inside are plain compile-time
     * ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        int HEADER = 0;
        int DEVICE = 1;
        int EMPTY = 2;
    }

    BluetoothDevice device();

    int type();

    String title();

    boolean isPaired();
}
