package com.talvarex.evrorex.compose.presentation.familymember

/**
 * Function that ignores its argument and always returns null.
 */
object NoOpFunction : (Any?) -> Nothing? {
    /**
     * The return type Nothing? admits only null, whatever argument is passed.
     */
    override fun invoke(ignored: Any?): Nothing? = null
}
