package at.valvanix.amliebstenimmer.feature.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Wires LoginFragment's fields and listeners to the given view tree. unbind reverses this and may
 * be called only once.
 */
public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * The views that got listeners are kept here, so unbind can detach them after the fragment's
   * fields are nulled.
   */
  private View view7f090139;

  private TextWatcher view7f090139TextWatcher;

  private View view7f09013e;

  private TextWatcher view7f09013eTextWatcher;

  private View view7f090050;

  private View view7f090048;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.input_email, "field 'emailInput' and method 'onEmailTextChanged'");
    target.emailInput = Utils.castView(view, R.id.input_email, "field 'emailInput'", TextInputEditText.class);
    view7f090139 = view;
    // Only onTextChanged is forwarded. The CharSequence is cast to Editable, which relies on an
    // editable text field passing its Editable buffer.
    view7f090139TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onEmailTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090139TextWatcher);
    // findRequiredView throws if the layout lacks the id. The message names the field or method
    // that needed it.
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.input_email_layout, "field 'emailInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_password, "field 'passwordInput' and method 'onPasswordTextChanged'");
    target.passwordInput = Utils.castView(view, R.id.input_password, "field 'passwordInput'", TextInputEditText.class);
    view7f09013e = view;
    view7f09013eTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onPasswordTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09013eTextWatcher);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.input_password_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    target.progressLogin = Utils.findRequiredView(source, R.id.progress_login_container, "field 'progressLogin'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.action_login, "method 'onClickedLogin'");
    view7f090050 = view;
    // A debouncing listener suppresses quick repeat clicks, so a double tap triggers one login
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_forgot_password, "method 'onClickedForgotPassword'");
    view7f090048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedForgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInput = null;
    target.emailInputLayout = null;
    target.passwordInput = null;
    target.passwordInputLayout = null;
    target.progressLogin = null;
    target.toolbar = null;

    ((TextView) view7f090139).removeTextChangedListener(view7f090139TextWatcher);
    view7f090139TextWatcher = null;
    view7f090139 = null;
    ((TextView) view7f09013e).removeTextChangedListener(view7f09013eTextWatcher);
    view7f09013eTextWatcher = null;
    view7f09013e = null;

    view7f090050.setOnClickListener(null);
    view7f090050 = null;
    view7f090048.setOnClickListener(null);
    view7f090048 = null;
  }
}
