package app.config

object ErrorFactory {
    /**
     * Creates a typed [ErrorResult] from a [ValidationError] template.
     */
    @JvmStatic
    fun createError(error: ValidationError, vararg values: String): ErrorResult =
        ErrorResult().apply {
            code = error.code
            // values are spread into getMessage in the order given.
            message = error.getMessage(*values)
        }
}
