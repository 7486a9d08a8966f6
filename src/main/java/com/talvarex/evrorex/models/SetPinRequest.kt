package com.talvarex.evrorex.models

/** Sets the parental-control PIN; confirmPin repeats it. */
data class SetPinRequest(
    val userId: String,
    val pin: String,
    val confirmPin: String,
)
