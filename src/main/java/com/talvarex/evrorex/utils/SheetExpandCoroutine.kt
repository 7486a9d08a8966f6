package com.talvarex.evrorex.utils

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Turns the hide() call on the sheet state into a block that CoroutineScope.launch accepts.
 */
@OptIn(ExperimentalMaterial3Api::class)
class SheetExpandCoroutine(private val bottomSheetState: SheetState) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        bottomSheetState.hide()
    }
}
