/*
 * Connects BakingFragment to its inflated layout. The constructor looks up each view by id, casts
 * it to the field's type, stores it on the fragment, and wires the four clickable views to the
 * fragment's click handlers. unbind reverses this once, clearing the fragment's fields and the
 * listeners. Construction must come first, and a second unbind throws.
 */
package at.valvanix.amliebstenimmer.feature.baking;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class BakingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which doubles as the marker that bindings were cleared.
   */
  private BakingFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields are nulled.
   */
  private View actionStartView;

  private View actionStopView;

  private View backView;

  private View reconnectView;

  @UiThread
  public BakingFragment_ViewBinding(final BakingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted field name goes into that message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.out_progress, "field 'progressBar'", ProgressBar.class);
    target.minutesTv = Utils.findRequiredViewAsType(source, R.id.out_minutes, "field 'minutesTv'", TextView.class);
    target.ovenActivityTv = Utils.findRequiredViewAsType(source, R.id.out_oven_activity, "field 'ovenActivityTv'", TextView.class);
    target.outProductHint = Utils.findRequiredViewAsType(source, R.id.out_product_hint, "field 'outProductHint'", TextView.class);
    // Views with click handlers are found and cast in two steps, so the plain View can also be
    // kept for unbinding.
    view = Utils.findRequiredView(source, R.id.action_start, "field 'actionBtn' and method 'onClickedActionButton'");
    target.actionBtn = Utils.castView(view, R.id.action_start, "field 'actionBtn'", AppCompatButton.class);
    actionStartView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly after one it has just
    // handled, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedActionButton();
      }
    });
    target.outTitle = Utils.findRequiredViewAsType(source, R.id.out_title, "field 'outTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_stop, "field 'stopBtn' and method 'onClickedStopAction'");
    target.stopBtn = Utils.castView(view, R.id.action_stop, "field 'stopBtn'", Button.class);
    actionStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedStopAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_search_back, "field 'backAction' and method 'onClickedBack'");
    target.backAction = Utils.castView(view, R.id.action_search_back, "field 'backAction'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedBack();
      }
    });
    target.finishedHintOut = Utils.findRequiredViewAsType(source, R.id.out_finished_hint, "field 'finishedHintOut'", TextView.class);
    target.ovenDisconnectedOut = Utils.findRequiredViewAsType(source, R.id.out_oven_disconnected, "field 'ovenDisconnectedOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_reconnect, "field 'actionReconnect' and method 'onClickedReconnect'");
    target.actionReconnect = Utils.castView(view, R.id.action_reconnect, "field 'actionReconnect'", MaterialButton.class);
    reconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedReconnect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BakingFragment target = this.target;
    // Throws on a second call, since target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.minutesTv = null;
    target.ovenActivityTv = null;
    target.outProductHint = null;
    target.actionBtn = null;
    target.outTitle = null;
    target.stopBtn = null;
    target.backAction = null;
    target.finishedHintOut = null;
    target.ovenDisconnectedOut = null;
    target.actionReconnect = null;

    // Listeners are removed through the kept views, because the fragment's own fields are already
    // null at this point.
    actionStartView.setOnClickListener(null);
    actionStartView = null;
    actionStopView.setOnClickListener(null);
    actionStopView = null;
    backView.setOnClickListener(null);
    backView = null;
    reconnectView.setOnClickListener(null);
    reconnectView = null;
  }
}
