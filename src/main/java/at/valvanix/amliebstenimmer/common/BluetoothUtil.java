/*
 * Static helpers that check the Bluetooth permissions required by the running Android version and
 * switch the default adapter on, or off and back on. Every adapter change is guarded by
 * permissionsGranted. The restart path disables the adapter, then posts a delayed startBluetooth
 * to a Handler bound to the calling thread's looper, so the caller must run on a thread that has a
 * looper.
 */
package at.valvanix.amliebstenimmer.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import at.valvanix.amliebstenimmer.application.ReschApplication;

/**
 * Helper class to provide functionalities regarding the android bluetooth
 */
public class BluetoothUtil {

    public static final String TAG = "BluetoothUtil";

    /**
     * @return True, if the bluetooth permissions needed for the running Android version are granted. Otherwise false will be returned.
     */
    public static boolean permissionsGranted() {
        // Before Android 12 (API 31, S) the BLUETOOTH and BLUETOOTH_ADMIN pair controls adapter
        // access; from 12 on, the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN pair replaces it,
        // and both permissions of the relevant pair must be granted to return true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            boolean blPermissionOk = (ContextCompat.checkSelfPermission(ReschApplication.get(), Manifest.permission.BLUETOOTH)
                    == PackageManager.PERMISSION_GRANTED);
            boolean blAdminPermissionOk = (ContextCompat.checkSelfPermission(ReschApplication.get(), Manifest.permission.BLUETOOTH_ADMIN)
                    == PackageManager.PERMISSION_GRANTED);
            return blAdminPermissionOk && blPermissionOk;
        } else {
            boolean blConnectPermissionOk = (ContextCompat.checkSelfPermission(ReschApplication.get(), Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED);
            boolean blScanPermissionOk = (ContextCompat.checkSelfPermission(ReschApplication.get(), Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED);
            return blConnectPermissionOk && blScanPermissionOk;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static void startBluetooth() {
        // Null when the device has no Bluetooth hardware, in which case the method does nothing.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // Skipped when the adapter is already on or permissions are missing, so enable() is
            // only reached with the required permissions.
            if (!bluetoothAdapter.isEnabled() && permissionsGranted()) {
                bluetoothAdapter.enable();
            }
        }
    }

    /**
     * Turns Bluetooth off and, 200 ms later, back on through startBluetooth; the delayed start is
     * posted even when the adapter is null or was not disabled, and startBluetooth then rechecks
     * adapter state and permissions itself.
     */
    public static void restartBluetooth() {

        //As of Android 12, the bluetooth can no longer be programmatically disabled
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled() && permissionsGranted()) {
                bluetoothAdapter.disable();
            }
        }

        // Wait a bit until the Bluetooth has really been disabled
        new Handler().postDelayed(BluetoothUtil::startBluetooth, 200);
    }
}
