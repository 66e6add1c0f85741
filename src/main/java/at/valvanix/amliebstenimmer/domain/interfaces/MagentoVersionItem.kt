/*
 * Contract for items that expose a version string and a link, either of which may be null.
 */
package at.valvanix.amliebstenimmer.domain.interfaces

interface MagentoVersionItem {

	fun version() : String?

	fun link() : String?

}
