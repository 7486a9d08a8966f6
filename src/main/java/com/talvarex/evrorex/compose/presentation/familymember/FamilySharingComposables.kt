/*
 * Provides a snackbar renderer for the family sharing screen that draws messages white on black
 * instead of using theme colours.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object FamilySharingComposables {
    // Snackbar customization
    val snackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            containerColor = Color.Black,
            contentColor = Color.White
        )
    }
}
