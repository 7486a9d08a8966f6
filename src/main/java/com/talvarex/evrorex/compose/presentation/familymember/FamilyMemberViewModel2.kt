/*
 * Runs the add-family-member request and exposes its progress as a state flow that screens
 * observe. addFamilyMember sets Loading, reads the stored user's details, calls the repository and
 * maps the callback's result into state. Thrown exceptions become Error. trackFamilyPlanPage
 * separately sends a fixed analytics event.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FamilyMemberViewModel2:BaseViewModel() {
    /**
     * Starts as null, meaning no request has been made yet. Only this class writes it, and the
     * public view is read-only.
     */
    private val mutableState = MutableStateFlow<UiState?>(null)
    val state: StateFlow<UiState?> = mutableState

    fun addFamilyMember(
        emailId: String,
        device: String,
        androidId: String,
        ageRating: String,
        name: String
    ) {

        viewModelScope.launch {
            try {
                mutableState.update { UiState.Loading }
                // With no stored user, both ids fall back to empty strings and the country to
                // "US", and the request is still sent.
                val userId = repository.sessionStore.getUserDetails()?.userID ?: ""
                val userCountryCode = repository.sessionStore.getUserDetails()?.country_Code ?: "US"
                val uuId = repository.sessionStore.getUserDetails()?.uuID ?: ""
                val platform = "Android"
                repository.insertFamilyMember(
                    userId,
                    emailId,
                    androidId,
                    device,
                    platform,
                    userCountryCode,
                    ageRating,
                    name,
                    uuId
                ) {
                    // Only Success and Error change state. Any other result from the callback is
                    // ignored, so the state stays Loading.
                    when (it) {
                        is UiState.Success -> {
                            mutableState.update { _ -> UiState.Success(it.data!!) }
                        }

                        is UiState.Error -> {
                            mutableState.update { _ -> UiState.Error(it.error) }
                        }

                        else -> {

                        }
                    }
                }

            } catch (e: Exception) {
                // An exception with no message yields an Error with an empty string.
                mutableState.update { UiState.Error(e.message ?: "") }
            }

        }
    }

    fun trackFamilyPlanPage() {
        viewModelScope.launch {
            val eventData = hashMapOf<String, String?>(
                "OS" to "Android",
                "Landing Page" to "Family Plan Page",
                "Engagement" to "SP - Family Plan - Add",
                "Page" to "Settings Page",
            )
            eventTracker.trackEvent(eventData)
        }
    }
}
