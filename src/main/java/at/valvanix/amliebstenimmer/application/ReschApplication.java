/*
 * Application object for the whole process, owning the Bluetooth GATT service binding, the oven
 * connection and baking state, and the push-notification setup. It also provides the shared
 * repository, navigator and analytics wrappers. onCreate stores the static instance and binds the
 * GATT service. It then registers one receiver for both GATT and system Bluetooth broadcasts, plus
 * a local receiver for baking events. GATT and bond broadcasts update connectionState and
 * bondState, start a clock sync or a GATT reset, and notify weakly held OvenObserver instances.
 * Baking events passed to updateBakingState reach the observers the same way, and other components
 * get at all of this through the static get().
 */
package at.valvanix.amliebstenimmer.application;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.valvanix.amliebstenimmer.BuildConfig;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.common.Sha512EncryptionUtil;
import at.valvanix.amliebstenimmer.data.ReschRepository;
import at.valvanix.amliebstenimmer.data.ReschRepositoryFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenDateTime;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenParameters;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.receivers.BakingReceiver;
import at.valvanix.amliebstenimmer.services.BakingService;
import at.valvanix.amliebstenimmer.services.BluetoothGattConnectionService;
import at.valvanix.amliebstenimmer.startup.StartupActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvitra.customerportal.AbstractCloudMessageParser;
import com.melvitra.customerportal.CustomerPortal;
import com.melvitra.customerportal.CustomerPortalBuilder;
import com.melvitra.notification.Notifications;
import com.melvitra.support.application.CoreApplication;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReschApplication extends CoreApplication {

    private static final String TAG = "ReschApplication";
    /**
     * Set in onCreate and returned by get(); it stays null until the framework has run onCreate.
     */
    private static ReschApplication instance;

    private ReschUiNavigator navigator;
    private ReschRepository repository;
    private Analytics analytics;

    /**
     * Observers are held weakly, so they can be garbage-collected without unregistering. The
     * notify loops skip entries whose referent is gone.
     */
    private final List<WeakReference<OvenObserver>> ovenObservers = new ArrayList<>();

    /**
     * Null until onServiceConnected has cast the binder, and null again after
     * onServiceDisconnected. Every method that uses it checks for null first.
     */
    private BluetoothGattConnectionService bluetoothGattService;


    /**
     * The factory is initialised only after initialize succeeds. A failed initialize leaves this
     * field set but the oven communicator factory untouched.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            FirebaseCrashlytics.getInstance().log("Bluetooth Gatt Service Connected");
            try {
                bluetoothGattService = ((BluetoothGattConnectionService.LocalBinder) service).getService();
                if (!bluetoothGattService.initialize()) {
                    FirebaseCrashlytics.getInstance().log("Bluetooth Gatt Service couldn't be initialized!");
                    Log.e(TAG, "Unable to initialize Bluetooth");
                    return;
                }
                OvenCommunicatorFactory.init(bluetoothGattService);
            } catch (ClassCastException anyCastError) {
                FirebaseCrashlytics.getInstance().log("[ReschApplication.onServiceConnected] cast of service to BluetoothGattConnectionService.LocalBinder failed");
                FirebaseCrashlytics.getInstance().recordException(anyCastError);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            FirebaseCrashlytics.getInstance().log("Bluetooth Gatt Service disconnected!!");
            bluetoothGattService = null;
        }
    };

    /**
     * Address of the oven to reconnect to. It is set by connectToOven, by reconnectOven or by a
     * completed bond, and reconnectPossible checks it.
     */
    private String deviceAddress;
    /**
     * These fields mirror the last known link, baking and bond states for callers that poll the
     * getters; observers receive the same changes pushed to them.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private int bakingState = OvenObserver.BakingState.NOT_RUNNING;
    private int bondState = BluetoothDevice.BOND_NONE;
    private Intent bakingIntent;
    private BakingReceiver bakingReceiver;

    /**
     * onCreate registers this receiver twice: once for the service's GATT actions and once for the
     * system bond and adapter-state actions. This single handler therefore dispatches both kinds.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothGattConnectionService.ACTION_GATT_CONNECTED.equals(action)) {
                // connection setup was successful, now switch state to connected
                connectionState = BluetoothProfile.STATE_CONNECTED;
                // The oven clock sync starts before observers hear of the new state, and it
                // finishes later through its own callbacks.
                syncOven();
                updateConnection(connectionState);
            } else if (BluetoothGattConnectionService.ACTION_GATT_DISCONNECTED.equals(action)) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                updateConnection(connectionState);
                // Tears the GATT connection down and reinitialises it, so the next connect starts
                // from a fresh service state and communicator.
                resetGatt();
            } else if (BluetoothGattConnectionService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // not used at the moment
            } else if (BluetoothGattConnectionService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] ovenData = intent.getByteArrayExtra(BluetoothGattConnectionService.EXTRA_DATA);
                // The raw bytes from the oven go to the current communicator for parsing.
                OvenCommunicatorFactory.get().handleData(ovenData);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                Log.v(TAG, "[bondStateChanged] bond state changed to: " + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                // bond state check -- not bonded at the moment
                if (BluetoothDevice.BOND_NONE == intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) && BluetoothDevice.BOND_BONDING == intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)) {
                    bondState = BluetoothDevice.BOND_NONE;
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    updateConnection(connectionState);
                    resetGatt();
                } else if (BluetoothDevice.BOND_BONDED == intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) && BluetoothDevice.BOND_BONDING == intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)) {
                    // store the mac address of the oven to access the bond later
                    bondState = BluetoothDevice.BOND_BONDED;
                    // An address already set by connectToOven or reconnectOven takes precedence
                    // over the device in the broadcast.
                    if (TextUtils.isEmpty(deviceAddress)) {
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        deviceAddress = device.getAddress();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1) == BluetoothAdapter.STATE_ON) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                updateConnection(connectionState);
            }
        }
    };

    /**
     * Supplies the push web service with its base URL and API key from string resources, and with
     * the installed version name.
     */
    private final CustomerPortal.Config pushWebserviceConfiguration = new CustomerPortal.Config() {
        @Override
        public String baseUrl() {
            return getString(R.string.push_url);
        }

        @Override
        public String appVersion() {
            try {
                return getPackageManager()
                        .getPackageInfo(getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Falls back to the literal none when the package cannot be found.
                return "none";
            }
        }

        @Override
        public String apiKey() {
            return getString(R.string.push_api_key);
        }
    };

    /**
     * Tells the customer portal library to open StartupActivity when a notification is tapped, and
     * how notifications are published.
     */
    private static class ReschMelvitraCloudMessageParser extends AbstractCloudMessageParser {
        ReschMelvitraCloudMessageParser(Context context) {
            super(context, false);
        }

        @Override
        protected Intent getReceiverActivityIntent(Context context) {
            return new Intent(context, StartupActivity.class);
        }

        @Override
        protected Notifications.Publisher getNotificationPublisher(String channelId, Notifications.Publisher publisher) {
            // HIGH from API 30 (R) upwards, DEFAULT below.
            int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            // The strings come through ReschApplication.get(), so this relies on onCreate having
            // set the instance.
            return Notifications.publisher(getContext(),
                    ReschApplication.get().getString(R.string.app_name),
                    ReschApplication.get().getString(R.string.app_name),
                    ReschApplication.get().getString(R.string.app_name),
                    importance,
                    R.drawable.ic_notification,
                    R.color.white);
        }
    }

    /**
     * Answers the push library's registration questions with a user id, extra build and device
     * metadata, and the language.
     */
    CustomerPortal.MetaInfo metaInfo =
            new CustomerPortal.MetaInfo() {
                @Nullable
                @Override
                public String userIdentification() {
                    // Reads preferenceStorage, which onCreate assigns before setupPushLibrary. The
                    // id is the SHA-512 of the lower-cased email, so the same address in any
                    // letter case gives the same id. The result is null when the user is logged
                    // out or no email is stored.
                    if (preferenceStorage.isLoggedIn() && !TextUtils.isEmpty(preferenceStorage.getUserEmail()))
                        return Sha512EncryptionUtil.getSha512EncryptedString(preferenceStorage.getUserEmail().toLowerCase());
                    return null;
                }

                @Override
                public Map<String, String> meta(Map<String, String> meta) {
                    // These are the build's values and do not follow the installed package.
                    // appVersion() above reads versionName from the PackageManager instead.
                    meta.put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
                    meta.put("applicationId", BuildConfig.APPLICATION_ID);
                    meta.put("debug", BuildConfig.BUILD_TYPE);
                    meta.put("versionName", BuildConfig.VERSION_NAME);
                    meta.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
                    meta.put("manufacturer", Build.MANUFACTURER);
                    meta.put("device", Build.DEVICE);
                    return meta;
                }

                @Nullable
                @Override
                public String language() {
                    // The ISO language code of the default locale; for a German locale this is de.
                    return Locale.getDefault().getLanguage();
                }
            };
    /**
     * Hands the same metaInfo object to the library on every request.
     */
    private final CustomerPortal.OnRegistrationMetaProvider pushOnDemandConfiguration =
            () -> metaInfo;
    private CustomerPortal push;

    public CustomerPortal push() {
        return push;
    }

    private PreferenceStorageUtil preferenceStorage;

    public PreferenceStorageUtil preferenceStorage() {
        return preferenceStorage;
    }

    /**
     * Returns the instance set in onCreate. Static code such as the notification parser depends on
     * it, and it is null only before the application is created.
     */
    public static ReschApplication get() {
        return instance;
    }

    /**
     * Actions that the GATT service broadcasts. This registration is not exported, so only
     * broadcasts from within the app reach it.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothGattConnectionService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothGattConnectionService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothGattConnectionService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothGattConnectionService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * System broadcasts for bond changes and adapter on/off, which the same receiver handles.
     */
    private IntentFilter makeBluetoothStateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Baking events travel through LocalBroadcastManager, so they stay inside this process.
     */
    private IntentFilter getBakingIntentFilters() {
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction(BakingReceiver.BAKING_RUNNING);
        intentFilters.addAction(BakingReceiver.BAKING_NOT_RUNNING);
        intentFilters.addAction(BakingReceiver.BAKING_PAUSED);
        return intentFilters;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so everything below, including the parser and metaInfo
        // callbacks, can already call get().
        instance = this;
        repository = ReschRepositoryFactory.get(this);
        analytics = Analytics.getInstance(this);
        Intent gattServiceIntent = new Intent(this, BluetoothGattConnectionService.class);
        // Binding with BIND_AUTO_CREATE creates the service if needed, and using the application
        // context ties the binding to the process rather than to an activity. The service arrives
        // later through serviceConnection on the main thread, so bluetoothGattService is still
        // null when onCreate returns.
        getApplicationContext().bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        FirebaseCrashlytics.getInstance().log("Calling Bind Service on Application Context");
        ContextCompat.registerReceiver(this, gattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The RECEIVER_EXPORTED constant exists from API 33, so the flag is passed there. Older
        // versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(gattUpdateReceiver, makeBluetoothStateIntentFilter(), Context.RECEIVER_EXPORTED);
        else registerReceiver(gattUpdateReceiver, makeBluetoothStateIntentFilter());

        // One intent is reused for every start and stop, and startBakingUpdateService overwrites
        // its oven-status extra each time.
        bakingIntent = new Intent(this, BakingService.class);
        bakingReceiver = new BakingReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(bakingReceiver, getBakingIntentFilters());

        // Created before setupPushLibrary, so the registration meta callbacks find it set.
        preferenceStorage = new PreferenceStorageUtil(this);
        setupPushLibrary();
    }

    public void registerPush() {
        // Register and unregister go through the builder's shared instance, not through the push
        // field.
        CustomerPortalBuilder.get().registration().register();
    }

    private void setupPushLibrary() {
        // The built portal is kept in push and handed out by push().
        push = CustomerPortalBuilder.with(getApplicationContext(),
                pushWebserviceConfiguration,
                pushOnDemandConfiguration,
                new ReschMelvitraCloudMessageParser(this),
                false);
    }

    public void unregisterPush() {
        CustomerPortalBuilder.get().registration().unregister();
    }

    @Override
    protected UiNavigator setupUiNavigator() {
        // Keeps the concrete navigator, so navigator() can return it typed as ReschUiNavigator
        // while the base class gets it as a UiNavigator.
        navigator = new ReschNavigator();
        return navigator;
    }

    @Override
    protected Connectivity setupConnectivity() {
        return ConnectivityOverwatch.getOverwatch(this);
    }

    @SuppressWarnings("unused")
    public void unregisterBluetoothReceiver() {
        // Unregistering the receiver object removes both of its registrations, the GATT one and
        // the Bluetooth system one.
        unregisterReceiver(gattUpdateReceiver);
    }

    public ReschUiNavigator navigator() {
        return navigator;
    }

    public ReschRepository repository() {
        return repository;
    }

    public Analytics firebaseAnalytics() {
        return analytics;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public int getBakingState() {
        return bakingState;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Starts the baking service with the status that triggered it. From API 26 a first start uses
     * startForegroundService, which requires the service to move itself to the foreground soon
     * afterwards. Any exception is only printed, so the caller cannot tell that a start failed.
     */
    public void startBakingUpdateService(OvenStatus startedFromOvenStatus) {
        if (!BakingService.running) {
            try {
                Log.v(TAG, "[startBakingUpdateService] start baking service");
                bakingIntent.putExtra(BakingService.KEY_OVEN_STATUS, startedFromOvenStatus);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(bakingIntent);
                else startService(bakingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[startBakingUpdateService] baking service already running");
            // When the service already runs, startService just delivers the new status to it
            // again.
            bakingIntent.putExtra(BakingService.KEY_OVEN_STATUS, startedFromOvenStatus);
            startService(bakingIntent);
        }
    }

    public void stopBakingService(boolean setToNotRunning) {
        Log.v(TAG, "[stopBakingService]");
        // The stop is skipped when the service's own flag says it is not running.
        if (bakingIntent != null && BakingService.running) {
            stopService(bakingIntent);
        }
        // Resets the state without telling any observer.
        if (setToNotRunning) bakingState = OvenObserver.BakingState.NOT_RUNNING;
    }

    public void setBakingServiceOffline(boolean isOffline) {
        Log.v(TAG, "[setBakingServiceOffline] " + isOffline);
        // Writes only on a real change, so repeated calls with the same value do nothing.
        if (BakingService.isOffline() != isOffline) BakingService.setIsOffline(isOffline);
    }

    // maps the baking broadcast action to the baking state: 0 = not running, 1 = running, 3 = paused
    @SuppressWarnings("UnnecessaryDefault")
    public void updateBakingState(String bakingServiceEvent, OvenStatus ovenStatus) {
        // Each known event first sets bakingState, then notifies observers with it and the given
        // status. bakingServiceEvent must not be null, because a switch on a null string throws
        // NullPointerException.
        Log.v(TAG, "[updateBakingState] state: " + bakingServiceEvent);
        switch (bakingServiceEvent) {
            case BakingReceiver.BAKING_NOT_RUNNING:
                bakingState = OvenObserver.BakingState.NOT_RUNNING;
                informObservers(ovenStatus);
                break;
            case BakingReceiver.BAKING_RUNNING:
                bakingState = OvenObserver.BakingState.RUNNING;
                informObservers(ovenStatus);
                break;
            case BakingReceiver.BAKING_PAUSED:
                bakingState = OvenObserver.BakingState.PAUSED;
                informObservers(ovenStatus);
                break;
            default:
                // unknown event -> ignored
                break;
        }
    }

    public void bakingDone() {
        // Resets the state silently: unlike updateBakingState, it notifies no observer.
        bakingState = OvenObserver.BakingState.NOT_RUNNING;
    }

    private void informObservers(OvenStatus ovenStatus) {
        // Entries whose observer has been collected are skipped but stay in the list.
        for (WeakReference<OvenObserver> observerRef : ovenObservers) {
            if (observerRef != null && observerRef.get() != null)
                observerRef.get().onBakingStateChanged(bakingState, ovenStatus);
        }
    }

    private void updateConnection(int connectionState) {
        // Called from the GATT receiver with the value it has just stored in connectionState.
        for (WeakReference<OvenObserver> observerRef : ovenObservers) {
            if (observerRef.get() != null)
                observerRef.get().onConnectionStateChanged(connectionState);
        }
    }

    /**
     * Starts the oven link afresh and puts this phone's time on the oven's clock (seconds since
     * OvenParameters.TIME_OFFSET) when the two differ.
     */
    private void syncOven() {
        // Looked up once, so every callback below talks to this same communicator.
        final OvenCommunicator oven = OvenCommunicatorFactory.get();
        oven.sync(new OvenCommunicator.OvenSyncCallback() {
            @Override
            public void onSyncSuccessful() {
                oven.readTime(new OvenCommunicator.OvenTimeCallback() {
                    @Override
                    public void onTimeReceived(OvenDateTime dateTime) {
                        // Integer division drops the milliseconds: 5,000,999 ms gives 5,000 s, and
                        // TIME_OFFSET is subtracted from that before the cast to int.
                        final int now = (int) (System.currentTimeMillis() / 1000 - OvenParameters.TIME_OFFSET);
                        // Any difference, even one second, triggers a write; equal values need
                        // none.
                        if (dateTime.timestamp != now) {
                            oven.setTime(now, new OvenCommunicator.OvenSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.v(TAG, "[syncOven] oven clock set");
                                }

                                @Override
                                public void onFailure() {
                                    Log.v(TAG, "[syncOven] setting the oven clock failed");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        Log.v(TAG, "[syncOven] reading the oven clock failed");
                    }
                });
                // Runs as soon as readTime has been issued, without waiting for its callback.
                // Together with the failure path, this means a restore follows every sync attempt.
                oven.restoreAfterSyncCommunication();
            }

            @Override
            public void onFailure() {
                oven.restoreAfterSyncCommunication();
            }
        });
    }

    public boolean connectToOven(String address) {
        // Remembers the address even when the service is not bound, so reconnectOven can use it
        // later. The method then returns false; otherwise it returns the service's connect result.
        deviceAddress = address;
        if (bluetoothGattService != null) {
            return bluetoothGattService.connect(deviceAddress);
        }
        return false;
    }

    public boolean reconnectPossible() {
        return !TextUtils.isEmpty(deviceAddress);
    }

    public boolean reconnectOven(@Nullable String optionalAddress) {
        // A non-empty argument replaces the remembered address. With no address at all, or no
        // bound service, the result is false.
        if (!TextUtils.isEmpty(optionalAddress)) deviceAddress = optionalAddress;
        if (!TextUtils.isEmpty(deviceAddress)) {
            if (bluetoothGattService != null) return bluetoothGattService.connect(deviceAddress);
        }
        return false;
    }

    public void disconnectFromOven() {
        if (bluetoothGattService != null)
            bluetoothGattService.disconnect();
    }

    /**
     * Runs after a lost link or a failed pairing: close follows disconnect, then initialize and a
     * fresh factory init. If initialize fails, the factory keeps its previous setup and only an
     * error is logged.
     */
    public void resetGatt() {
        if (bluetoothGattService != null) {
            bluetoothGattService.disconnect();
            bluetoothGattService.close();
            if (!bluetoothGattService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            OvenCommunicatorFactory.init(bluetoothGattService);
        }
    }

    // removes the observer first so it is never registered twice
    public void addOvenObserver(OvenObserver ovenObserver) {
        removeOvenObserver(ovenObserver);
        ovenObservers.add(new WeakReference<>(ovenObserver));
        Log.v(TAG, "[addOvenObserver] " + ovenObserver.getClass().getName() + ", registered Observers:: " + ovenObservers.size());
    }

    public void removeOvenObserver(OvenObserver ovenObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Matches by equals on the referent, using removeIf from API 24 and an explicit
            // iterator below that. Collected entries never equal the observer, so they are left in
            // place.
            ovenObservers.removeIf(reference -> ovenObserver.equals(reference.get()));
        } else {
            for (Iterator<WeakReference<OvenObserver>> it = ovenObservers.iterator(); it.hasNext(); ) {
                if (ovenObserver.equals(it.next().get())) it.remove();
            }
        }
        Log.v(TAG, "[removeOvenObserver] " + ovenObserver.getClass().getName() + ", registered Observers: " + ovenObservers.size());
    }

    @Nullable
    @Override
    protected List<com.melvitra.support.application.analytics.Analytics> setupAnalytics() {
        // The base class gets no analytics list. Tracking here goes through the Analytics wrapper
        // that firebaseAnalytics() returns.
        return null;
    }
}
