/*
 * Resets a date-range filter kept in shared Compose state. The pager scroll suspends, so the
 * dialog closes and the callback runs only after the scroll finishes.
 */
package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.talvarex.evrorex.models.IssueSearchResponse

import java.time.LocalDate

// Clears the chosen range, moves the pager to its last page, closes the dialog and reports an empty range.
internal suspend fun ResetFilterAction(
    filterList: SnapshotStateList<IssueSearchResponse.EdtDetail>,
    isToSelected: MutableState<String>,
    pagerState: PagerState,
    pageCount: Int,
    onRangeSelected: (LocalDate?, LocalDate?, List<IssueSearchResponse.EdtDetail>) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    showCalendarDialog: MutableState<Boolean>
) {
    startDate.value = null
    endDate.value = null
    filterList.clear()
    isToSelected.value = "From"
    // The last index is pageCount - 1, so a pageCount of 12 scrolls to page 11.
    pagerState.scrollToPage(pageCount - 1)
    showCalendarDialog.value = false
    // The caller gets the same list instance that was just cleared, so it is empty here.
    onRangeSelected(null, null, filterList)
}
