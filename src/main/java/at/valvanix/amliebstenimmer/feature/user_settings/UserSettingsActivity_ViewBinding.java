/*
 * Assigns the web view and progress bar fields of UserSettingsActivity from its layout and sets
 * them to null again on unbind.
 */
package at.valvanix.amliebstenimmer.feature.user_settings;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserSettingsActivity_ViewBinding implements Unbinder {
  private UserSettingsActivity target;

  @UiThread
  public UserSettingsActivity_ViewBinding(UserSettingsActivity target) {
    // The single-argument form searches the activity's whole window, through its decor view, for
    // both views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserSettingsActivity_ViewBinding(UserSettingsActivity target, View source) {
    this.target = target;

    target.accountWebview = Utils.findRequiredViewAsType(source, R.id.webview_user_account, "field 'accountWebview'", WebView.class);
    target.webviewProgress = Utils.findRequiredViewAsType(source, R.id.progress_webview, "field 'webviewProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSettingsActivity target = this.target;
    // Reads target into a local first, so its fields can still be cleared after this.target is
    // nulled; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountWebview = null;
    target.webviewProgress = null;
  }
}
