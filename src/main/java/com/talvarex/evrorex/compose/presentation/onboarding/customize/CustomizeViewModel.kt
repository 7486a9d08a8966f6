/*
 * A Hilt view model for the customize card that sends one analytics event and then stores an
 * onboarding preference.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.customize

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CustomizeViewModel @Inject constructor() : BaseViewModel() {

    // Logs the customize click and marks the language step of onboarding as required.
    fun trackLandingPage() {
        viewModelScope.launch {
            val eventData: HashMap<String, String?> = HashMap()
            eventData["Engagement"] = "HP - Customize Home"
            eventData["Page"] = "Home Page"
            eventData["Landing Page"] = "Onboarding - Category Page"

            eventTracker.trackEvent(eventData)
            // The flag is written only after trackEvent returns, so if trackEvent throws, the
            // preference stays unset.
            repository.prefs.putBoolean("is_onboarding_language_required",true)
        }
    }
}
