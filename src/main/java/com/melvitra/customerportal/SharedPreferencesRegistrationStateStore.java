/*
 * Stores the registration state and push token under two keys of one private preferences file;
 * before any write, reads fall back to UNREGISTERED and null.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * RegistrationStateStore in private SharedPreferences; UNREGISTERED until a state is stored.
 */
final class SharedPreferencesRegistrationStateStore implements RegistrationStateStore {

  private static final String KEY_STATE = "state";
  private static final String KEY_TOKEN = "token";

  private final SharedPreferences preferences;

  SharedPreferencesRegistrationStateStore(Context context) {
    preferences = context.getSharedPreferences("cloud-messaging-registration", Context.MODE_PRIVATE);
  }

  @Override
  public String getState() {
    return preferences.getString(KEY_STATE, CustomerPortal.RegistrationObserver.RegistrationState.UNREGISTERED);
  }

  @Override
  public void setState(String state) {
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // following getState already sees the new value.
    preferences.edit().putString(KEY_STATE, state).apply();
  }

  @Override
  public String getToken() {
    return preferences.getString(KEY_TOKEN, null);
  }

  @Override
  public void setToken(String token) {
    preferences.edit().putString(KEY_TOKEN, token).apply();
  }
}
