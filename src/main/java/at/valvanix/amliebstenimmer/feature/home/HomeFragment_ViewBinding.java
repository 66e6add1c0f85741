/*
 * Connects HomeFragment to its inflated layout in the ButterKnife manner. The constructor looks up
 * each annotated id in the source view, casts the widgets and stores them in the fragment's
 * fields, and attaches DebouncingOnClickListener instances that forward taps to the fragment's
 * click methods. It keeps its own reference to each clicked view so unbind can later detach the
 * listeners and null both those references and the fragment's fields. A binding can be unbound
 * once; a second unbind throws.
 */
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

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private HomeFragment target;

  /**
   * These view references exist only so unbind can remove their click listeners; the fragment
   * never sees them.
   */
  private View actionFaqView;

  private View actionMyOvenView;

  private View actionOrderNowView;

  private View actionReconnectView;

  private View actionStopView;

  private View bakingContainerView;

  private View containerMyShopView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception when the id is missing or the view has
    // another type; the description string is what that error message names.
    target.homeGreetingOut = Utils.findRequiredViewAsType(source, R.id.out_home_greeting, "field 'homeGreetingOut'", TextView.class);
    target.homeProgress = Utils.findRequiredViewAsType(source, R.id.progress_home, "field 'homeProgress'", ProgressBar.class);
    // Ids that carry both a field and a click method use one lookup for both: findRequiredView
    // fetches the view, castView types it for the field, and the untyped view gets the listener.
    view = Utils.findRequiredView(source, R.id.container_baking, "field 'bakingContainer' and method 'onClickedBakingContainer'");
    target.bakingContainer = Utils.castView(view, R.id.container_baking, "field 'bakingContainer'", ConstraintLayout.class);
    bakingContainerView = view;
    // The debouncing listener drops rapid repeated taps, so a double tap on stop does not send two
    // stopRunningProgram requests.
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
    target.nextDeliveryOut = Utils.findRequiredViewAsType(source, R.id.out_next_delivery, "field 'nextDeliveryOut'", TextView.class);
    // Ids with only a click method get a listener but no fragment field.
    view = Utils.findRequiredView(source, R.id.action_my_oven, "method 'onClickedMyOven'");
    actionMyOvenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedMyOven();
      }
    });
    // action_order_now and container_my_shop each get their own listener, and both call
    // onClickedMyShop.
    view = Utils.findRequiredView(source, R.id.action_order_now, "method 'onClickedMyShop'");
    actionOrderNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedMyShop();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_my_shop, "method 'onClickedMyShop'");
    containerMyShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedMyShop();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_faq, "method 'onClickedFaq'");
    actionFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedFaq();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Copying target into a local lets the check and the clearing work on the same value; a second
    // unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeGreetingOut = null;
    target.homeProgress = null;
    target.bakingContainer = null;
    target.bakingTimeOutput = null;
    target.actionReconnect = null;
    target.actionStop = null;
    target.nextDeliveryOut = null;

    // Removing the listeners stops these views from holding a reference back to the fragment
    // through the anonymous listener classes.
    bakingContainerView.setOnClickListener(null);
    bakingContainerView = null;
    actionReconnectView.setOnClickListener(null);
    actionReconnectView = null;
    actionStopView.setOnClickListener(null);
    actionStopView = null;
    actionMyOvenView.setOnClickListener(null);
    actionMyOvenView = null;
    actionOrderNowView.setOnClickListener(null);
    actionOrderNowView = null;
    containerMyShopView.setOnClickListener(null);
    containerMyShopView = null;
    actionFaqView.setOnClickListener(null);
    actionFaqView = null;
  }
}
