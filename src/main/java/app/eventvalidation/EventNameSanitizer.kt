package app.eventvalidation

import app.config.ValidatorConfig
import app.eventvalidation.model.EventRecord
import app.eventvalidation.model.IssueSorter

/**
 * Sanitizes an event name by trimming whitespace, removing invalid characters, and truncating
 * to a maximum length as specified in the configuration.
 */
class EventNameSanitizer {

    fun sanitize(input: String?, config: ValidatorConfig): IssueSorter {
        if (input == null) {
            // A null name still yields a record; the checker rejects it because the original is
            // null.
            return IssueSorter(null, "", emptySet())
        }
        var sanitized: String = input.trim()
        val reasons = mutableSetOf<EventRecord>()

        // Step 1 – remove invalid characters
        val disallowedCharacters = config.disallowedNameChars
        if (disallowedCharacters != null) {
            // Drops every character found in the configured set, e.g. "a.b" with '.' disallowed
            // becomes "ab".
            val cleaned = sanitized.filter { it !in disallowedCharacters }
            if (cleaned != sanitized) {
                sanitized = cleaned
                reasons.add(EventRecord.INVALID_CHARACTERS_REMOVED)
            }
        }

        // Step 2 – truncate to max length
        val maxLength = config.maxStringLength
        if (maxLength != null) {
            if (sanitized.length > maxLength) {
                // Length is checked after character removal, e.g. max 5 turns "abcdefg" into
                // "abcde".
                sanitized = sanitized.substring(0, maxLength)
                reasons.add(EventRecord.TRUNCATED_TO_MAX_LENGTH)
            }
        }

        // Step 3 – trim again after removal and truncation
        sanitized = sanitized.trim()

        // The original is kept untrimmed for error messages. The final trim may empty the name,
        // e.g. "   ".
        return IssueSorter(input, sanitized, reasons)
    }
}
