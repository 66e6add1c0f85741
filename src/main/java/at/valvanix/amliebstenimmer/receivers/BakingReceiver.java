/*
 * Takes the local broadcasts from BakingService and decodes the OvenStatus carried as Gson JSON in
 * the OVEN_STATUS extra. It hands that status, together with the intent action, to the
 * application's updateBakingState. The action itself names the baking state with one of the three
 * BAKING_ strings.
 */
package at.valvanix.amliebstenimmer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenStatus;

import com.google.gson.Gson;

/**
 * This receiver receives information about the {@link at.valvanix.amliebstenimmer.observer.OvenObserver.BakingState} from {@link at.valvanix.amliebstenimmer.services.BakingService}.
 */
public class BakingReceiver extends BroadcastReceiver {

    private static final String TAG = "BakingReceiver";

    /**
     * Sent as the intent action, not as an extra.
     */
    public static final String BAKING_RUNNING = "baking-running";
    public static final String BAKING_NOT_RUNNING = "baking-not-running";
    public static final String BAKING_PAUSED = "baking-paused";

    public static final String OVEN_STATUS = "oven-status";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.v(TAG, "[onReceive] baking, action: " + intent.getAction());

        // Broadcasts lacking an action or the status extra are dropped; a non-empty action is
        // passed on without being matched against the three constants.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.hasExtra(OVEN_STATUS)) {

            OvenStatus ovenStatus = new Gson().fromJson(intent.getStringExtra(OVEN_STATUS), OvenStatus.class);

            ReschApplication.get().updateBakingState(intent.getAction(), ovenStatus);
        }
    }

}
