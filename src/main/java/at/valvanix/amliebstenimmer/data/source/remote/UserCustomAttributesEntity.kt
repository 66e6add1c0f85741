/*
 * Gson-mapped pair read from the JSON keys attribute_code and value.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class UserCustomAttributesEntity(
		@SerializedName("attribute_code") var attributeCode: String,
		@SerializedName("value") var value: String)
