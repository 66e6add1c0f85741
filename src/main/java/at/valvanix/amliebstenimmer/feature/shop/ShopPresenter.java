/*
 * Drives the shop screen's baking panel from the oven's Bluetooth connection and status, and
 * handles webshop login, logout and oven reconnects. takeView registers the presenter as an oven
 * observer once and replays the current connection state. Connection and baking-state callbacks
 * then show, hide or time the baking panel, and a status read decides whether the oven counts as
 * running. Calls into the view check for null, because dropView clears the view while the observer
 * registration stays. Each reconnect attempt is checked by a delayed runnable six seconds later.
 */
package at.valvanix.amliebstenimmer.feature.shop;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.services.BakingService;

import java.util.Set;

/**
 * Presenter class for interaction between the model and the UI.
 *
 * Implements ShopContract.Presenter.
 */
class ShopPresenter implements ShopContract.Presenter, OvenObserver {
    private static final String TAG = "ShopPresenter";

    private final PreferenceStorageUtil preferenceStorage;
    /**
     * Null while the fragment is paused; set by takeView and cleared by dropView.
     */
    private ShopContract.View view;
    private final ReschUiNavigator navigator;

    /**
     * Ensures registration happens once per presenter, even though takeView runs on every resume.
     */
    private boolean isOvenObserverAdded = false;
    /**
     * Handler() binds to the creating thread's looper, so the presenter must be constructed on a
     * thread that has one.
     */
    private final Handler tryConnectionHandler = new Handler();
    /**
     * Runs 6000 ms after a reconnect request: if the oven is still not connected and a view is
     * attached, the GATT connection is reset and the failure is shown; with no view it does
     * nothing.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if(ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (view != null) {
                ReschApplication.get().resetGatt();
                view.reconnectFailed();
            }
        }
    };

    ShopPresenter(PreferenceStorageUtil preferenceStorage, ReschUiNavigator navigator) {
        this.preferenceStorage = preferenceStorage;
        this.navigator = navigator;
    }

    @Override
    public void stopBaking() {
        // Without a connection, the stop request isn't sent at all and the failure is shown at
        // once.
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (view != null) {
                view.stopBakingFailed();
            }
            return;
        }
        OvenCommunicatorFactory.get().stopRunningProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[stopProgram] success");
                // The baking service is stopped before the view check, so the stop takes effect
                // even when the screen is paused.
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

    @Override
    public void login(final String token) {
        // The token arrives from the shop already URL-decoded; only a non-empty decryption result
        // marks the webshop login, otherwise nothing changes.
        String decryptedToken = EncryptionUtil.decrypt(token);
        if (!TextUtils.isEmpty(decryptedToken)) {
            preferenceStorage.loggedInInWebshop();
        }
    }

    @Override
    public void logout() {
        // Clears the stored user and the pending-logout flag, then asks the navigator to finish
        // affinity and open StartActivity, in that order.
        preferenceStorage.clearUser(false);
        preferenceStorage.clearWebshopLogoutNecessary();

        //redirect to start page
        navigator.finishAffinity();
        navigator.startActivity(StartActivity.class, null);
    }

    @Override
    public void reconnectOven() {
        // Nothing happens without an attached view or Bluetooth permissions, and no failure is
        // reported in that case.
        if (view == null || !BluetoothUtil.permissionsGranted()) {
            return;
        }

        // The adapter is fetched before Bluetooth is started, and isEnabled is read only
        // afterwards.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUtil.startBluetooth();

        // When the application can reconnect on its own, it is asked to do so with a null address,
        // and the outcome is left to the delayed check.
        if (ReschApplication.get().reconnectPossible()) {

            ReschApplication.get().reconnectOven(null);
            tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);

            return;
        }

        if (adapter != null && adapter.isEnabled()) {
            boolean deviceFound = false;
            BluetoothDevice ovenDevice = null;

            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            Log.i(TAG, String.format("found %d bluetooth devices", (pairedDevices != null) ? pairedDevices.size() : 0));
            if (pairedDevices != null && !pairedDevices.isEmpty()) {

                // Takes the first bonded device whose name contains 'Backs'; devices with no name
                // are skipped.
                for (BluetoothDevice device : pairedDevices) {
                    Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(), device.getType()));
                    if (device.getName() != null && device.getName().contains("Backs")) {
                        ovenDevice = device;
                        deviceFound = true;
                        break;
                    }
                }

                // A match that is still bonded is recorded as bonded and reconnected by its
                // address.
                if (deviceFound && ovenDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    ReschApplication.get().setBondState(BluetoothDevice.BOND_BONDED);
                    ReschApplication.get().reconnectOven(ovenDevice.getAddress());
                    tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);

                    return;
                }
            }
        }
        // Reached when Bluetooth is off, no device is paired, none matches, or the match isn't
        // bonded.
        view.reconnectFailed();
    }

    @Override
    public void takeView(ShopContract.View view) {
        this.view = view;

        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }

        // Replays the current state, so a view attached after a change still receives it; when
        // connected, loadStatus is also called directly.
        onConnectionStateChanged(ReschApplication.get().getConnectionState());
        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            loadStatus();
        }
    }

    private void loadStatus() {
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(final OvenStatus status) {
                // The oven counts as running if the heater is on, the door is open mid-program
                // without cooling down, the program is paused or the temperature is reached.
                if (status.isHeaterActive ||
                        (status.isDoorOpen &&
                                status.isProgramActive &&
                                !status.isCoolingDown) ||
                        status.isProgramPaused ||
                        status.isTemperatureReached) {
                    // oven is working, or paused --> start service and show baking container
                    Log.v(TAG, "[onOvenStatus] oven is running or at leased paused, start baking service");
                    if (view != null) {
                        view.showBakingView(true, BakingService.isOffline());
                    }
                    if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        Log.v(TAG, "[startBakingService] from load status");
                        // The connection is checked when the status arrives, and the service start
                        // follows 200 ms later.
                        new Handler().postDelayed(() -> ReschApplication.get().startBakingUpdateService(status), 200);
                    }
                } else {
                    // oven is not running at the moment -> hide baking container
                    Log.v(TAG, "[onOvenStatus] oven not running");

                    // A finished bake is reported to the application before the panel is hidden.
                    if (status.isBakingDone) {
                        ReschApplication.get().bakingDone();
                    }
                    if (view != null) {
                        view.showBakingView(false, BakingService.isOffline());
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed read hides the panel rather than leaving an earlier state on screen.
                Log.v(TAG, "[onOvenStatus] couldn't load oven status!");
                // hide baking container
                if (view != null) {
                    view.showBakingView(false, BakingService.isOffline());
                }
            }
        });
    }

    @Override
    public void dropView() {
        view = null;
    }

    @Override
    public void onConnectionStateChanged(int newState) {
        // With no view attached, state changes are ignored, including the offline flag; takeView
        // replays the state on the next attach.
        if (view == null) {
            return;
        }
        // Connected clears the offline flag and reloads the status, disconnected sets the flag,
        // and other states such as connecting leave it unchanged.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            ReschApplication.get().setBakingServiceOffline(false);
            loadStatus();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            ReschApplication.get().setBakingServiceOffline(true);
        }
    }

    @Override
    public void onBakingStateChanged(int newState, OvenStatus status) {
        if (view == null) {
            return;
        }
        // PAUSED is shown as paused and RUNNING as running unless baking is done; any other state
        // hides the baking view.
        if (newState == BakingState.PAUSED) {
            // paused
            view.showBakingView(true, BakingService.isOffline());
            // -1 is the value the view shows as paused.
            view.setBakingCurrently(-1);
        } else if (newState == BakingState.RUNNING && !status.isBakingDone) {
            // running
            view.showBakingView(true, BakingService.isOffline());
            // duration is passed as the remaining time, which the view splits into minutes and
            // seconds.
            view.setBakingCurrently(status.duration);
        } else {
            view.showBakingView(false, BakingService.isOffline());
        }
    }
}
