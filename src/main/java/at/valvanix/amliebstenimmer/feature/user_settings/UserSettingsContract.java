/*
 * Declares a user settings presenter that takes a login token or a logout request; the view adds
 * nothing to BaseView.
 */
package at.valvanix.amliebstenimmer.feature.user_settings;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

/**
 * Contract of User Settings screen for Account Management
 */

interface UserSettingsContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter<View> {

        void login(String loginToken);

        void logout();
    }
}
