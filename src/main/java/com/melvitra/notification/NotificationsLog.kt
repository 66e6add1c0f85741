/*
 * Holds the log tag shared by the notification helpers' Log calls.
 */
package com.melvitra.notification

object NotificationsLog {
    const val TAG = "PIU"
}
