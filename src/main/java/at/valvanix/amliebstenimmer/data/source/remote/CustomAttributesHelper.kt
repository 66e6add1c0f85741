/*
 * Returns the value of the first attribute coded "c_next_tour_date"; null when the list is null or
 * none matches.
 */
package at.valvanix.amliebstenimmer.data.source.remote

object CustomAttributesHelper {
    fun getNextTourDate(customAttributes: List<UserCustomAttributesEntity>?): String? {
        return customAttributes?.firstOrNull { it.attributeCode == "c_next_tour_date" }?.value
    }
}
