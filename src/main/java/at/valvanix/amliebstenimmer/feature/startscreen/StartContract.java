/*
 * Pairs the start screen view with a presenter offering three navigation actions: login,
 * registration and social login.
 */
package at.valvanix.amliebstenimmer.feature.startscreen;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

/**
 * Contract of Start screen for Login or Registration
 */

public interface StartContract {

    interface View extends BaseView<Presenter> {}

    interface Presenter extends BasePresenter<View> {

        void openLogin();

        void openRegistration();

        void openSocialLogin();
    }
}
