/*
 * Suspends until the bottom sheet finishes hiding, so it must run in a coroutine.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun SheetHideLambda(bottomSheetState: SheetState) {
    bottomSheetState.hide()
}
