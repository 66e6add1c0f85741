/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message read from the extras
 * Firebase delivers ("from", "google.*" and "message_type" entries are envelope, the rest is data).
 * It plays data messages only, so getNotification() is null.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public Map<String, String> getData() {
    final Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      final Object value = bundle.get(key);
      if (value instanceof String && !key.startsWith("google.") && !key.equals("from") && !key.equals("message_type")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  public String getFrom() {
    return bundle.getString("from");
  }

  public String getTo() {
    return bundle.getString("google.to");
  }

  public String getMessageId() {
    return bundle.getString("google.message_id");
  }

  public String getMessageType() {
    return bundle.getString("message_type");
  }

  /** 1 high, 2 normal, 0 unknown. */
  public int getPriority() {
    final String priority = bundle.getString("google.priority");
    return "high".equals(priority) ? 1 : "normal".equals(priority) ? 2 : 0;
  }

  public Notification getNotification() {
    return null;
  }

  public static class Notification {
  }
}
