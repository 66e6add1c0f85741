/*
 * Connects SettingsActivity's view fields and click handlers to the views in its layout, and
 * removes those connections again. The constructor looks up each view by id, assigns it to the
 * activity's field and attaches a click listener that calls the matching activity method. Every
 * view with a listener is also kept here, including those that only carry a click handler and have
 * no field. unbind clears the activity's fields and detaches every listener, and may run only once
 * per binding.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks this binding as cleared.
   */
  private SettingsActivity target;

  /**
   * These views are held only so that unbind can remove their click listeners.
   */
  private View bakingContainerListenerView;

  private View stopListenerView;

  private View reconnectListenerView;

  private View languageListenerView;

  private View noPairedOvenListenerView;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has another type; the quoted
    // text names the field or method in that error.
    target.languageTv = Utils.findRequiredViewAsType(source, R.id.out_language, "field 'languageTv'", TextView.class);
    target.displayPercentTv = Utils.findRequiredViewAsType(source, R.id.out_diplay_percent, "field 'displayPercentTv'", TextView.class);
    target.displayProgress = Utils.findRequiredViewAsType(source, R.id.progress_display, "field 'displayProgress'", AppCompatSeekBar.class);
    target.volumePercentTv = Utils.findRequiredViewAsType(source, R.id.out_volume_percent, "field 'volumePercentTv'", TextView.class);
    target.volumeProgress = Utils.findRequiredViewAsType(source, R.id.progress_volume, "field 'volumeProgress'", AppCompatSeekBar.class);
    // One lookup serves both the field and its click listener.
    view = Utils.findRequiredView(source, R.id.container_baking, "field 'bakingContainer' and method 'onClickedBakingContainer'");
    target.bakingContainer = Utils.castView(view, R.id.container_baking, "field 'bakingContainer'", ConstraintLayout.class);
    bakingContainerListenerView = view;
    // The debouncing listener ignores clicks that arrive before it is enabled again after a click,
    // so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedBakingContainer();
      }
    });
    target.bakingTimeOutput = Utils.findRequiredViewAsType(source, R.id.out_baking_time, "field 'bakingTimeOutput'", TextView.class);
    target.noPairedOvenGroup = Utils.findRequiredViewAsType(source, R.id.group_no_paired_oven, "field 'noPairedOvenGroup'", Group.class);
    target.connectedOvenGroup = Utils.findRequiredViewAsType(source, R.id.group_connected_oven, "field 'connectedOvenGroup'", Group.class);
    target.settingsProgress = Utils.findRequiredViewAsType(source, R.id.progress_settings, "field 'settingsProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.action_reconnect, "field 'actionReconnect' and method 'onClickedReconnect'");
    target.actionReconnect = Utils.castView(view, R.id.action_reconnect, "field 'actionReconnect'", MaterialButton.class);
    reconnectListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedReconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_stop, "field 'actionStop' and method 'onClickedStop'");
    target.actionStop = Utils.castView(view, R.id.action_stop, "field 'actionStop'", MaterialButton.class);
    stopListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedStop();
      }
    });
    // The language and no-paired-oven actions have only a click handler and no field in the
    // activity.
    view = Utils.findRequiredView(source, R.id.action_language, "method 'onClickedLanguage'");
    languageListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_no_paired_oven, "method 'onClickedNoPairedOven'");
    noPairedOvenListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedNoPairedOven();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later call hits the check above.
    this.target = null;

    target.languageTv = null;
    target.displayPercentTv = null;
    target.displayProgress = null;
    target.volumePercentTv = null;
    target.volumeProgress = null;
    target.bakingContainer = null;
    target.bakingTimeOutput = null;
    target.noPairedOvenGroup = null;
    target.connectedOvenGroup = null;
    target.settingsProgress = null;
    target.actionReconnect = null;
    target.actionStop = null;

    // Detaching the listeners stops these views from keeping a reference to the activity through
    // the anonymous listener classes.
    bakingContainerListenerView.setOnClickListener(null);
    bakingContainerListenerView = null;
    reconnectListenerView.setOnClickListener(null);
    reconnectListenerView = null;
    stopListenerView.setOnClickListener(null);
    stopListenerView = null;
    languageListenerView.setOnClickListener(null);
    languageListenerView = null;
    noPairedOvenListenerView.setOnClickListener(null);
    noPairedOvenListenerView = null;
  }
}
