/*
 * Gson model of a reply that carries only a status and a message.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

data class ApiResponse(

    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("message")
    val message: String? = null

)
