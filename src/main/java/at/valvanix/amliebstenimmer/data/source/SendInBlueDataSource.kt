/*
 * Declares a source that registers an email and name with two acceptance flags, reporting the
 * outcome through an OnResult callback.
 */
package at.valvanix.amliebstenimmer.data.source

import at.valvanix.amliebstenimmer.data.ReschRepository

interface SendInBlueDataSource {
    fun registerForNewsletter(
        email: String,
        firstName: String,
        lastName: String,
        newsletterAccepted: Boolean,
        newsletterGlutenfreeAccepted: Boolean,
        result: ReschRepository.OnResult
    )
}
