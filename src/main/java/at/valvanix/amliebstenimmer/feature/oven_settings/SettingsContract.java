/*
 * Declares the two halves of the oven settings screen. The presenter reads and writes oven
 * settings and reports results, connection state and baking state through View callbacks. The View
 * forwards user actions to the Presenter: language, brightness and volume changes, logout,
 * stopping a program and reconnecting.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface SettingsContract {

    interface View extends BaseView<Presenter> {

        void showBakingView(boolean visible, boolean isOffline);
        void showNoPairedOven(boolean visible);

        void showProgress(boolean visible);

        void loadSettingsFailed();

        void setLanguage(String language);
        void setBrightnessOfOven(int currentBrightness);
        void setVolumeOfOven(int currentVolume);

        void resetPasswordSuccess();
        void resetPasswordFailed();

        /**
         * SettingsPresenter passes -1 while a program is paused and the status duration while one
         * runs.
         */
        void setBakingCurrently(int duration);

        void stopBakingFailed();

        void reconnectFailed();

        void changeLanguageFailed();
    }

    interface Presenter extends BasePresenter<View> {

        void loadSettings();

        void changeLanguage();
        void displayBrightnessChanged(int brightness, boolean fromUser);
        void volumeChanged(int volume, boolean fromUser);

        void logout();

        void stopBaking();

        void reconnectOven();
    }

}
