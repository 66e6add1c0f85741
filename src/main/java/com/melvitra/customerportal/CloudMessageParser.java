package com.melvitra.customerportal;

/**
 * Turns a cloud message of type T into whatever the app shows for it.
 */
public interface CloudMessageParser<T> {
  void onCloudMessage(T message);
}
