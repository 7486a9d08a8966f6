package app.config

import com.clevertap.android.sdk.Logger

/** Why an event name was rejected. */
enum class RejectionReason {
    NULL_EVENT_NAME,
    RESTRICTED_EVENT_NAME,
    DISCARDED_EVENT_NAME
}

/**
 * The result of a validation step with the errors it found. An event name is Accepted, Flagged
 * (usable after sanitizing) or Rejected; a charged event's items are Valid or Invalid.
 */
sealed class ValidationResult(val errors: List<ValidationIssue>) {
    class Accepted : ValidationResult(emptyList())
    class Flagged(errors: List<ValidationIssue>) : ValidationResult(errors)
    class Rejected(errors: List<ValidationIssue>, val reason: RejectionReason) : ValidationResult(errors)
    class Valid : ValidationResult(emptyList())
    class Invalid(errors: List<ValidationIssue>) : ValidationResult(errors)
}

/** Receives the errors of every validation. */
interface ErrorReporter {
    fun report(errors: List<ValidationIssue>)
}

/** Logs a validation's result, with each error it found, under [tag]. */
fun logValidation(logger: Logger, tag: String, result: ValidationResult) {
    if (result.errors.isEmpty()) {
        logger.verbose(tag, "${result.javaClass.simpleName}: no errors")
    } else {
        logger.verbose(tag, "${result.javaClass.simpleName}: ${result.errors.joinToString("; ")}")
    }
}
