package at.valvanix.amliebstenimmer.feature.home;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

/**
 * Pairs the home screen view with its presenter. The view side only displays what the presenter
 * pushes to it.
 */
public interface HomeContract {

    interface Presenter extends BasePresenter<View> {

        void openFaq(String url);

        void stopBaking();

        void reconnectOven();
    }

    interface View extends BaseView<Presenter> {

        void showLoggedIn(String name);

        void showProgress(boolean show);

        void showNotLoggedIn();

        /**
         * A negative remainingTime shows the paused text and zero shows the done text. Positive
         * values are seconds, split into minutes and seconds.
         */
        void setBakingCurrently(int remainingTime);

        void showBakingView(boolean show, boolean isOffline);

        void stopBakingFailed();

        void showNextTourDate(String date);

        void hideNextTourDate();

        void reconnectFailed();
    }

}
