/*
 * Describes notification history entries, with their interactions and extra data, and the
 * asynchronous call that loads them; the listener gets the list plus an optional code and message
 * pair.
 */
package com.melvitra.customerportal;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public interface Content {

  interface Interaction {
    Map<String,String> data();
    String name();
    String action();
    Boolean sticky();
  }

  interface History {
    String creationDate();
    String language();
    String title();
    String text();
    String iconUrl();
    String imageUrl();
    List<Interaction> interactions();
    Map<String, String> additional();
  }

  interface OnLoadedListener {
    void onLoaded(List<History> history, Pair<Integer, String> message);
  }

  void getNotificationHistory(OnLoadedListener listener);

}
