/*
 * Pairs the login presenter, which validates credentials and runs login and password-reset
 * requests, with the view it drives: the presenter reports field errors, progress, dialogs and the
 * login result back through the view it was given.
 */
package at.valvanix.amliebstenimmer.feature.login;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface LoginContract {

    interface Presenter extends BasePresenter<View> {

        void openForgotPassword();

        void login(String username, String password);

        void resetPassword(String email);
    }

    interface View extends BaseView<Presenter> {

        void openForgotPasswordDialog();

        void resetPasswordSuccess();

        void resetPasswordFailed();

        void showEmptyEmailError();

        void showEmptyPasswordError();

        void showLoginError();

        void showProgress(boolean show);

        void loginSuccess(String token);
    }
}
