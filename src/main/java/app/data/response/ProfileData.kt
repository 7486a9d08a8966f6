/*
 * Profile payload read through kotlinx.serialization; each field defaults to null, so keys missing
 * from the input stay null.
 */
package app.data.response

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The two Any fields are Contextual, so decoding needs a serializer for Any registered in the
 * format's serializers module.
 */
@Serializable
data class ProfileData(
    val theme: String? = null,
    val status: String? = null,
    val os: String? = null,
    val action: String? = null,
    val currency: String? = null,
    val appversion: Long? = null,
    val firstlaunch: String? = null,
    val version: String? = null,
    val storeid: String? = null,
    val paymentcountry: String? = null,
    val type: String? = null,
    val language: String? = null,
    val country: String? = null,
    val itp: String? = null,
    @Contextual
    val selectedinterests: Any? = null,
    @Contextual
    val mylanguages: Any? = null,
)
