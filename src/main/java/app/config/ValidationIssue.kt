package app.config

/** One error found by a validator: the code and the filled-in message of its [ValidationError]. */
class ValidationIssue {
    var code: Int = 0
    var message: String = ""

    override fun toString(): String = "$code: $message"
}

/** What [ErrorFactory] builds. */
typealias ErrorResult = ValidationIssue
