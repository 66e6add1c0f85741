/*
 * Holds one process-wide OvenCommunicatorImpl bound to the GATT connection service. init must run
 * before get, which otherwise throws UnsupportedOperationException. Calling init again replaces
 * the instance.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.services.BluetoothGattConnectionService;

public class OvenCommunicatorFactory {

    private static OvenCommunicatorImpl ovenCommunicator;

    public static OvenCommunicator get() {

        if (ovenCommunicator == null)
            throw new UnsupportedOperationException("Call init before instance can be used");

        return ovenCommunicator;
    }

    public static void init(BluetoothGattConnectionService service) {
        ovenCommunicator = new OvenCommunicatorImpl(service);
    }
}
