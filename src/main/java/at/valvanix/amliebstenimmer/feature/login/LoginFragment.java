/*
 * The login screen's view: it binds its widgets with ButterKnife, forwards clicks to a presenter
 * built in its constructor, and shows whatever the presenter reports back. The presenter holds
 * this fragment only between onResume and onPause, so results that arrive while the screen is
 * paused are not shown. A successful login saves the token and switches to MainActivity. The
 * forgot-password email is entered in an AlertDialog and handed back to the presenter.
 */
package at.valvanix.amliebstenimmer.feature.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment extends Fragment implements LoginContract.View {

    @BindView(R.id.input_email)
    protected TextInputEditText emailInput;

    @BindView(R.id.input_password)
    protected TextInputEditText passwordInput;

    @BindView(R.id.input_email_layout)
    protected TextInputLayout emailInputLayout;

    @BindView(R.id.input_password_layout)
    protected TextInputLayout passwordInputLayout;

    @BindView(R.id.progress_login_container)
    protected View progressLogin;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * Created in the constructor, so each fragment instance owns one presenter for its whole life,
     * across view recreation.
     */
    private final LoginContract.Presenter presenter;

    /**
     * No-argument constructor that the framework uses when it recreates the fragment; the
     * presenter is built here rather than passed in.
     */
    public LoginFragment() {
        presenter = LoginPresenter.newInstance();
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before setupToolbar, which reads the bound toolbar field.
        ButterKnife.bind(this, view);
        setupToolbar();
        setHasOptionsMenu(true);
        EdgeToEdgeHelper.applyBottomSystemWindowInsets(view);
        return view;
    }

    /**
     * Runs only when hosted by an AppCompatActivity; otherwise no action bar or up arrow is set.
     * The title is cleared and the home button is shown as an up arrow, which
     * onOptionsItemSelected turns into a back press.
     */
    private void setupToolbar() {
        // Set toolbar in support action bar
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar, so tapping it behaves like
        // the system back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Login-Screen");
        // Attaching here and detaching in onPause means that presenter callbacks finishing while
        // the screen is paused find a null view and are dropped, a successful login included.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dropView();
    }

    @Override
    public void showEmptyEmailError() {
        // Focus moves to the field first, so the user lands on the input the error message is
        // about.
        emailInput.requestFocus();
        emailInputLayout.setErrorEnabled(true);
        emailInputLayout.setError(getString(R.string.login_email_empty));
    }

    @OnTextChanged(R.id.input_email)
    void onEmailTextChanged(Editable text) {
        // Any edit clears the error set by showEmptyEmailError, so the message does not outlive
        // the empty input it described.
        emailInputLayout.setErrorEnabled(false);
        emailInputLayout.setError(null);
    }

    @Override
    public void showEmptyPasswordError() {
        passwordInput.requestFocus();
        passwordInputLayout.setErrorEnabled(true);
        passwordInputLayout.setError(getString(R.string.login_password_empty));
    }

    @OnTextChanged(R.id.input_password)
    void onPasswordTextChanged(Editable text) {
        // Same clearing as for the email field, for the error set by showEmptyPasswordError.
        passwordInputLayout.setErrorEnabled(false);
        passwordInputLayout.setError(null);
    }

    @Override
    public void showLoginError() {
        Toast.makeText(getContext(), getString(R.string.login_login_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress(boolean show) {
        progressLogin.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loginSuccess(String token) {
        // The result can arrive after the fragment is detached; without a context, nothing is
        // saved and no navigation happens.
        if (getContext() == null) {
            return;
        }

        // Saved before navigating, so the token is stored even though this screen is finished
        // right after.
        ReschApplication.get().preferenceStorage().saveUserToken(token);

        ReschApplication.get().navigator().startActivity(MainActivity.class, null);
        ReschApplication.get().navigator().finish();
    }

    @Override
    public void openForgotPasswordDialog() {
        // Inflated without a parent because the dialog attaches it through setView.
        View forgotPasswordView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forgot_password, null, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.login_dialog_title_forgot_password))
                .setMessage(getString(R.string.login_dialog_message_forgot_password));
        builder.setView(forgotPasswordView);

        TextInputEditText forgotPasswordEmailInput = forgotPasswordView.findViewById(R.id.input_forgot_password_email);

        // getText() may return null for an EditText; in that case nothing is sent, otherwise the
        // text as typed, possibly empty, goes to the presenter.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (forgotPasswordEmailInput.getText() == null) {
                return;
            }
            presenter.resetPassword(forgotPasswordEmailInput.getText().toString());
        });

        builder.create().show();
    }

    @Override
    public void resetPasswordSuccess() {
        // Each result opens a fresh dialog whose OK button only dismisses it.
        new AlertDialog.Builder(getContext()).setTitle(getString(R.string.login_dialog_title_password_reset_success))
                .setMessage(getString(R.string.login_dialog_message_password_reset_success))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void resetPasswordFailed() {
        new AlertDialog.Builder(getContext()).setTitle(getString(R.string.login_dialog_title_password_reset_failure))
                .setMessage(getString(R.string.login_dialog_message_password_reset_failure))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @OnClick(R.id.action_login)
    void onClickedLogin() {
        // Raw field text is passed on; the presenter's inputInvalid decides whether either value
        // is empty.
        presenter.login(emailInput.getText().toString(), passwordInput.getText().toString());
    }

    @OnClick(R.id.action_forgot_password)
    void onClickedForgotPassword() {
        presenter.openForgotPassword();
    }
}
