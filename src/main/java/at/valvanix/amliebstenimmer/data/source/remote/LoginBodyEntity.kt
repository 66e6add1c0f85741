package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

/**
 * Body of the token request; the shop takes the e-mail address as the user name.
 */
data class LoginBodyEntity(
        @SerializedName("username") var email: String,
        @SerializedName("password") var password: String)
