/*
 * Holds a snackbar renderer for the add-family-member screen that draws each message on the
 * theme's primary colour with white text.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The lambda reads MaterialTheme, so it must be invoked inside a themed composition.
 */
object AddFamilyMemberComposables {
    // Snackbar customization
    val snackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.White
        )
    }
}
