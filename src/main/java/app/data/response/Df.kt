/*
 * Serializable holder of three nullable Long fields, each null when absent from the input.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class Df(
    val n2: Long? = null,
    val n1: Long? = null,
    val n0: Long? = null
)
