/*
 * Ties the dashboard screen to the oven's Bluetooth link: it decides whether to auto-connect to a
 * single paired oven, opens a device-picking dialog otherwise, and switches to the baking screen
 * when a program is chosen or the oven reports activity. takeView and dropView bracket the
 * presenter's life: takeView stores the view, registers it as oven observer and starts either a
 * status read or a delayed connection check, and dropView cancels that check and unregisters.
 * Connection state is always read from the application object. Two Handlers run timed checks, and
 * onConnectionStateChanged cancels both once STATE_CONNECTED arrives.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.domain.backs.GetPrograms;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;
import at.valvanix.amliebstenimmer.feature.backs.bluetooth.BluetoothListDialogFragment;
import at.valvanix.amliebstenimmer.feature.baking.BakingFragment;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.services.BakingService;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.util.Set;

public class DashboardPresenter implements DashboardContract.Presenter, OvenObserver {

    private static final String TAG = "DashboardPresenter";
    /**
     * Null between dropView and the next takeView; most callbacks test it and do nothing while it
     * is null.
     */
    private DashboardContract.View view;
    /**
     * Created lazily by getBluetoothDialogFragment and reused, so visibility checks and dismiss
     * act on the same dialog instance.
     */
    private BluetoothListDialogFragment bluetoothDialogFragment;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the device picked in the dialog, or the last name match found by
     * checkIfOvenIsAlreadyPaired.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Guards against registering the same observer twice across repeated takeView calls; dropView
     * resets it.
     */
    private boolean isOvenObserverAdded = false;
    /**
     * Set by shouldAutoConnect and cleared once a connection succeeds or an auto-connect attempt
     * is abandoned.
     */
    private boolean shouldDoAutoConnect = false;

    /**
     * Returns a new presenter on every call, not a shared instance.
     */
    public static DashboardPresenter get() {
        return new DashboardPresenter();
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the presenter must be
     * built on a thread that has one.
     */
    private final Handler connectHandler = new Handler();
    private final Handler tryConnectionHandler = new Handler();

    /**
     * Connection timeout posted by connectToDevice: if still not connected when it fires, the GATT
     * link is reset and the view reports failure; with no view attached it does nothing.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (view != null) {
                ReschApplication.get().resetGatt();
                getBluetoothDialogFragment().showConnectingProgress(false);
                view.updateConnection(false);
                view.showConnectionFailed();
            }
        }
    };

    /**
     * Fires after an auto-connect delay. If the link came up meanwhile it stops. An auto-connect
     * attempt gives up once, clearing the flag and showing "disconnected"; otherwise it falls back
     * to the manual dialog. Example: connectToOven(true) with the flag false, so the runnable
     * fires after 2000 or 5000 ms and opens the dialog through connectToOven(false).
     */
    private final Runnable connectRunnable = () -> {

        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            return;
        }

        Log.v(TAG, "[connectRunnable] connection to oven failed");
        if (shouldDoAutoConnect) {
            shouldDoAutoConnect = false;
            view.updateConnection(false);
        } else {
            connectToOven(false);
        }
    };

    @Override
    public void connectToOven(boolean autoConnect) {

        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            return;
        }

        // make sure bluetooth is switched on
        BluetoothUtil.startBluetooth();

        // Auto-connect does not connect here; it only schedules connectRunnable: 5000 ms when
        // exactly one paired oven was found (that check also updates the view), otherwise 2000 ms.
        if (autoConnect) {
            if (checkIfOvenIsAlreadyPaired()) {
                Log.v(TAG, "[connectToOven] trying to connect to paired device!");
                connectHandler.postDelayed(connectRunnable, 5000L);
            } else {
                connectHandler.postDelayed(connectRunnable, 2000L);
            }
        } else {
            // Skipping when the dialog is already visible avoids showing the same fragment twice.
            if (getBluetoothDialogFragment().isVisible()) {
                return;
            }
            ReschApplication.get().navigator().showDialog(getBluetoothDialogFragment());
        }
    }

    private BluetoothListDialogFragment getBluetoothDialogFragment() {

        if (bluetoothDialogFragment == null) {
            bluetoothDialogFragment = BluetoothListDialogFragment.newInstance(new BluetoothListDialogFragment.BluetoothDialogCallbackListener() {
                @Override
                public void connectToDevice(BluetoothDevice bluetoothDevice) {
                    if (view == null) {
                        return;
                    }

                    loadPrograms();

                    // reset connection timeout
                    tryConnectionHandler.removeCallbacks(tryConnectionRunnable);

                    getBluetoothDialogFragment().showConnectingProgress(true);
                    view.showOvenConnecting(true);
                    DashboardPresenter.this.bluetoothDevice = bluetoothDevice;

                    // Bond state is recorded before the address is shown, matching the order used
                    // for a paired oven.
                    ReschApplication.get().setBondState(bluetoothDevice.getBondState());

                    view.updateDevice(DashboardPresenter.this.bluetoothDevice.getAddress());
                    // The earlier timeout was removed above, so only one is pending. It runs after
                    // 8000 ms unless a CONNECTED state or cancelConnection removes it first.
                    tryConnectionHandler.postDelayed(tryConnectionRunnable, 8000L);
                }

                @Override
                public void cancelConnection() {
                    if (view == null) {
                        return;
                    }

                    // The timeout is removed first so that no "connection failed" message follows
                    // a cancel.
                    tryConnectionHandler.removeCallbacks(tryConnectionRunnable);

                    view.showOvenConnecting(false);
                    view.updateConnection(false);
                    getBluetoothDialogFragment().showConnectingProgress(false);
                    ReschApplication.get().resetGatt();
                }
            });
        }

        return bluetoothDialogFragment;
    }

    @Override
    public void disconnectFromOven() {
        ReschApplication.get().disconnectFromOven();
    }

    @Override
    public void onProgramSelected(ProgramItem program) {

        if (view == null) {
            return;
        }

        // Only STATE_DISCONNECTED is rejected with a message; intermediate states such as
        // connecting pass through.
        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            view.showSelectProgramNotPossible();
            view.updateConnection(false);
            return;
        }

        // When the baking service is offline and not running, the selection is dropped silently,
        // with no message.
        boolean offlineLimit = BakingService.isOffline() && !BakingService.running;
        if (offlineLimit) {
            return;
        }

        ReschApplication.get().navigator().showFragment(BakingFragment.newInstance(program),
                R.id.container, true, false);
    }

    @Override
    public void shouldAutoConnect() {
        // Only sets the flag; it takes effect in the next takeView, so it must be called before
        // that.
        shouldDoAutoConnect = true;
    }

    private void loadPrograms() {
        if (view == null) {
            return;
        }

        // Runs asynchronously; the view may be dropped before the callback, hence the null check
        // in onSuccess. On error the list is left unchanged and the message is only logged.
        UseCaseHandler.getInstance().execute(new GetPrograms(), new GetPrograms.RequestValues(),
                new UseCase.UseCaseCallback<GetPrograms.ResponseValues>() {

                    @Override
                    public void onSuccess(GetPrograms.ResponseValues response) {
                        if (view == null) {
                            return;
                        }

                        view.updateProgramList(response.programs());
                    }

                    @Override
                    public void onError(GetPrograms.ResponseValues response) {
                        Log.e(TAG, "[loadPrograms.onError] " + response.errorMessage());
                    }
                });
    }

    private void loadStatus(){
        // Reads the oven status once. On any of the "active" conditions it opens the baking screen
        // with no program; otherwise it only reports a finished bake to the application.
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus status) {
                // Example: door open, program active, not cooling down counts as active; the same
                // door state while cooling down does not.
                if(status.isHeaterActive||
                        (status.isDoorOpen && status.isProgramActive && !status.isCoolingDown)||// door opened during a running program
                        status.isProgramPaused||
                        status.isTemperatureReached){
                    Log.v(TAG,"[onOvenStatus] oven is running or at leased paused, open baking fragment");
                    ReschApplication.get().navigator().showFragment(BakingFragment.newInstance(null),
                            R.id.container, true, false);
                } else {
                    Log.v(TAG,"[onOvenStatus] oven not running");

                    if(status.isBakingDone){
                        ReschApplication.get().bakingDone();
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.v(TAG,"[onOvenStatus] couldn't load oven status!");
            }
        });
    }

    @Override
    public void takeView(DashboardContract.View view) {
        this.view = view;

        // With baking state RUNNING, the method returns before the observer is registered and before
        // programs load.
        if(ReschApplication.get().getBakingState()== OvenObserver.BakingState.RUNNING){
            ReschApplication.get().navigator().showFragment(BakingFragment.newInstance(null),
                    R.id.container, true, false);
            return;
        }

        // The observer is registered only after the RUNNING check, so that early return leaves it
        // unregistered.
        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }

        // When the oven is already connected, no connection attempt is made; the status read
        // decides whether to jump to the baking screen.
        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            view.updateConnection(true);
            loadStatus();
            // close dialog when it's opened and oven is already connected
            if (getBluetoothDialogFragment().isVisible()) {
                getBluetoothDialogFragment().dismiss();
            }
        } else {
            // connect with a delay
            if (shouldDoAutoConnect && checkIfOvenIsAlreadyPaired()) {
                Log.v(TAG, "[takeView] trying to auto connect to oven");
                connectHandler.postDelayed(connectRunnable, 5000L);
            } else {
                // Clearing the flag here means a later takeView will not auto-connect unless
                // shouldAutoConnect is called again.
                shouldDoAutoConnect = false;
                view.updateConnection(false);
            }
        }

        // Programs load in both connection branches, independent of the link.
        loadPrograms();
    }

    @Override
    public void dropView() {
        // Only connectRunnable is removed here; a pending tryConnectionRunnable still fires but
        // does nothing once view is null.
        connectHandler.removeCallbacks(connectRunnable);
        isOvenObserverAdded = false;
        ReschApplication.get().removeOvenObserver(this);
        view = null;
    }

    /**
     * Returns true only when exactly one bonded device's name contains "Backs". It is false with
     * no view, no adapter, Bluetooth off, missing permission, or zero or several matches. On
     * success it also shows the connecting state and, if bonded, the device address.
     */
    private boolean checkIfOvenIsAlreadyPaired() {

        if (view == null) {
            return false;
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        if (BluetoothUtil.permissionsGranted()) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            Log.i(TAG, String.format("found %d bluetooth devices",
                    bondedDevices == null ? 0 : bondedDevices.size()));

            if (bondedDevices != null && !bondedDevices.isEmpty()) {

                int backDeviceCount = 0;

                for (BluetoothDevice device : bondedDevices) {
                    Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(), device.getType()));
                    // Devices without a name are skipped. With two matches the count is 2, so the
                    // method returns false, yet bluetoothDevice holds the last match iterated.
                    if (device.getName() != null && device.getName().contains("Backs")) {
                        backDeviceCount++;
                        bluetoothDevice = device;
                    }
                }

                // only use the paired oven if exactly one was found
                if (backDeviceCount == 1) {
                    view.showOvenConnecting(true);
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        ReschApplication.get().setBondState(bluetoothDevice.getBondState());
                        view.updateDevice(bluetoothDevice.getAddress());
                    }
                    return true;
                }
            }
        } else {
            Log.i(TAG, "Bluetooth permission not granted");
        }

        return false;
    }

    @Override
    public void onConnectionStateChanged(int newState) {

        if (view == null) {
            return;
        }

        if(newState == BluetoothProfile.STATE_DISCONNECTED){
            view.updateConnection(false);
            ReschApplication.get().setBakingServiceOffline(true);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            // On connect, both pending checks and the auto-connect flag are cleared, so neither
            // timer can later report failure or open the dialog.
            ReschApplication.get().setBakingServiceOffline(false);

            shouldDoAutoConnect = false;
            connectHandler.removeCallbacks(connectRunnable);
            tryConnectionHandler.removeCallbacks(tryConnectionRunnable);

            view.updateConnection(true);

            loadStatus();

            // close dialog when it's opened and oven is already connected
            if (getBluetoothDialogFragment().isVisible()) {
                getBluetoothDialogFragment().dismiss();
            }
        }
    }

    @Override
    public void onBakingStateChanged(int bakingState, OvenStatus ovenStatus) {
    }
}
