/*
 * Runs a foreground service that polls the oven and broadcasts its status locally as JSON, with
 * the baking state as the intent action. onStartCommand creates one HandlerThread shared by two
 * handlers, may seed the status from an intent extra, and posts a read. A successful read
 * broadcasts and stores the status, then starts a one-second tick that counts the duration down
 * locally and broadcasts each step. Online, the tick hands back to a fresh read after 14 steps;
 * offline it only ticks, counting from the moment setIsOffline recorded. The offline fields and
 * running are public statics, usable without the instance.
 */
package at.valvanix.amliebstenimmer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicatorFactory;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;
import at.valvanix.amliebstenimmer.receivers.BakingReceiver;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

/**
 * This service receives new {@link OvenStatus} from the {@link OvenCommunicator}.
 * It is used to send new information to {@link BakingReceiver}, which passes it to the application.
 */
public class BakingService extends Service {

    private static final String TAG = "BakingService";

    private static final String CHANNEL_BAKING = "baking";
    private static boolean isOffline = false;
    private static long becameOffline = 0L;

    public static final String KEY_OVEN_STATUS = "key_ovenStatus";

    private int ovenStatusUpdateCount = 0;
    private Handler loadStatusHandler, updateStatusHandler;
    private OvenStatus updatedStatus;
    /**
     * True when the last scheduling call found a live handler; false after onDestroy or when no
     * handler exists.
     */
    public static boolean running;

    /**
     * Posted only through updateStatusTime, which runs only after updatedStatus has been set by a
     * read, the start intent or an earlier tick, so the status below has a value.
     */
    private final Runnable updateStatusRunnable = () -> {
        ovenStatusUpdateCount++;
        OvenStatus status = new OvenStatus(updatedStatus, getDuration(updatedStatus.duration));
        // Offline, the stored status stays frozen at its last online value, so getDuration takes
        // the whole offline time off the same base: 600 s frozen gives 570 after 30 s. Online,
        // each result is stored, so 600 becomes 599, then 598.
        if (!isOffline || becameOffline <= 0L) {
            updatedStatus = status;
        }
        Log.v(TAG, "[updateOvenStatus] updated " + ovenStatusUpdateCount + " time(s)");
        final Intent intent = new Intent();
        // Heater on or temperature reached means running. A paused program, or an open door during
        // an active program that is not cooling down, means paused. Anything else is not running,
        // and the read callback uses the same rule.
        if (status.isHeaterActive || status.isTemperatureReached) {
            intent.setAction(BakingReceiver.BAKING_RUNNING);
        } else if (status.isProgramPaused || (status.isDoorOpen && status.isProgramActive && !status.isCoolingDown)) {
            intent.setAction(BakingReceiver.BAKING_PAUSED);
        } else {
            intent.setAction(BakingReceiver.BAKING_NOT_RUNNING);
        }

        if (status.isBakingDone) {
            // The no-argument Handler takes this thread's looper, the baking thread, so the stop
            // runs there 15 s later.
            new Handler().postDelayed(this::stopSelf, 15000);
        }

        intent.putExtra(BakingReceiver.OVEN_STATUS, new Gson().toJson(status));

        LocalBroadcastManager.getInstance(BakingService.this).sendBroadcast(intent);

        // Offline, the count only wraps at 15 and no read is made. Online, the 14th tick goes to
        // loadStatusDelayed, which resets the count and leaves the tick stopped until the read's
        // callback restarts it.
        if (isOffline) {
            if (ovenStatusUpdateCount >= 15) {
                ovenStatusUpdateCount = 0;
            }
            updateStatusTime();
        } else {
            if (ovenStatusUpdateCount >= 14) {
                loadStatusDelayed();
            } else {
                updateStatusTime();
            }
        }
    };

    private final Runnable loadStatusRunnable = () -> {
        try {
            OvenCommunicatorFactory.get().readStatus(new OvenCommunicator.OvenStatusCallback() {
                @Override
                public void onOvenStatus(OvenStatus status) {
                    Log.v(TAG, "[readStatus] success");

                    final Intent intent = new Intent();
                    if (status.isHeaterActive || status.isTemperatureReached) {
                        Log.v(TAG, "[readStatus] baking program active");
                        intent.setAction(BakingReceiver.BAKING_RUNNING);
                    } else if (status.isProgramPaused || (status.isDoorOpen && status.isProgramActive && !status.isCoolingDown)) {
                        Log.v(TAG, "[readStatus] baking paused");
                        intent.setAction(BakingReceiver.BAKING_PAUSED);
                    } else {
                        Log.v(TAG, "[readStatus] baking not running");
                        intent.setAction(BakingReceiver.BAKING_NOT_RUNNING);
                    }

                    if (status.isBakingDone) {
                        new Handler().postDelayed(() -> BakingService.this.stopSelf(), 15000);
                    }

                    intent.putExtra(BakingReceiver.OVEN_STATUS, new Gson().toJson(status));

                    LocalBroadcastManager.getInstance(BakingService.this).sendBroadcast(intent);

                    // Stored with one second, or the offline time, already taken off, and the
                    // following tick continues from it.
                    updatedStatus = new OvenStatus(status, getDuration(status.duration));
                    updateStatusTime();
                }

                @Override
                public void onFailure() {
                    Log.v(TAG, "[readStatus] failed");

                    // Without any status yet (a sticky restart) there is nothing to count down, so
                    // the oven is read again.
                    if (updatedStatus == null) {
                        loadStatusDelayed();
                    } else {
                        updateStatusTime();
                    }
                }
            });
        } catch (UnsupportedOperationException e) {
            // The exception is only logged and nothing is rescheduled, so polling stops until the
            // next start command.
            Log.e(TAG, "[loadStatusRunnable] " + (e.getMessage() != null ? e.getMessage() : "UnsupportedOperationException"));
        }
    };

    public static boolean isOffline() {
        return isOffline;
    }

    /**
     * Going offline stamps the current time for getDuration; going online clears it, so ticks drop
     * back to taking off one second each.
     */
    public static void setIsOffline(boolean isOffline) {
        BakingService.isOffline = isOffline;
        if (isOffline) {
            becameOffline = System.currentTimeMillis();
        } else {
            becameOffline = 0L;
        }
    }

    private void showForegroundNotification() {
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra(MainActivity.KEY_SHOW_OVEN, true);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is set
        // there; tapping opens MainActivity and asks it to show the oven.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_BAKING)
                .setContentTitle(getString(R.string.baking_oven_baking))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1, notification);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_BAKING,
                    getString(R.string.baking_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the callbacks and quitting the shared looper ends the thread; resetting the
        // statics makes the next start begin online with a zero count.
        if (loadStatusHandler != null) {
            loadStatusHandler.removeCallbacks(loadStatusRunnable);
        }
        if (updateStatusHandler != null) {
            updateStatusHandler.removeCallbacks(updateStatusRunnable);
            updateStatusHandler.getLooper().quitSafely();
        }
        updateStatusHandler = loadStatusHandler = null;
        ovenStatusUpdateCount = 0;
        updatedStatus = null;
        isOffline = false;
        running = false;
        becameOffline = 0L;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loadStatus() {
        if (loadStatusHandler != null) {
            loadStatusHandler.post(loadStatusRunnable);
            running = true;
        } else {
            running = false;
        }
    }

    private void loadStatusDelayed() {
        ovenStatusUpdateCount = 0;
        if (loadStatusHandler != null) {
            loadStatusHandler.postDelayed(loadStatusRunnable, 1000);
            running = true;
        } else {
            running = false;
        }
    }

    private void updateStatusTime() {
        // Handlers are null before the first start and after onDestroy; then nothing is scheduled
        // and running turns false.
        if (updateStatusHandler != null) {
            updateStatusHandler.postDelayed(updateStatusRunnable, 1000);
            running = true;
        } else {
            running = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand]");

        // Removes pending runnables and ends the old thread before new handlers replace these, so
        // repeated starts don't leave extra loops or threads behind.
        if (updateStatusHandler != null) {
            updateStatusHandler.removeCallbacks(updateStatusRunnable);
            updateStatusHandler.getLooper().quitSafely();
        }
        if (loadStatusHandler != null) {
            loadStatusHandler.removeCallbacks(loadStatusRunnable);
        }
        // The start intent carries the status as a Serializable, unlike the JSON used in
        // broadcasts; the null intent of a sticky restart skips this.
        if (intent != null && intent.hasExtra(BakingService.KEY_OVEN_STATUS)) {
            final OvenStatus status = (OvenStatus) intent.getSerializableExtra(BakingService.KEY_OVEN_STATUS);
            if (status != null) {
                Log.v(TAG, "[onStartCommand] updating service with oven status:" + "\n" + status);
                updatedStatus = new OvenStatus(status, getDuration(status.duration));
            } else {
                Log.v(TAG, "[onStartCommand] couldn't get status from intent extra");
            }
        }
        // Each start gets a new thread, and both handlers share its looper, so a read and a tick
        // never run at the same time.
        final HandlerThread handlerThread = new HandlerThread("baking-thread");
        handlerThread.start();

        loadStatusHandler = new Handler(handlerThread.getLooper());
        updateStatusHandler = new Handler(handlerThread.getLooper());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
        loadStatus();
        // START_STICKY lets the system restart the service after it is killed, and that restart
        // arrives with a null intent.
        return START_STICKY;
    }

    private int getDuration(int duration) {
        // Offline, the result is the given duration minus the whole seconds since going offline:
        // 600 with 30.4 s elapsed gives 570. Online, one second is taken off per tick.
        if (becameOffline > 0L) {
            return duration - (int) TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - becameOffline));
        } else {
            return duration - 1;
        }
    }
}
