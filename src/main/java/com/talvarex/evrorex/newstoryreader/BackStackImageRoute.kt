/*
 * Serves as a navigation destination body: when invoked it reads the imageUrl string argument from
 * the back-stack entry and draws the detailed image with a back action that pops the navigation
 * stack.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

internal class BackStackImageRoute(private val navController: NavController): @Composable (AnimatedVisibilityScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        composeImageRoute(animatedVisibilityScope, backStackEntry)
    }

    @Composable
    fun composeImageRoute(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        val imageUrl = backStackEntry.arguments?.getString("imageUrl")
        // A missing arguments bundle or imageUrl key draws nothing, and the back lambda pops one
        // entry from the captured controller.
        imageUrl?.let {
            drawDetailedImage(it) { navigateBack(navController) }
        }
    }
    private fun navigateBack(navController: NavController) {
        navController.popBackStack()
    }
}
