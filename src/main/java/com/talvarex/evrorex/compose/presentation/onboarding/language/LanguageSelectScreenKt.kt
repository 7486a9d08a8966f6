/*
 * Shows a language picker whose data comes from LanguageSelectViewModel's uiState flow, collected
 * as Compose state. The languages the user picks are held in a local saveable set that starts from
 * uiState.selectedLanguageId. The list reports each toggle back through one callback, which
 * replaces that set and reports the language picked or dropped to the view model. Done saves the
 * set and then calls onClick. sortByCode changes the list's order and selection mode, adds a
 * preferences save on Done, and hides Skip. A progress bar and a snackbar sit on top of the
 * scaffold.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.language

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.talvarex.evrorex.compose.components.MSnackBar
import com.talvarex.evrorex.compose.components.SearchBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.Toolbar
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.list.ListScreenLanguage
import com.talvarex.evrorex.compose.presentation.language.saveLanguagePreferences
import com.talvarex.evrorex.models.GetLanguages

@Composable
fun LanguageSelectScreen(
    viewModel: LanguageSelectViewModel = viewModel(),
    navHostController: NavHostController,
    saveOnDone: Boolean = false,
    sortByCode: Boolean = false,
    onClick: () -> Unit,
    ) {

    val uiState by viewModel.uiState.collectAsState()

    // Because selectedLanguageId is the key, the set is rebuilt, and local toggles are lost,
    // whenever that id changes in uiState. Otherwise it survives recomposition and activity
    // recreation.
    val selectedLangCodes = rememberSaveable(uiState.selectedLanguageId) {
        mutableStateOf(uiState.selectedLanguageId.toSet())
    }

    val searchQuery = rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // The list passes the whole updated set plus the language just selected, the one just
    // unselected, or both. Either may be null, and each non-null one is tracked by display_name.
    val onToggle: (Set<String>, GetLanguages?, GetLanguages?) -> Unit = { updatedSet, lang, unSelectLang ->
        selectedLangCodes.value = updatedSet
        lang?.let {
            viewModel.trackCategorySelect(it.display_name)
        }
        unSelectLang?.let{
            viewModel.trackCategoryUnselect(it.display_name)
        }
    }

    Scaffold(){ paddingValues ->
        Column(modifier = Modifier
            .padding(paddingValues)
            .background(MaterialTheme.colorScheme.background)
    ) {

            // With weight(1f), this column takes all height left over after the button column,
            // which keeps the buttons at the bottom.
            val weightModifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 10.dp)
                .weight(1f)

            Column(
                modifier = weightModifier
            ) {
                Toolbar(
                    text = stringResource(R.string.select_language),
                    navController = navHostController,
                    onBackClick = { if (saveOnDone) onClick() }
                )
                SpacerH10()
                SearchBar(
                    value = searchQuery.value,
                    placeholder = stringResource(R.string.search_your_language),
                    onValueChange = { newQuery ->
                        searchQuery.value = newQuery
                    }
                )
                SpacerH10()
                // The list column fills whatever space remains below the toolbar and the search
                // bar.
                val listWeightModifier = Modifier.weight(1f)
                Column(
                    modifier = listWeightModifier
                ) {
                    val categoryList = uiState.categoryList
                    // When categoryList is null, neither branch renders a list.
                    if (sortByCode){
                        // sortedWith builds a new list ordered by _lang and leaves
                        // uiState.categoryList unchanged. Only this branch turns on selection
                        // mode.
                        categoryList?.sortedWith(LanguageCodeComparator())?.let {
                            ListScreenLanguage(
                                list = it, selectedList = uiState.selectedLanguageId.toList(),
                                query = searchQuery.value, isSelectionMode = true, callback = onToggle
                            )
                        }
                    }else{
                        // This branch keeps the view model's order and turns selection mode off.
                        categoryList?.let {
                            ListScreenLanguage(
                                list = it,
                                selectedList = uiState.selectedLanguageId.toList(),
                                query = searchQuery.value, isSelectionMode = false, callback = onToggle,
                            )
                        }
                    }
                }
            }
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Saving runs in this order: preferences (sorted mode only), then the view model,
                // then onClick. With four languages selected, take(3) keeps the first three in the
                // set's iteration order, so the fourth is not stored in preferences.
                // saveLanguageSelection still receives all four.
                filledButton(
                    title = stringResource(R.string.done_txt),
                    onClick = {
                        if (sortByCode) {
                            // At most three selected languages are stored as preferences
                            saveLanguagePreferences(
                                context,
                                selectedLangCodes.value.take(3).toSet(),
                                java.util.ArrayList(uiState.categoryList.orEmpty())
                            )
                        }
                        viewModel.saveLanguageSelection(
                            set = selectedLangCodes.value
                        )
                        onClick()
                    }
                )
                SpacerH10()
                // Skip is shown only in the unsorted mode. It records the skip and calls onClick
                // without saving anything.
                if (!sortByCode) {
                    DescriptionText(
                        text = stringResource(R.string.skip),
                        modifier = Modifier.clickableWithoutRipple {
                            viewModel.trackLanguageSkip()
                            onClick()
                        },
                        fontSize = 22.sp
                    )
                }
                SpacerH10()
            }
        }
    }
    // Both overlays are emitted after the Scaffold rather than inside it. Dismissing the snackbar
    // calls resetState on the view model.
    MProgressBar(progress = uiState.progress)
    MSnackBar(
        snack = uiState.snack,
        onDismiss = {
            viewModel.resetState()
        }
    )
}
