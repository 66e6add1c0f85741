package at.valvanix.amliebstenimmer.feature.home;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

/**
 * Wires the fragment's view fields and click handlers to the inflated layout. unbind() releases
 * all of them again.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View view2131296327;

  private View view2131296342;

  private View view2131296344;

  private View view2131296348;

  private View view2131296358;

  private View view2131296434;

  private View view2131296438;

  /**
   * Every lookup is required. A missing id or a view of the wrong type throws here instead of
   * leaving a null field.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.homeGreetingOut = Utils.findRequiredViewAsType(source, R.id.out_home_greeting, "field 'homeGreetingOut'", TextView.class);
    target.homeProgress = Utils.findRequiredViewAsType(source, R.id.progress_home, "field 'homeProgress'", ProgressBar.class);
    // container_baking is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.container_baking, "field 'bakingContainer' and method 'onClickedNoPairedOven'");
    target.bakingContainer = Utils.castView(view, R.id.container_baking, "field 'bakingContainer'", ConstraintLayout.class);
    view2131296434 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not fire a handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedNoPairedOven();
      }
    });
    target.bakingTimeOutput = Utils.findRequiredViewAsType(source, R.id.out_baking_time, "field 'bakingTimeOutput'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_reconnect, "field 'actionReconnect' and method 'onClickedReconnect'");
    target.actionReconnect = Utils.castView(view, R.id.action_reconnect, "field 'actionReconnect'", MaterialButton.class);
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedReconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_stop, "field 'actionStop' and method 'onClickedStop'");
    target.actionStop = Utils.castView(view, R.id.action_stop, "field 'actionStop'", MaterialButton.class);
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedStop();
      }
    });
    target.nextDeliveryOut = Utils.findRequiredViewAsType(source, R.id.out_next_delivery, "field 'nextDeliveryOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_my_oven, "method 'onClickedMyOven'");
    view2131296342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMyOven();
      }
    });
    // action_order_now and container_my_shop both call onClickedMyShop. Each needs its own field
    // so its listener can be cleared in unbind().
    view = Utils.findRequiredView(source, R.id.action_order_now, "method 'onClickedMyShop'");
    view2131296344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMyShop();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_my_shop, "method 'onClickedMyShop'");
    view2131296438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMyShop();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_faq, "method 'onClickedFaq'");
    view2131296327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFaq();
      }
    });
  }

  /**
   * Must be called only once; a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeGreetingOut = null;
    target.homeProgress = null;
    target.bakingContainer = null;
    target.bakingTimeOutput = null;
    target.actionReconnect = null;
    target.actionStop = null;
    target.nextDeliveryOut = null;

    // Clearing the listeners stops the views from keeping the fragment reachable through the
    // anonymous handlers.
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296342.setOnClickListener(null);
    view2131296342 = null;
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296438.setOnClickListener(null);
    view2131296438 = null;
    view2131296327.setOnClickListener(null);
    view2131296327 = null;
  }
}
