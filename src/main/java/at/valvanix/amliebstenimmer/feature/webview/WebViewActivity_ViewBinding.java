/*
 * Connects WebViewActivity's webview and webviewProgress fields to views found by id under a
 * source view, which is the window's decor view when none is given, and unbind clears both fields
 * again.
 */
package at.valvanix.amliebstenimmer.feature.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // Fails when the id is missing or the view has another type; the quoted field name goes into
    // that error.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.webviewProgress = Utils.findRequiredViewAsType(source, R.id.progress_webview, "field 'webviewProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.webviewProgress = null;
  }
}
