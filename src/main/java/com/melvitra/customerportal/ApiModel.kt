/*
 * Open base model whose id is read from either "itemid" or "id" in JSON and written back as
 * "itemid"; rawResponse has no Gson annotations.
 */
package com.melvitra.customerportal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Since

open class ApiModel(

    @SerializedName(value = "itemid", alternate = ["id"])
    @Expose
    @Since(1.0)
    var id: String? = null,

    @SerializedName("type")
    @Expose
    @Since(1.0)
    val type: Int? = null,

    var rawResponse: String? = null
)
