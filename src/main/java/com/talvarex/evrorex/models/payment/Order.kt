package com.talvarex.evrorex.models.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A cart order and its payment state, as the order status call returns it. */
@Parcelize
data class Order(
    val id: Int? = null,
    val userId: Int? = null,
    val usrKey: String? = null,
    val transId: String? = null,
    val totalAmount: String? = null,
    val status: Int? = null,
    val errorText: String? = null,
    val utmSource: String? = null,
    val itemName: String? = null,
    val isTrial: String? = null,
    val country: String? = null,
    val sku: String? = null,
    val addedDate: Long? = null,
    val paid: Boolean? = null,
    val orderType: Int? = null,
    val error: String? = null,
    val errorCode: String? = null,
    val showError: Boolean? = null,
) : Parcelable
