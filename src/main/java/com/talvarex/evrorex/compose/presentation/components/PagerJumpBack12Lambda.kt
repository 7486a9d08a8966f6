package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.pager.PagerState

internal class PagerJumpBack12Lambda(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        val currentPage = pagerState.currentPage
        // The target is taken from currentPage each time, so repeated calls move 12 further.
        pagerState.scrollToPage(currentPage - 12)
    }
}
