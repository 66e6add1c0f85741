package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

/**
 * The Gson names must match the JSON keys exactly; dob stays a plain string and is never parsed
 * into a date.
 */
data class CustomerEntity(
        @SerializedName("email") var email: String,
        @SerializedName("gender") var gender: Int,
        @SerializedName("firstname") var firstName: String,
        @SerializedName("lastname") var lastName: String,
        @SerializedName("website_id") var websiteId: Int,
        @SerializedName("store_id") var storeId: Int,
        @SerializedName("group_id") var groupId: Int,
        @SerializedName("dob") var dob: String
)
