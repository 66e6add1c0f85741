package at.valvanix.amliebstenimmer.application;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that talk to the oven.
 */
public abstract class BaseBluetoothFragment extends Fragment {

    /**
     * Asks the user to turn Bluetooth on, if this device has it and it is off.
     */
    @SuppressLint("MissingPermission")
    protected void enableBluetooth() {
        final BluetoothAdapter bluetoothAdapter = requireContext().getSystemService(BluetoothManager.class).getAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }
}
