/*
 * Contract for reporting what happened to a push message, by its message id, with the status
 * limited to four string constants.
 */
package com.melvitra.customerportal;

import android.content.Context;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reports what happened to a push message, by its message id.
 */
interface Tracking {

  /**
   * SOURCE retention makes the allowed-values check a lint check only, so any string still
   * compiles and runs.
   */
  @StringDef({Status.RECEIVED, Status.OPENED, Status.DISABLED, Status.DISMISSED})
  @Retention(RetentionPolicy.SOURCE)
  @interface Status {
    String RECEIVED = "received";
    String OPENED = "opened";
    String DISABLED = "disabled";
    String DISMISSED = "dismissed";
  }

  void track(Context context, String messageId, @Status String status, String action);
}
