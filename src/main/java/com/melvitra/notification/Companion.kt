package com.melvitra.notification

object Companion {
    /**
     * Log tag shared by the notification helpers in this package.
     */
    const val TAG = "PIU"
}
