/*
 * Wraps a string in an inline class whose private constructor leaves only Enter and Exit, each
 * printed by name.
 */
package app.state

@JvmInline
value class TransitionType private constructor(private val value: String) {
    companion object {
        val Enter = TransitionType("Enter")

        val Exit = TransitionType("Exit")
    }

    override fun toString(): String {
        return value
    }
}
