/*
 * A suspend function object that waits, hides the sheet through setShowSheet, then launches
 * SheetExpandCoroutine with the same sheet state.
 */
package com.talvarex.evrorex.utils

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dismisses the nudge sheet once the given number of seconds has passed.
 */
@OptIn(ExperimentalMaterial3Api::class)
class SheetAutoDismissCoroutine(
    private val scope: CoroutineScope,
    private val delaySeconds: Long,
    private val setShowSheet: (Boolean) -> Unit,
    private val sheetState: SheetState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // delaySeconds is converted to milliseconds, so 5 waits 5000 ms.
        delay(delaySeconds * 1000L)
        setShowSheet(false)
        // This launches on the scope given to the constructor, not on the scope this invocation
        // received.
        scope.launch(block = SheetExpandCoroutine(sheetState))
    }
}
