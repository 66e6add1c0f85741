/*
 * Gives the customer portal a device id. When the platform has no ANDROID_ID, one random UUID is
 * made on first use and saved in private preferences, so later calls return that same id.
 */
package com.melvitra.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The platform's ANDROID_ID, or, where the platform gives none, a random id kept in preferences.
 */
final class ClearTextDeviceIdProvider implements DeviceIdProvider {

  private final Context context;

  ClearTextDeviceIdProvider(Context context) {
    // Holding the application context means the provider never keeps an activity alive.
    this.context = context.getApplicationContext();
  }

  @SuppressLint("HardwareIds")
  @Override
  public String deviceId() {
    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (!TextUtils.isEmpty(androidId)) {
      return androidId;
    }
    final SharedPreferences preferences = context.getSharedPreferences("cloud-messaging-device", Context.MODE_PRIVATE);
    String id = preferences.getString("device-id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      // apply saves in the background, and the id is returned at once.
      preferences.edit().putString("device-id", id).apply();
    }
    return id;
  }
}
