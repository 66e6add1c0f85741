/*
 * Declares a source that hands back one MagentoVersionItem through an OnSingleResult callback
 * instead of a return value.
 */
package at.valvanix.amliebstenimmer.data.source

import at.valvanix.amliebstenimmer.data.ReschRepository
import at.valvanix.amliebstenimmer.domain.interfaces.MagentoVersionItem

interface MagentoVersionDataSource {
    fun getMagentoVersion(result: ReschRepository.OnSingleResult<MagentoVersionItem>)
}
