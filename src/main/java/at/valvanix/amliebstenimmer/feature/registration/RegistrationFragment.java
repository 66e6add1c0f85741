/*
 * Android screen that collects registration data, hands it to the presenter unchanged apart from
 * trimming the password, and renders whatever the presenter reports back. Views are bound in
 * onCreateView, and the presenter is attached in onResume and detached in onPause, so results that
 * arrive while the screen is paused find no view and are not shown. Error callbacks show a toast
 * and most of them move focus to the field at fault. Success either opens a dialog that navigates
 * back, or stores a login token and starts the main activity. Checkbox labels carry tappable links
 * to the privacy and terms pages.
 */
package at.valvanix.amliebstenimmer.feature.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFragment extends Fragment implements RegistrationContract.View {

    @BindView(R.id.input_email)
    protected TextInputEditText emailInput;
    @BindView(R.id.input_password_layout)
    protected TextInputLayout passwordInputContainer;
    @BindView(R.id.input_password)
    protected TextInputEditText passwordInput;
    @BindView(R.id.input_password_confirm)
    protected TextInputEditText passwordConfirmInput;
    @BindView(R.id.input_surname)
    protected TextInputEditText surnameInput;
    @BindView(R.id.input_firstname)
    protected TextInputEditText firstnameInput;
    @BindView(R.id.input_birthday)
    protected TextInputEditText birthdayInput;
    @BindView(R.id.input_anrede)
    protected AutoCompleteTextView anredeInput;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.check_accept_privacy)
    protected AppCompatCheckBox acceptPrivacyCheck;
    @BindView(R.id.check_accept_agb)
    protected AppCompatCheckBox acceptAgbCheck;
    @BindView(R.id.check_accept_newsletter)
    protected AppCompatCheckBox acceptNewsletterCheck;
    @BindView(R.id.check_accept_newsletter_glutenfree)
    protected AppCompatCheckBox acceptNewsletterGlutenfreeCheck;
    @BindView(R.id.progress_registration_container)
    protected View registrationProgress;

    /**
     * Each fragment instance builds its own presenter when it is constructed; that presenter holds
     * a view reference only between takeView and dropView.
     */
    private final RegistrationContract.Presenter presenter = RegistrationPresenter.newInstance();

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before the setup calls below, because they all use the bound fields;
        // false leaves attaching the inflated view to the container to the fragment framework.
        final View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.bind(this, rootView);
        // Without this the toolbar's up arrow would never reach onOptionsItemSelected in this
        // fragment.
        setHasOptionsMenu(true);
        setupToolbar();
        initAnredeInput();
        setupCheckboxes();
        EdgeToEdgeHelper.applyBottomSystemWindowInsets(rootView);
        return rootView;
    }

    /**
     * Turns part of the privacy and terms labels into links, and makes every checkbox hide the
     * soft keyboard when it is toggled.
     */
    private void setupCheckboxes() {
        acceptPrivacyCheck.setText(
                getSpannableString(getString(R.string.registration_accept_privacy),
                        getString(R.string.registration_accept_privacy_clickable_area),
                        getString(R.string.more_privacy_url)));
        acceptAgbCheck
                .setText(getSpannableString(getString(R.string.registration_accept_agb),
                        getString(R.string.registration_accept_agb_clickable_area),
                        getString(R.string.more_agb_url)));
        // Without LinkMovementMethod the ClickableSpan gets no taps, so the text would be drawn
        // underlined but do nothing.
        acceptPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
        acceptAgbCheck.setMovementMethod(LinkMovementMethod.getInstance());

        acceptPrivacyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> hideKeyboard());
        acceptAgbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> hideKeyboard());
        acceptNewsletterCheck.setOnCheckedChangeListener((buttonView, isChecked) -> hideKeyboard());
        acceptNewsletterGlutenfreeCheck
                .setOnCheckedChangeListener((buttonView, isChecked) -> hideKeyboard());
    }

    @NonNull
    private SpannableString getSpannableString(String text, String clickableText, final String url) {
        SpannableString spannableText = new SpannableString(text);

        spannableText.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ReschApplication.get().navigator().showCustomTab(url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                    }
                },
                text.indexOf(clickableText),
                text.indexOf(clickableText) + clickableText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    /**
     * Installs the layout's toolbar as the action bar, with an empty title and an up arrow;
     * nothing happens if the host is not an AppCompatActivity.
     */
    private void setupToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Offers the two Gender salutations as suggestions, but the field stays free text, so any
     * typed value reaches the presenter, which codes an unknown salutation as 3.
     */
    private void initAnredeInput() {
        final List<String> anredeList = new ArrayList<>();
        anredeList.add(RegistrationContract.Gender.MALE);
        anredeList.add(RegistrationContract.Gender.FEMALE);

        final ArrayAdapter<?> adapter = new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, anredeList);
        anredeInput.setAdapter(adapter);
        // One typed character is enough to show matching suggestions; for example, typing H offers
        // Herr.
        anredeInput.setThreshold(1);
        anredeInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the system back key.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged on every resume, not only on first creation.
        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Registration-Screen");
        // Attaching here and detaching in onPause means the presenter reaches this view only while
        // the fragment is resumed.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        // The view is dropped before super.onPause, so no presenter callback reaches it from here
        // on.
        presenter.dropView();
        super.onPause();
    }

    /**
     * Reads every field at the moment of the click and leaves all validation to the presenter; the
     * outcome comes back later through the view callbacks.
     */
    @OnClick(R.id.action_register)
    void onClickedRegister() {
        // Only the password is trimmed, and the trimmed text is written back into the field before
        // it is read below. For example, "  abc123 " is sent as "abc123", which has 6 characters
        // and passes the length check.
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            passwordInput.setText(passwordInput.getText().toString().trim());
        }

        presenter.register(
                anredeInput.getText().toString(),
                firstnameInput.getText().toString(),
                surnameInput.getText().toString(),
                emailInput.getText().toString(),
                birthdayInput.getText().toString(),
                passwordInput.getText().toString(),
                passwordConfirmInput.getText().toString(),
                acceptPrivacyCheck.isChecked(),
                acceptAgbCheck.isChecked(),
                acceptNewsletterCheck.isChecked(),
                acceptNewsletterGlutenfreeCheck.isChecked());

        // Runs after the presenter call, so the keyboard also closes when validation fails and
        // focus has just moved to a field.
        hideKeyboard();
    }

    /**
     * Each empty-field or invalid-field callback first moves focus to the matching input, then
     * shows its toast.
     */
    @Override
    public void showEmptyAnredeError() {
        anredeInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_salutation_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyFirstNameError() {
        firstnameInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_firstname_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptySurNameError() {
        surnameInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_lastname_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyEmailError() {
        emailInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_email_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInvalidEmailError() {
        emailInput.requestFocus();
        Toast.makeText(getContext(),
                R.string.register_field_email_invalid_error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyBirthdayError() {
        birthdayInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_birthday_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyPasswordError() {
        passwordInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_password_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordToShort() {
        passwordInput.requestFocus();
        // Puts the cursor after the last character, so the user can keep typing the short
        // password.
        passwordInput.setSelection(passwordInput.getText().length());
        Toast.makeText(getContext(),
                R.string.register_password_to_short_error,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The consent errors only show a toast; focus is not moved to a checkbox.
     */
    @Override
    public void showNotAcceptedPrivacyCondition() {
        Toast.makeText(getContext(),
                getString(R.string.register_not_accepted_privacy_condition_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNotAcceptedAgbCondition() {
        Toast.makeText(getContext(),
                getString(R.string.register_not_accepted_agb_condition_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRegisterError(String error) {
        // A null or empty server message falls back to the generic failure string.
        Toast.makeText(getContext(),
                TextUtils.isEmpty(error) ? getString(R.string.register_registration_failed) : error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRegistrationSuccess() {
        // Returns early if the fragment has no Context by the time success is reported, since
        // building the dialog needs one.
        if (getContext() == null) { return; }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.register_dialog_title_register_success)
                .setMessage(R.string.register_dialog_message_register_success)
                .setPositiveButton(R.string.register_dialog_positive_register_success,
                        (dialog, which) -> {
                            // Confirming leaves the registration screen; no token is stored on
                            // this path.
                            ReschApplication.get().navigator().onBackPressed();
                        })
                .show();
    }

    @Override
    public void showProgress(boolean progress) {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        registrationProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void registeredAndLoggedIn(String token) {
        if (getContext() == null) { return; }
        // The token is saved first; then the navigator starts MainActivity and calls finish, in
        // that order.
        ReschApplication.get().preferenceStorage().saveUserToken(token);
        ReschApplication.get().navigator().startActivity(MainActivity.class, null);
        ReschApplication.get().navigator().finish();
    }

    @Override
    public void showEmptyPasswordConfirmError() {
        passwordConfirmInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_field_password_confirm_empty_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordsNotMatchError() {
        passwordConfirmInput.requestFocus();
        Toast.makeText(getContext(),
                getString(R.string.register_passwords_not_match_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserAlreadyExistsError() {
        // Unlike the field errors, this one moves no focus, since the presenter reports it from
        // the server's error code rather than from one input.
        Toast.makeText(getContext(),
                getString(R.string.register_customer_exists),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard for whichever view has focus. It does nothing when the fragment has
     * no activity or nothing has focus, because hiding needs that view's window token.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getActivity().getCurrentFocus();
            if (imm != null && currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }
}
