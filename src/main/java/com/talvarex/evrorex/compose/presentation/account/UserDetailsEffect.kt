/*
 * Holds the screen state needed to open the change-password flow. When run is called, it passes
 * the current user details, the snackbar host, the login launcher and the reset-dialog flag to
 * openChangePassword.
 */
package com.talvarex.evrorex.compose.presentation.account

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talvarex.evrorex.models.UserDetails

class UserDetailsEffect(
    private val context: Context,
    private val userDetailsState: MutableState<State<UserDetails?>>,
    private val snackBarHostState: SnackbarHostState,
    private val loginLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val showResetDialog: MutableState<Boolean>
) {

    suspend fun run() {
        // Both State layers are read when run is called, so the latest details are used even if
        // the outer holder was replaced. The value may be null.
        val userDetails = userDetailsState.value.value
        openChangePassword(
            context = context,
            userDetails = userDetails,
            snackbarHostState = snackBarHostState,
            launcher = loginLauncher,
            showChangePassword = showResetDialog
        )
    }
}
