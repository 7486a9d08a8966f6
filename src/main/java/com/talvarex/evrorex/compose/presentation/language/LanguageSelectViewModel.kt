/*
 * Backs a language picker used both in onboarding and in settings. fetchLanguages loads the
 * languages for the user's store into languageList, whose GetLanguages rows carry an isSelected
 * flag. It then publishes that list and selectedIds through uiState. applyLanguageFilter and
 * deselectLanguages rewrite those flags and ids afterwards, so they rely on a completed fetch.
 * storeSelection persists the chosen codes to prefs, and the track* methods only send analytics
 * events on background dispatchers.
 */
package com.talvarex.evrorex.compose.presentation.language

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.utils.AppUtils
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LanguageSelectViewModel : BaseViewModel() {

    /**
     * categoryList stays null until the first successful fetch. progress is true only while
     * fetchLanguages is waiting on the repository.
     */
    data class LanguageSelectState(
        val categoryList: ArrayList<GetLanguages>? = null,
        val selectedLanguageIds: Set<String> = setOf(),
        val progress: Boolean = false
    )

    /**
     * Written only by fetchLanguages and deselectLanguages.
     */
    private val _uiState = MutableStateFlow(LanguageSelectState())
    val uiState: StateFlow<LanguageSelectState> = _uiState
    private val _pendingLanguages = MutableStateFlow<List<GetLanguages>>(emptyList())
    private val pendingLanguages: StateFlow<List<GetLanguages>> = _pendingLanguages
    private val _selectedLanguages = MutableStateFlow<List<GetLanguages>>(emptyList())
    /**
     * Set only by applyLanguageFilter, which also reads it as the previous selection to work out
     * which codes were removed.
     */
    val selectedLanguages: StateFlow<List<GetLanguages>> = _selectedLanguages
    private val selectionCount = mutableIntStateOf(0)
    /**
     * Cleared and refilled in place, and also reassigned by the mapping steps. Published
     * categoryList copies are new ArrayLists holding the same GetLanguages objects, so later
     * isSelected changes show through them.
     */
    private val languageList = MutableStateFlow<MutableList<GetLanguages>>(arrayListOf())
    private val selectedIds = MutableStateFlow<Set<String>>(mutableSetOf())


    /**
     * Used as the joinToString transform in applyLanguageFilter.
     */
    private fun toLanguageCode(lang: GetLanguages): CharSequence = lang.lang_code

    init {
        trackPageView()
    }

    /**
     * Replaces selectedIds with the codes stored under store_language and flags matching rows. The
     * mag_lang='All' token becomes "all", the code of the settings "All" row. For example
     * "mag_lang='All',hi" yields {"all","hi"}.
     */
    private fun loadStoredSelection() {
        val stored = repository.prefs.getStringWithDefault("store_language", "")
        val ids = stored
            .replace("mag_lang='All'", "all")
            .split(",")

        selectedIds.update { ids.toMutableSet() }

        languageList.value = languageList.value.map {
            it.apply { isSelected = selectedIds.value.contains(it.lang_code) }
        }.toMutableList()
    }

    private fun trackPageView() {
        viewModelScope.launch(Dispatchers.Default) {
            val keyMap = HashMap<String, String>()
            keyMap["Page"] = "Onboarding - Language Page"
            com.talvarex.evrorex.utils.AppUtils.trackPageView(repository.context, keyMap)
        }
    }

    /**
     * Persists two views of the selection: stories_lang without "en", and Set_Language with the
     * full set. It then pushes the profile, waits 500 ms, logs the event and finally applies the
     * hide flag, all on IO.
     */
    fun storeSelection(ids: Set<String>?, hide: Boolean = false) {
        println("setCVForLanguageSelectDone -> $ids")
        viewModelScope.launch(Dispatchers.IO) {
            // "en" is dropped only as an exact element, once any id contains "en". For example
            // {"en","hi"} gives stories_lang "hi". A null ids skips the loop and the write
            // receives null.
            var removeEn = ids
            ids?.forEach {
                if (it.contains("en")) {
                    removeEn = removeEn!!.minus("en")
                }
            }
            repository.prefs.putStringValue(
                "stories_lang",
                removeEn?.joinToString(separator = ",")
            )
            repository.prefs.putStringSet("Set_Language", ids)
            // The profile is pushed only when the stored SET_IDENTITY value is not empty.
            if (!repository.prefs.getStringPref("SET_IDENTITY").isNullOrEmpty()) {
                println("--- Profile Pushed ---")
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(repository.context)?.pushProfile(hashMapOf<String, Any?>("My Languages" to ids?.toList()))
            }
            delay(500)
            println("EN removed in set -> ${removeEn?.joinToString(separator = ",")}")
            val trackingParams = HashMap<String, String?>()
            trackingParams["Engagement"] = "Language Selection Done - ${
                ids?.joinToString(separator = ",")
            }"
            trackingParams["Page"] = "Onboarding - Language Page"
            trackingParams["Landing Page"] = "Onboarding - Language Page"
            eventTracker.trackEvent(trackingParams)
            // This only ever sets SHOW_LANGUAGE_ITEM to false; nothing here sets it back to true.
            if (hide) {
                repository.prefs.putBoolean(
                    "SHOW_LANGUAGE_ITEM",
                    false
                )
            }
        }
    }

    fun trackSkip() {
        viewModelScope.launch(Dispatchers.Default) {
            val trackingParams = HashMap<String, String?>()

            trackingParams["Engagement"] = "Language Skip"
            trackingParams["Page"] = "Onboarding - Language Page"
            trackingParams["Landing Page"] = "Onboarding - Language Page"
            eventTracker.trackEvent(trackingParams)
        }
    }

    /**
     * The name is capitalized with the current locale, so "hindi" is reported as "Language
     * Unselect - Hindi".
     */
    fun trackCategoryUnselect(catName: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val trackingParams = HashMap<String, String?>()

            trackingParams["Engagement"] = "Language Unselect - ${
                catName.capitalize(Locale.current)
            }"
            trackingParams["Page"] = "Onboarding - Language Page"
            trackingParams["Landing Page"] = "NA"
            eventTracker.trackEvent(trackingParams)
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the tracking methods.
     */
    fun applyLanguageFilter(ids: Set<String>, context: Context) {
        val newIds = ids.toMutableSet()
        val oldIds = _selectedLanguages.value.map { it.lang_code }.toSet()
        val selectedLanguages = languageList.value.filter { it.isSelected }
        // With three or more languages already selected, only proceed if the new set keeps one of them
        if (selectedLanguages.size >= 3) {
            when {
                selectedLanguages.isEmpty() -> return
                !selectedLanguages.any { newIds.contains(it.lang_code) } -> return
            }
        }
        // Each row's flag becomes membership in newIds. Codes in ids that have no row are simply
        // not selected.
        languageList.value = languageList.value.map { lang ->
            lang.apply { lang.isSelected = newIds.contains(lang.lang_code) }
        }.toMutableList()
        _selectedLanguages.value = languageList.value.filter { it.isSelected }
        val newString = _selectedLanguages.value.joinToString(",", transform = ::toLanguageCode)
        // For example old {en,hi} and new {hi,ta} give removedIds {en}, which is reported before
        // the select event.
        val removedIds = oldIds.minus(_selectedLanguages.value.map { it.lang_code }.toSet())

        if (removedIds.isNotEmpty()) {
            val oldString = removedIds.joinToString(",")
            val trackingParams = HashMap<String, String>()
            trackingParams["OS"] = "Android"
            trackingParams["Landing Page"] = "NA"
            trackingParams["Engagement"] = "Filter Language - Unselect - $oldString"
            trackingParams["Page"] = "SP - Filter Language"
            AppUtils.trackEngagement(context, trackingParams)
        }
        // The select event is sent on every call that gets this far, even when the selection did
        // not change.
        val trackingParams = HashMap<String, String>()
        trackingParams["OS"] = "Android"
        trackingParams["Landing Page"] = "NA"
        trackingParams["Engagement"] = "Filter Language - Select - $newString"
        trackingParams["Page"] = "SP - Filter Language"
        AppUtils.trackEngagement(context, trackingParams)
    }

    /**
     * Runs on the viewModelScope's default dispatcher and requests languages for the session's
     * storeID under the "sid" key.
     */
    fun fetchLanguages(fromSettings: Boolean, context: Context) {
        viewModelScope.launch {
            _uiState.update { it.copy(progress = true) }

            val id = repository.sessionStore.getUserDetails().storeID
            val result = repository.getLanguageBasedOnCountry(
                hashMapOf(Pair("sid", id))
            )
            when (result) {
                is UiState.Success -> {

                    // Onboarding reads the saved set, defaulting to {"en"}. Settings starts from
                    // an empty set instead.
                    val sl: Set<String>? = if (!fromSettings) repository.prefs.getStringSet(
                        "Set_Language",
                        setOf("en")
                    ) as Set<String>? else {
                        setOf()
                    }
                    // A stored but empty set is replaced with {"en"} in prefs, but sl itself keeps
                    // the value that was read.
                    if (sl.isNullOrEmpty() && !fromSettings) {
                        repository.prefs.putStringSet(
                            "Set_Language",
                            setOf("en")
                        )
                    }
                    // A null result.data leaves the list empty.
                    languageList.value.clear()
                    (result.data as List<GetLanguages>?)?.toCollection(ArrayList())?.let { languageList.value.addAll(it) }
                    if (fromSettings) {
                        // The "All" row goes in at index 0 in settings mode only. It copies
                        // store_id from the first fetched language, so it is added only when the
                        // response holds at least one entry.
                        if (languageList.value.isNotEmpty()) languageList.value.add(
                            0,
                            GetLanguages(
                                "All",
                                "all",
                                "0",
                                "All",
                                "All",
                                true,
                                languageList.value[0].store_id,
                                ""
                            )
                        )
                        // Only settings mode restores flags from store_language and runs them
                        // through applyLanguageFilter. Onboarding publishes the rows with the
                        // flags they arrived with.
                        loadStoredSelection()
                        selectedIds.value.plus(sl!!)
                        applyLanguageFilter(selectedIds.value, context)
                    }
                    _uiState.update {
                        it.copy(
                            categoryList = languageList.value.toCollection(ArrayList()),
                            selectedLanguageIds = selectedIds.value,
                            progress = false
                        )
                    }
                }

                is UiState.Error -> {
                    // Only progress is cleared; any previously published categoryList and ids are
                    // kept.
                    _uiState.update { it.copy(progress = false) }
                    println("Err : ${result.error}")
                }

                else -> {}
            }
        }
    }

    /**
     * Mirrors trackCategoryUnselect but reports a select event.
     */
    fun trackCategorySelect(catName: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val trackingParams = HashMap<String, String?>()

            trackingParams["Engagement"] = "Language Select - ${
                catName.capitalize(Locale.current)
            }"
            trackingParams["Page"] = "Onboarding - Language Page"
            trackingParams["Landing Page"] = "NA"
            eventTracker.trackEvent(trackingParams)
        }
    }

    /**
     * For each code in langId, it removes the code from selectedIds and clears the matching row
     * flag. It then adds all of ids back and publishes the state, so uiState is emitted once per
     * element. An empty langId changes and publishes nothing.
     */
    fun deselectLanguages(langId: Set<String>, ids: Set<String>?) {
        langId.forEach { id ->
            selectedIds.update { it.toMutableSet().apply { remove(id) } }
            languageList.value = languageList.value.map { lang ->
                if (lang.lang_code == id) {
                    lang.isSelected = false
                }
                return@map lang
            }.toMutableList()
            ids?.let { idSet -> selectedIds.update { it.toMutableSet().apply { addAll(idSet) } } }
            _uiState.update {
                it.copy(
                    categoryList = languageList.value.toCollection(ArrayList()),
                    selectedLanguageIds = selectedIds.value,
                    progress = false
                )
            }
        }
    }

}
