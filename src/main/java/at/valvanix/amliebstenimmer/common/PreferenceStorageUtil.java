/*
 * Persists the signed-in user's token and profile, the webshop login state and the app-rating
 * prompt counter in the default shared preferences. Every write uses apply(), which updates the
 * in-memory values at once and writes to disk asynchronously. clearUser removes the profile and,
 * when a webshop login was recorded, stores a logout flag that needsWebshopLogout reports until
 * clearWebshopLogoutNecessary removes both webshop keys.
 */
package at.valvanix.amliebstenimmer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.data.source.remote.ReschApiConstants;

public class PreferenceStorageUtil {

    private static final String KEY_USER_TOKEN = "key_userToken";
    private static final String KEY_USER_NAME = "key_userName";
    private static final String KEY_USER_EMAIL = "key_userEmail";
    private static final String KEY_USER_WEBSITE_ID = "key_userWebsiteId";
    private static final String KEY_USER_DISTRIBUTION_OFFICE_MAIL = "key_userDistributionMail";
    private static final String KEY_USER_DISTRIBUTION_OFFICE_PHONE = "key_userDistributionPhone";

    private static final String KEY_WEBSHOP_LOGGED_IN = "key_webshopLoggedIn";
    private static final String KEY_WEBSHOP_LOGOUT = "key_webshopLogout";
    private static final String KEY_APP_RATE_DONE = "key_AppRateDone";
    private static final String KEY_SHOW_APP_RATE_COUNT = "key_showAppRateCount";
    private final SharedPreferences preferences;

    public PreferenceStorageUtil(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLoggedIn() {
        // A token that is stored but empty counts as logged out.
        return preferences.contains(KEY_USER_TOKEN) && !TextUtils.isEmpty(preferences.getString(KEY_USER_TOKEN, null));
    }

    public String getUserToken() {
        return preferences.getString(KEY_USER_TOKEN, null);
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, null);
    }

    public String getUserEmail() {
        return preferences.getString(KEY_USER_EMAIL, null);
    }

    public void saveUserToken(String userToken) {
        preferences.edit()
                .putString(KEY_USER_TOKEN, userToken)
                .apply();
    }

    /**
     * All five values go through one editor, so they are committed together.
     */
    public void saveUser(String name, String email, int websiteId, String distributionOfficeMail, String distributionOfficePhone) {
        preferences.edit()
                .putString(KEY_USER_NAME, name)
                .putString(KEY_USER_EMAIL, email)
                .putInt(KEY_USER_WEBSITE_ID, websiteId)
                .putString(KEY_USER_DISTRIBUTION_OFFICE_MAIL, distributionOfficeMail)
                .putString(KEY_USER_DISTRIBUTION_OFFICE_PHONE, distributionOfficePhone)
                .apply();
    }

    public void clearUser(boolean forceLogout) {
        // Push unregistration runs before the stored user data is removed.
        ReschApplication.get().unregisterPush();
        preferences.edit()
                .remove(KEY_USER_TOKEN)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_WEBSITE_ID)
                .remove(KEY_USER_DISTRIBUTION_OFFICE_MAIL)
                .remove(KEY_USER_DISTRIBUTION_OFFICE_PHONE)
                .apply();

        // The logout flag is only written if a webshop login was recorded; passing false
        // overwrites any earlier true flag.
        if (preferences.getBoolean(KEY_WEBSHOP_LOGGED_IN, false)) {
            preferences.edit()
                    .putBoolean(KEY_WEBSHOP_LOGOUT, forceLogout)
                    .apply();
        }
    }

    /**
     * Removes both webshop keys, so a later clearUser records no logout until loggedInInWebshop
     * runs again.
     */
    public void clearWebshopLogoutNecessary() {
        preferences.edit()
                .remove(KEY_WEBSHOP_LOGOUT)
                .remove(KEY_WEBSHOP_LOGGED_IN)
                .apply();
    }

    public boolean needsWebshopLogout() {
        return preferences.getBoolean(KEY_WEBSHOP_LOGOUT, false);
    }

    public void loggedInInWebshop() {
        preferences.edit()
                .putBoolean(KEY_WEBSHOP_LOGGED_IN, true)
                .apply();
    }

    public int getWebsiteId() {
        // Falls back to the default website id from the API constants when no user has been saved.
        return preferences.getInt(KEY_USER_WEBSITE_ID, ReschApiConstants.Values.WEBSITE_ID);
    }

    public String getDistributionMail() {
        return preferences.getString(KEY_USER_DISTRIBUTION_OFFICE_MAIL, null);
    }

    public String getDistributionPhone() {
        // Unlike the mail getter, a missing phone number yields an empty string rather than null.
        return preferences.getString(KEY_USER_DISTRIBUTION_OFFICE_PHONE, "");
    }

    /**
     * Returns true on every 15th call, until the app rating has been done
     */
    public boolean showAppRateDialogNecessary() {
        if (preferences.getBoolean(KEY_APP_RATE_DONE, false)) {
            return false;
        } else {
            //Only every 15th call, we ask for app rating
            int startsCounter = preferences.getInt(KEY_SHOW_APP_RATE_COUNT, 14);

            // Example on a fresh install: the counter defaults to 14, so calls 1 to 14 store 13
            // down to 0 and return false; call 15 reads 0, returns true and resets the counter to
            // 14, so true comes on calls 15, 30, 45 and so on.
            if (startsCounter == 0) {
                preferences.edit()
                        .putInt(KEY_SHOW_APP_RATE_COUNT, 14)
                        .apply();
            } else {
                preferences.edit()
                        .putInt(KEY_SHOW_APP_RATE_COUNT, startsCounter - 1)
                        .apply();
            }

            return startsCounter == 0;
        }
    }

    /**
     * From then on showAppRateDialogNecessary returns false without touching the counter;
     * clearUser does not remove this flag.
     */
    public void setAppRateDone() {
        preferences.edit()
                .putBoolean(KEY_APP_RATE_DONE, true)
                .apply();
    }
}
