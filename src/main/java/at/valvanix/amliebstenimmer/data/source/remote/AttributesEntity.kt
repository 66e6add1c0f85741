package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

/**
 * The contact's name attributes in a SendInBlue subscription body.
 */
data class AttributesEntity(
        @SerializedName(SendInBlueApiConstants.Params.ATTRIBUTES_FNAME) var firstName: String,
        @SerializedName(SendInBlueApiConstants.Params.ATTRIBUTES_LNAME) var lastName: String)
