/*
 * Gson shape of a list reply: the items under "list" plus overallSize, offset and limit from their
 * JSON keys.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiListResponse<T>(

    @SerializedName("list")
    val list: ArrayList<T>,

    @SerializedName("overallsize")
    val overallSize: Int,

    @SerializedName("offset")
    val offset: Int,

    @SerializedName("limit")
    val limit: Int
)
