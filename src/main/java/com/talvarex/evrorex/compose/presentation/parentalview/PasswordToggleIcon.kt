/*
 * Draws the password field's trailing icon from a shared visibility flag. The icon only reads the
 * flag, so whatever owns the MutableState must flip it for the icon to change.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.talvarex.evrorex.R

// Trailing icon of the password field: shows the current visibility state
@Composable
internal fun PasswordToggleIcon(passwordVisible: MutableState<Boolean>) {
    val icon = if (passwordVisible.value) {
        painterResource(R.drawable.ic_visibility_shown)
    } else {
        painterResource(R.drawable.ic_visibility_hidden)
    }
    // The image matches the current state, while the content description names the action that
    // would reverse it.
    Icon(
        painter = icon,
        contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
        tint = Color.Gray
    )
}
