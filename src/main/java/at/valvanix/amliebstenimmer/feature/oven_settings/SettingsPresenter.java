/*
 * Drives the oven settings screen over a Bluetooth link. On attach it registers as an oven
 * observer and replays the current connection state; a connected state reads the settings and then
 * the oven status into the view. User changes to brightness and volume update cached fields and
 * are written after a short debounce, while a language chosen in the dialog is written at once.
 * Both kinds of write send all three cached values. Delayed runnables check reconnect attempts and
 * flush pending writes.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenSettings;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter;
import at.valvanix.amliebstenimmer.feature.oven_settings.language.LanguageListDialogFragment;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.services.BakingService;

import java.util.Locale;
import java.util.Set;

public class SettingsPresenter implements SettingsContract.Presenter, OvenObserver {

    private static final String TAG = "SettingsPresenter";
    private SettingsContract.View view;
    /**
     * Cached oven values used by every write; they keep these defaults until a settings read
     * succeeds.
     */
    private int language = OvenCommunicator.Language.GERMAN;
    private int brightness = 100;
    private int volume = 100;
    private boolean isOvenObserverAdded = false;
    private final ReschUiNavigator navigator;

    private final Handler tryConnectionHandler = new Handler();
    /**
     * Runs six seconds after a reconnect attempt: if the link is still not connected and a view is
     * attached, the GATT connection is reset and the view is told the attempt failed.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED && view != null) {
            ReschApplication.get().resetGatt();
            view.reconnectFailed();
        }
    };

    private final Handler writeSettingsHandler = new Handler();
    /**
     * Reads the fields when it runs, not when it is posted, so the last value set during the
     * debounce window is the one written; the result is only logged.
     */
    private final Runnable writeSettingsRunnable = () -> OvenCommunicatorFactory.get().writeSettings(language,
                    volume, brightness, new OvenCommunicator.OvenSuccessCallback() {
                @Override
                public void onSuccess() {
                    Log.v(TAG, "[writeSettings] success");
                }

                @Override
                public void onFailure() {
                    Log.v(TAG, "[writeSettings] failed");
                }
            });

    public SettingsPresenter(ReschUiNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void loadSettings() {
        OvenCommunicatorFactory.get().readSettings(new OvenCommunicator.OvenSettingsCallback() {
            @Override
            public void onSettingsReceived(OvenSettings ovenSettings) {
                Log.v(TAG, "[readSettings] success");
                // With no view attached, the values are not stored and the follow-up status read
                // does not happen.
                if (view == null) return;

                // The three values are converted and cached before being shown, so later writes
                // send what the oven reported.
                language = UIntConverter.uInt8ToInt(ovenSettings.language.getData());
                brightness = UIntConverter.uInt8ToInt(ovenSettings.brightness.getData());
                volume = UIntConverter.uInt8ToInt(ovenSettings.volume.getData());
                view.setLanguage(getLanguage(language));
                view.setBrightnessOfOven(brightness);
                view.setVolumeOfOven(volume);

                // The status is read only after the settings read succeeded, chaining the two
                // requests.
                loadStatus();
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[readSettings] failed");
                if (view != null) view.loadSettingsFailed();
            }
        });
    }

    private void loadStatus() {
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus ovenStatus) {
                // The oven counts as running when the heater is on, when the door is open during
                // an active program that is not cooling down, when a program is paused, or when
                // the temperature is reached. For example, an open door during an active program
                // while cooling down, with no other flag set, falls to the else branch.
                if (ovenStatus.isHeaterActive || ((ovenStatus.isDoorOpen && ovenStatus.isProgramActive) && !ovenStatus.isCoolingDown) || ovenStatus.isProgramPaused || ovenStatus.isTemperatureReached) {
                    Log.v(TAG, "[onOvenStatus] oven is running or at leased paused, start baking service");

                    if (view != null) {
                        view.showBakingView(true, BakingService.isOffline());
                    }

                    // The baking update service is started only while connected, 200 ms later on a
                    // new Handler, with the status just received.
                    if (ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        Log.v(TAG, "[startBakingService] from load status");
                        new Handler().postDelayed(() -> ReschApplication.get().startBakingUpdateService(ovenStatus), 200);
                    }
                } else {
                    Log.v(TAG, "[onOvenStatus] oven not running");
                    // A finished program is reported to the application even if no view is
                    // attached.
                    if (ovenStatus.isBakingDone) {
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

    private String getLanguage(int language) {
        // Maps the oven code to an upper-case label: ENGLISH gives "EN", and every other code,
        // including unknown ones, gives "DE".
        return language == OvenCommunicator.Language.ENGLISH ? Locale.ENGLISH.getLanguage().toUpperCase(Locale.getDefault()) : Locale.GERMAN.getLanguage().toUpperCase(Locale.getDefault());
    }

    @Override
    public void logout() {
        // Clears the stored user, then asks the navigator to finish the activity stack before
        // opening the start screen.
        ReschApplication.get().preferenceStorage().clearUser(true);
        navigator.finishAffinity();
        navigator.startActivity(StartActivity.class, null);
    }

    @Override
    public void changeLanguage() {
        // The dialog gets the current code; its callback parameter shadows the field, so the field
        // is reached as this.language.
        ReschApplication.get().navigator().showDialog(LanguageListDialogFragment.newInstance(language, language -> {
            // The previous code is kept so that a failed write can restore the cached field.
            final int previousLanguage = this.language;
            this.language = language;
            // A pending debounced write is dropped because the immediate write below already
            // carries the current volume and brightness.
            writeSettingsHandler.removeCallbacks(writeSettingsRunnable);
            OvenCommunicatorFactory.get().writeSettings(this.language, volume, brightness, new OvenCommunicator.OvenSuccessCallback() {
                @Override
                public void onSuccess() {
                    Log.v(TAG, "[writeSettings] success");
                    if (view != null) {
                        view.setLanguage(getLanguage(SettingsPresenter.this.language));
                    }
                }

                @Override
                public void onFailure() {
                    Log.v(TAG, "[writeSettings] failed");
                    SettingsPresenter.this.language = previousLanguage;
                    if (view != null) {
                        view.changeLanguageFailed();
                    }
                }
            });
        }));
    }

    @Override
    public void displayBrightnessChanged(int brightness, boolean fromUser) {
        // Changes with fromUser false are ignored and trigger no write.
        if (fromUser) {
            this.brightness = brightness;
            writeSettings();
        }
    }

    @Override
    public void volumeChanged(int volume, boolean fromUser) {
        if (fromUser) {
            this.volume = volume;
            writeSettings();
        }
    }

    @Override
    public void stopBaking() {
        OvenCommunicatorFactory.get().stopRunningProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[stopProgram] success");

                // The baking service is stopped even if the view was dropped in the meantime; the
                // view is updated only if it is still attached.
                ReschApplication.get().stopBakingService(true);
                if (view == null) return;
                view.showBakingView(false, BakingService.isOffline());
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[stopProgram] failed");
                if (view != null) view.stopBakingFailed();
            }
        });
    }

    @Override
    public void reconnectOven() {
        // Needs an attached view and granted Bluetooth permissions; otherwise it returns without
        // any callback.
        if (view == null) return;
        if (!BluetoothUtil.permissionsGranted()) return;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUtil.startBluetooth();

        boolean foundDevice = false;
        BluetoothDevice foundOvenDevice = null;

        // When the application can reconnect on its own, it is asked to do so with a null address
        // and the six-second check is scheduled; the bonded-device search is skipped.
        if (ReschApplication.get().reconnectPossible()) {
            ReschApplication.get().reconnectOven(null);
            tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
            return;
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Otherwise the first bonded device whose name contains "Backs" is taken; devices with
            // a null name are skipped.
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            Log.i(TAG, String.format("found %d bluetooth devices", (bondedDevices != null ? bondedDevices.size() : 0)));

            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                for (BluetoothDevice device : bondedDevices) {
                    Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(), device.getType()));
                    if (device.getName() != null && device.getName().contains("Backs")) {
                        foundOvenDevice = device;
                        foundDevice = true;
                        break;
                    }
                }
            }

            // A found device is used only if it is still bonded: the bond state is recorded and a
            // reconnect to its address starts, again followed by the delayed check.
            if (foundDevice && foundOvenDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                ReschApplication.get().setBondState(BluetoothDevice.BOND_BONDED);
                ReschApplication.get().reconnectOven(foundOvenDevice.getAddress());
                tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
                return;
            }
        }
        // No matching device or a disabled adapter fails at once, without waiting.
        view.reconnectFailed();
    }

    @Override
    public void takeView(SettingsContract.View view) {
        this.view = view;
        // The flag keeps repeated takeView calls from registering the observer twice.
        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }
        // Replaying the current state lets a connected oven load its settings as soon as the view
        // attaches.
        onConnectionStateChanged(ReschApplication.get().getConnectionState());
    }

    @Override
    public void dropView() {
        // Pending runnables stay posted: a queued settings write still runs, while the reconnect
        // check does nothing without a view.
        this.view = null;
        ReschApplication.get().removeOvenObserver(this);
        isOvenObserverAdded = false;
    }

    private void writeSettings() {
        // Debounce example: brightness 40 at 0 ms and 45 at 300 ms cancel the first post, leaving
        // one write of 45 at 800 ms.
        writeSettingsHandler.removeCallbacks(writeSettingsRunnable);
        writeSettingsHandler.postDelayed(writeSettingsRunnable, 500);
    }

    @Override
    public void onConnectionStateChanged(int newState) {
        if (view != null) {
            // The no-paired-oven message shows only for DISCONNECTED; connecting or disconnecting
            // states hide it.
            view.showNoPairedOven(newState == BluetoothProfile.STATE_DISCONNECTED);

            // Connected marks the baking service online and reloads settings; disconnected marks
            // it offline; other states change nothing else.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ReschApplication.get().setBakingServiceOffline(false);
                loadSettings();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ReschApplication.get().setBakingServiceOffline(true);
            }
        }
    }

    @Override
    public void onBakingStateChanged(int bakingState, OvenStatus status) {
        if (view == null) return;

        // PAUSED shows the baking view with duration -1. RUNNING shows the status duration unless
        // baking is done. Anything else hides the view.
        if (bakingState == OvenObserver.BakingState.PAUSED) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(-1);
        }else if (bakingState == OvenObserver.BakingState.RUNNING && !status.isBakingDone) {
            view.showBakingView(true, BakingService.isOffline());
            view.setBakingCurrently(status.duration);
        } else {
            view.showBakingView(false, BakingService.isOffline());
        }
    }
}
