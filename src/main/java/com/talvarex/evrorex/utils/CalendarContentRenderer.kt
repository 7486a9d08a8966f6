/*
 * Shows a horizontal date range picker in a modal bottom sheet and opens it each time timeMillis
 * changes. The LaunchedEffect sets showSheet and expands the sheet. Confirming passes the picked
 * dates to onConfirm, clears showSheet and hides the sheet.
 */
package com.talvarex.evrorex.utils

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.talvarex.evrorex.compose.presentation.components.CustomHorizontalDateRangePicker
import java.time.LocalDate
import kotlinx.coroutines.launch

class CalendarContentRenderer(
    private val yearText: String?,
    private val title: String,
    private val onConfirm: Function3<LocalDate?, LocalDate?, List<*>?, Unit>,
    private val timeMillis: Long
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun renderContent() {
        // The sheet may never be moved to the hidden state by the user
        val bottomSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { newState -> newState != SheetValue.Hidden }
        )
        val coroutineScope = rememberCoroutineScope()
        // rememberSaveable keeps the flag across configuration changes.
        var showSheet by rememberSaveable { mutableStateOf(false) }
        // A null yearText gives year 0. Text that is not a number makes toInt throw.
        val year: Int = (yearText ?: "0").toInt()
        CustomHorizontalDateRangePicker(
            bottomSheetState,
            year,
            title,
            showSheet
        ) { startDate, endDate, selectedDates ->
            onConfirm.invoke(startDate, endDate, selectedDates)
            showSheet = false
            // SheetExpandCoroutine calls hide(), so this closes the sheet after a confirm.
            coroutineScope.launch(block = SheetExpandCoroutine(bottomSheetState))
        }
        // Keyed on timeMillis, so a new value reruns the effect and reopens the sheet, while
        // recomposing with the same value does nothing.
        LaunchedEffect(timeMillis) {
            showSheet = true
            // SheetHideCoroutine calls expand().
            coroutineScope.launch(block = SheetHideCoroutine(bottomSheetState))
            println("DatePicker : composeView mills: $timeMillis")
        }
    }
}
