package app.eventvalidation.model

import app.config.ValidationResult
import app.config.ValidatorConfig

/** A change the sanitizer made to an event name. */
enum class EventRecord {
    INVALID_CHARACTERS_REMOVED,
    TRUNCATED_TO_MAX_LENGTH
}

/** An event name as given, as sanitized, and the changes sanitizing made. */
data class IssueSorter(val original: String?, val sanitized: String, val reasons: Set<EventRecord>)

/** The sanitized event name with the result of checking it. */
data class ValidationOutcome(val sanitized: String, val result: ValidationResult)

/** A step that validates an event name. */
interface ValidationStep {
    fun validate(input: String?, config: ValidatorConfig): ValidationOutcome
}
