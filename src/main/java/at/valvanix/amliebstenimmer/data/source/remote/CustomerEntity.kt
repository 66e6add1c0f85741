/*
 * Holds the customer fields that Gson serializes under ReschApiConstants.Param key names;
 * RegisterBodyEntity nests it beside the password.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

/**
 * All fields are non-null and mutable; dob comes last here, while RegisterBodyEntity's secondary
 * constructor takes it before websiteId, so the argument order differs between them.
 */
data class CustomerEntity(
        @SerializedName(ReschApiConstants.Param.CUSTOMER_EMAIL) var email: String,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_GENDER) var gender: Int,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_FIRSTNAME) var firstName: String,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_LASTNAME) var lastName: String,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_WEBSITE_ID) var websiteId: Int,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_STORE_ID) var storeId: Int,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_GROUP_ID) var groupId: Int,
        @SerializedName(ReschApiConstants.Param.CUSTOMER_DOB) var dob: String
)
