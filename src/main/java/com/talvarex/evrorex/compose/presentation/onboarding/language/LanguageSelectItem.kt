/*
 * Shows a language-picking screen driven by the view model's uiState: a progress bar while
 * state.progress is true, otherwise a title, a description, a divider, the ListLanguage picker and
 * a Done button. The picker's callback keeps a local set of selected codes and reports each select
 * or unselect to the view model's tracking methods. Pressing Done saves that set through
 * saveLanguageSelection and then passes the same set to the caller's onClick.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.language

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DescriptionText
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.list.ListLanguage
import theme.CouponColors

@Composable
fun LanguageSelectItem(
    viewModel: LanguageSelectViewModel,
    onClick: (Set<String>) -> Unit,
    onClickMore: () -> Unit
) {
    // Collects uiState, so each new state emitted by the view model recomposes this screen.
    val state by viewModel.uiState.collectAsState()
    // Initialize with pre-selected languages
    var selectedCodes by remember(state.selectedLanguageId) {
        mutableStateOf(
            state.selectedLanguageId.toSet())
    }

    Column {
        // This block and the next use opposite conditions, so only one of the progress bar or the
        // content is visible once an animation settles.
        AnimatedVisibility(visible = state.progress) {
            MProgressBar(state.progress)
        }
        AnimatedVisibility(visible = !state.progress) {
            Column(
                modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp),
                verticalArrangement = Arrangement.Center
            ) {
                TitleText(
                    text = stringResource(R.string.choose_your_preferred_languages_capital),
                    lineHeight = 23.sp,
                    fontSize = 14.sp
                )
                SpacerH5()
                DescriptionText(
                    text = stringResource(R.string.select_your_preferred_languages_to_unlock_curated_content),
                    fontFamily = FontFamily(Font(R.font.hindregular)),
                    lineHeight = 22.sp,
                    fontSize = 14.sp
                )
                SpacerH5()
                HorizontalDivider(
                    modifier = Modifier.height(50.dp),
                    thickness = 1.dp,
                    color = CouponColors.divider
                )
                SpacerH10()

                // When categoryList is null no list is drawn, but the Done button below still
                // appears and saves whatever selectedCodes holds, which starts as the pre-selected
                // ids.
                state.categoryList?.let {
                    // The list is seeded from state.selectedLanguageId rather than selectedCodes,
                    // so both start from the view model's selection.
                    ListLanguage(
                        it,
                        state.selectedLanguageId.toList(),
                        callback = { newSelected, selected , unselect ->
                            selectedCodes = newSelected
                              if (selected != null) {
                                viewModel.trackCategorySelect(selected.display_name)
                            }
                            if (unselect != null) {
                                viewModel.trackCategoryUnselect(unselect.display_name)
                            }
                          },
                        isShowAll = {
                            if(it) {
                                viewModel.trackSeeAll()
                            } else {
                                viewModel.trackSeeLess()
                            }
                        },
                        onClickMore = { onClickMore() }
                    )
                }

                Column(
                    modifier = Modifier.padding(horizontal = 5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SpacerH10()
                    // The selection is saved with the flag true before onClick runs, so the caller
                    // receives the same set that was just saved.
                    filledButton(
                        text = stringResource(R.string.done_txt),
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                        onClick = {
                            println("SelectedLanguageCode -> $selectedCodes")
                            viewModel.saveLanguageSelection(selectedCodes, true)
                            onClick(selectedCodes)
                        }
                    )
                }
            }
        }
    }
}
