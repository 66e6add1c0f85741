/*
 * Connects a LoginFragment to its inflated layout: the constructor looks up each required view by
 * id, fills the fragment's bound fields, and registers text watchers and click listeners that call
 * the fragment's handler methods. unbind reverses all of it, nulling those fields and removing the
 * listeners, and succeeds only once. Each view that carries a listener is kept in its own field so
 * unbind can detach from it later.
 */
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

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that to reject a second call.
   */
  private LoginFragment target;

  private View emailInputView;

  private TextWatcher emailInputTextWatcher;

  private View passwordInputView;

  private TextWatcher passwordInputTextWatcher;

  private View actionLoginView;

  private View actionForgotPasswordView;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description when the id is absent, so a layout
    // lacking any of these views fails at bind time instead of later on a null field.
    view = Utils.findRequiredView(source, R.id.input_email, "field 'emailInput' and method 'onEmailTextChanged'");
    target.emailInput = Utils.castView(view, R.id.input_email, "field 'emailInput'", TextInputEditText.class);
    emailInputView = view;
    // Only onTextChanged forwards: every keystroke, paste or programmatic setText reaches
    // onEmailTextChanged, with castParam turning the CharSequence into the Editable that method
    // declares.
    emailInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onEmailTextChanged(Utils.castParam(text, "onTextChanged", 0, "onEmailTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(emailInputTextWatcher);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.input_email_layout, "field 'emailInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_password, "field 'passwordInput' and method 'onPasswordTextChanged'");
    target.passwordInput = Utils.castView(view, R.id.input_password, "field 'passwordInput'", TextInputEditText.class);
    passwordInputView = view;
    passwordInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onPasswordTextChanged(Utils.castParam(text, "onTextChanged", 0, "onPasswordTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordInputTextWatcher);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.input_password_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    // Kept as a plain View because the fragment only toggles its visibility.
    target.progressLogin = Utils.findRequiredView(source, R.id.progress_login_container, "field 'progressLogin'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.action_login, "method 'onClickedLogin'");
    actionLoginView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, which keeps a quick double tap from sending two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_forgot_password, "method 'onClickedForgotPassword'");
    actionForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedForgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // Clearing target first makes any later unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so they stop pointing at views of a layout that is being
    // torn down.
    target.emailInput = null;
    target.emailInputLayout = null;
    target.passwordInput = null;
    target.passwordInputLayout = null;
    target.progressLogin = null;
    target.toolbar = null;

    ((TextView) emailInputView).removeTextChangedListener(emailInputTextWatcher);
    emailInputTextWatcher = null;
    emailInputView = null;
    ((TextView) passwordInputView).removeTextChangedListener(passwordInputTextWatcher);
    passwordInputTextWatcher = null;
    passwordInputView = null;

    // Click listeners are removed as well, so a leftover view cannot call back into the fragment.
    actionLoginView.setOnClickListener(null);
    actionLoginView = null;
    actionForgotPasswordView.setOnClickListener(null);
    actionForgotPasswordView = null;
  }
}
