/*
 * Presents oven status and reconnect controls to a view, turning the application's Bluetooth
 * connection state into view calls. takeView attaches the view, registers the presenter as an oven
 * observer if it is not already registered, and replays the current connection state. dropView
 * clears the view and unregisters the presenter, so every callback checks view for null before
 * using it. Connection changes and oven status reads decide whether the baking panel shows and
 * whether the baking service is flagged offline. reconnectOven reuses a known connection or
 * searches bonded devices, then schedules a timed check that reports failure if no connection came
 * up.
 */
package at.valvanix.amliebstenimmer.feature.more;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.feature.inbox.InboxActivity;
import at.valvanix.amliebstenimmer.feature.oven_settings.SettingsActivity;
import at.valvanix.amliebstenimmer.feature.user_settings.UserSettingsActivity;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.services.BakingService;

import java.util.Set;

public class MorePresenter implements MoreContract.Presenter, OvenObserver {

    private static final String TAG = "MorePresenter";

    private final ReschUiNavigator navigator;

    /**
     * Prevents a second registration when takeView runs again without a dropView in between;
     * dropView resets it so the next takeView registers again.
     */
    private boolean isOvenObserverAdded = false;

    private MoreContract.View view;
    private final Handler tryConnectionHandler = new Handler();
    /**
     * Runs 6000 ms after a reconnect attempt. If the state is still not connected and a view is
     * attached, the GATT connection is reset and the view is told the reconnect failed. If the
     * connection came up in time, it does nothing.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (view != null) {
                ReschApplication.get().resetGatt();
                view.reconnectFailed();
            }
        }
    };

    public MorePresenter(ReschUiNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void takeView(MoreContract.View view) {
        this.view = view;
        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }
        // Replays the current state so a newly attached view gets the offline flag and, when
        // connected, a status read right away.
        onConnectionStateChanged(ReschApplication.get().getConnectionState());
        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            loadStatus();
        }
    }

    /**
     * The status read is asynchronous, so its callbacks may arrive after dropView; that is why
     * each one checks view for null.
     */
    private void loadStatus() {
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus status) {
                // Not running means the heater is off, nothing is paused, the temperature is not
                // reached, and the door is closed or no program is active or it is cooling down.
                // Example: heater off, door open, program active, not cooling, not paused,
                // temperature not reached makes the middle clause false, so the oven counts as
                // running and the service is started.
                if (!status.isHeaterActive && (!status.isDoorOpen || !status.isProgramActive || status.isCoolingDown) && !status.isProgramPaused
                        && !status.isTemperatureReached) {
                    Log.v(TAG, "[onOvenStatus] oven not running");
                    // A finished bake is reported to the application only on this not-running
                    // path.
                    if (status.isBakingDone) {
                        ReschApplication.get().bakingDone();
                    }
                    if (view != null) {
                        view.showBakingView(false, BakingService.isOffline());
                    }
                    return;
                }

                Log.v(TAG, "[onOvenStatus] oven is running or at leased paused, start baking service");

                if (view != null) {
                    view.showBakingView(true, BakingService.isOffline());
                }


                // Checks the connection again because it may have dropped while the read was in
                // flight; the delayed start passes the status just read.
                if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    Log.v(TAG, "[startBakingService] from load status");
                    // start the service after a short delay
                    new Handler().postDelayed(() -> {
                        ReschApplication.get().startBakingUpdateService(status);
                    }, 200);
                }
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[onOvenStatus] couldn't load oven status!");
                if (view != null) {
                    view.showBakingView(false, BakingService.isOffline());
                }
            }
        });
    }

    @Override
    public void dropView() {
        this.view = null;
        ReschApplication.get().removeOvenObserver(this);
        isOvenObserverAdded = false;
    }

    @Override
    public void onConnectionStateChanged(int newConnectionState) {
        if (view == null) {
            return;
        }

        // Connected both refreshes the status and clears the offline flag; disconnected only sets
        // the flag. Any other state, such as connecting, leaves the flag unchanged.
        if (newConnectionState == BluetoothProfile.STATE_CONNECTED) {
            loadStatus();
            ReschApplication.get().setBakingServiceOffline(false);
        } else if (newConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
            ReschApplication.get().setBakingServiceOffline(true);
        }
    }

    @Override
    public void onBakingStateChanged(int state, OvenStatus status) {
        if (view == null) {
            return;
        }

        // Only these two states show the baking view. PAUSED passes -1 to setBakingCurrently, and
        // RUNNING passes the status duration unless baking is done.
        if (state == BakingState.PAUSED) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(-1);
        } else if (state == BakingState.RUNNING && !status.isBakingDone) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(status.duration);
        } else {
            view.showBakingView(false, BakingService.isOffline());
        }
    }

    @Override
    public void openInbox() {
        navigator.startActivity(InboxActivity.class, null);
    }

    @Override
    public void openAccountSettings() {
        navigator.startActivity(UserSettingsActivity.class, null);
    }

    @Override
    public void openOvenSettings() {
        navigator.startActivity(SettingsActivity.class, null);
    }

    @Override
    public void openInBrowser(String url) {
        // ACTION_VIEW with the parsed URL lets the system pick an app to open it; the URL is not
        // checked here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        navigator.startIntent(intent);
    }

    @Override
    public void reconnectOven() {
        if (view != null) {
            // Without Bluetooth permissions the method returns silently and shows no failure.
            if (!BluetoothUtil.permissionsGranted()) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothUtil.startBluetooth();

            // When the application reports a reconnect is possible, it reconnects with a null
            // address and skips the device search below.
            if (ReschApplication.get().reconnectPossible()) {
                ReschApplication.get().reconnectOven(null);
                tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
                return;
            }
            if (adapter != null && adapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

                Log.i(TAG, String.format("found %d bluetooth devices", pairedDevices != null ? pairedDevices.size() : 0));

                BluetoothDevice oven = null;
                boolean found = false;
                // Takes the first bonded device whose name contains "Backs" and skips devices that
                // have no name.
                if (pairedDevices != null && !pairedDevices.isEmpty()) {
                    // Loop through paired devices
                    for (BluetoothDevice device : pairedDevices) {
                        Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(), device.getType()));
                        if (device.getName() != null && device.getName().contains("Backs")) {
                            oven = device;
                            found = true;
                            break;
                        }
                    }

                    if (found && oven.getBondState() == BluetoothDevice.BOND_BONDED) {
                        ReschApplication.get().setBondState(BluetoothDevice.BOND_BONDED);
                        ReschApplication.get().reconnectOven(oven.getAddress());
                        tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
                        return;
                    }
                }
            }
            // Reached when there is no adapter, Bluetooth is off, or no matching bonded device was
            // found.
            view.reconnectFailed();
        }
    }

    @Override
    public void stopBaking() {
        // Stopping needs a live connection; otherwise the failure shows at once and the oven is
        // not contacted.
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (this.view != null) {
                view.stopBakingFailed();
            }
            return;
        }

        OvenCommunicatorFactory.get().stopRunningProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[stopProgram] success");
                // The service is stopped even when the view has already been dropped; only the
                // view update depends on it.
                ReschApplication.get().stopBakingService(true);

                if (view == null) {
                    return;
                }
                view.showBakingView(false, BakingService.isOffline());
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[stopProgram] failed");
                if (view != null) {
                    view.stopBakingFailed();
                }
            }
        });
    }

}
