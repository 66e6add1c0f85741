/*
 * Binding for the activity_insufficient_magento_version layout that exposes its WebView as a
 * field. Callers obtain an instance either by inflating the layout through one of the inflate
 * overloads or by wrapping an already inflated view with bind. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() to the deprecated overloads that take one.
 * All of them end in ViewDataBinding.inflateInternal or ViewDataBinding.bind, with this layout's
 * resource id.
 */
package at.valvanix.amliebstenimmer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import at.valvanix.amliebstenimmer.R;

/**
 * Abstract, so every instance returned by the static methods is a concrete subclass that
 * ViewDataBinding creates from the layout id.
 */
public abstract class ActivityInsufficientMagentoVersionBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and never reassigned; the annotation promises callers it is not
   * null.
   */
  @NonNull
  public final WebView webview;

  protected ActivityInsufficientMagentoVersionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView webview) {
    // _localFieldCount tells ViewDataBinding how many observable fields it must track for this
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.webview = webview;
  }

  @NonNull
  public static ActivityInsufficientMagentoVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, so custom binding adapters registered there still
    // apply.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityInsufficientMagentoVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root, and with false root is only used
    // for layout parameters.
    return ViewDataBinding.<ActivityInsufficientMagentoVersionBinding>inflateInternal(inflater, R.layout.activity_insufficient_magento_version, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityInsufficientMagentoVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityInsufficientMagentoVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the caller must attach the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<ActivityInsufficientMagentoVersionBinding>inflateInternal(inflater, R.layout.activity_insufficient_magento_version, null, false, component);
  }

  public static ActivityInsufficientMagentoVersionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInsufficientMagentoVersionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes that view was inflated from activity_insufficient_magento_version.
    return (ActivityInsufficientMagentoVersionBinding)bind(component, view, R.layout.activity_insufficient_magento_version);
  }
}
