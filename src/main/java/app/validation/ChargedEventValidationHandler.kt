/*
 * Validates the items of a Charged event in three steps. ChargedItemsCounter turns the raw list
 * into an item count, and ItemCountValidator checks that count against the config limit. The
 * resulting errors are then reported and logged. The returned ChargedEventValidation carries both
 * the count and the ValidationResult.
 */
package app.validation

import app.config.ErrorReporter
import app.config.ValidatorConfig
import app.config.logValidation
import app.validation.model.ChargedEventValidation
import app.validation.model.ValidationStep
import com.clevertap.android.sdk.Logger

/**
 * Handles "Charged" event validations.
 */
internal open class ChargedEventValidationHandler(
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : ValidationStep {

    private val itemCounter = ChargedItemsCounter()
    private val validator = ItemCountValidator()

    override fun validate(items: List<Any?>?, config: ValidatorConfig): ChargedEventValidation {
        val chargedEventItems = itemCounter.createItems(items, config)
        val countResult = validator.validateItems(chargedEventItems, config)
        errorReporter.report(countResult.errors)
        logValidation(logger, "ChargedEventItemsValidation", countResult)

        return ChargedEventValidation(
            count = chargedEventItems.count,
            result = countResult
        )
    }
}
