/*
 * ButterKnife binding that finds the web view and progress bar in the activity's layout, assigns
 * them to the activity's fields and clears them again on unbind.
 */
package at.valvanix.amliebstenimmer.feature.login.social;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SocialLoginActivity_ViewBinding implements Unbinder {
  private SocialLoginActivity target;

  public SocialLoginActivity_ViewBinding(SocialLoginActivity target) {
    // With no root given, views are searched in the window's decor view, so setContentView must
    // have run first.
    this(target, target.getWindow().getDecorView());
  }

  public SocialLoginActivity_ViewBinding(SocialLoginActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or has another view type, so the layout and the field types must
    // match.
    target.socialWebview = Utils.findRequiredViewAsType(source, R.id.webview_social_login, "field 'socialWebview'", WebView.class);
    target.webviewProgress = Utils.findRequiredViewAsType(source, R.id.progress_webview, "field 'webviewProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SocialLoginActivity target = this.target;
    // A second unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socialWebview = null;
    target.webviewProgress = null;
  }
}
