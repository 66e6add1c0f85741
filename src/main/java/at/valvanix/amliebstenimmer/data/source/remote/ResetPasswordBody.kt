package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class ResetPasswordBody(
		@SerializedName("email") var email: String,
		@SerializedName("websiteId") var websiteId: Int = ReschApiConstants.Values.WEBSITE_ID,
		@SerializedName("template") var template: String = "email_reset") {

	/**
	 * Kotlin default arguments are invisible to Java, so this gives Java callers an email-only
	 * constructor with the same defaults.
	 */
	constructor(email: String) : this(email, ReschApiConstants.Values.WEBSITE_ID, "email_reset")
}
