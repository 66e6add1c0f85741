/*
 * Wires the three start-screen buttons to their StartFragment handlers and can undo that wiring
 * once. The constructor looks up each button in the given root view, failing if one is missing,
 * keeps it in a field and installs a debouncing click listener; unbind() clears the target and all
 * three listeners.
 */
package at.valvanix.amliebstenimmer.feature.startscreen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  private View loginView;

  private View socialLoginView;

  private View registerView;

  @UiThread
  public StartFragment_ViewBinding(StartFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_login, "method 'onClickedLogin'");
    loginView = view;
    // DebouncingOnClickListener drops clicks that follow in quick succession, so a fast double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_social_login, "method 'onClickedSocialLogin'");
    socialLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedSocialLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_register, "method 'onClickedRegistration'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedRegistration();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind() call throws, because target is already null; the check runs before any
    // field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    loginView.setOnClickListener(null);
    loginView = null;
    socialLoginView.setOnClickListener(null);
    socialLoginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
