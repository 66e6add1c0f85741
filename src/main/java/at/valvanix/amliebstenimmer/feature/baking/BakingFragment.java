/*
 * Shows the progress of one oven baking run and turns user actions into presenter calls. The
 * presenter is attached in onResume and detached in onPause. While attached, it pushes state
 * through the View methods: setProgressMax, setProgress and showTime fill the bar and clock, while
 * setBakeState rewrites button visibility, texts and colours for each BakingState. The
 * disconnected banner set by showDisconnected doubles as shared state, since setBakeState reads
 * its visibility to decide whether the start and stop buttons may appear. Failures open dialogs
 * whose buttons call the presenter again to retry.
 */
package at.valvanix.amliebstenimmer.feature.baking;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static at.valvanix.amliebstenimmer.application.ReschApplication.get;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;
import at.valvanix.amliebstenimmer.feature.baking.BakingContract.BakingState;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

public class BakingFragment extends Fragment implements BakingContract.View {
    @BindView(R.id.out_progress)
    protected ProgressBar progressBar;

    @BindView(R.id.out_minutes)
    protected TextView minutesTv;

    @BindView(R.id.out_oven_activity)
    protected TextView ovenActivityTv;

    @BindView(R.id.out_product_hint)
    protected TextView outProductHint;

    @BindView(R.id.action_start)
    protected AppCompatButton actionBtn;

    @BindView(R.id.out_title)
    protected TextView outTitle;

    @BindView(R.id.action_stop)
    protected Button stopBtn;

    @BindView(R.id.action_search_back)
    protected ImageView backAction;

    @BindView(R.id.out_finished_hint)
    protected TextView finishedHintOut;

    @BindView(R.id.out_oven_disconnected)
    protected TextView ovenDisconnectedOut;

    @BindView(R.id.action_reconnect)
    MaterialButton actionReconnect;

    /**
     * Obtained in the constructor, so it exists before newInstance sets the program and before any
     * lifecycle callback runs.
     */
    private final BakingContract.Presenter presenter;
    /**
     * Shared by the stop, start and read-status failure prompts, so at most one of them is on
     * screen; a failure that arrives while one is showing is dropped.
     */
    private AlertDialog bakingErrorDialog;
    /**
     * Built once per view in onCreateView and reused, so repeated DOOR_OPEN_BLOCKED states show it
     * only when it is not already visible.
     */
    private AlertDialog bakingBlockedDialog;

    /**
     * Hands the program to the presenter before the fragment is attached, so the presenter already
     * has it when onResume calls takeView.
     */
    public static BakingFragment newInstance(ProgramItem program) {
        final BakingFragment fragment = new BakingFragment();
        fragment.presenter.setChosenProgram(program);
        return fragment;
    }

    public BakingFragment() {
        presenter = BakingPresenter.getInstance();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
            R.layout.fragment_baking, container,
            false
        );

        ButterKnife.bind(
            this,
            view
        );

        // Created here rather than in setBakeState because the blocked state can arrive many times
        // in a row; its message is set each time it is shown.
        bakingBlockedDialog = new AlertDialog.Builder(getContext())
            .setTitle(getString(R.string.baking_dialog_title_error_door_open))
            .setPositiveButton(getString(R.string.baking_dialog_positive_error_door_open), null)
            .create();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestPermissionsIfNeeded();
    }

    /**
     * Runs only on API 33 and above. The exact-alarm check follows the notification request in
     * both branches, so at most one settings screen is opened per call.
     */
    private void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AlarmManager alarmManager = (AlarmManager) get().getSystemService(Context.ALARM_SERVICE);
            ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> {
                    // Независимо от результата проверяем разрешение на точные уведомления
                    if (!alarmManager.canScheduleExactAlarms()) {
                        requestExactAlarmPermission();
                    }
                });

            // Проверяем разрешение на уведомления
            if (ContextCompat.checkSelfPermission(requireContext(), POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(POST_NOTIFICATIONS);
            } else {
                // Проверяем разрешение на точные уведомления
                if (!alarmManager.canScheduleExactAlarms()) {
                    // Переходим в настройки для включения точных уведомлений
                    requestExactAlarmPermission();
                }
            }
        }
    }

    private void requestExactAlarmPermission() {
        Intent intent = new Intent(ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The activity is started from the application object rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
        get().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with dropView in onPause, so the view is attached only while the fragment is
        // resumed; the bound views and bakingBlockedDialog already exist by then.
        presenter.takeView(this);
    }

    @Override
    public void setToolbarTitle(String programTitle) {
        get().firebaseAnalytics().screen(
            getActivity(),
            String.format(
                "Baking program %s",
                programTitle
            )
        );

        outTitle.setText(programTitle);
    }

    @Override
    public void showTime(int secondsLeft) {
        // Any negative value, such as the -1 from resetProgress, shows the ready text instead of a
        // time.
        if (secondsLeft < 0) {
            minutesTv.setText(getString(R.string.baking_ready));
        } else {
            // The argument is in seconds. For example, 125 shows as 2 min 5 s.
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;

            minutesTv.setText(
                getString(
                    R.string.baking_min,
                    minutes, seconds
                )
            );
        }
    }

    @Override
    public void onPause() {
        // The door-blocked dialog shows again with the next status while the door stays open.
        if (bakingErrorDialog != null && bakingErrorDialog.isShowing()) {
            bakingErrorDialog.dismiss();
        }
        if (bakingBlockedDialog != null && bakingBlockedDialog.isShowing()) {
            bakingBlockedDialog.dismiss();
        }

        // Detaches this view from the presenter, undoing takeView from onResume.
        presenter.dropView();

        super.onPause();
    }

    @Override
    public void setProgress(int currentProgress) {
        progressBar.setProgress(currentProgress);
    }

    @Override
    public void setDescriptionText(String description) {
        ovenActivityTv.setText(description);
    }

    @Override
    public void setBakeState(@BakingState int state) {
        // The disconnected banner's visibility is the only record of connection state here:
        // showDisconnected sets it and hideDisconnectedIfNecessary clears it.
        boolean ovenDisconnected = ovenDisconnectedOut.getVisibility() == VISIBLE;

        // Every call first restores a common baseline: hint hidden, stop label reset, start hidden
        // and the default bar tint. Each case then changes only what differs, so widgets from the
        // previous state do not leak into the next.
        finishedHintOut.setVisibility(GONE);
        stopBtn.setText(getString(R.string.baking_stop));
        // While disconnected, the start and stop buttons stay as showDisconnected left them, and
        // most cases below leave them alone as well.
        if (!ovenDisconnected) {
            stopBtn.setVisibility(VISIBLE);
            backAction.setVisibility(GONE);

            actionBtn.setEnabled(true);
        }

        actionBtn.setVisibility(GONE);

        outProductHint.setVisibility(GONE);
        progressBar.setProgressTintList(ColorStateList.valueOf(
            getResources().getColor(
                R.color.macaroniAndCheese
            )
        ));

        switch (state) {
            // Unknown codes fall through to READY, so any int outside the BakingState set gets the
            // idle layout.
            default:
            case BakingState.READY:
                resetProgress();
                if (!ovenDisconnected) {
                    actionBtn.setVisibility(VISIBLE);
                    stopBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                setDescriptionText(getString(R.string.baking_oven_ready));
                outProductHint.setVisibility(VISIBLE);
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );
                break;
            case BakingState.STARTING:
                resetProgress();

                setDescriptionText(getString(R.string.baking_oven_starting));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );
                break;
            case BakingState.HEATING:
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(VISIBLE);
                    actionBtn.setVisibility(GONE);
                }

                setDescriptionText(getString(R.string.baking_oven_heating));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.macaroniAndCheese
                    )
                );
                break;
            case BakingState.BAKING:
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(VISIBLE);
                    actionBtn.setVisibility(GONE);
                }

                setDescriptionText(getString(R.string.baking_oven_baking));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );
                break;
            case BakingState.DOOR_OPENED:
                resetProgress();
                if (!ovenDisconnected) {
                    actionBtn.setVisibility(VISIBLE);
                    stopBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                setDescriptionText(getString(R.string.baking_oven_opened));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );
                break;
            case BakingState.DOOR_OPEN_BLOCKED:
                resetProgress();
                if (!ovenDisconnected) {
                    actionBtn.setVisibility(VISIBLE);
                    stopBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                setDescriptionText(getString(R.string.baking_oven_opened));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );

                // Shown only when not already visible, because the same state may be reported
                // repeatedly while the door stays open.
                if (!bakingBlockedDialog.isShowing()) {
                    bakingBlockedDialog.setMessage(getString(R.string.baking_dialog_message_error_door_open));
                    bakingBlockedDialog.show();
                }
                break;
            case BakingState.DOOR_OPEN_PAUSED:
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(VISIBLE);
                    actionBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                setDescriptionText(getString(R.string.baking_oven_opened));

                progressBar.setProgressTintList(ColorStateList.valueOf(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                ));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );

                minutesTv.setText(getString(R.string.baking_paused));
                break;
            // Same layout as DOOR_OPENED, but start is shown disabled and the clock reads the
            // door-open text instead of the ready text from resetProgress.
            case BakingState.DOOR_OPEN_NOT_RUNNING:
                resetProgress();
                if (!ovenDisconnected) {
                    actionBtn.setVisibility(VISIBLE);
                    actionBtn.setEnabled(false);
                    stopBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                setDescriptionText(getString(R.string.baking_oven_opened));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );

                minutesTv.setText(getString(R.string.baking_opened));
                break;
            case BakingState.COOLING_DOWN:
                // Shows how far the bar got as a whole percent, never rounding a partial run to 0
                // or 100. For example, progress 3 of max 1000 gives 0.3, which rounds to 0 and is
                // raised to 1; 996 of 1000 gives 99.6, which rounds to 100 and is lowered to 99. A
                // max of 0 gives NaN, which Math.round turns into 0.
                long rawPercentage = Math.round((double) progressBar.getProgress() / progressBar.getMax() * 100.0);
                long percentage = rawPercentage == 0 && progressBar.getProgress() > 0 ? 1
                    : rawPercentage;
                percentage = percentage == 100 && progressBar.getProgress() < progressBar.getMax() ? 99
                    : percentage;

                // Start is shown but disabled, so nothing can be begun while cooling; the bar
                // keeps its value and only its tint changes.
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(GONE);
                    actionBtn.setVisibility(VISIBLE);
                    actionBtn.setEnabled(false);
                }
                backAction.setVisibility(VISIBLE);

                minutesTv.setText(getString(R.string.baking_cooling_down_percentage, percentage));

                setDescriptionText(getString(R.string.baking_oven_cooling));
                progressBar.setProgressTintList(ColorStateList.valueOf(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                ));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );

                break;
            // Unlike the other running states, the start button is not touched here, so it keeps
            // the hidden state from the baseline.
            case BakingState.BAKING_PAUSED:
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(GONE);
                }
                backAction.setVisibility(VISIBLE);
                minutesTv.setText(R.string.baking_paused);
                ovenActivityTv.setText(getString(R.string.baking_oven_paused));
                progressBar.setProgressTintList(ColorStateList.valueOf(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                ));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.pinkishGrey
                    )
                );
                break;
            case BakingState.BAKING_DONE:
                stopBtn.setVisibility(VISIBLE);
                actionBtn.setVisibility(GONE);
                backAction.setVisibility(VISIBLE);
                // When disconnected, the reconnect button is hidden but the disconnected banner
                // stays.
                if (ovenDisconnected) {
                    actionReconnect.setVisibility(GONE);
                }
                minutesTv.setText(getString(R.string.baking_done));
                ovenActivityTv.setText(getString(R.string.baking_oven_done));
                finishedHintOut.setVisibility(VISIBLE);
                // Fills the bar completely, whatever progress was last reported.
                setProgress(progressBar.getMax());
                progressBar.setProgressTintList(ColorStateList.valueOf(
                    getResources().getColor(
                        R.color.powderBlue
                    )
                ));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.powderBlue
                    )
                );
                // The stop button now reads close, but its click still goes to
                // onBakingActionClicked like before.
                stopBtn.setText(R.string.baking_close);
                break;
            case BakingState.POST_BAKING:
                if (!ovenDisconnected) {
                    stopBtn.setVisibility(VISIBLE);
                    actionBtn.setVisibility(GONE);
                }

                setDescriptionText(getString(R.string.baking_oven_post_baking));
                ovenActivityTv.setTextColor(
                    getResources().getColor(
                        R.color.macaroniAndCheese
                    )
                );
                break;
        }
    }

    /**
     * Puts the clock back to the ready text and empties the bar, leaving the max unchanged.
     */
    private void resetProgress() {
        showTime(-1);

        setProgress(0);
    }

    @Override
    public void setProgressMax(int max) {
        // Progress is cleared with each new max, so a value from the previous range never shows
        // against the new one.
        progressBar.setMax(max);
        progressBar.setProgress(0);
    }

    @Override
    public void setTemperature(int temperature) {
        // The temperature is not shown on this screen.
    }

    /**
     * Marks the screen as disconnected; setBakeState checks this banner's visibility, so later
     * state updates keep start and stop hidden in most states.
     */
    @Override
    public void showDisconnected() {
        ovenDisconnectedOut.setVisibility(VISIBLE);
        backAction.setVisibility(VISIBLE);
        actionReconnect.setVisibility(VISIBLE);
        actionBtn.setVisibility(GONE);
        stopBtn.setVisibility(GONE);
    }

    @Override
    public void hideDisconnectedIfNecessary() {
        ovenDisconnectedOut.setVisibility(GONE);
        backAction.setVisibility(GONE);
        actionReconnect.setVisibility(GONE);
    }

    @Override
    public void reconnectFailed() {
        // Skipped when the fragment has no context, since the dialog builder needs one.
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                .show();
        }
    }

    @Override
    public void stopBakingFailed() {
        // Replaces the dialog field only when no error dialog is up; the positive button retries
        // the stop.
        if (!(bakingErrorDialog != null && bakingErrorDialog.isShowing())) {
            bakingErrorDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.baking_dialog_title_error_stop_baking))
                .setMessage(getString(R.string.baking_dialog_message_error_stop_baking))
                .setPositiveButton(
                    getString(R.string.baking_dialog_positive_error_stop_baking),
                    (dialog, which) -> {
                        presenter.stopBaking();
                        dialog.dismiss();
                    })
                .setNegativeButton(getString(R.string.baking_dialog_negative_error_stop_baking), null)
                .create();

            bakingErrorDialog.show();
        }
    }

    @Override
    public void readStatusFailed() {
        // The positive button retries the read; the negative one leaves the screen through the
        // navigator.
        if (!(bakingErrorDialog != null && bakingErrorDialog.isShowing())) {
            bakingErrorDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.baking_dialog_title_error_read_status))
                .setMessage(getString(R.string.baking_dialog_message_error_read_status))
                .setPositiveButton(
                    getString(R.string.baking_dialog_positive_error_read_status),
                    (dialog, which) -> {
                        // Retries the read with startService set to false.
                        presenter.loadStatus(false);
                        dialog.dismiss();
                    })
                .setNegativeButton(
                    getString(R.string.baking_dialog_negative_error_read_status),
                    (dialog, which) -> get().navigator().onBackPressed()
                )
                .create();

            bakingErrorDialog.show();
        }
    }

    @Override
    public void startBakingFailed() {
        // Same single-dialog guard as the stop failure; the positive button retries the start.
        if (!(bakingErrorDialog != null && bakingErrorDialog.isShowing())) {
            bakingErrorDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.baking_dialog_title_error_start_baking))
                .setMessage(getString(R.string.baking_dialog_message_error_start_baking))
                .setPositiveButton(
                    getString(R.string.baking_dialog_positive_error_start_baking),
                    (dialog, which) -> {
                        presenter.startBaking();
                        dialog.dismiss();
                    })
                .setNegativeButton(getString(R.string.baking_dialog_negative_error_start_baking), null)
                .create();

            bakingErrorDialog.show();
        }
    }

    /**
     * Start and stop clicks reach the same presenter method, so which action happens is not
     * decided in this class.
     */
    @OnClick(R.id.action_start)
    void onClickedActionButton() {
        presenter.onBakingActionClicked();
    }

    @OnClick(R.id.action_stop)
    void onClickedStopAction() {
        presenter.onBakingActionClicked();
    }

    @OnClick(R.id.action_search_back)
    void onClickedBack() {
        // Calls the presenter's onDestroy before navigating back, which a plain pause does not do,
        // since onPause only calls dropView.
        presenter.onDestroy();

        get().navigator().onBackPressed();
    }

    @OnClick(R.id.action_reconnect)
    public void onClickedReconnect() {
        presenter.reconnectOven();
    }
}
