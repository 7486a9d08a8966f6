package app.config

/**
 * Templates of the errors the event validators report: a code and a message whose %s places take
 * the values handed to [getMessage], in order.
 */
enum class ValidationError(val code: Int, private val template: String) {
    EVENT_NAME_NULL(510, "Event Name is null"),
    EVENT_NAME_TOO_LONG(510, "Event name %s exceeds the limit of %s characters. Trimmed to %s"),
    EVENT_NAME_INVALID_CHARACTERS(510, "Event name %s contained invalid characters, which were removed: %s"),
    RESTRICTED_EVENT_NAME(513, "%s is a restricted event name. Last event aborted."),
    DISCARDED_EVENT_NAME(513, "%s is a discarded event name. Last event aborted."),
    CHARGED_EVENT_TOO_MANY_ITEMS(522, "Charged event contained more than 50 items.");

    fun getMessage(vararg values: String): String = String.format(template, *values)
}
