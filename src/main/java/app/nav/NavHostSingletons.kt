/*
 * Provides one shared composable destination body that ignores its back-stack entry and shows
 * ResetLinkSentDialog.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.talvarex.evrorex.compose.presentation.parentalview.ResetLinkSentDialog
import androidx.navigation.NavBackStackEntry

internal object NavHostSingletons {
    /**
     * Its empty lambda means the dialog's callback does nothing.
     */
    val resetLinkSentScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
        ResetLinkSentDialog({})
    }
}
