/*
 * Gson model of one content action, in which the JSON "custom" object maps to data and sticky
 * defaults to false.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class ContentActionModel(

    @SerializedName("action")
    val action: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("sticky")
    val sticky: Boolean = false,

    @SerializedName("custom")
    val data: HashMap<String, String> = HashMap()

)
