/*
 * Immutable screen state: whether loading runs and optional error text.
 */
package com.talvarex.evrorex.compose.base

data class UiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
