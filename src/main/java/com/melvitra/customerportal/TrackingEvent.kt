/*
 * Carries one tracking event, timestamped at creation, for Gson.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.Date

data class TrackingEvent(
    @field:SerializedName("id") val id: String,
    @field:SerializedName("status") @param:Tracking.Status @field:Tracking.Status val status: String,
    @field:SerializedName("action") val action: String?
) {
    /**
     * Declared in the body, so equals, hashCode and toString leave it out.
     */
    @SerializedName("timestamp")
    val timestamp: Date = Date()
}
