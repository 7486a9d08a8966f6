/*
 * Counts a Charged event's items, treating a null list as zero; config is not read.
 */
package app.validation

import app.config.ValidatorConfig
import app.validation.model.ChargedEventItems

internal class ChargedItemsCounter {

    fun createItems(
        items: List<Any?>?,
        config: ValidatorConfig
    ): ChargedEventItems = ChargedEventItems(items.orEmpty().size)
}
