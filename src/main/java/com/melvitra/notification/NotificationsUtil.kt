/*
 * Builds the PendingIntents for a notification. deleteIntent targets NotificationDismissReceiver
 * with the notification and message ids. contentIntent fills a caller-given activity Intent with
 * push data, title, message and ids. Both use FLAG_UPDATE_CURRENT, so a later call with the same
 * request code and a matching intent replaces the extras of the earlier one, and from API 23 up
 * they add FLAG_IMMUTABLE.
 */
package com.melvitra.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.melvitra.customerportal.NotificationDismissReceiver

fun deleteIntent(
    context: Context,
    requestCode: Int,
    notificationId: Int,
    messageId: String
): PendingIntent {
    val intent = Intent(context, NotificationDismissReceiver::class.java).apply {
        // The id is stored here as an Int, while contentIntent stores it as a String under the
        // same key.
        putExtra("com.melvitra.customerportal.notification.ID", notificationId)
        putExtra("com.melvitra.customerportal.notification.MESSAGE_ID", messageId)

    }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    } else {
        PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}

fun contentIntent(
    context: Context,
    requestCode: Int,
    notificationId: Int,
    title: String,
    message: String,
    intent: Intent,
    bundle: Bundle?,
    data: Map<String, String>,
    addData: Boolean
): PendingIntent {
    // Reuse an existing instance of the target activity instead of stacking a new one on top
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

    // Push data goes in first, so the title, message and id extras set below override any keys
    // with the same names.
    if (addData) {
        // add all data from push and add extras
        bundle?.let {
            intent.putExtras(bundle)
        } ?: run {
            Log.v(NotificationsLog.TAG, "[contentIntent] bundle null")
        }
        for (entry in data) {
            intent.putExtra(entry.key, entry.value)
        }
    }
    if (!TextUtils.isEmpty(title)) {
        intent.putExtra("com.melvitra.customerportal.notification.TITLE", title)
    } else {
        Log.v(NotificationsLog.TAG, "[contentIntent] title null")
    }
    if (!TextUtils.isEmpty(message)) {
        intent.putExtra("com.melvitra.customerportal.notification.MESSAGE", message)
    } else {
        Log.v(NotificationsLog.TAG, "[contentIntent] message null")
    }
    intent.putExtra("com.melvitra.customerportal.notification.ID", notificationId.toString())
    // This is null when the push data has no msgid key; deleteIntent takes its message id from a
    // parameter instead.
    intent.putExtra("com.melvitra.customerportal.notification.MESSAGE_ID", data["msgid"])
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    } else {
        PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
