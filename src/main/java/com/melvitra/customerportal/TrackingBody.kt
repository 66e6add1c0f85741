/*
 * Tracking event body that Gson serializes, linking an item id and device id to an action, status
 * and timestamp.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Platform defaults to "android"; every other field defaults to null.
 */
data class TrackingBody(
    @SerializedName("itemid")
    val msgId: String? = null,
    @SerializedName("deviceid")
    val deviceId: String? = null,
    @SerializedName("action")
    val action: String? = null,
    @SerializedName("platform")
    val platform: String? = "android",
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("timestamp")
    val timestamp: Date? = null
)
