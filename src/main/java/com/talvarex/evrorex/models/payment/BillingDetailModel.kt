package com.talvarex.evrorex.models.payment

/** The place a postal code belongs to, used to fill the billing form. */
data class BillingDetailModel(
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
)
