/*
 * Serializable device and app details, such as OS and app versions, make, model and push token;
 * every field defaults to null, so decoding tolerates any missing key.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class PlatformInfo(
    val df: Df? = null,
    val ls: Long? = null,
    val pushToken: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null,
    val make: String? = null,
    val model: String? = null,
    val objectId: String? = null,
    val platform: String? = null,
)
