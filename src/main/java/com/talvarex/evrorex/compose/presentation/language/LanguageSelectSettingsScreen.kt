/*
 * Shows a searchable language list and stores the user's choice, working in two modes picked by
 * fromSettings. The view model supplies uiState, whose category list feeds the list, and whose
 * selected ids seed a local selection set. Each tap in the list comes back through a callback that
 * edits that set. In settings mode the callback applies the filter on every tap, and Done saves
 * the choice and closes the host Activity with a result. In the other mode the list's own set is
 * taken as is, and Done or Skip hand control back through onClick. saveLanguagePreferences turns
 * the chosen codes into the "fav_language" and "store_language" preference strings.
 */
package com.talvarex.evrorex.compose.presentation.language

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DescriptionText
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.SearchBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.mTopAppBar
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs

@Composable
fun LanguageSelectSettingsScreen(
    viewModel: LanguageSelectViewModel = viewModel(),
    navHostController: NavHostController,
    isMultiSelect: Boolean = false,
    fromSettings: Boolean = false,
    onClick: () -> Unit,
    showHeader: Boolean
) {

    // Recomposes whenever the view model publishes a new UI state, so the list, selection seed and
    // progress all follow it.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on the view model's selected ids, so local edits are thrown away and re-seeded
    // whenever those ids change; between such changes the taps below edit only this local set.
    val selectedLang = remember(uiState.selectedLanguageIds) {
        mutableStateOf<Set<String>>(uiState.selectedLanguageIds.toSet())
    }

    // rememberSaveable keeps the typed query across configuration changes, unlike the selection
    // set above, which uses plain remember.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    viewModel.selectedLanguages.collectAsState()
    val context = LocalContext.current
    // Tells the list whether the three-language cap is hit; every branch of the tap callback
    // resets or recomputes it.
    val maxLanguagesReached = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.background(color = MaterialTheme.colorScheme.background),
    ) {
        // The Unit key runs the fetch once when this composable enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            viewModel.fetchLanguages(fromSettings, context)
        }

        Column(
            modifier = Modifier.background(color = MaterialTheme.colorScheme.surface),
        ) {

            Column(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp)
                    .weight(1f),
            ) {
                if (showHeader) {
                    mTopAppBar(
                        stringResource(R.string.select_language),
                        null,
                        navHostController,
                        mapOf(
                            "OS" to "Android",
                            "Landing Page" to "Settings Page",
                            "Engagement" to "Filter Language - Back",
                            "Page" to "SP - Filter Language"
                        )
                    )

                } else {
                    TextHindSemiBold(
                        text = stringResource(R.string.select_language),
                        modifier = Modifier
                            .fillMaxWidth(),
                        fontSize = 26.sp,
                    )

                }
                SearchBar(
                    value = searchQuery,
                    onValueChange = {
                        searchQuery = it
                    },
                    placeholder = stringResource(R.string.search_your_language)
                )

                SpacerH10()

                Column(
                    modifier = Modifier
                        .weight(1f)
                ) {


                    // While the category list is null nothing is drawn here; once loaded, it is
                    // sorted by _lang before being handed to the list.
                    uiState.categoryList?.let { categoryList ->
                        val sortedList = categoryList.sortedBy { it._lang }

                        ListScreenSettingsLanguage(
                            showHeader,
                            sortedList,

                            selectedList = selectedLang.value.toList(),

                            query = searchQuery,
                            maxLanguagesReached.value,
                            fromSettings = fromSettings,

                            ) { newlyselectedLangCode,
                                langCode, isLimitedReached, unselectlang ->

                            maxLanguagesReached.value = isLimitedReached


                            // Settings mode ignores most of what the list reports and rebuilds the
                            // selection itself from the tapped language, keeping "all" exclusive
                            // of real codes.
                            if (fromSettings) {
                                // A null langCode skips all toggling, but the filter below is
                                // still applied with the unchanged set.
                                if (langCode!=null) {
                                    if (langCode?.lang_code == "all") {


                                        // Tapping "all" toggles it: if present it is removed,
                                        // leaving any other codes; if absent the set becomes just
                                        // {"all"}, dropping every other code.
                                        if (selectedLang.value.contains("all")) {

                                            selectedLang.value -= "all"
                                            maxLanguagesReached.value = false
                                        } else {

                                            selectedLang.value = setOf("all")
                                            maxLanguagesReached.value = false
                                        }
                                    } else {


                                        // Picking a real language first drops "all" both locally
                                        // and in the view model, so "all" and specific codes never
                                        // stay selected together.
                                        if (selectedLang.value.contains("all")) {

                                            selectedLang.value -= "all"
                                            viewModel.deselectLanguages(setOf("all"), newlyselectedLangCode - "all")
                                            maxLanguagesReached.value = false
                                        }


                                        // A second tap on an already selected code removes it and
                                        // always clears the cap flag.
                                        if (selectedLang.value.contains(langCode.lang_code)) {

                                            selectedLang.value -= langCode.lang_code
                                            maxLanguagesReached.value = false
                                        } else {

                                            // The cap counts codes other than "all". With {a, b}
                                            // selected, adding c gives a count of 3 and sets the
                                            // flag; with {a, b, c}, tapping d leaves the set
                                            // unchanged and shows the toast.
                                            if (selectedLang.value.count { it != "all" } < 3) {

                                                selectedLang.value += langCode.lang_code

                                                maxLanguagesReached.value = selectedLang.value.count { it != "all" } == 3
                                            } else {

                                                maxLanguagesReached.value = true

                                                Toast.makeText(context, "You can select only 3 languages", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                }


                                // Runs after every settings-mode tap, so the filter follows the
                                // selection live before Done is pressed.
                                viewModel.applyLanguageFilter(selectedLang.value, context)

                            } else{

                                // Outside settings the list's own set replaces the local one, so
                                // no cap or "all" rule is applied here.
                                selectedLang.value = newlyselectedLangCode

                                // Each callback may report a newly selected language, an
                                // unselected one, both or neither; each reported one is tracked by
                                // its display name.
                                langCode?.let {
                                    viewModel.trackCategorySelect(it.display_name)
                                }

                                unselectlang?.let {
                                    viewModel.trackCategoryUnselect(it.display_name)
                                }


                            }


                        }
                        
                    }
                }

            }


            Column(
                modifier = Modifier

                    .padding(horizontal = 20.dp)
                    .background(color = MaterialTheme.colorScheme.surface)
                    .background(color = MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // Only the first three codes of the set are saved to preferences, while
                // storeSelection receives the whole set.
                filledButton(
                    text = stringResource(R.string.done_txt),
                    onClick = {
                        val top3Languages = selectedLang.value.take(3).toSet() // Limit to top 3
                        saveLanguagePreferences(context,top3Languages,uiState.categoryList ?: arrayListOf())
                        viewModel.storeSelection(selectedLang.value)
                        if (fromSettings) {
                            // In settings mode, the click also logs an engagement event and
                            // finishes the host Activity with a result code. This cast requires
                            // that the Compose context is the Activity.
                            saveLanguagePreferences(context,top3Languages,uiState.categoryList ?: arrayListOf())
                            val map = HashMap<String, String>()
                            map["OS"] = "Android"
                            map["Landing Page"] = "Settings Page"
                            map["Engagement"] = "Filter Language - Save"
                            map["Page"] = "SP - Filter Language"
                            AppUtils.trackEngagement(context, map)
                            (context as Activity).setResult(116,
                                Intent()
                            )

                            (context as Activity).finish()
                        }else{
                            viewModel.storeSelection(selectedLang.value)
                            onClick()

                        }

                    }
                )



                SpacerH10()

                // Skip is offered only outside settings, and it leaves without saving anything.
                if (!fromSettings) {

                    DescriptionText(
                        text = stringResource(R.string.skip),
                        fontSize = 22.sp,
                        modifier = Modifier
                            .clickableWithoutRipple {
                                viewModel.trackSkip()
                                onClick()
                            },
                    )
                }

                SpacerH10()

            }
        }


        // Placed after the content column so it draws below it, using the progress value from the
        // view model state.
        MProgressBar(uiState.progress)
    }

}

/**
 * Writes two preferences. "store_language" becomes the matched codes joined by commas, in
 * category-list order, not in selection order. "fav_language" becomes those codes appended one
 * after another. Example: the selection {en, hi} with a list ordered [hi, en, ta] stores "hi,en".
 * If the selection is empty or matches no list entry, "fav_language" is copied from
 * "store_language_first_time" and "store_language" is set to empty.
 */
fun saveLanguagePreferences(
    context: Context,
    selectLangSet: Set<String>,
    selectedLangList: ArrayList<GetLanguages>
) {
    // The cap is applied again here, so a caller passing more than three codes still has only the
    // first three saved.
    val maxSelections = 3
    val limitedSelection =
        selectLangSet.take(maxSelections)

    if (limitedSelection.isNotEmpty()) {
        // Process selected languages
        val langstr = StringBuffer(200)
        val langId = StringBuffer()
        // Walking the category list rather than the selection means a code with no entry in the
        // list is dropped silently.
        for (data in selectedLangList) {
            val langCode = data.lang_code
            if (limitedSelection.contains(langCode)) {
                langstr.append(langCode)
                langId.append(
                    "$langCode,"
                )
            }
        }
        // An empty result here means no selected code matched the list. The marker string then
        // routes the flow to the first-time fallback below.
        val selectedLangsstr: String = if (langstr.isNotEmpty()) {
            langstr.toString()
        } else {
            "mag_lang='All'"
        }
        if (selectedLangsstr == "mag_lang='All'") {
            UserPrefs.getInstance(context)
                .putStringValue(
                    "fav_language",
                    UserPrefs.getInstance(context)
                        .getStringPref("store_language_first_time")
                )
        } else {
            UserPrefs.getInstance(context).putStringValue(
                "fav_language",
                selectedLangsstr
            )
        }
        // Each appended code carries a trailing comma, so the last character is removed; the guard
        // avoids deleting from an empty buffer.
        val selectedlangId = if (langId.isNotEmpty()) {
            langId.deleteCharAt(langId.length - 1).toString()
        } else {
            ""
        }
        UserPrefs.getInstance(context).putStringValue(
            "store_language",
            selectedlangId
        )
    } else {
        // An empty selection takes the same fallback as an unmatched one.
        UserPrefs.getInstance(context)
            .putStringValue(
                "fav_language",
                UserPrefs.getInstance(context)
                    .getStringPref("store_language_first_time")
            )
        UserPrefs.getInstance(context).putStringValue(
            "store_language",
            ""
        )
    }
}
