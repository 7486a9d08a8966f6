package com.talvarex.evrorex.models

data class CscConfig(
    val delayMillis: Long = 3000 // Default to 3 seconds
)
