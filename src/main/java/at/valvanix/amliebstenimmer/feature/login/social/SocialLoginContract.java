/*
 * Pairs the social-login screen with a presenter that offers only login with a token and logout;
 * the view adds no methods of its own.
 */
package at.valvanix.amliebstenimmer.feature.login.social;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

interface SocialLoginContract {

	interface View extends BaseView<Presenter> {

	}

	interface Presenter extends BasePresenter<View> {
		void login(String token);

		void logout();

	}
}
