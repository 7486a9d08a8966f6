package com.talvarex.evrorex.compose.presentation.personas

/**
 * Immutable screen state; the view model replaces it with copy on each change.
 */
data class PersonasState(
    val selectedPersonas: String? = null,
    val personaGroups: List<Any> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val isFirstTime: Boolean = false,
    val selectedPersonaId: String? = null
)
