package app.validation.model

import app.config.ValidationResult
import app.config.ValidatorConfig

/** The items of a charged event, as counted. */
data class ChargedEventItems(val count: Int)

/** The item count of a charged event with the result of checking it. */
data class ChargedEventValidation(val count: Int, val result: ValidationResult)

/** A step that validates the items of a charged event. */
interface ValidationStep {
    fun validate(items: List<Any?>?, config: ValidatorConfig): ChargedEventValidation
}
