package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.material3.o5_2
import androidx.compose.runtime.MutableState

/**
 * When j() is false nothing changes; this never sets the dialog to shown.
 */
internal suspend fun HideCalendarOnSheetClose(
    bottomSheetState: o5_2,
    showCalendarDialog: MutableState<Boolean>
) {
    // Checked once per launch; closes the calendar dialog when the sheet state reports it.
    if (bottomSheetState.j()) {
        showCalendarDialog.value = false
    }
}
