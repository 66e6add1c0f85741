/*
 * Implements MagentoVersionItem over two nullable properties; version() and link() return them as
 * stored, so nulls pass straight through.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import at.valvanix.amliebstenimmer.domain.interfaces.MagentoVersionItem

data class MagentoVersionEntity(
    var version: String?,
    var link: String?
) : MagentoVersionItem{
    override fun version(): String? {
        return version
    }

    override fun link(): String? {
        return link
    }
}
