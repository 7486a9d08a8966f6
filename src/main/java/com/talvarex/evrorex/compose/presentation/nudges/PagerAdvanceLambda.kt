/*
 * Suspends while the pager animates one page forward over 500 ms, so it must be called from a
 * coroutine.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun PagerAdvanceLambda(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1, animationSpec = tween(500))
}
