/*
 * Builds the registration body: a CustomerEntity under the CUSTOMER key, with the password beside
 * it at the top level.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import com.google.gson.annotations.SerializedName

data class RegisterBodyEntity(@SerializedName(ReschApiConstants.Param.CUSTOMER) var customer: CustomerEntity, @SerializedName(ReschApiConstants.Param.CUSTOMER_PASSWORD) var password: String) {
    /**
     * Takes flat fields and passes them to CustomerEntity, moving dob from its position here to
     * the end of that constructor's arguments.
     */
    constructor(email: String,
                gender: Int,
                firstName: String,
                lastName: String,
                password: String,
                dob: String,
                websiteId: Int,
                storeId: Int,
                groupId: Int
    ) : this(CustomerEntity(email, gender, firstName, lastName, websiteId, storeId, groupId, dob), password)
}
