/*
 * Defines the "More" screen contract. The view shows the remaining time of a running bake,
 * switches between the stop and reconnect actions, and reports failed stop or reconnect attempts.
 * The presenter handles stopping, reconnecting, opening the inbox and settings, and opening links
 * in a browser.
 */
package at.valvanix.amliebstenimmer.feature.more;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

interface MoreContract {

	interface View extends BaseView<MoreContract.Presenter> {

		void setBakingCurrently(int time);

		void showBakingView(boolean show, boolean isOffline);

		void stopBakingFailed();

		void reconnectFailed();
	}

	interface Presenter extends BasePresenter<MoreContract.View> {
		void stopBaking();

		void openInbox();

		void openAccountSettings();

		void openOvenSettings();

		void openInBrowser(String url);

		void reconnectOven();
	}
}
