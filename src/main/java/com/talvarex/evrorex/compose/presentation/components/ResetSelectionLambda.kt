/*
 * Clears a date-range selection and reports the result through a callback. When the bottom sheet
 * is visible, it empties the range, the filter list and the flag, moves the pager to its last page
 * and hides the dialog. The callback runs in every case.
 */
package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.talvarex.evrorex.models.IssueSearchResponse
import java.time.LocalDate

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class ResetSelectionLambda(
    private val bottomSheetState: SheetState,
    private val filterList: SnapshotStateList<IssueSearchResponse.EdtDetail>,
    private val pagerState: PagerState,
    private val pageCount: Int,
    private val isToSelected: MutableState<String?>,
    private val onRangeSelected: (LocalDate?, LocalDate?, List<IssueSearchResponse.EdtDetail>?) -> Unit,
    private val startDate: MutableState<LocalDate?>,
    private val endDate: MutableState<LocalDate?>,
    private val showCalendarDialog: MutableState<Boolean?>
) {
    suspend operator fun invoke() {
        // Selection is cleared only while the sheet is visible; otherwise only the callback
        // below runs.
        if (bottomSheetState.isVisible) {
            setSelectedDate(startDate, null)
            setDate(endDate, null)
            filterList.clear()
            // The target is the last page index, pageCount - 1.
            pagerState.scrollToPage(pageCount - 1)
            isToSelected.value = "From"
            setShowCalendarDialog(showCalendarDialog, false)
        }
        // When the sheet was hidden, the list is passed on as it was, without being cleared.
        onRangeSelected(null, null, filterList)
    }
}
