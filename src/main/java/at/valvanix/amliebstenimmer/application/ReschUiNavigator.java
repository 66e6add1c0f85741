package at.valvanix.amliebstenimmer.application;

import com.melvitra.support.application.navigation.UiNavigator;

public interface ReschUiNavigator extends UiNavigator {
    void navigateFromSettingsToOven(boolean b);

    void openStore();

    void onBackPressed();

    void finishAffinity();
}
