/*
 * Drives the baking screen by sending select, start and stop commands to the oven through
 * OvenCommunicatorFactory and turning each OvenStatus into a bake state, temperature, time and
 * progress on the view. Status arrives two ways: one-shot reads in loadStatus and pushes to
 * onBakingStateChanged and onConnectionStateChanged, because takeView registers the presenter as
 * an OvenObserver. The view may be null between dropView and takeView; a pushed status seen then
 * is cached in lastOvenStatus and replayed on the next takeView. programItem, maxProgress,
 * isRunning and isDone are shared by all these paths, and while the heater runs a program an exact
 * alarm for BakingDoneReceiver is scheduled, keyed by program index.
 */
package at.valvanix.amliebstenimmer.feature.baking;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.domain.baking.GetProgramByIndex;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;
import at.valvanix.amliebstenimmer.observer.OvenObserver;
import at.valvanix.amliebstenimmer.receivers.BakingDoneReceiver;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.util.Set;
import java.util.concurrent.Future;

public class BakingPresenter implements BakingContract.Presenter, OvenObserver {
    private static final String TAG = "BakingPresenter";

    private BakingContract.View view;
    private ProgramItem programItem;
    private final Handler tryConnectionHandler = new Handler();
    /**
     * Posted 6000 ms after a reconnect attempt; if the app still reports a state other than
     * connected and a view is attached, it resets GATT and reports the failure, otherwise it does
     * nothing.
     */
    private final Runnable tryConnectionRunnable = () -> {
        if (ReschApplication.get().getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            if (view == null) {
                return;
            }

            ReschApplication.get().resetGatt();
            view.reconnectFailed();
        }
    };
    /**
     * Decides what onBakingActionClicked does: when true the click stops the oven, when false it
     * starts or finishes.
     */
    private boolean isRunning;
    private boolean isOvenObserverAdded = false;
    /**
     * Set when a status reports baking done, which makes the next action click leave the screen;
     * cleared by takeView and at the start of each pushed status with a view.
     */
    private boolean isDone = false;
    /**
     * Holds the program's duration, its postBakingDuration while post-baking, or 255 while cooling
     * down; it is 0 after loadStatus finds an unknown program until the lookup answers.
     */
    private int maxProgress = 0;
    /**
     * Only filled by a pushed status while no view is attached; takeView replays it and onDestroy
     * clears it.
     */
    private OvenStatus lastOvenStatus;

    private AlarmManager alarmManager;

    /**
     * Pending program lookup; it is cancelled before each new lookup so only the latest response
     * updates programItem.
     */
    private Future currentProgramRequest;

    /**
     * Returns a new presenter on every call, so state is not shared between callers.
     */
    static BakingPresenter getInstance() {
        return new BakingPresenter();
    }

    /**
     * Ignores null; otherwise records the program and sends only a select command to the oven, so
     * startBaking must follow to actually start it. The select result is logged and nothing more.
     */
    @Override
    public void setChosenProgram(ProgramItem programItem) {
        if (programItem == null) {
            return;
        }

        this.programItem = programItem;
        maxProgress = programItem.duration();
        selectProgram(programItem.programIndex());

        if (view != null) {
            view.setToolbarTitle(programItem.toolbarTitle());
        }
    }

    @Override
    public void startBaking() {
        if (programItem != null) {
            // The analytics event needs a program title, but startProgram runs either way and
            // starts whatever program the oven has selected.
            ReschApplication.get().firebaseAnalytics().event("Oven","start_baking",programItem.title());
        }
        startProgram();
    }

    @Override
    public void stopBaking() {
        // On success clears isRunning and cancels the alarm for the current program; the view is
        // reset to READY, the baking service stopped and the status reread without starting the
        // service only when baking is not done. On failure only the view is told and isRunning is
        // left unchanged.
        OvenCommunicatorFactory.get().stopRunningProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[stopProgram] success");
                isRunning = false;

                if (programItem != null) {
                    stopAlarm(programItem.programIndex());
                }
                if (view != null && !isDone) {
                    view.setBakeState(BakingContract.BakingState.READY);
                    ReschApplication.get().stopBakingService(true);

                    loadStatus(false);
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

    /**
     * One-shot status read. Unlike onBakingStateChanged it ignores post-baking durations, sets no
     * alarm and does not reset isDone or isRunning before the flag checks.
     */
    @Override
    public void loadStatus(boolean startService) {
        OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus ovenStatus) {
                Log.v(TAG, "[readStatus] " + ovenStatus.toString());
                if (view == null) {
                    return;
                }

                // When no program is known or the oven runs another one, the program is dropped
                // and looked up by index asynchronously, so progress max stays 0 until the lookup
                // returns.
                if (programItem == null || programItem.programIndex() != ovenStatus.programIndex) {
                    maxProgress = 0;
                    programItem = null;

                    getCurrentProgramm(ovenStatus.programIndex);
                } else {
                    maxProgress = programItem.duration();
                    view.setToolbarTitle(programItem.toolbarTitle());
                    view.setProgressMax(maxProgress);
                }

                view.setTemperature(ovenStatus.tempOven);

                // The order of checks sets the priority: cooling, heater, door, paused,
                // temperature reached, done, possible. If no flag matches, the previous bake state
                // and isRunning stay as they were.
                if (ovenStatus.isCoolingDown) {
                    // Cooling progress uses a fixed 0 to 255 scale; the max is resent only when it
                    // differs, to avoid repeated view updates.
                    if (maxProgress != 255) {
                        maxProgress = 255;
                        view.setProgressMax(maxProgress);
                    }

                    view.setProgress(ovenStatus.progress);
                    view.setBakeState(BakingContract.BakingState.COOLING_DOWN);
                    isRunning = true;
                } else if (ovenStatus.isHeaterActive) {
                    view.setBakeState(BakingContract.BakingState.HEATING);
                    view.showTime(ovenStatus.duration);
                    isRunning = true;

                } else if (ovenStatus.isDoorOpen) {
                    view.setBakeState(BakingContract.BakingState.DOOR_OPENED);
                    isRunning = ovenStatus.isProgramActive;
                } else if (ovenStatus.isProgramPaused) {
                    view.setBakeState(BakingContract.BakingState.BAKING_PAUSED);
                    isRunning = true;
                }
                else if (ovenStatus.isTemperatureReached) {
                    view.setBakeState(BakingContract.BakingState.BAKING);
                    view.showTime(ovenStatus.duration);
                    isRunning = true;
                } else if (ovenStatus.isBakingDone) {
                    ReschApplication.get().bakingDone();

                    view.setBakeState(BakingContract.BakingState.BAKING_DONE);
                    isDone = true;
                    isRunning = false;
                } else if (ovenStatus.isBakingPossible) {
                    view.setBakeState(BakingContract.BakingState.READY);
                    isRunning = false;
                }

                // && binds tighter than ||, so the service starts when startService is true, or
                // when connected and running; e.g. startService false, connected and heating
                // starts it. The 200 ms delay is posted to the calling thread's looper.
                if (startService || ReschApplication.get().getConnectionState() == BluetoothProfile.STATE_CONNECTED && isRunning) {
                    Log.v(TAG, "[startBakingService] from load status");
                    new Handler().postDelayed(() -> ReschApplication.get().startBakingUpdateService(ovenStatus), 200);
                }
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[readStatus] failed");
                if (view != null) {
                    view.readStatusFailed();
                }
            }
        });
    }

    /**
     * Looks up the program with GetProgramByIndex. On success the program and its duration replace
     * the current ones only when a different object comes back; on error the screen is left via
     * the navigator.
     */
    private void getCurrentProgramm(int programIndex) {
        if (currentProgramRequest != null) {
            currentProgramRequest.cancel(true);
        }
        currentProgramRequest = UseCaseHandler.getInstance().execute(
                new GetProgramByIndex(),
                new GetProgramByIndex.RequestValues(programIndex),
                new UseCase.UseCaseCallback<GetProgramByIndex.ResponseValues>() {
                    @Override
                    public void onSuccess(GetProgramByIndex.ResponseValues response) {
                        if (programItem != response.program()) {
                            programItem = response.program();
                            maxProgress = programItem.duration();

                            if (view != null) {
                                view.setProgressMax(maxProgress);
                                view.setToolbarTitle(programItem.toolbarTitle());
                            }
                        }
                    }

                    @Override
                    public void onError(GetProgramByIndex.ResponseValues response) {
                        Log.e(TAG, "getting program with index '" + programIndex + "' failed.");
                        ReschApplication.get().navigator().onBackPressed();
                    }
                });
    }

    /**
     * Three outcomes: running stops the oven; not running and done stops it, stops the service,
     * leaves the screen and clears notifications; otherwise baking starts.
     */
    @Override
    public void onBakingActionClicked() {
        Log.v(TAG, "[onBakingActionClicked] isBaking=" + isRunning);
        if (!isRunning) {
            if (isDone) {
                stopBaking();
                ReschApplication.get().stopBakingService(true);
                ReschApplication.get().navigator().onBackPressed();
                clearAllNotifications();
            } else {
                startBaking();
            }

        } else {
            stopBaking();
        }
    }

    private void clearAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) ReschApplication.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted, not only the baking one.
            notificationManager.cancelAll();
        }
    }

    /**
     * First tries the app's own reconnect; otherwise searches the bonded devices for a name
     * containing "Backs" and reconnects to its address. Both successful paths post the connection
     * check 6000 ms later, and each call posts its own check.
     */
    @Override
    public void reconnectOven() {
        if (view == null) {
            return;
        }

        // Fetched before startBluetooth; it is null on a device without Bluetooth, which the check
        // below turns into reconnectFailed.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUtil.startBluetooth();

        if (ReschApplication.get().reconnectPossible()) {
            ReschApplication.get().reconnectOven(null);
            tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            view.reconnectFailed();
            return;
        }

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        Log.i(TAG, String.format("found %d bluetooth devices",
                devices != null ? devices.size() : 0));

        boolean found = false;
        BluetoothDevice bluetoothDevice = null;
        if (devices != null && !devices.isEmpty()) {
            // look for the oven among the bonded devices by its name
            for (BluetoothDevice device : devices) {
                Log.i(TAG, String.format("bluetooth device [%s]  type: %s", device.getName(),
                        device.getType()));
                // The break keeps the first matching device, so found being true always means
                // bluetoothDevice is non-null below.
                if (device.getName() != null && device.getName().contains("Backs")) {
                    found = true;
                    bluetoothDevice = device;
                    break;
                }
            }

            if (found && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                ReschApplication.get().setBondState(BluetoothDevice.BOND_BONDED);
                ReschApplication.get().reconnectOven(bluetoothDevice.getAddress());
                tryConnectionHandler.postDelayed(tryConnectionRunnable, 6000);
            } else {
                view.reconnectFailed();
            }
        } else {
            view.reconnectFailed();
        }
    }

    /**
     * The isOvenObserverAdded flag keeps repeated takeView calls from registering the observer
     * twice. Syncing the connection state may call loadStatus when connected, and the cached
     * status is replayed before isDone is cleared, so even a replayed done status leaves isDone
     * false.
     */
    @Override
    public void takeView(BakingContract.View view) {
        this.view = view;

        if (!isOvenObserverAdded) {
            ReschApplication.get().addOvenObserver(this);
            isOvenObserverAdded = true;
        }

        onConnectionStateChanged(ReschApplication.get().getConnectionState());
        if (lastOvenStatus != null) {
            // onBakingStateChanged reads only ovenStatus, so the RUNNING argument has no effect.
            onBakingStateChanged(OvenObserver.BakingState.RUNNING, lastOvenStatus);
        }
        isDone = false;
    }

    /**
     * The observer stays registered, so pushed statuses keep arriving and are cached until a view
     * returns.
     */
    @Override
    public void dropView() {
        view = null;
    }

    /**
     * Resetting isOvenObserverAdded lets a later takeView register the presenter again.
     */
    @Override
    public void onDestroy() {
        if (currentProgramRequest != null) {
            currentProgramRequest.cancel(true);
        }
        currentProgramRequest = null;
        ReschApplication.get().removeOvenObserver(this);
        isOvenObserverAdded = false;
        lastOvenStatus = null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // helpers

    private void selectProgram(int programIndex) {
        OvenCommunicatorFactory.get().selectProgram(programIndex, new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[selectProgram] success");
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[selectProgram] failed");
            }
        });

    }

    /**
     * Starts the program already selected on the oven. On success isRunning is set before the view
     * check, so the action button is right once a view returns, and loadStatus(true) forces the
     * service to start even if the read status is not yet running.
     */
    private void startProgram() {
        OvenCommunicatorFactory.get().startSelectedProgram(new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                Log.v(TAG, "[startProgram] success");
                isRunning = true;

                if (view == null) {
                    return;
                }
                view.setBakeState(BakingContract.BakingState.STARTING);

                loadStatus(true);
            }

            @Override
            public void onFailure() {
                Log.v(TAG, "[startProgram] failed");
                if (view != null) {
                    view.startBakingFailed();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////
    // OvenObserver

    @Override
    public void onConnectionStateChanged(int connectionState) {
        Log.v(TAG, "[onConnectionStateChanged] state: " + connectionState);
        switch (connectionState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                ReschApplication.get().setBakingServiceOffline(true);
                if (view != null) {
                    view.showDisconnected();
                }
                break;

            case BluetoothProfile.STATE_CONNECTED:
                ReschApplication.get().setBakingServiceOffline(false);
                loadStatus(false);
                if (view != null) {
                    view.hideDisconnectedIfNecessary();
                }
                break;

            default:
                ReschApplication.get().setBakingServiceOffline(false);
                if (view != null) {
                    view.hideDisconnectedIfNecessary();
                }
                break;
        }
    }

    /**
     * The program sync runs even without a view; then a viewless update is cached and ends here,
     * while an update with a view recomputes isDone and isRunning from scratch.
     */
    @Override
    public void onBakingStateChanged(int bakeState, OvenStatus ovenStatus) {
        if (view != null) {
            Log.v(TAG, "[onBakingStateChanged] " + ovenStatus.toString());
        }

        // When a lookup is needed, this update still uses the previous maxProgress.
        if (programItem == null || programItem.programIndex() != ovenStatus.programIndex) {
            getCurrentProgramm(ovenStatus.programIndex);
        } else {
            if (ovenStatus.isPostBaking) {
                maxProgress = programItem.postBakingDuration();
            } else {
                maxProgress = programItem.duration();
            }

            if (view != null) {
                view.setProgressMax(maxProgress);
                view.setToolbarTitle(programItem.toolbarTitle());
            }
        }

        if (view == null) {
            lastOvenStatus = ovenStatus;
            return;
        }
        isDone = false;
        isRunning = false;

        view.setTemperature(ovenStatus.tempOven);
        view.showTime(ovenStatus.duration);
        // Shows elapsed time as progress; e.g. max 3600 with 900 remaining gives 2700 of 3600.
        view.setProgress(maxProgress - ovenStatus.duration);

        if (ovenStatus.isCoolingDown) {
            if (maxProgress != 255) {
                maxProgress = 255;
                view.setProgressMax(maxProgress);
            }

            // Replaces the elapsed-time progress set above with the oven's own cooling progress on
            // the 255 scale.
            view.setProgress(ovenStatus.progress);
            view.setBakeState(BakingContract.BakingState.COOLING_DOWN);
            isRunning = true;
        } else if (ovenStatus.isCoolingDownDone) {
            view.setBakeState(BakingContract.BakingState.READY);

            getCurrentProgramm(ovenStatus.programIndex);
            stopBaking();
        } else if (ovenStatus.isHeaterActive) {
            if (ovenStatus.isPostBaking) {
                view.setBakeState(BakingContract.BakingState.POST_BAKING);
            } else {
                // The alarm is scheduled only for the main heating phase; post-baking never
                // schedules one.
                setAlarmIfNecessary(ovenStatus.programIndex, ovenStatus.duration);
                view.setBakeState(BakingContract.BakingState.HEATING);
            }
            isRunning = true;

        } else if (ovenStatus.isDoorOpen) {
            // Door open with no time left and baking not done blocks the program and sends a stop
            // command.
            if (ovenStatus.duration == 0 && !ovenStatus.isBakingDone) {
                view.setBakeState(BakingContract.BakingState.DOOR_OPEN_BLOCKED);
                stopBaking();
            } else {
                // Door opened mid-program counts as running, so an action click stops the program
                // instead of starting one.
                if (ovenStatus.isProgramActive && !ovenStatus.isBakingDone) {
                    view.setBakeState(BakingContract.BakingState.DOOR_OPEN_PAUSED);
                    isRunning = true;
                } else {
                    view.setBakeState(BakingContract.BakingState.DOOR_OPEN_NOT_RUNNING);
                }
            }
        } else if (ovenStatus.isProgramPaused) {
            view.setBakeState(BakingContract.BakingState.BAKING_PAUSED);
            isRunning = true;
        }
        else if (ovenStatus.isTemperatureReached) {
            view.setBakeState(BakingContract.BakingState.BAKING);
            isRunning = true;
        } else if (ovenStatus.isBakingDone) {
            view.setBakeState(BakingContract.BakingState.BAKING_DONE);
            isDone = true;
        } else if (ovenStatus.isBakingPossible) {
            view.setBakeState(BakingContract.BakingState.READY);
        }
    }

    /**
     * The alarm is identified by the BakingDoneReceiver intent plus programIndex as request code.
     * An alarm already found keeps its original trigger time, so later heating updates never move
     * it.
     */
    private void setAlarmIfNecessary(int programIndex, int duration) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) ReschApplication.get().getSystemService(Context.ALARM_SERVICE);
        }

        // duration is in seconds; e.g. 1500 gives a trigger 1,500,000 ms after now.
        long triggerAt = System.currentTimeMillis() + (duration * 1000);

        Intent alarmIntent = new Intent(ReschApplication.get(), BakingDoneReceiver.class);
        // FLAG_NO_CREATE only looks up an already scheduled alarm
        PendingIntent existingAlarm = PendingIntent.getBroadcast(ReschApplication.get(), programIndex, alarmIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE
                        : PendingIntent.FLAG_NO_CREATE);
        if (existingAlarm != null) {
            Log.v(TAG, "[setAlarmIfNecessary] Alarm already set");
            return;
        }
        Log.v(TAG, "[setAlarmIfNecessary] Alarm set, will be triggered in " + duration + " seconds");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReschApplication.get(), programIndex, alarmIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android 12 an exact alarm needs the app to be allowed to schedule one; without that
        // no alarm is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Rebuilds a PendingIntent matching the one from setAlarmIfNecessary, with the same receiver
     * and request code, so the alarm can be cancelled.
     */
    private void stopAlarm(int programIndex) {
        Log.v(TAG, "[stopAlarm] stopping alarm for " + programIndex);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) ReschApplication.get().getSystemService(Context.ALARM_SERVICE);
        }

        Intent alarmIntent = new Intent(ReschApplication.get(), BakingDoneReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReschApplication.get(), programIndex, alarmIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well means the FLAG_NO_CREATE lookup no longer
        // finds it, so the next heating phase can schedule a new alarm.
        pendingIntent.cancel();
    }
}
