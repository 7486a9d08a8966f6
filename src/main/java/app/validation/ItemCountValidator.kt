package app.validation

import app.config.ErrorFactory
import app.config.ValidationError
import app.config.ValidationIssue
import app.config.ValidationResult
import app.config.ValidatorConfig
import app.validation.model.ChargedEventItems

/**
 * Validate that the given [ChargedEventItems] is valid.
 *
 * This validator is "pure", meaning it never mutates the given values and does not itself report errors.
 */
internal class ItemCountValidator {

    fun validateItems(
        input: ChargedEventItems,
        config: ValidatorConfig
    ): ValidationResult {
        val errors = mutableListOf<ValidationIssue>()

        // The item count is checked against maxObjectDepth; a null limit skips the check. Example:
        // a limit of 50 with 51 items gives one error.
        config.maxObjectDepth?.toInt()?.let { max ->
            if (input.count > max) {
                errors += ErrorFactory.createError(
                    ValidationError.CHARGED_EVENT_TOO_MANY_ITEMS
                )
            }
        }

        // Valid only when no error was collected.
        return if (errors.isEmpty()) {
            ValidationResult.Valid()
        } else {
            ValidationResult.Invalid(errors)
        }
    }
}
