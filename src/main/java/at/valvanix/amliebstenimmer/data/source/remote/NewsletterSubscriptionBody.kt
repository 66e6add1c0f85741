package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class NewsletterSubscriptionBody(
        @SerializedName("email") var email: String,
        @SerializedName("attributes") var attributes: AttributesEntity,
        @SerializedName("listIds") var listIds: List<Int>,
        @SerializedName("updateEnabled") var updateEnabled: Boolean = true
) {
    /**
     * Wraps the names in AttributesEntity and always sends updateEnabled as true, the same as the
     * default.
     */
    constructor(email: String, firstName: String, lastName: String, listIds: List<Int>) : this(email, AttributesEntity(firstName, lastName), listIds, true)
}
