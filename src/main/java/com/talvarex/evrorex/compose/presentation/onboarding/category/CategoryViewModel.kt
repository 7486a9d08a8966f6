/*
 * Backs the onboarding category screen. On creation it starts fetching the category list, logs a
 * page view and copies onboarding and notification flags from prefs into one CategoryState, which
 * the screen reads as a StateFlow. Select, unselect and skip calls only send analytics events and
 * leave the state untouched. saveCategories stores the chosen names, then tracks completion and
 * runs the caller's callback.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.category

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.compose.components.LanguageErrorState
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.utils.AppUtils
import androidx.compose.ui.text.capitalize
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.Locale

class CategoryViewModel : BaseViewModel() {
    /**
     * categoryList stays null until a load succeeds, and selectedCategory is filled from the saved
     * "Set_Category" set only on that path. snack holds an error message until clearSelection sets
     * it back to null.
     */
    data class CategoryState(
        val categoryList: List<Category>? = null,
        val selectedCategory: List<String> = emptyList(),
        var progress: Boolean = false,
        val isFirstTimeRemoteConfig: Boolean = false,
        val isFirstTime: Boolean = false,
        val enableNotificationPrompt: Int = 0,
        val permissionUtils: String = "pending",
        val snack: LanguageErrorState? = null,
    )

    private val mutableState = MutableStateFlow(CategoryState())
    /**
     * Exposes the same flow typed as StateFlow, so callers can read it but not write to it.
     */
    val state: StateFlow<CategoryState> = mutableState

    /**
     * loadCategories and trackPageView each launch their own coroutine, so the prefs read below
     * runs alongside them. Its update copies the current value, so it keeps any category fields
     * the load has already written.
     */
    init {
        loadCategories()
        trackPageView()
        viewModelScope.launch {
            // These log lines read the same prefs keys again, separately from the values stored
            // below.
            AppUtils.logMessage("isFirstTime -> " + repository.prefs.getBooleanDefaultFalse("is_onboarding_language_required"))
            AppUtils.logMessage("isFirstTime 2 -> " + repository.prefs.getBooleanDefaultFalse("APP_FIRST_TIME"))
            mutableState.update {
                it.copy(
                    isFirstTimeRemoteConfig = repository.prefs.getBooleanDefaultFalse("is_onboarding_language_required"),
                    isFirstTime = repository.prefs.getBooleanDefaultFalse("APP_FIRST_TIME"),
                    enableNotificationPrompt = repository.prefs.getInt("enableNotificationPrompt"),
                    permissionUtils = repository.prefs.getStringOrEmpty("POST_NOTIFICATION_PERMISSION_STATUS")
                )
            }
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            // progress is cleared in both the Success and Error branches; any other response
            // leaves it true.
            mutableState.update { it.copy(progress = true) }
            // Query for the request: lang is the device language code (for example "en"), p is
            // fixed at "2", and sid is the store ID from the session.
            var map: HashMap<String, String> = hashMapOf()
            map["lang"] = Locale.getDefault().language
            map["p"] = "2"
            map["sid"] = repository.sessionStore.getUserDetails().storeID
            when (val response = repository.getCategories(
                map
            )) {
                is UiState.Success -> {
                    // The response data is cast to List<Category>? without a check. Names saved
                    // earlier are mapped to strings so that they show as already selected.
                    mutableState.update {
                        it.copy(
                            categoryList = response.data as List<Category>?,
                            selectedCategory = repository.prefs.getStringSet("Set_Category", emptySet<String>()).map { it.toString() },
                            progress = false
                        )
                    }
                }

                is UiState.Error -> {
                    mutableState.update {
                        it.copy(
                            progress = false,
                            snack = LanguageErrorState.MessageSnackbar(response.error.orEmpty())
                        )
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Sends a "user_signals" event for the "home" section, with signal_status "1" when allowed and
     * "0" otherwise.
     */
    private fun sendNotificationSignal(isAllowed: Boolean) {
        viewModelScope.launch {
            val signals = mapOf(
                "signal_type" to "notification",
                "signal_status" to if (isAllowed) "1" else "0",
                "section" to "home"
            )

            com.talvarex.evrorex.utils.trackUserEvent(
                repository.context,
                "user_signals",
                repository.sessionStore.getUserDetails(),
                null,
                repository.prefs.getEventSection(),
                signals,
                true
            )
        }
    }

    private fun trackPageView() {
        viewModelScope.launch {
            val eventMap: HashMap<String, String> = hashMapOf()
            eventMap["Page"] = "Onboarding - Category Page"
            com.talvarex.evrorex.utils.AppUtils.trackPageView(repository.context, eventMap)
        }
    }

    /**
     * The engagement event is tracked first. The signal then goes out in a separate coroutine.
     */
    fun onNotificationAllowed() {
        viewModelScope.launch {
            val engagementEvent: HashMap<String, String?> = hashMapOf()
            engagementEvent["Engagement"] = "Allow"
            engagementEvent["Page"] = "Notification Alert"
            engagementEvent["Landing Page"] = "NA"
            eventTracker.trackEvent(engagementEvent)
            sendNotificationSignal(true)
        }
    }

    fun onNotificationDisallowed() {
        viewModelScope.launch {
            val engagementEvent: HashMap<String, String?> = hashMapOf()
            engagementEvent["Engagement"] = "Disallow"
            engagementEvent["Page"] = "Notification Alert"
            engagementEvent["Landing Page"] = "NA"
            eventTracker.trackEvent(engagementEvent)
            sendNotificationSignal(false)
        }
    }

    fun clearSelection() {
        viewModelScope.launch {
            mutableState.update {
                it.copy(snack = null)
            }
        }
    }

    /**
     * Only tracks an event and does not change selectedCategory. For example, "sports" becomes
     * "Category Select - Sports", capitalized with the current locale.
     */
    fun selectCategory(catName: String) {
        viewModelScope.launch {
            val eventMap: HashMap<String, String?> = hashMapOf()
            eventMap["Engagement"] =
                "Category Select - " + catName.capitalize(androidx.compose.ui.text.intl.Locale.current)
            eventMap["Page"] = "Onboarding - Category Page"
            eventMap["Landing Page"] = "NA"
            eventTracker.trackEvent(eventMap)
        }
    }

    fun unselectCategory(catName: String) {
        viewModelScope.launch {
            val eventMap: HashMap<String, String?> = hashMapOf()
            eventMap["Engagement"] =
                "Category Unselect - " + catName.capitalize(androidx.compose.ui.text.intl.Locale.current)
            eventMap["Page"] = "Onboarding - Category Page"
            eventMap["Landing Page"] = "NA"
            eventTracker.trackEvent(eventMap)
        }
    }

    /**
     * set may be null; it is written to prefs as is, and the joined strings below then read
     * "null". A set {"news","sports"} joins to "news,sports" in the set's iteration order.
     */
    fun saveCategories(set: Set<String>?, callback: () -> Unit) {
        viewModelScope.launch {
            repository.prefs.putStringSet(
                "Set_Category",
                set
            )
            // put as profile, only once an identity has been stored
            if (!repository.prefs.getStringOrEmpty("SET_IDENTITY").isNullOrEmpty()) {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(repository.context)?.pushProfile(hashMapOf<String, Any?>("Selected Interests" to set?.joinToString(separator = ",")))
                println("Profile Called ${set?.toList()}")
            }
            // The two 500 ms waits put about one second between saving and the callback. If the
            // view model is cleared first, the scope is cancelled and the callback never runs.
            delay(500)
            val map = HashMap<String, String?>()
            map["Engagement"] =
                "Category Selection Done - " + set?.joinToString(separator = ",")
            map["Page"] = "Onboarding - Category Page"
            map["Landing Page"] = "Onboarding - Language Page"
            eventTracker.trackEvent(map)
            delay(500)
            callback.invoke()
        }
    }

    /**
     * Only tracks the skip event; no selection is saved.
     */
    fun onCategorySkipped() {
        viewModelScope.launch {
            val eventMap: HashMap<String, String?> = hashMapOf()
            eventMap["Engagement"] = "Category Skip"
            eventMap["Page"] = "Onboarding - Category Page"
            eventMap["Landing Page"] = "Onboarding - Language Page"
            eventTracker.trackEvent(eventMap)
        }
    }
}
