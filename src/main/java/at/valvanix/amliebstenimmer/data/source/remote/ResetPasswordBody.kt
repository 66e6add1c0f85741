/*
 * Gson request body for a password reset; its JSON keys come from ReschApiConstants.Param.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class ResetPasswordBody(
		@SerializedName(ReschApiConstants.Param.EMAIL) var email: String,
		@SerializedName(ReschApiConstants.Param.WEBSITE_ID) var websiteId: Int = ReschApiConstants.Values.WEBSITE_ID,
		@SerializedName(ReschApiConstants.Param.TEMPLATE) var template: String = ReschApiConstants.Values.TEMPLATE) {

	/**
	 * Email-only constructor that fills website ID and template with the same defaults as the
	 * primary constructor.
	 */
	constructor(email: String) : this(email, ReschApiConstants.Values.WEBSITE_ID, ReschApiConstants.Values.TEMPLATE)
}
