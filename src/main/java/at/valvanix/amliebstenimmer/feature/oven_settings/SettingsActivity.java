/*
 * Shows the oven settings (language, display brightness and volume), the current bake and the
 * connection actions, and passes user input on to a presenter. The presenter is created in the
 * constructor, given this view in onResume and released in onPause. Seek bars report every
 * progress change, including ones set from code, and tell the presenter whether the user made the
 * change. Error dialogs are kept in fields so that a repeated error does not stack dialogs and
 * onPause can close them.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.melvitra.support.application.CoreActivity;

public class SettingsActivity extends CoreActivity implements SettingsContract.View {

    private static final String TAG = "SettingsFragment";

    /**
     * Created in the constructor, before onCreate, so the application instance must already be
     * available when the activity is instantiated.
     */
    private final SettingsContract.Presenter presenter;

    @BindView(R.id.out_language)
    protected TextView languageTv;
    @BindView(R.id.out_diplay_percent)
    protected TextView displayPercentTv;
    @BindView(R.id.progress_display)
    protected AppCompatSeekBar displayProgress;
    @BindView(R.id.out_volume_percent)
    protected TextView volumePercentTv;
    @BindView(R.id.progress_volume)
    protected AppCompatSeekBar volumeProgress;
    @BindView(R.id.container_baking)
    protected ConstraintLayout bakingContainer;
    @BindView(R.id.out_baking_time)
    protected TextView bakingTimeOutput;
    @BindView(R.id.group_no_paired_oven)
    protected Group noPairedOvenGroup;
    @BindView(R.id.group_connected_oven)
    protected Group connectedOvenGroup;
    @BindView(R.id.progress_settings)
    protected ProgressBar settingsProgress;
    @BindView(R.id.action_reconnect)
    MaterialButton actionReconnect;
    @BindView(R.id.action_stop)
    MaterialButton actionStop;

    /**
     * Shared by the language and stop-baking errors, so at most one of these two dialogs is
     * tracked and shown at a time.
     */
    private AlertDialog infoErrorDialog;
    /**
     * Built on the first load failure and reused for every later one.
     */
    private AlertDialog settingsErrorDialog;

    public SettingsActivity() {
        this.presenter = new SettingsPresenter(ReschApplication.get().navigator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must follow setContentView, because the fields are looked up in the inflated
        // layout; setupSeekBars below depends on them.
        ButterKnife.bind(this);
        EdgeToEdgeHelper.enableEdgeToEdge(this, false);
        EdgeToEdgeHelper.setStatusBarColor(this, R.color.charcoal, false);
        EdgeToEdgeHelper.applyBottomSystemWindowInsets(findViewById(android.R.id.content));
        setupSeekBars();
    }

    private void setupSeekBars() {
        // A range of 0 to 100 lets the progress value be used directly as a percentage.
        volumeProgress.setMax(100);
        volumeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for changes made from code, such as setVolumeOfOven; fromUser lets the
                // presenter tell those apart from the user's own changes.
                volumePercentTv.setText(getString(R.string.settings_percentage, seekBar.getProgress()));
                presenter.volumeChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        displayProgress.setMax(100);
        displayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                displayPercentTv.setText(getString(R.string.settings_percentage, seekBar.getProgress()));
                // Same pattern as volume: the label is refreshed first, then the presenter hears
                // of the change.
                presenter.displayBrightnessChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void showProgress(boolean showProgress) {
        settingsProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReschApplication.get().firebaseAnalytics().screen(this, "Settings");
        // Attached on every resume, so the presenter gets the view again each time the screen
        // returns to the foreground.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        // The presenter is detached before the dialogs close, so nothing it does from here on
        // reaches this view.
        presenter.dropView();
        // The load error dialog shows again when the settings are read on resume.
        if (infoErrorDialog != null && infoErrorDialog.isShowing()) {
            infoErrorDialog.dismiss();
        }
        if (settingsErrorDialog != null && settingsErrorDialog.isShowing()) {
            settingsErrorDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void setLanguage(String language) {
        languageTv.setText(language);
    }

    @Override
    public void setBrightnessOfOven(int percentage) {
        displayPercentTv.setText(getString(R.string.settings_percentage, percentage));
        // setProgress triggers onProgressChanged with fromUser false, which sets the label once
        // more and notifies the presenter.
        displayProgress.setProgress(percentage);
    }

    @Override
    public void setVolumeOfOven(int percentage) {
        volumePercentTv.setText(getString(R.string.settings_percentage, percentage));
        volumeProgress.setProgress(percentage);
    }

    @Override
    public void setBakingCurrently(int duration) {
        // Negative means paused and zero means done; any other value is seconds. Example: 125
        // gives min 2 and sec 5 for the formatted text.
        if (duration < 0) {
            bakingTimeOutput.setText(getString(R.string.baking_paused));
        } else if (duration == 0) {
            bakingTimeOutput.setText(getString(R.string.baking_done));
        } else {
            int min = duration / 60;
            int sec = duration % 60;
            bakingTimeOutput.setText(getString(R.string.baking_min, min, sec));
        }
    }

    @Override
    public void showNoPairedOven(boolean show) {
        // The two groups always have opposite visibility.
        noPairedOvenGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        connectedOvenGroup.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showBakingView(boolean show, boolean offline) {
        bakingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The offline flag swaps the stop button for the reconnect button, whatever the value of
        // show.
        actionStop.setVisibility(offline ? View.GONE : View.VISIBLE);
        actionReconnect.setVisibility(offline ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeLanguageFailed() {
        // A new dialog is built only when none is showing; the field then points to the new one
        // and the older dismissed dialog is dropped.
        if (infoErrorDialog == null || !infoErrorDialog.isShowing()) {
            infoErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_dialog_title_error_change_language))
                    .setMessage(getString(R.string.settings_dialog_message_error_change_language))
                    .setPositiveButton(getString(R.string.settings_dialog_positive_error_change_language), null)
                    .create();
            infoErrorDialog.show();
        }
    }

    @Override
    public void stopBakingFailed() {
        if (infoErrorDialog == null || !infoErrorDialog.isShowing()) {
            infoErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_dialog_title_error_stop_baking))
                    .setMessage(getString(R.string.settings_dialog_message_error_stop_baking))
                    .setPositiveButton(getString(R.string.settings_dialog_positive_error_stop_baking), null)
                    .create();
            infoErrorDialog.show();
        }
    }

    @OnClick(R.id.action_language)
    void onClickedLanguage() {
        presenter.changeLanguage();
    }

    @OnClick(R.id.action_no_paired_oven)
    void onClickedNoPairedOven() {
        // Navigates through the application's navigator directly instead of going through the
        // presenter.
        ReschApplication.get().navigator().navigateFromSettingsToOven(false);
    }

    @OnClick(R.id.container_baking)
    void onClickedBakingContainer() {
        ReschApplication.get().navigator().navigateFromSettingsToOven(true);
    }

    @OnClick(R.id.action_stop)
    void onClickedStop() {
        presenter.stopBaking();
    }

    @OnClick(R.id.action_reconnect)
    public void onClickedReconnect() {
        presenter.reconnectOven();
    }

    @Override
    public void loadSettingsFailed() {
        // The first failure builds the dialog and shows it; later failures reuse the same
        // instance.
        if (settingsErrorDialog == null) {
            settingsErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_dialog_title_error_load_settings))
                    .setMessage(getString(R.string.settings_dialog_message_error_load_settings))
                    .setPositiveButton(getString(R.string.settings_dialog_positive_error_load_settings), (dialog, which) -> presenter.loadSettings())
                    .setNegativeButton(getString(R.string.settings_dialog_negative_error_load_settings), (dialog, which) -> onBackPressed())
                    .show();
        }
        // Right after the first build the dialog is already showing, so this only reopens a dialog
        // that was dismissed.
        if (!settingsErrorDialog.isShowing()) {
            settingsErrorDialog.show();
        }
    }

    @Override
    public void resetPasswordSuccess() {
        // Uses the framework AlertDialog and keeps no reference, so repeated calls stack dialogs
        // and onPause does not close them.
        new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_dialog_title_password_reset_success))
                .setMessage(getString(R.string.settings_dialog_message_password_reset_success))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void resetPasswordFailed() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_dialog_title_password_reset_failure))
                .setMessage(getString(R.string.settings_dialog_message_password_reset_failure))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void reconnectFailed() {
        // Not stored in a field, so each failed reconnect opens a new dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                .show();
    }
}
