/*
 * Connects Firebase Cloud Messaging to the library. Messages and token changes from Firebase, and
 * token requests from register and unregister, are forwarded to the callback obtained from
 * CustomerPortalBuilder.internal(). Each forward catches and logs exceptions, so none reach
 * Firebase or the caller.
 */
package com.melvitra.customerportal;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class DefaultFirebaseMessagingService extends FirebaseMessagingService implements CloudMessagingApi<RemoteMessage> {

  private static final String TAG = "FirebaseMessagingSrv";

  /**
   * Looked up on every call rather than stored in a field.
   */
  private CloudMessagingApi.Callback<RemoteMessage> callback() {
    return CustomerPortalBuilder.internal().callback();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    try {
      this.callback().onMessageReceived(message);
    } catch (Exception e) {
      Log.w(TAG, "[onMessageReceived]", e);
    }
  }

  @Override
  public void onNewToken(String token) {
    Log.v(TAG, "[onNewToken] from Firebase " + token);
    try {
      // A token rotated by Firebase is always sent as an update.
      this.callback().onNewToken(token, true);
    } catch (Exception e) {
      Log.w(TAG, "[onNewToken]", e);
    }
  }

  @Override
  public void register(boolean update) {
    try {
      // Asynchronous: the token arrives later on the success listener, and a failure is only
      // logged, so no state is announced.
      FirebaseMessaging.getInstance().getToken()
          .addOnSuccessListener(token -> {
            try {
              this.callback().onNewToken(token, update);
            } catch (Exception e) {
              Log.e(TAG, "[register] FirebaseInstanceId.getInstance success exception.", e);
            }
          })
          .addOnFailureListener(ex -> Log.e(TAG, "[register] FirebaseMessaging.getInstance failure.", ex));
    } catch (Exception e) {
      Log.e(TAG, "[register] FirebaseMessaging.getInstance execution exception.", e);
    }
  }

  @Override
  public void unregister() {
    try {
      // A null token is the signal that onNewToken treats as unregistering.
      this.callback().onNewToken(null, false);
    } catch (Exception e) {
      Log.e(TAG, "[unregister]", e);
    }
  }

}
