/*
 * Keeps one GATT connection to an oven for the app's components that bind to it. connect opens or
 * reuses the connection. The callback then runs service discovery, turns on notifications of the
 * response characteristic and writes its configuration descriptor; only a successful descriptor
 * write sends ACTION_GATT_CONNECTED. Callers call initialize before connect, send frames with
 * writeCharacteristic and get replies from ACTION_DATA_AVAILABLE broadcasts. disconnect keeps the
 * GATT for a later reconnect, while close releases it.
 */
package at.valvanix.amliebstenimmer.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenAttributes;

import java.util.UUID;

/**
 * Holds the GATT connection to the oven. Frames are written to the command characteristic, and
 * each notification of the response characteristic is sent on as one ACTION_DATA_AVAILABLE
 * broadcast. ACTION_GATT_CONNECTED is sent once notifications are enabled, so writes can work.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation") // the API 33 GATT calls are not there before; these work on all levels
public class BluetoothGattConnectionService extends Service {

    private static final String TAG = "BluetoothGattConnection";

    /**
     * These actions reach only receivers in this app, because broadcast limits every intent to its
     * own package.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    // the standard client characteristic configuration descriptor
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.v(TAG, "[onConnectionStateChange] status: " + status + ", state: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The oven's characteristics can only be looked up after discovery; the result
                // arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // This is sent before notifications are on, so replies to a write made at this point
            // may not arrive.
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            final BluetoothGattCharacteristic response = characteristic(gatt, OvenAttributes.CHAR_CMD_RESPONSE);
            // setCharacteristicNotification only makes the phone pass notifications on. The oven
            // starts sending them once the descriptor below is written.
            if (response == null || !gatt.setCharacteristicNotification(response, true)) {
                Log.e(TAG, "[onServicesDiscovered] oven response characteristic not available");
                return;
            }
            final BluetoothGattDescriptor config = response.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This service writes no other descriptor, so a successful write here means the
            // response notifications are on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_CONNECTED, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification is passed on unparsed as its own broadcast, carrying the
            // characteristic's bytes.
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }
    };

    /**
     * Callers that bind in this process get the service object itself and call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothGattConnectionService getService() {
            return BluetoothGattConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * @return false if this device has no Bluetooth adapter
     */
    public boolean initialize() {
        // Example: on a device with no Bluetooth, getAdapter returns null, so initialize returns
        // false and every later connect returns false.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Connects to the oven with the given address; the result arrives as a broadcast.
     *
     * @return true if the connection was started
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // a known oven reconnects on its existing GATT
        if (bluetoothGatt != null && address.equals(bluetoothDeviceAddress)) {
            // The GATT keeps its callback, so a reconnect runs the same discovery and notification
            // steps again.
            return bluetoothGatt.connect();
        }
        if (bluetoothGatt != null) {
            // Only one GATT stays open: the old oven's connection is released before a new address
            // is used.
            bluetoothGatt.close();
        }
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        bluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // The GATT object is kept, so connect with the same address can reconnect on it.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Clearing the field makes the next connect build a new GATT, even for the same
            // address.
            bluetoothGatt = null;
        }
    }

    /**
     * Writes one frame to the oven's command characteristic.
     *
     * @return false if there is no connection or the write could not be started
     */
    public boolean writeCharacteristic(final byte[] data) {
        // The command characteristic is looked up on each call, so this returns false for as long
        // as services have not been discovered.
        final BluetoothGattCharacteristic command = bluetoothGatt == null ? null
                : characteristic(bluetoothGatt, OvenAttributes.CHAR_CMD_RECEIVE);
        if (command == null) {
            return false;
        }
        command.setValue(data);
        // Android runs one GATT operation at a time, so this returns false while an earlier
        // operation is still pending.
        return bluetoothGatt.writeCharacteristic(command);
    }

    private static BluetoothGattCharacteristic characteristic(final BluetoothGatt gatt, final String uuid) {
        // Either lookup gives null when the oven lacks the service or the characteristic; callers
        // treat null as not available.
        final BluetoothGattService service = gatt.getService(UUID.fromString(OvenAttributes.SERVICE_COMMUNICATION));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    private void broadcast(final String action, final byte[] data) {
        // Limiting the intent to this package keeps the oven data inside the app.
        final Intent intent = new Intent(action).setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }
}
