/*
 * Base ViewModel that holds a UiState flow and Koin-injected services shared by its subclasses.
 * Subclasses call setLoading and reset to drive the state that BaseScreen renders. On creation it
 * opens the repository's database session when that session is closed, and any failure is reported
 * as an error message.
 */
package com.talvarex.evrorex.compose.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.data.remote.RepositoryImp
import com.talvarex.evrorex.utils.EventTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import services.ApplicationContextProvider
import services.ContextService

open class BaseViewModel : ViewModel(), KoinComponent {

    /**
     * Only this class writes the state; screens read it through the read-only stateFlow below.
     */
    private val state = MutableStateFlow(UiState())
    val stateFlow: StateFlow<UiState> = state

    /**
     * Koin's inject is lazy, so each service is resolved on first access, here first in the init
     * coroutine.
     */
    val repository: RepositoryImp by inject()
    val contextProvider: ApplicationContextProvider by inject()
    val apiClient: MagazineApiClient by inject()
    val contextService: ContextService by inject()

    /** Sends the screens' analytics events. */
    val eventTracker = EventTracker()

    /**
     * Makes sure the repository's database session is open.
     */
    init {
        // Runs asynchronously; a failed open is printed and reported in the state, so construction never fails on it.
        viewModelScope.launch {
            try {
                if (!repository.sessionStore.getDatabase().isOpen())
                    repository.sessionStore.openDatabase()
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Falls back to toString when the exception has no message, so the state always
                // gets non-null text for the snackbar.
                state.update { it.copy(errorMessage = ex.message ?: ex.toString()) }
            }
        }
    }

    protected fun reset() {
        // Passing only false also leaves errorMessage at its null default, so this clears both
        // loading and any error.
        state.value = UiState(false)
    }

    protected fun setLoading() {
        // Only the loading flag changes; an existing errorMessage is kept.
        state.update { it.copy(isLoading = true) }
    }
}
