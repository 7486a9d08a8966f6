/*
 * Two small UI helpers: one walks a Context's wrapper chain to reach the Activity hosting it, and
 * the other makes any composable clickable with no visual press indication.
 */
package com.talvarex.evrorex.compose.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Context.findActivity(): Activity? {
    var context = this
    // Each pass unwraps one ContextWrapper layer; the loop returns null once it reaches a Context
    // that is not a wrapper without having found an Activity.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Modifier.clickableWithoutRipple(
    onClick: () -> Unit
) = composed {
    val interactionSource = remember { MutableInteractionSource() }
    this.clickable(
        indication = null,             // disables ripple
        interactionSource = interactionSource,
        onClick = onClick
    )
}
