package app.eventvalidation

import app.config.ErrorReporter
import app.config.ValidatorConfig
import app.config.logValidation
import app.eventvalidation.model.ValidationOutcome
import app.eventvalidation.model.ValidationStep
import com.clevertap.android.sdk.Logger

/**
 * Main validator for event names.
 * Delegates sanitization to [EventNameSanitizer] and checking to [EventNameChecker].
 * Also reports errors via [ErrorReporter] and logs them with [Logger].
 */
class EventNameValidator(
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : ValidationStep {

    private val sanitizer = EventNameSanitizer()
    private val checker = EventNameChecker()

    override fun validate(input: String?, config: ValidatorConfig): ValidationOutcome {
        // Sanitizing runs first because the checker reads the reasons it records.
        val record = sanitizer.sanitize(input, config)
        val result = checker.check(record, config)
        // Errors are reported for every result, including rejections.
        errorReporter.report(result.errors)
        logValidation(logger, "EventNameValidation", result)
        // The sanitized name is returned even when the result is rejected.
        return ValidationOutcome(record.sanitized, result)
    }
}
