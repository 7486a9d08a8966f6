package com.talvarex.evrorex.models

/** Saves the content preference that the parental control allows, checked against the PIN. */
data class SetContentPreferenceRequest(
    val userId: String,
    val pin: String,
    val contentPreference: Int,
)
