/*
 * Turns a sanitization record into a validation result, running checks in a fixed order and
 * stopping at the first rejection. Errors built from sanitization reasons stay in every later
 * outcome, so a rejection or flag carries them beside its own error.
 */
package app.eventvalidation

import app.config.ErrorFactory
import app.config.RejectionReason
import app.config.ValidationError
import app.config.ValidationIssue
import app.config.ValidationResult
import app.config.ValidatorConfig
import app.eventvalidation.model.EventRecord
import app.eventvalidation.model.IssueSorter
import com.clevertap.android.sdk.Utils

/**
 * Checks a sanitized event name against the configured rules:
 * * Null original or empty after sanitization → rejected as NULL_EVENT_NAME
 * * Matches a restricted name → RESTRICTED_EVENT_NAME
 * * Matches a discarded name → DISCARDED_EVENT_NAME
 * * Collected reasons from sanitization become validation errors
 */
class EventNameChecker {

    /**
     * Returns true on the first entry normalized-equal to the name; a null set yields false, so an
     * unset config list blocks nothing.
     */
    private fun matchesAny(eventName: String, names: Set<String>?): Boolean {
        names?.forEach { pattern ->
            if (Utils.areNamesNormalizedEqual(eventName, pattern)) return true
        }
        return false
    }

    /**
     * Same loop and comparison as matchesAny, used here for the restricted list.
     */
    private fun matchesAnyPattern(eventName: String, names: Set<String>?): Boolean {
        names?.forEach { pattern ->
            if (Utils.areNamesNormalizedEqual(eventName, pattern)) return true
        }
        return false
    }

    private fun addReasons(
        reasons: Set<EventRecord>,
        original: String,
        sanitized: String,
        maxLength: Int?,
        errors: MutableList<ValidationIssue>
    ) {
        reasons.forEach { reason: EventRecord ->
            when (reason) {
                // A null max length is reported as the text unknown in the error.
                EventRecord.TRUNCATED_TO_MAX_LENGTH -> errors.add(ErrorFactory.createError(ValidationError.EVENT_NAME_TOO_LONG, original, maxLength?.toString() ?: "unknown", sanitized))
                EventRecord.INVALID_CHARACTERS_REMOVED -> errors.add(ErrorFactory.createError(ValidationError.EVENT_NAME_INVALID_CHARACTERS, original, sanitized))
            }
        }
    }

    fun check(input: IssueSorter, config: ValidatorConfig): ValidationResult {
        val errors = mutableListOf<ValidationIssue>()

        // Null check – original was null
        if (input.original == null) {
            // Returned before reasons are added, so a null name yields exactly one error.
            errors.add(ErrorFactory.createError(ValidationError.EVENT_NAME_NULL))
            return ValidationResult.Rejected(errors, RejectionReason.NULL_EVENT_NAME)
        }

        // Add sanitization reasons as errors
        addReasons(input.reasons, input.original, input.sanitized, config.maxStringLength, errors)

        // Empty after sanitization
        if (input.sanitized.isEmpty()) {
            // Reason errors stay in the list: if a one-character name loses its only character as
            // disallowed, the result holds the invalid-characters error plus this one.
            errors.add(ErrorFactory.createError(ValidationError.EVENT_NAME_NULL))
            return ValidationResult.Rejected(errors, RejectionReason.NULL_EVENT_NAME)
        }

        // Restricted names
        if (matchesAnyPattern(input.sanitized, config.restrictedNames)) {
            // Restricted is checked before blocked, so a name in both sets is rejected as
            // restricted.
            errors.add(ErrorFactory.createError(ValidationError.RESTRICTED_EVENT_NAME, input.sanitized))
            return ValidationResult.Rejected(errors, RejectionReason.RESTRICTED_EVENT_NAME)
        }

        // Discarded names
        if (matchesAny(input.sanitized, config.blockedKeys)) {
            errors.add(ErrorFactory.createError(ValidationError.DISCARDED_EVENT_NAME, input.sanitized))
            return ValidationResult.Rejected(errors, RejectionReason.DISCARDED_EVENT_NAME)
        }

        // With no rejection, any errors come only from sanitization reasons, so a truncated name
        // is Flagged rather than rejected.
        return if (errors.isEmpty()) {
            ValidationResult.Accepted()
        } else {
            ValidationResult.Flagged(errors)
        }
    }
}
