package com.talvarex.evrorex.utils

import android.content.Context

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.t3_2

import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeItem
import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeViewModel
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectItem
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectViewModel
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomePageItem
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomeViewModel
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouItemContent
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouViewModel

import ui.AppScaffold

object ComposeViewManager {

    fun setComposableCustomizeParentalControl(composeView: ComposeView, viewModel:ParentalHomeViewModel, onClick:(pinRestrictionPage:Int) -> Unit){

        // The strategy is set before setContent so that it governs the composition created there.
        composeView.setViewCompositionStrategy(t3_2.d_2.b)

        // Each screen is wrapped in AppScaffold, so all composables here share the same scaffold.
        composeView.setContent {
            AppScaffold{
                ParentalHomePageItem(
                    viewModel,{
                        // The restriction page index is passed to the caller unchanged.
                        onClick.invoke(it)
                    }
                )
            }
        }

    }



    fun setComposableCustomizeUIContent(composeView: ComposeView, viewModel: CustomizeViewModel, onClick:() -> Unit){

        composeView.setViewCompositionStrategy(t3_2.d_2.b)

        composeView.setContent {
            AppScaffold{
                CustomizeItem(viewModel, onClick)
            }
        }

    }


    fun setComposableLanguageSelectContent(
        composeView: ComposeView,
        viewModel: LanguageSelectViewModel,
        onClick: (language: String) -> Unit,
        onClickMore: () -> Unit
    ) {

        composeView.setViewCompositionStrategy(t3_2.d_2.b)

        composeView.setContent {
            AppScaffold {
                LanguageSelectItem(
                    viewModel,onClick,onClickMore)
            }
        }

    }


    /**
     * Only viewModel and context reach the composable. onClick is accepted but never invoked here.
     */
    fun setComposableStoriesForYouContent(composeView: ComposeView,context: Context, viewModel: StoriesForYouViewModel, onClick:() -> Unit){

        composeView.setViewCompositionStrategy(t3_2.d_2.b)

        composeView.setContent {
            AppScaffold{
                StoriesForYouItemContent(viewModel,context)
            }
        }

    }



}
