/*
 * Gson-mapped error body with nullable numeric status and message fields.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("message")
    val message: String?
)
