/*
 * Request body for a device registration that Gson serializes, carrying app version, device id,
 * language, registration token, metadata, user id and position.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * Device type and platform default to "phone" and "android", and metadata to an empty map.
 */
data class RegistrationBody(
    @SerializedName("app_version")
    val appVersion: String? = null,
    @SerializedName("deviceid")
    val deviceId: String? = null,
    @SerializedName("device_type")
    val deviceType: String = "phone",
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("platform")
    val platform: String = "android",
    @SerializedName("registration")
    val registrationToken: String? = null,
    @SerializedName("meta")
    val meta: Map<String, String> = emptyMap(),
    @SerializedName("uid")
    val userId: String? = null,
    @SerializedName("user_position")
    val userPositionString: String? = null,
)
