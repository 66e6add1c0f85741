/*
 * Turns the outcome of the web login into app state. login decrypts the token and, only when the
 * result is non-empty, saves it and starts MainActivity after finishing the affinity. logout
 * clears the stored user and the webshop-logout flag, then starts StartActivity. takeView and
 * dropView set and clear the attached view.
 */
package at.valvanix.amliebstenimmer.feature.login.social;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.application.ReschUiNavigator;
import at.valvanix.amliebstenimmer.common.EncryptionUtil;
import at.valvanix.amliebstenimmer.common.PreferenceStorageUtil;
import at.valvanix.amliebstenimmer.feature.startscreen.StartActivity;

public class SocialLoginPresenter implements SocialLoginContract.Presenter {

	private SocialLoginContract.View view;
	private final PreferenceStorageUtil preferenceStorage;
	private final ReschUiNavigator navigator;

	public SocialLoginPresenter(PreferenceStorageUtil preferenceStorage, ReschUiNavigator navigator) {
		this.preferenceStorage = preferenceStorage;
		this.navigator = navigator;
	}

	@Override
	public void login(String token) {
		String decryptedToken = EncryptionUtil.decrypt(token);

		// A null or empty decryption result saves nothing and navigates nowhere, so the user stays
		// on the web page.
		if (!TextUtils.isEmpty(decryptedToken)) {
			preferenceStorage.saveUserToken(decryptedToken);

			navigator.finishAffinity();
			navigator.startActivity(MainActivity.class, null);
		}
	}

	@Override
	public void logout() {
		// Stored data is cleared before any navigation, so the start screen never sees the old
		// user.
		preferenceStorage.clearUser(false);
		preferenceStorage.clearWebshopLogoutNecessary();
		navigator.finishAffinity();
		navigator.startActivity(StartActivity.class, null);
	}

	@Override
	public void takeView(SocialLoginContract.View view) {
		this.view = view;
	}

	@Override
	public void dropView() {
		view = null;
	}
}
