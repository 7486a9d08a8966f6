/*
 * Loads the languages offered for the user's store, merges them with the stored choice, and
 * publishes everything through one state flow that the screen collects. Creating the view model
 * sends a page-view event and then starts the load. The load sets the progress flag, calls the
 * repository, and then either fills the list and selection or sets a snackbar message. Saving
 * writes the choice to two preference keys, can push it to the CleverTap profile, and logs an
 * event. The other public methods each send one analytics event with fixed page properties.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.language

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.compose.components.LanguageErrorState
import com.talvarex.evrorex.data.remote.UiState
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class LanguageSelectViewModel() : BaseViewModel() {

    /**
     * A null categoryList means the list has not loaded yet or the load failed. A snack stays set
     * until resetState clears it.
     */
    data class LanguageSelectState(
        val categoryList: List<com.talvarex.evrorex.models.GetLanguages>? = null,
        val selectedLanguageId: Set<String> = setOf(),
        val progress: Boolean = false,
        val snack: LanguageErrorState? = null
    )

    private val mutableState = MutableStateFlow(LanguageSelectState())
    /**
     * Read-only view of mutableState, so the screen can observe the state but cannot change it.
     */
    val uiState: StateFlow<LanguageSelectState> = mutableState

    init {
        trackScreenView()
        loadLanguages()
    }

    private fun loadLanguages() {
        viewModelScope.launch {
            mutableState.update { it.copy( progress = true) }
            val param = HashMap<String, String>()
            // When the user details carry no store id, the request still sends "sid", with an
            // empty value.
            param["sid"] = repository.sessionStore.getUserDetails().storeID ?: ""
            val result = repository.getLanguageBasedOnCountry(param)
            if (result is UiState.Success) {
                // If nothing is stored, this read falls back to {"en"}. A stored empty set, or
                // null from the cast, is overwritten with {"en"} below.
                val alreadySelectedLanguage = repository.prefs.getStringSet(
                    "Set_Language", setOf("en")
                ) as Set<String>?
                if (alreadySelectedLanguage.isNullOrEmpty()) {
                    repository.prefs.putStringSet(
                        "Set_Language", setOf("en")
                    )
                }
                // The selection is the stored set plus "en", so "en" is always selected after a
                // successful load; for example, a stored {"hi"} becomes {"hi","en"}.
                mutableState.update {
                    it.copy(
                        categoryList = result.data as List<com.talvarex.evrorex.models.GetLanguages>?,
                        selectedLanguageId = alreadySelectedLanguage!!.plus(setOf("en")),
                        progress = false
                    )
                }
            } else if (result is UiState.Error) {
                // An error keeps any earlier list and only sets the message; a null error becomes
                // an empty string.
                mutableState.update {
                    it.copy(
                        snack = LanguageErrorState.MessageSnackbar(result.error ?: ""),
                        progress = false
                    )
                }
            }
        }
    }


    fun resetState() {
        viewModelScope.launch {
            mutableState.update { it.copy(snack = null) }
        }
    }

    fun trackCategorySelect(catName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String?>()
            properties["Engagement"] = "Language Select - ".plus(
                catName.capitalize(Locale.current)
            )
            properties["Page"] =
                "Onboarding - Language Page"
            properties["Landing Page"] = "NA"
            eventTracker.trackEvent(properties)
        }
    }

    /**
     * If set is null, null is written to both stories_lang and Set_Language.
     */
    fun saveLanguageSelection(set: Set<String>?, hideItem: Boolean = false) {
        println("setCVForLanguageSelectDone -> $set")
        viewModelScope.launch(Dispatchers.Main) {
            var langSet = set
            if (set != null) {
                // Any id containing "en" removes only the exact element "en". For example,
                // {"en","hi"} stores "hi" in stories_lang, and a set without "en" is stored
                // unchanged.
                for (languageId in set) {
                    if (languageId.contains("en")) {
                        langSet = langSet!!.minus("en")
                    }
                }
            }
            /*In set en will be removed*/
            repository.prefs.putStringValue(
                "stories_lang", langSet?.joinToString(",")
            )
            // Set_Language keeps the full set, including "en", unlike stories_lang.
            repository.prefs.putStringSet(
                "Set_Language", set
            )
            // Identity is updated only when the stored SET_IDENTITY value is not empty.
            if (!repository.prefs.getStringPref(
                        "SET_IDENTITY"
                    ).isNullOrEmpty()
            ) {
                // The pushed profile value is the full joined set, not the one with "en" removed.
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(repository.context)?.pushProfile(hashMapOf<String, Any?>(Pair("My Languages", set?.joinToString(","))))
            }
            // The completion event and the hide flag are written half a second after the
            // preferences, still on the main dispatcher.
            delay(500)
            println("EN removed in set -> ${langSet?.joinToString(",")}")
            val properties = HashMap<String, String?>()
            properties["Engagement"] =
                "Language Selection Done - ".plus(set?.joinToString(","))
            properties["Page"] = "Onboarding - Language Page"
            properties["Landing Page"] = "Onboarding - Language Page"
            eventTracker.trackEvent(properties)
            // SHOW_LANGUAGE_ITEM is only ever set to false here, and only when hideItem is true.
            if (hideItem) {
                repository.prefs.putBoolean(
                    "SHOW_LANGUAGE_ITEM",
                    false
                )
            }
        }
    }

    /**
     * Unlike the other events, the landing page is the onboarding page itself rather than "NA".
     */
    fun trackLanguageSkip() {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String?>()
            properties["Engagement"] = "Language Skip"
            properties["Page"] =
                "Onboarding - Language Page"
            properties["Landing Page"] =
                "Onboarding - Language Page"
            eventTracker.trackEvent(properties)
        }
    }

    /**
     * Mirrors trackCategorySelect; the name is capitalized with the current locale before it is
     * appended.
     */
    fun trackCategoryUnselect(catName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String?>()
            properties["Engagement"] = "Language Unselect - ".plus(
                catName.capitalize(Locale.current)
            )
            properties["Page"] =
                "Onboarding - Language Page"
            properties["Landing Page"] = "NA"
            eventTracker.trackEvent(properties)
        }
    }

    fun trackSeeAll() {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String?>()
            properties["Engagement"] = "Language See All"
            properties["Page"] =
                "Onboarding - Language Page"
            properties["Landing Page"] = "NA"
            eventTracker.trackEvent(properties)
        }
    }

    fun trackSeeLess() {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String?>()
            properties["Engagement"] = "Language See Less"
            properties["Page"] =
                "Onboarding - Language Page"
            properties["Landing Page"] = "NA"
            eventTracker.trackEvent(properties)
        }
    }

    /**
     * The page view goes through AppUtils with only the Page property, not through eventTracker.
     */
    private fun trackScreenView() {
        viewModelScope.launch(Dispatchers.IO) {
            val properties = HashMap<String, String>()
            properties["Page"] =
                "Onboarding - Language Page"
            com.talvarex.evrorex.utils.AppUtils.trackPageView(repository.context, properties)
        }
    }

}
