/*
 * Connects MoreFragment's layout to its fields and click handlers. The constructor finds each
 * required view, casts the views backed by fields, and sets a DebouncingOnClickListener that calls
 * the matching fragment method. Each clickable view is kept in its own field so that unbind can
 * remove its listener later. unbind clears the fragment's four view fields, detaches every
 * listener and drops the references, and it can succeed only once.
 */
package at.valvanix.amliebstenimmer.feature.more;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives views and clicks. It is set to null on the first unbind, and that
   * null is how a second unbind is detected.
   */
  private MoreFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; every view field below serves the
   * same purpose for its own view.
   */
  private View bakingContainerView;

  private View actionReconnectView;

  private View actionStopView;

  private View actionSettingsInboxView;

  private View actionSettingsAccountView;

  private View actionSettingsOvenView;

  private View actionEmailView;

  private View actionPhoneView;

  private View actionFaqView;

  private View actionFacebookView;

  private View actionInstagramView;

  private View actionPinterestView;

  private View actionPrivacyView;

  private View actionAgbView;

  /**
   * source is the root of the layout being searched. Every lookup throws if its id is missing, so
   * the layout must contain all fifteen ids used here.
   */
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    // One local variable is reused for each view that carries a click handler, whether or not it
    // is also assigned to a fragment field.
    View view;
    // The description names both the field and the method, so a missing-view error says what the
    // view was needed for.
    view = Utils.findRequiredView(source, R.id.container_baking, "field 'bakingContainer' and method 'onClickedBakingContainer'");
    // castView checks that the found view really is a ConstraintLayout and throws otherwise.
    target.bakingContainer = Utils.castView(view, R.id.container_baking, "field 'bakingContainer'", ConstraintLayout.class);
    bakingContainerView = view;
    // The debouncing listener drops a click that arrives before the previous click has been
    // handled, and this state is shared across all such listeners rather than kept per button, so
    // a quick double tap fires only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Calls the fragment through the captured final parameter, not through the field, so this
        // keeps working until unbind removes the listener.
        target.onClickedBakingContainer();
      }
    });
    // This text view has no click handler, so no view field is kept for it.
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
    // A tap here reaches onClickedStop, which forwards to presenter.stopBaking.
    view = Utils.findRequiredView(source, R.id.action_stop, "field 'actionStop' and method 'onClickedStop'");
    target.actionStop = Utils.castView(view, R.id.action_stop, "field 'actionStop'", MaterialButton.class);
    actionStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedStop();
      }
    });
    // Views that have only a handler are never assigned to the fragment; they are stored here just
    // so their listeners can be detached.
    view = Utils.findRequiredView(source, R.id.action_settings_inbox, "method 'onActionInboxClicked'");
    actionSettingsInboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionInboxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_settings_account, "method 'onActionSettingsAccountClicked'");
    actionSettingsAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionSettingsAccountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_settings_oven, "method 'onActionSettingsOvenClicked'");
    actionSettingsOvenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionSettingsOvenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_email, "method 'onActionEmailClicked'");
    actionEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionEmailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_phone, "method 'onActionPhoneClicked'");
    actionPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_faq, "method 'onActionFaqClicked'");
    actionFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionFaqClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_facebook, "method 'onActionFacebookClicked'");
    actionFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionFacebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_instagram, "method 'onActionInstagramClicked'");
    actionInstagramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionInstagramClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_pinterest, "method 'onActionPinterestClicked'");
    actionPinterestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionPinterestClicked();
      }
    });
    // The privacy and terms handlers are package-private in the fragment, and this binding can
    // call them because it lives in the same package.
    view = Utils.findRequiredView(source, R.id.action_privacy, "method 'onClickedPrivacy'");
    actionPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_agb, "method 'onClickedAgb'");
    actionAgbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedAgb();
      }
    });
  }

  @Override
  public void unbind() {
    MoreFragment target = this.target;
    // The first call passes this check and nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it holds no views after unbinding.
    target.bakingContainer = null;
    target.bakingTimeOutput = null;
    target.actionReconnect = null;
    target.actionStop = null;

    // Each listener is removed before its reference is dropped, which also releases the listener's
    // hold on the fragment.
    bakingContainerView.setOnClickListener(null);
    bakingContainerView = null;
    actionReconnectView.setOnClickListener(null);
    actionReconnectView = null;
    actionStopView.setOnClickListener(null);
    actionStopView = null;
    actionSettingsInboxView.setOnClickListener(null);
    actionSettingsInboxView = null;
    actionSettingsAccountView.setOnClickListener(null);
    actionSettingsAccountView = null;
    actionSettingsOvenView.setOnClickListener(null);
    actionSettingsOvenView = null;
    actionEmailView.setOnClickListener(null);
    actionEmailView = null;
    actionPhoneView.setOnClickListener(null);
    actionPhoneView = null;
    actionFaqView.setOnClickListener(null);
    actionFaqView = null;
    actionFacebookView.setOnClickListener(null);
    actionFacebookView = null;
    actionInstagramView.setOnClickListener(null);
    actionInstagramView = null;
    actionPinterestView.setOnClickListener(null);
    actionPinterestView = null;
    actionPrivacyView.setOnClickListener(null);
    actionPrivacyView = null;
    actionAgbView.setOnClickListener(null);
    actionAgbView = null;
  }
}
