/*
 * Jumps the pager to its last index, for example page 4 when pageCount is 5.
 */
package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.pager.PagerState

internal suspend fun ScrollToLastPage(pagerState: PagerState, pageCount: Int) {
    pagerState.scrollToPage(pageCount - 1)
}
