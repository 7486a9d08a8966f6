/*
 * Fills a ComposeView with one onboarding or parental screen wrapped in AppScaffold, handing the
 * caller's view model and callbacks straight into the composable. Each setter sets a disposal
 * strategy and then the content. Calling a setter again on the same view replaces whatever content
 * it showed before. The caller owns the view model, so its state outlives the composition.
 */
package com.talvarex.evrorex.utils

import android.content.Context

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeItem
import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeViewModel
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectItem
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectViewModel
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomePageItem
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomeViewModel
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouItemContent
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouViewModel

import theme.AppScaffold

object ComposeViewManager {

    fun setParentalControlContent(composeView: ComposeView, viewModel:ParentalHomeViewModel, onClick:(pinRestrictionPage:Int?) -> Unit){

        // Disposes the composition when the view tree's lifecycle owner is destroyed, not on
        // window detach. It is set before setContent, so the first composition already follows it.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            AppScaffold{
                ParentalHomePageItem(
                    viewModel,{
                        // Forwards the page number the composable reports, which may be null, to
                        // the caller unchanged.
                        onClick.invoke(it)
                    }
                )
            }
        }

    }



    fun setCustomizeUiContent(composeView: ComposeView, viewModel: CustomizeViewModel, onClick:() -> Unit){

        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            AppScaffold{
                CustomizeItem(viewModel, onClick)
            }
        }

    }


    fun setLanguageSelectContent(
        composeView: ComposeView,
        viewModel: LanguageSelectViewModel,
        onClick: (languages: Set<String>) -> Unit,
        onClickMore: () -> Unit
    ) {

        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            AppScaffold {
                // onClick receives the chosen languages as a Set, so repeated picks collapse to
                // one entry. onClickMore takes no arguments.
                LanguageSelectItem(
                    viewModel,onClick,onClickMore)
            }
        }

    }


    /**
     * The context is passed straight through to StoriesForYouItemContent alongside the view model.
     */
    fun setStoriesForYouContent(composeView: ComposeView,context: Context, viewModel: StoriesForYouViewModel, onClick:() -> Unit){

        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            AppScaffold{
                StoriesForYouItemContent(viewModel,context)
            }
        }

    }



}
