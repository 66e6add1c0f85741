/*
 * Holds the subscription body that Gson serializes, with keys from SendInBlueApiConstants.Params
 * and updateEnabled defaulting to true.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class NewsletterSubscriptionBody(
        @SerializedName(SendInBlueApiConstants.Params.EMAIL) var email: String,
        @SerializedName(SendInBlueApiConstants.Params.ATTRIBUTES) var attributes: AttributesEntity,
        @SerializedName(SendInBlueApiConstants.Params.LIST_IDS) var listIds: List<Int>,
        @SerializedName(SendInBlueApiConstants.Params.UPDATE_ENABLED) var updateEnabled: Boolean = true
) {
    /**
     * Wraps the first and last name into an AttributesEntity and sets updateEnabled to true,
     * matching the primary constructor's default.
     */
    constructor(email: String, firstName: String, lastName: String, listIds: List<Int>) : this(email, AttributesEntity(firstName, lastName), listIds, true)
}
