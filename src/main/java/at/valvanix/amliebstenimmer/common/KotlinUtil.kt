/*
 * Parses the token between the first "/" and the next space as a Float, e.g. "x/2.4 y" gives 2.4;
 * otherwise null.
 */
package at.valvanix.amliebstenimmer.common

object KotlinUtil {

    fun parseMagentoVersion(magentoVersionText: String?): Float? {
        try {
            magentoVersionText?.split("/")?.getOrNull(1)?.split(" ")?.first()
                ?.let { return it.toFloat() }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return null
    }
}
