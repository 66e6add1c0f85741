/*
 * Validates registration input in a fixed order, stops at the first failure and reports it to the
 * view, then submits the account request through the use-case handler. On success it also sends a
 * separate newsletter sign-up if either newsletter box was ticked. The view reference is the only
 * shared state: takeView sets it, dropView clears it, and each callback checks it, so results that
 * arrive after the screen is gone are discarded. Progress is switched on before validation and
 * switched off on a validation failure or a registration error.
 */
package at.valvanix.amliebstenimmer.feature.registration;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.login.Login;
import at.valvanix.amliebstenimmer.domain.register.Register;
import at.valvanix.amliebstenimmer.domain.sendinblue.RegisterForNewsletter;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

public class RegistrationPresenter implements RegistrationContract.Presenter {

    /**
     * Null while no screen is attached; the use-case callbacks run later than register, so they
     * check it again.
     */
    private RegistrationContract.View view;

    public static RegistrationPresenter newInstance() {
        return new RegistrationPresenter();
    }

    @Override
    public void register(String anrede, String firstName, final String surName, final String email,
                         String birthday, final String password, String passwordConfirm, final boolean acceptedPrivacyCondition, final boolean acceptedAgbCondition, final boolean acceptedNewsletter, final boolean acceptedNewsletterGlutenFree) {
        // With no view there is nowhere to report anything, so nothing is validated or sent.
        if (view == null) {
            return;
        }
        view.showProgress(true);

        // Checks run in form order and stop at the first failure, so only one error is shown at a
        // time: an empty first name together with a bad email reports only the first name.
        if (registerInputInvalid(anrede, firstName, surName, email, birthday, password, passwordConfirm, acceptedPrivacyCondition, acceptedAgbCondition)) {
            view.showProgress(false);
            return;
        }

        final int genderCode = getGenderCode(anrede);

        // Logged only after local validation passes, so forms rejected on the device are not
        // counted as submissions.
        ReschApplication.get().firebaseAnalytics().event("Registration", "submit", null);
        UseCaseHandler.getInstance().execute(
                new Register(),
                new Register.RequestValues(email, firstName, surName, password, birthday, genderCode),
                new UseCase.UseCaseCallback<Register.ResponseValues>() {
                    @Override
                    public void onSuccess(Register.ResponseValues response) {
                        if (view == null) {
                            return;
                        }

                        // The newsletter request starts only after the account request succeeds;
                        // its outcome is only logged, so a newsletter failure does not change the
                        // success dialog.
                        if (acceptedNewsletter || acceptedNewsletterGlutenFree) {
                            registerForNewsletter(email, firstName, surName, acceptedNewsletter, acceptedNewsletterGlutenFree);
                        }

                        view.showRegistrationSuccess();
                    }

                    @Override
                    public void onError(Register.ResponseValues response) {
                        if (view == null) {
                            return;
                        }
                        view.showProgress(false);

                        if (response.errorCode() == 100) {
                            // user already exists
                            view.showUserAlreadyExistsError();
                        } else {
                            view.showRegisterError(response.errorMessage());
                        }
                    }
                });
    }

    /**
     * Sends both newsletter choices in one request; register calls this only when at least one of
     * them is true.
     */
    private void registerForNewsletter(String email, String firstName, String surName, boolean acceptedNewsletter, boolean acceptedNewsletterGlutenfree){
        UseCaseHandler.getInstance().execute(
                new RegisterForNewsletter(),
                new RegisterForNewsletter.RequestValues(email, firstName, surName, acceptedNewsletter, acceptedNewsletterGlutenfree),
                new UseCase.UseCaseCallback<RegisterForNewsletter.ResponseValues>(){
                    @Override
                    public void onSuccess(RegisterForNewsletter.ResponseValues response) {
                        Log.d("RegistrationPresenter", "[registerForNewsletter] success! "+response.getErrorCode());
                    }

                    @Override
                    public void onError(RegisterForNewsletter.ResponseValues response) {
                        Log.d("RegistrationPresenter", "[registerForNewsletter] failed! "+response.getErrorCode()+": "+response.getErrorMessage());
                    }
                });
    }

    private void loginUser(final String username, final String password) {
        if (view == null) {
            return;
        }

        ReschApplication.get().firebaseAnalytics().event("Login", "submit", null);
        UseCaseHandler.getInstance().execute(
                new Login(),
                new Login.RequestValues(username, password),
                new UseCase.UseCaseCallback<Login.ResponseValues>() {

                    @Override
                    public void onSuccess(Login.ResponseValues response) {
                        if (view == null) {
                            return;
                        }
                        view.showProgress(false);
                        view.registeredAndLoggedIn(response.token());
                    }

                    @Override
                    public void onError(Login.ResponseValues response) {
                        if (view == null) {
                            return;
                        }
                        view.showProgress(false);
                        view.showRegistrationSuccess();
                    }
                });
    }

    /**
     * Returns true at the first rule that fails, after telling the view which one; with no view it
     * returns true without any message.
     */
    private boolean registerInputInvalid(String anrede, String firstName, String surName, String email, String birthday, String password, String passwordConfirm, boolean acceptedPrivacyCondition, boolean acceptedAgbCondition) {
        // validate input
        if (view == null) {
            return true;
        }

        if (TextUtils.isEmpty(anrede)) {
            view.showEmptyAnredeError();
            return true;
        }

        if (TextUtils.isEmpty(firstName)) {
            view.showEmptyFirstNameError();
            return true;
        }

        if (TextUtils.isEmpty(surName)) {
            view.showEmptySurNameError();
            return true;
        }

        if (TextUtils.isEmpty(email)) {
            view.showEmptyEmailError();
            return true;
        }

        // The Android email pattern runs after the empty check, so an empty string gets the
        // empty-field message instead of the format message.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showInvalidEmailError();
            return true;
        }

        if (TextUtils.isEmpty(birthday)) {
            view.showEmptyBirthdayError();
            return true;
        }

        if (TextUtils.isEmpty(password)) {
            view.showEmptyPasswordError();
            return true;
        }

        // At least 6 characters are required: "abc12" is rejected and "abc123" passes.
        if (password.length() < 6) {
            view.showPasswordToShort();
            return true;
        }

        if (TextUtils.isEmpty(passwordConfirm)) {
            view.showEmptyPasswordConfirmError();
            return true;
        }

        // Exact, case-sensitive comparison: "Abc123" and "abc123" do not match.
        if (!password.equals(passwordConfirm)) {
            view.showPasswordsNotMatchError();
            return true;
        }

        // Consent checks come last, so field errors are reported before missing consent; the
        // newsletter boxes are not required.
        if (!acceptedPrivacyCondition) {
            view.showNotAcceptedPrivacyCondition();
            return true;
        }

        if (!acceptedAgbCondition) {
            view.showNotAcceptedAgbCondition();
            return true;
        }
        return false;
    }

    /**
     * Compares case-insensitively against the words in RegistrationContract.Gender: "herr" gives
     * 1, "Frau" gives 2, and anything else, such as "Her", gives 3. Validation has already ruled
     * out an empty anrede.
     */
    private int getGenderCode(String anrede) {
        int genderCode; // Geschlecht codieren. 1 = Mann 2 = Frau 3=unbekannt
        if (anrede.equalsIgnoreCase("Herr")) {
            genderCode = 1;
        } else if (anrede.equalsIgnoreCase("Frau")) {
            genderCode = 2;
        } else { /* unknown gender*/
            genderCode = 3;
        }
        return genderCode;
    }

    @Override
    public void takeView(RegistrationContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }
}
