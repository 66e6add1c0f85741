/*
 * Stand-in for Firebase Cloud Messaging's client (FirebaseMessaging), which needs Google Play
 * services and Google's servers: it gives this device a token of its own, kept across starts.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

  private final Context context;

  private FirebaseMessaging(Context context) {
    this.context = context;
  }

  public static FirebaseMessaging getInstance() {
    return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
  }

  public Task<String> getToken() {
    final SharedPreferences preferences = context.getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE);
    String token = preferences.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      preferences.edit().putString("token", token).apply();
    }
    return Tasks.forResult(token);
  }
}
