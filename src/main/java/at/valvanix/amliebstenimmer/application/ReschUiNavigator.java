/*
 * Extends the base UI navigator with calls to move from settings to the oven view, open the store,
 * go back and finish the activity affinity.
 */
package at.valvanix.amliebstenimmer.application;

import com.melvitra.support.application.navigation.UiNavigator;

public interface ReschUiNavigator extends UiNavigator {
    void navigateFromSettingsToOven(boolean showBaking);

    void openStore();

    void onBackPressed();

    void finishAffinity();
}
