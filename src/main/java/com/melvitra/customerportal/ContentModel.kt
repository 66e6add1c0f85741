/*
 * Gson model of a content item with title, text, language, optional icon and image URLs, its
 * creation time kept as a raw string, extra key-value pairs under "additional", and a list of
 * ContentActionModel entries under "interaction".
 */
package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.HashMap

data class ContentModel(

    @SerializedName("title")
    val title: String,

    @SerializedName("text")
    val text: String,

    @SerializedName("additional")
    val additional: HashMap<String, String>? = HashMap(),

    @SerializedName("language")
    val language: String,

    @SerializedName("iconurl")
    val iconUrl: String?,

    @SerializedName("imageurl")
    val imageUrl: String?,

    @SerializedName("interaction")
    val interaction: ArrayList<ContentActionModel> = ArrayList(),

    @SerializedName("create_time")
    val creationDate: String?
)
