/*
 * Validates login input, then runs Login or ForgotPassword through the shared UseCaseHandler and
 * reports progress and results to the current view. Its only state is the view reference set by
 * takeView and cleared by dropView; each entry point and callback checks it, so a request started
 * while attached is not cancelled here, but its result is discarded if no view is present.
 * Progress is shown before a request and hidden in both outcome callbacks.
 */
package at.valvanix.amliebstenimmer.feature.login;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.login.ForgotPassword;
import at.valvanix.amliebstenimmer.domain.login.Login;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Null between dropView and the next takeView.
     */
    private LoginContract.View view;

    public LoginPresenter() {
    }

    public static LoginPresenter newInstance() {
        return new LoginPresenter();
    }

    @Override
    public void openForgotPassword() {
        if (view == null) {
            return;
        }

        view.openForgotPasswordDialog();
    }

    @Override
    public void login(String username, String password) {
        // Invalid input returns before showProgress, so no progress indicator is left showing when
        // no request is sent.
        if (view == null || inputInvalid(username, password)) {
            return;
        }

        view.showProgress(true);
        ReschApplication.get().firebaseAnalytics().event("Login", "submit", null);

        // The callbacks read the field rather than a captured view, so they report to whichever
        // view is attached when the result arrives, such as the same fragment after a pause and
        // resume.
        UseCaseHandler.getInstance().execute(new Login(), new Login.RequestValues(username, password), new UseCase.UseCaseCallback<Login.ResponseValues>() {
            @Override
            public void onSuccess(Login.ResponseValues response) {
                if (view == null) {
                    return;
                }

                view.showProgress(false);
                view.loginSuccess(response.token());
            }

            @Override
            public void onError(Login.ResponseValues response) {
                if (view == null) {
                    return;
                }

                view.showProgress(false);
                view.showLoginError();
            }
        });
    }

    @Override
    public void resetPassword(String email) {
        if (view == null) {
            return;
        }

        view.showProgress(true);
        ReschApplication.get().firebaseAnalytics().event("Login", "forgot_password", null);

        UseCaseHandler.getInstance().execute(new ForgotPassword(), new ForgotPassword.RequestValues(email), new UseCase.UseCaseCallback<ForgotPassword.ResponseValues>() {
            @Override
            public void onSuccess(ForgotPassword.ResponseValues response) {
                if (view == null) {
                    return;
                }

                view.showProgress(false);
                view.resetPasswordSuccess();
            }

            @Override
            public void onError(ForgotPassword.ResponseValues response) {
                if (view == null) {
                    return;
                }

                view.showProgress(false);
                view.resetPasswordFailed();
            }
        });
    }

    /**
     * Checks the email before the password and stops at the first empty one, so only one error
     * shows; with both empty, just the email error appears. TextUtils.isEmpty treats null and ""
     * alike. A missing view counts as invalid so login stops.
     */
    private boolean inputInvalid(String username, String password) {
        if (view == null) {
            return true;
        }

        if (TextUtils.isEmpty(username)) {
            view.showEmptyEmailError();
            return true;
        }

        if (TextUtils.isEmpty(password)) {
            view.showEmptyPasswordError();
            return true;
        }

        return false;
    }

    @Override
    public void takeView(LoginContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }
}
