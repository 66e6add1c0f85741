/*
 * Wires ShopFragment's views and click handlers to the layout. The constructor finds each required
 * view by id, casts it to the field's type and attaches debounced click listeners that call the
 * fragment's handler methods, and unbind reverses all of it. The clickable views are also kept
 * here, so their listeners can be removed after the fragment's fields are nulled.
 */
package at.valvanix.amliebstenimmer.feature.shop;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class ShopFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private ShopFragment target;

  /**
   * Held apart from the fragment's fields so unbind can still reach this view to detach its
   * listener.
   */
  private View bakingContainerView;

  private View actionReconnectView;

  private View actionStopView;

  @UiThread
  public ShopFragment_ViewBinding(final ShopFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted field
    // description is used in the message.
    target.shopWebview = Utils.findRequiredViewAsType(source, R.id.webview_shop, "field 'shopWebview'", WebView.class);
    target.webviewProgress = Utils.findRequiredViewAsType(source, R.id.progress_webview, "field 'webviewProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.container_baking, "field 'bakingContainer' and method 'onClickedBakingContainer'");
    target.bakingContainer = Utils.castView(view, R.id.container_baking, "field 'bakingContainer'", ConstraintLayout.class);
    bakingContainerView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedBakingContainer();
      }
    });
    target.bakingTimeOutput = Utils.findRequiredViewAsType(source, R.id.out_baking_time, "field 'bakingTimeOutput'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_reconnect, "field 'actionReconnect' and method 'onClickedReconnect'");
    target.actionReconnect = Utils.castView(view, R.id.action_reconnect, "field 'actionReconnect'", MaterialButton.class);
    actionReconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedReconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_stop, "field 'actionStop' and method 'onClickedStop'");
    target.actionStop = Utils.castView(view, R.id.action_stop, "field 'actionStop'", MaterialButton.class);
    actionStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedStop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopFragment target = this.target;
    // A second unbind throws instead of running again on nulled state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shopWebview = null;
    target.webviewProgress = null;
    target.bakingContainer = null;
    target.bakingTimeOutput = null;
    target.actionReconnect = null;
    target.actionStop = null;

    // Removing the listeners drops the references they hold to the fragment.
    bakingContainerView.setOnClickListener(null);
    bakingContainerView = null;
    actionReconnectView.setOnClickListener(null);
    actionReconnectView = null;
    actionStopView.setOnClickListener(null);
    actionStopView = null;
  }
}
