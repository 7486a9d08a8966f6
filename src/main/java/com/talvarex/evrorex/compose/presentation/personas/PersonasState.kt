/*
 * Immutable snapshot of the personas screen, holding fetched persona groups, loading and error
 * status, and saved selections.
 */
package com.talvarex.evrorex.compose.presentation.personas

data class PersonasState(
    val selectedPersonas: String? = null,
    val personaGroups: List<com.talvarex.evrorex.models.PersonaModelNew.Data> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val isFirstTime: Boolean = false,
    val selectedPersonaId: String? = null
)
