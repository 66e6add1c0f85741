/*
 * Pairs a shop view that shows baking time, the baking panel and failure dialogs with a presenter
 * that stops baking, records webshop login or logout and reconnects the oven.
 */
package at.valvanix.amliebstenimmer.feature.shop;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

interface ShopContract {

    interface View extends BaseView<Presenter> {
        void setBakingCurrently(int remainingTime);

        void showBakingView(boolean show, boolean isOffline);

        void stopBakingFailed();

        void reconnectFailed();
    }

    interface Presenter extends BasePresenter<View> {
        void stopBaking();

        void login(final String token);

        void logout();

        void reconnectOven();
    }
}
