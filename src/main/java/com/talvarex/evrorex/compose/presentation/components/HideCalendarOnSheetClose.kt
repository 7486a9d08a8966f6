package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * While the sheet is visible nothing changes; this never sets the dialog to shown.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal suspend fun HideCalendarOnSheetClose(
    bottomSheetState: SheetState,
    showCalendarDialog: MutableState<Boolean>
) {
    // Checked once per launch; closes the calendar dialog when the sheet state reports it.
    if (!bottomSheetState.isVisible) {
        showCalendarDialog.value = false
    }
}
