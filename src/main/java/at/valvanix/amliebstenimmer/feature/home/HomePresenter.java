/*
 * Drives the home screen from three sources: the logged-in user loaded with LoadUser, the oven
 * status read over Bluetooth, and oven observer events for connection and baking state. takeView
 * attaches the view, registers the presenter as an oven observer once, applies the current
 * connection state and starts a status read; dropView detaches and unregisters. Every asynchronous
 * callback checks the view field and skips UI updates when it is null. Side effects such as saving
 * the user or starting the baking service still run. User actions stop the running program or try
 * to reconnect the oven, and a delayed check reports a failed connection.
 */
package at.valvanix.amliebstenimmer.feature.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.domain.settings.LoadUser;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.services.BakingService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

class HomePresenter implements HomeContract.Presenter, OvenObserver {

    // maximum number of retries when reading the oven status fails
    private static final int CONNECTION_RETRY_COUNT = 5;
    private static final String TAG = "HomePresenter";

    /**
     * Null whenever the fragment is paused; every UI call goes through a null check on it.
     */
    private HomeContract.View view;

    private final ReschUiNavigator navigator;
    private final PreferenceStorageUtil preferenceStorage;
    /**
     * Keeps the observer from being added twice when takeView runs again without a dropView in
     * between; dropView clears it.
     */
    private boolean isOvenObserverAdded;

    /**
     * The no-argument Handler posts to the looper of the thread that builds the presenter, which
     * here is the fragment's field initialiser.
     */
    private final Handler tryConnectionHandler = new Handler();
    /**
     * Runs 6000 ms after a reconnect attempt. If the oven is connected by then, nothing happens;
     * otherwise the GATT state is reset and the failure dialog shown, but both only while a view
     * is attached.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            return;
        }

        if (view != null) {
            ReschApplication.get().resetGatt();
            // show dialog
            view.reconnectFailed();
        }
    };

    HomePresenter(ReschUiNavigator navigator, PreferenceStorageUtil preferenceStorageUtil) {
        this.navigator = navigator;
        this.preferenceStorage = preferenceStorageUtil;
    }

    @Override
    public void takeView(HomeContract.View view) {
        this.view = view;
        // Without a login the greeting falls back at once and no user request is made.
        if (preferenceStorage.isLoggedIn()) {
            loadUser();
        } else {
            view.showNotLoggedIn();
        }
        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }
        // Sends the current state through the observer path so the baking service's offline flag
        // matches it; when already connected, that path starts a status read as well as the
        // loadStatus call below.
        onConnectionStateChanged(ReschApplication.get().getConnectionState());
        loadStatus();
    }

    private void loadUser() {
        if (view == null) {
            return;
        }
        view.showProgress(true);
        UseCaseHandler.getInstance().execute(new LoadUser(), new LoadUser.RequestValues(preferenceStorage.getUserToken()), new UseCase.UseCaseCallback<LoadUser.ResponseValues>() {
            @Override
            public void onSuccess(LoadUser.ResponseValues response) {
                // User data is saved and push is registered before the view check, so a response
                // that arrives after the screen is paused still updates storage.
                preferenceStorage.saveUser(response.user().firstName(),
                    response.user().email(),
                    response.user().storeId(),
                    response.user().distributionOffice().mail(),
                    response.user().distributionOffice().phone());
                ReschApplication.get().registerPush();
                if (view == null) {
                    return;
                }
                view.showProgress(false);
                view.showLoggedIn(response.user().firstName());

                final String nextTourDate = response.user().nextTourDate();
                if (!TextUtils.isEmpty(nextTourDate)) {
                    // The tour date arrives as year-month-day and is shown as day.month.year; an
                    // unparseable value leaves date null and hides the line, the same as an empty
                    // or null value.
                    SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = null;
                    try {
                        date = sdf.parse(nextTourDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        view.showNextTourDate(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date));
                    } else {
                        view.hideNextTourDate();
                    }
                } else {
                    view.hideNextTourDate();
                }
            }

            @Override
            public void onError(LoadUser.ResponseValues response) {
                // The stored user is cleared on any load error before the view check, so this
                // happens even if the screen has been left.
                preferenceStorage.clearUser(true);
                if (view == null) {
                    return;
                }
                view.showProgress(false);
                view.showNotLoggedIn();
            }
        });
    }

    private void loadStatus() {
        recursiveTryToLoadStatus(0);
    }

    /**
     * Only an UnsupportedOperationException thrown synchronously by readStatus is retried;
     * failures reported through onFailure are not. With CONNECTION_RETRY_COUNT at 5, counters 0 to
     * 5 give one first read and five retries 200 ms apart before the exception is recorded in
     * Crashlytics.
     */
    private void recursiveTryToLoadStatus(int counter) {
        try {
            executeStatusLoading();
        }
        // retry a few times before logging into crashlytics
        catch (UnsupportedOperationException e) {
            e.printStackTrace();

            // The counter check runs inside the delayed task, so even the last failure waits 200
            // ms before it is logged.
            new Handler().postDelayed(() -> {
                if (counter < CONNECTION_RETRY_COUNT) {
                    recursiveTryToLoadStatus(counter + 1);
                } else {
                    Log.e(TAG, "[recursiveTryToLoadStatus] readOvenStatus failed five times -> aborted");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().log("HomePresenter[recursiveTryToLoadStatus] readOvenStatus failed five times -> aborted");
                }
            }, 200);
        }
    }

    private void executeStatusLoading() {
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus status) {
                // && binds tighter than ||, so the oven counts as running when the heater is
                // active, or the door is open with a program active and not cooling down, or a
                // program is paused, or the temperature is reached.
                if (status.isHeaterActive ||
                    status.isDoorOpen && status.isProgramActive && !status.isCoolingDown ||
                    status.isProgramPaused ||
                    status.isTemperatureReached) {
                    Log.v(TAG, "[onOvenStatus] oven is running or at leased paused, start baking service");
                    if (view != null) {
                        view.showBakingView(true, BakingService.isOffline());
                    }
                    // The baking service starts only while Bluetooth is connected, posted 200 ms
                    // later with the status that triggered it, whether or not a view is attached.
                    if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        Log.v(TAG, "[startBakingService] from load status");
                        new Handler().postDelayed(() -> ReschApplication.get().startBakingUpdateService(status), 200);
                    }
                } else {
                    Log.v(TAG, "[onOvenStatus] oven not running");
                    // A finished program is reported to the application even when the view is
                    // gone.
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
        // Unregistering here and clearing the flag lets the next takeView register again.
        ReschApplication.get().removeOvenObserver(this);
        isOvenObserverAdded = false;
    }

    @Override
    public void openFaq(String faqLink) {
        openInBrowser(faqLink);
    }

    @Override
    public void stopBaking() {
        // On success the baking service is stopped and the panel hidden; on failure only the
        // dialog is shown and the panel stays as it was.
        OvenCommunicatorFactory.get().stopRunningProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[stopProgram] success");
                ReschApplication.get().stopBakingService(true);
                if (view != null) {
                    view.showBakingView(false, BakingService.isOffline());
                }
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
    public void reconnectOven() {
        // Returns silently without a view or without Bluetooth permissions; neither case shows the
        // failure dialog.
        if (view == null) {
            return;
        }
        if (!BluetoothUtil.permissionsGranted()) {
            return;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is started before the checks below; if the application can reconnect on its
        // own, it is asked to with a null address and the 6000 ms check is scheduled.
        BluetoothUtil.startBluetooth();
        if (ReschApplication.get().reconnectPossible()) {
            ReschApplication.get().reconnectOven(null);
            tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
            return;
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            Log.i(TAG, String.format("found %d bluetooth devices", bondedDevices != null ? bondedDevices.size() : 0));
            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                BluetoothDevice bluetoothDevice = null;
                boolean isFound = false;
                // Takes the first bonded device whose name contains "Backs", in the set's
                // iteration order; devices with a null name are skipped.
                for (BluetoothDevice device : bondedDevices) {
                    Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(), device.getType()));
                    // Automatically select bluetooth device with "Backs" in name
                    if (device.getName() != null && device.getName().contains("Backs")) {
                        isFound = true;
                        bluetoothDevice = device;
                        break;
                    }
                }
                // isFound is checked first, so bluetoothDevice is never dereferenced while still
                // null.
                if (isFound && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    ReschApplication.get().setBondState(BluetoothDevice.BOND_BONDED);
                    ReschApplication.get().reconnectOven(bluetoothDevice.getAddress());
                    tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
                    return;
                }
            }
        }
        // Reached when Bluetooth is off or has no adapter, no devices are bonded, or no bonded
        // device matches; the dialog then appears at once rather than after the delayed check.
        view.reconnectFailed();
    }

    /**
     * Wraps the link in an ACTION_VIEW intent and leaves starting it to the navigator.
     */
    private void openInBrowser(String link) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(link));
        navigator.startIntent(webIntent);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        if (view == null) {
            return;
        }
        // States other than connected and disconnected, such as connecting, change nothing here.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            loadStatus();
            ReschApplication.get().setBakingServiceOffline(false);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            ReschApplication.get().setBakingServiceOffline(true);
        }
    }

    @Override
    public void onBakingStateChanged(int bakingState, OvenStatus status) {
        // Observer events that arrive while paused are dropped; the next takeView refreshes the
        // panel through its status read.
        if (view == null) {
            return;
        }
        // PAUSED is shown via -1. RUNNING shows status.duration unless baking is done.
        // Every other state hides the baking view.
        if (bakingState == BakingState.PAUSED) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(-1);
        } else if (bakingState == BakingState.RUNNING && !status.isBakingDone) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(status.duration);
        } else {
            view.showBakingView(false, BakingService.isOffline());
        }
    }
}
