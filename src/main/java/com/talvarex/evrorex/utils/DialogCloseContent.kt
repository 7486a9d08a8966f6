/*
 * Shows an alert dialog whose only action is a Close button.
 */
package com.talvarex.evrorex.utils

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A dialog with one close button; closing runs onClose, then onDialogDismiss. */
@Composable
fun DialogCloseContent(onDialogDismiss: () -> Unit, onClose: () -> Unit) {
    // The outside-tap dismissal and the button share this lambda, so both paths run onClose first
    // and then onDialogDismiss.
    val close = {
        onClose()
        onDialogDismiss()
    }
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(onClick = close) {
                Text("Close")
            }
        }
    )
}
