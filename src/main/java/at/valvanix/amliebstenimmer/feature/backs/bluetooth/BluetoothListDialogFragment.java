/*
 * Shows a dialog that lists bonded and newly discovered Bluetooth devices whose names contain
 * "Backs", lets the user pair with or pick one, and reports the choice through a callback.
 * onCreateView binds the views, builds the list adapter and registers one broadcast receiver on
 * the application context. Each onResume reloads the bonded list and schedules discovery one
 * second later; on Android Q and later discovery first passes a location-settings check that may
 * go through onActivityResult. Discovery and bonding broadcasts fill the shared availableDevices
 * list and update the adapter, and onDismiss cancels pending handler work, stops discovery and
 * unregisters the receiver.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;

import java.util.ArrayList;
import java.util.List;

public class BluetoothListDialogFragment extends DialogFragment {

    private static final String TAG = "BluetoothListDialog";
    /**
     * Request code that onActivityResult matches to pick out the result of the location-settings
     * resolution dialog.
     */
    private final int LOCATION_SETTINGS_REQUEST = 1234;
    @BindView(R.id.list_bluetooth) protected RecyclerView bluetoothList;
    @BindView(R.id.progress_bluetooth_discovery) protected ProgressBar discoveryProgress;
    @BindView(R.id.container_progress_connecting) protected View connectingProgressContainer;
    private BluetoothListAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Real discovered devices gathered across ACTION_FOUND broadcasts; placeholders never go in
     * here, so every entry has a non-null device, and nothing in this class clears it.
     */
    private final List<BluetoothAdapterItem> availableDevices = new ArrayList<>();
    /**
     * Bonded "Backs" devices, refilled on each onResume and read by newDeviceFound to keep bonded
     * devices out of the available list.
     */
    private final List<BluetoothAdapterItem> pairedDevices = new ArrayList<>();
    /**
     * Set only through newInstance and not kept in the arguments, so a fragment the framework
     * recreates gets null here; that is why each use is null-checked.
     */
    private BluetoothDialogCallbackListener callback;

    public static BluetoothListDialogFragment newInstance(BluetoothDialogCallbackListener callback) {
        BluetoothListDialogFragment fragment = new BluetoothListDialogFragment();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Carries both the delayed discovery start from getPairedDevices and the delayed failure check
     * from startDiscovery.
     */
    private final Handler bluetoothDiscoveryHandler = new Handler();
    /**
     * Runs three seconds after startDiscovery got false back; if discovery is running by then it
     * does nothing, otherwise it ends the spinner, adds an empty placeholder when nothing was
     * found, and shows the failure dialog.
     */
    private final Runnable bluetoothDiscoveryRunnable = () -> {
        if (BluetoothUtil.permissionsGranted()) {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                return;
            }
            discoveryProgress.setVisibility(View.GONE);
            // A detached fragment has no context, so no placeholder or dialog is shown then.
            if (getContext() != null) {
                if (availableDevices.isEmpty()) {
                    adapter.addAvailableDevice(new BluetoothAdapterData(null, BluetoothAdapterItem.Type.EMPTY, getString(R.string.bluetooth_available_devices_empty), false));
                }
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.bluetooth_dialog_title_discovery_failed)
                        .setMessage(R.string.bluetooth_dialog_message_discovery_failed)
                        .setPositiveButton(R.string.bluetooth_dialog_positive_discovery_failed, null)
                        .show();
            }
        }
    };

    // Receives device discovery and bonding broadcasts.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "[onReceive] action: " + action);
            // Without Bluetooth permissions every broadcast is ignored.
            if (BluetoothUtil.permissionsGranted()) {
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    discoveryProgress.setVisibility(View.VISIBLE);
                    // Discovery has found a device. Get the BluetoothDevice
                    // object and its info from the Intent.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices with no name or a name without "Backs" are dropped.
                    if (device != null && !TextUtils.isEmpty(device.getName()) && device.getName().contains("Backs")) {
                        Log.v(TAG, "[deviceFound] " + device.getAddress());
                        BluetoothAdapterItem item = new BluetoothAdapterData(device, BluetoothAdapterItem.Type.DEVICE, device.getName(), false);
                        // Only devices that are neither bonded nor already listed are added; the
                        // whole list is then pushed to the adapter again.
                        if (newDeviceFound(item)) {
                            availableDevices.add(item);
                            adapter.setAvailableDevices(availableDevices);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    discoveryProgress.setVisibility(View.VISIBLE);
                    // Discovery did start, so the pending failure dialog is withdrawn.
                    bluetoothDiscoveryHandler.removeCallbacks(bluetoothDiscoveryRunnable);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    discoveryProgress.setVisibility(View.GONE);
                    // Puts a placeholder row only in the adapter, not in availableDevices, so
                    // later found devices still pass newDeviceFound.
                    if (availableDevices.isEmpty()) {
                        adapter.addAvailableDevice(new BluetoothAdapterData(null, BluetoothAdapterItem.Type.EMPTY, getString(R.string.bluetooth_available_devices_empty), false));
                    } else {
                        adapter.setAvailableDevices(availableDevices);
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    Log.v(TAG, "[bondStateChanged] bond state changed to: " + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                    // A missing extra reads as -1, which matches no branch, so the broadcast is
                    // ignored.
                    if (BluetoothDevice.BOND_BONDING == intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                        showConnectingProgress(true);
                    } else if (BluetoothDevice.BOND_BONDED == intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                        // Once bonded, the dialog closes first, which runs the onDismiss cleanup,
                        // and then the bonded device goes to the callback.
                        showConnectingProgress(false);
                        dismissAllowingStateLoss();
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (callback != null) {
                            callback.connectToDevice(device);
                        }
                    } else if (BluetoothDevice.BOND_NONE == intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) && BluetoothDevice.BOND_BONDING == intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)) {
                        // Only a drop from BONDING to NONE counts as a failed pairing; other
                        // changes to NONE show nothing.
                        showConnectingProgress(false);
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                                .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                                .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                                .show();
                    }
                }
            }
        }
    };

    /**
     * Returns false when the new device's address matches a bonded device or one already in
     * availableDevices, else true. If pairedDevices is empty it asks the adapter for all bonded
     * devices instead, and only then under the permission check. Example: a found device with the
     * address of a bonded "Backs" device returns false and is never listed as available.
     */
    private boolean newDeviceFound(BluetoothAdapterItem newItem) {
        if (!pairedDevices.isEmpty()) {
            for (BluetoothAdapterItem item : pairedDevices) {
                if (item.device().getAddress().equals(newItem.device().getAddress())) {
                    return false;
                }
            }
        } else if (BluetoothUtil.permissionsGranted()) {
            if (bluetoothAdapter != null && !bluetoothAdapter.getBondedDevices().isEmpty()) {
                for (BluetoothDevice deviceItem : bluetoothAdapter.getBondedDevices()) {
                    if (deviceItem.getAddress().equals(newItem.device().getAddress())) {
                        return false;
                    }
                }
            }
        }

        // An empty available list cannot hold a duplicate.
        if (availableDevices.isEmpty()) {
            return true;
        } else {
            for (BluetoothAdapterItem item : availableDevices) {
                if (item.device().getAddress().equals(newItem.device().getAddress())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_list, container, false);
        // Binding has to come first because setupList uses bluetoothList and the receiver set up
        // next uses the adapter.
        ButterKnife.bind(this, view);
        setupList();
        setupBluetooth();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window takes 95% of screen width and 80% of height, e.g. 1080 x 2400 pixels
            // gives 1026 x 1920.
            getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95), (int) (getResources().getDisplayMetrics().heightPixels * 0.8));
            // Neither an outside touch nor back closes the dialog; only the cancel button or a
            // finished bond does.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, e.g. after the location settings dialog, so each resume also
        // schedules another discovery.
        getPairedDevices();
    }

    private void setupList() {
        // A bonded device goes straight to the callback; an unbonded one starts pairing, whose
        // outcome arrives as ACTION_BOND_STATE_CHANGED in the receiver.
        adapter = new BluetoothListAdapter(((device, isPairedDevice) -> {
            if (isPairedDevice) {
                if (callback != null) {
                    callback.connectToDevice(device);
                }
            } else {
                if (BluetoothUtil.permissionsGranted()) {
                    device.createBond();
                }
            }
        }));
        bluetoothList.setLayoutManager(new LinearLayoutManager(getContext()));
        bluetoothList.setAdapter(adapter);
    }

    private void setupBluetooth() {
        if (bluetoothAdapter == null) {
            // Stays null on a device without a Bluetooth adapter, which every later use checks.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothUtil.startBluetooth();

        // Register for broadcasts when a device is discovered.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Android 13 and later need an explicit export flag; the receiver is registered on the
        // application context, so onDismiss must unregister it there too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReschApplication.get().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ReschApplication.get().registerReceiver(mReceiver, filter);
        }
    }

    private void getPairedDevices() {
        // pairedDeviceList feeds the adapter and may get a placeholder, while pairedDevices keeps
        // only real devices for newDeviceFound.
        List<BluetoothAdapterItem> pairedDeviceList = new ArrayList<>();
        pairedDevices.clear();
        if (BluetoothUtil.permissionsGranted() && bluetoothAdapter != null) {
            for (BluetoothDevice item : bluetoothAdapter.getBondedDevices()) {
                if (!TextUtils.isEmpty(item.getName()) && item.getName().contains("Backs")) {
                    BluetoothAdapterItem adapterItem = new BluetoothAdapterData(item, BluetoothAdapterItem.Type.DEVICE, item.getName(), true);
                    pairedDeviceList.add(adapterItem);
                    pairedDevices.add(adapterItem);
                }
            }
        }
        if (pairedDeviceList.isEmpty()) {
            pairedDeviceList.add(new BluetoothAdapterData(null, BluetoothAdapterItem.Type.EMPTY, getString(R.string.bluetooth_paired_devices_empty), true));
        }
        adapter.setPairedDevices(pairedDeviceList);
        // Discovery begins one second after the list is filled.
        bluetoothDiscoveryHandler.postDelayed(this::onClickedStartDiscovery, 1000);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // a discovery start or failure dialog still pending has no screen left to show in
        bluetoothDiscoveryHandler.removeCallbacksAndMessages(null);
        if (BluetoothUtil.permissionsGranted()) {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and only printed.
        try {
            ReschApplication.get().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        super.onDismiss(dialog);
    }

    /**
     * Public and called from the receiver around pairing to show or hide the connecting overlay.
     */
    public void showConnectingProgress(boolean show) {
        connectingProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the button and also from the delayed post in getPairedDevices.
     */
    @OnClick(R.id.action_bluetooth_start_discovery)
    void onClickedStartDiscovery() {
        // On Android Q and later discovery waits for location settings to be confirmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkGpsSettingChangeRequired();
        } else {
            startDiscovery();
        }
    }

    private void checkGpsSettingChangeRequired() {
        if (getContext() == null) {
            return;
        }
        // High accuracy with a ten-second interval and one-second fastest interval; the request
        // only serves the settings check and is never used to get locations.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown whenever a change is needed.
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(getContext()).checkLocationSettings(builder.build()).addOnCompleteListener(task -> {
            try {
                LocationSettingsResponse response = task.getResult(ApiException.class);
                // Discovery starts only when BLE and GPS are both present and usable; any other
                // result does nothing.
                if (response != null && response.getLocationSettingsStates().isBlePresent() && response.getLocationSettingsStates().isBleUsable() && response.getLocationSettingsStates().isGpsPresent() && response.getLocationSettingsStates().isGpsUsable()) {
                    startDiscovery();
                }
            } catch (ApiException exception) {
                // Status codes other than RESOLUTION_REQUIRED are dropped without a message.
                if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // Location settings are not satisfied, but could be fixed by showing the
                    // user a dialog.
                    try {
                        // Cast to a resolvable exception.
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // Show the dialog and check the result in onActivityResult().
                        startIntentSenderForResult(resolvable.getResolution().getIntentSender(), LOCATION_SETTINGS_REQUEST, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // If the settings dialog cannot be launched, discovery simply does not
                        // start.
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case LOCATION_SETTINGS_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A refused settings change starts nothing; the user can still tap the
                        // start button.
                        startDiscovery();
                        break;
                    default:
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Shows the spinner, turns Bluetooth on through BluetoothUtil and starts a scan whose progress
     * then comes in as broadcasts.
     */
    private void startDiscovery() {
        if (!BluetoothUtil.permissionsGranted()) {
            return;
        }
        discoveryProgress.setVisibility(View.VISIBLE);
        BluetoothUtil.startBluetooth();
        if (bluetoothAdapter == null) {
            // setupBluetooth fetches the default adapter and registers the receiver when the
            // adapter is still null.
            setupBluetooth();
        }
        if (bluetoothAdapter != null) {
            // A running scan is cancelled so the next call starts a fresh one.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // A false result means the scan could not be started now.
            if (!bluetoothAdapter.startDiscovery()) {
                // show the failure dialog unless discovery has started within 3 seconds
                bluetoothDiscoveryHandler.postDelayed(bluetoothDiscoveryRunnable, 3000);
            }
        }
    }

    @OnClick(R.id.action_bluetooth_cancel)
    void onClickedCancel() {
        if(callback != null) {
            callback.cancelConnection();
        }
        // dismiss leads to onDismiss, which stops discovery and unregisters the receiver.
        dismiss();
    }

    /**
     * connectToDevice gets a bonded device picked from the list or one just bonded;
     * cancelConnection is called when the user cancels.
     */
    public interface BluetoothDialogCallbackListener {
        void connectToDevice(BluetoothDevice device);
        void cancelConnection();
    }
}
