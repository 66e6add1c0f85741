/*
 * Gson request body that pairs a channel name with its enabled flag.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

data class ChannelBody(

    @SerializedName("channel")
    val channel: String,

    @SerializedName("enabled")
    val enabled: Boolean
)
