/*
 * Connects RegistrationFragment to its inflated layout: the constructor looks up each bound field
 * by id, checks its type and assigns it, then wires the register button to onClickedRegister.
 * unbind undoes all of this and clears the target, so each binding object is used once:
 * constructed, then unbound at most once.
 */
package at.valvanix.amliebstenimmer.feature.registration;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class RegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks a binding that has already been released.
   */
  private RegistrationFragment target;

  /**
   * Kept only so that unbind can remove the click listener again.
   */
  private View actionRegisterView;

  public RegistrationFragment_ViewBinding(RegistrationFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // quoted string names the field in that error.
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'emailInput'", TextInputEditText.class);
    target.passwordInputContainer = Utils.findRequiredViewAsType(source, R.id.input_password_layout, "field 'passwordInputContainer'", TextInputLayout.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passwordInput'", TextInputEditText.class);
    target.passwordConfirmInput = Utils.findRequiredViewAsType(source, R.id.input_password_confirm, "field 'passwordConfirmInput'", TextInputEditText.class);
    target.surnameInput = Utils.findRequiredViewAsType(source, R.id.input_surname, "field 'surnameInput'", TextInputEditText.class);
    target.firstnameInput = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'firstnameInput'", TextInputEditText.class);
    target.birthdayInput = Utils.findRequiredViewAsType(source, R.id.input_birthday, "field 'birthdayInput'", TextInputEditText.class);
    target.anredeInput = Utils.findRequiredViewAsType(source, R.id.input_anrede, "field 'anredeInput'", AutoCompleteTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.acceptPrivacyCheck = Utils.findRequiredViewAsType(source, R.id.check_accept_privacy, "field 'acceptPrivacyCheck'", AppCompatCheckBox.class);
    target.acceptAgbCheck = Utils.findRequiredViewAsType(source, R.id.check_accept_agb, "field 'acceptAgbCheck'", AppCompatCheckBox.class);
    target.acceptNewsletterCheck = Utils.findRequiredViewAsType(source, R.id.check_accept_newsletter, "field 'acceptNewsletterCheck'", AppCompatCheckBox.class);
    target.acceptNewsletterGlutenfreeCheck = Utils.findRequiredViewAsType(source, R.id.check_accept_newsletter_glutenfree, "field 'acceptNewsletterGlutenfreeCheck'", AppCompatCheckBox.class);
    // The progress container is bound as a plain View, so its type is not checked.
    target.registrationProgress = Utils.findRequiredView(source, R.id.progress_registration_container, "field 'registrationProgress'");
    actionRegisterView = Utils.findRequiredView(source, R.id.action_register, "method 'onClickedRegister'");
    // The debouncing listener ignores clicks that come right after a handled one, so a quick
    // double tap submits the form once.
    actionRegisterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickedRegister();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationFragment target = this.target;
    // A second unbind fails here instead of clearing fields that are already null.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    this.target = null;

    target.emailInput = null;
    target.passwordInputContainer = null;
    target.passwordInput = null;
    target.passwordConfirmInput = null;
    target.surnameInput = null;
    target.firstnameInput = null;
    target.birthdayInput = null;
    target.anredeInput = null;
    target.toolbar = null;
    target.acceptPrivacyCheck = null;
    target.acceptAgbCheck = null;
    target.acceptNewsletterCheck = null;
    target.acceptNewsletterGlutenfreeCheck = null;
    target.registrationProgress = null;

    // Removing the listener stops a later click from calling into a fragment whose bound fields
    // are now null.
    actionRegisterView.setOnClickListener(null);
    actionRegisterView = null;
  }
}
