package at.valvanix.amliebstenimmer.feature.user_settings;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

public class UserSettingsPresenter implements UserSettingsContract.Presenter {

    private UserSettingsContract.View view;
    private final PreferenceStorageUtil preferenceStorage;
    private final ReschUiNavigator navigator;

    public UserSettingsPresenter(PreferenceStorageUtil preferenceStorage, ReschUiNavigator navigator) {
        this.preferenceStorage = preferenceStorage;
        this.navigator = navigator;
    }

    @Override
    public void login(String loginToken) {
        // check if token can be decrypted with EncryptionUtil
        String decToken = EncryptionUtil.decrypt(loginToken);

        if (!TextUtils.isEmpty(decToken)) {
            preferenceStorage.loggedInInWebshop();
        }
    }

    @Override
    public void logout() {
        // user is not logged in -> sign him out in the app, if he is signed in
        preferenceStorage.clearUser(false);

        // The shop has already logged out, so a pending logout request is dropped.
        preferenceStorage.clearWebshopLogoutNecessary();

        // move to start activity (used to login or register)
        navigator.finishAffinity();
        navigator.startActivity(
                StartActivity.class,
                null
        );
    }

    @Override
    public void takeView(UserSettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }
}
