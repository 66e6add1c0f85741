package com.melvitra.customerportal;

/**
 * Token requests to the cloud messaging service; results come back through the Callback.
 */
interface CloudMessagingApi<T> {

  void register(boolean update);

  void unregister();

  interface Callback<T> {
    void onMessageReceived(T message);

    void onNewToken(String token, boolean update);
  }
}
