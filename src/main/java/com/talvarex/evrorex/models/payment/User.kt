/*
 * Holds a payment user's profile as immutable, all-nullable values, each defaulting to null, that
 * Android can pass in a Parcel.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code from the constructor properties alone.
 */
@Parcelize
data class User(
    val lastName: String? = null,
    val country: Int? = null,
    val lib: Int? = null,
    val city: String? = null,
    val postalCode: String? = null,
    val telephone: String? = null,
    val type: Int? = null,
    val userId: Int? = null,
    val firstName: String? = null,
    val emailHashed: String? = null,
    val state: String? = null,
    val udid: String? = null,
    val uniqueId: String? = null,
    val email: String? = null,
    val status: Int? = null
) : Parcelable
