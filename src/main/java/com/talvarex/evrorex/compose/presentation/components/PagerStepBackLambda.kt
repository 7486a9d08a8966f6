package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.pager.PagerState

internal class PagerStepBackLambda(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        val currentPage = pagerState.currentPage
        // The target is taken from currentPage each time, so each call moves one further.
        pagerState.scrollToPage(currentPage - 1)
    }
}
