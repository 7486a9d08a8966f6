/*
 * Shows a bottom-aligned confirmation dialog with an icon, a one-line title, a message, and Cancel
 * and confirm buttons, and reports the user's choice through a single callback. Each way out of
 * the dialog goes through one of three private helpers. These call onDismiss with false for cancel
 * or outside dismissal, and with true only for the confirm button. The message color depends on a
 * stored dark-theme preference, which is read from UserPrefs on each composition.
 */
package com.talvarex.evrorex.compose.presentation.calender

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.outlinedButton
import com.talvarex.evrorex.compose.presentation.components.BottomAlignedDialog
import com.talvarex.evrorex.utils.UserPrefs
import androidx.core.content.ContextCompat
import theme.CouponColors

@Composable
fun FilterErrorDialog(icon:Int,title:String,message:String,buttonSuccessText:String,onDismiss: (isConfirm:Boolean) -> Unit) {
    BackHandler(enabled = false, onBack = { onDismissRequest(onDismiss) })
    val context = LocalContext.current

    // Theme check
    val prefs = UserPrefs.getInstance(context)
    // A missing key reads as false, so the light-theme color is the default.
    val isDarkMode = prefs.getBooleanDefaultFalse("dark_theme_enabled")
    // Dismissing the dialog from outside counts as a cancel, so the caller receives false, just as
    // with the Cancel button.
    BottomAlignedDialog(onDismissRequest = { onCancelClicked(onDismiss) } ) {
        Column(verticalArrangement = Arrangement.Center) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(painter = painterResource(id = icon), contentDescription = "")

                Column {
                    // maxLines 1 limits the title to a single line whatever its length.
                    TitleText(
                        text = title,
                        fontSize = 20.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1
                    )
                    // In dark mode the color is Color.Unspecified, so no explicit color is set on
                    // the message; in light mode the addChild color resource is resolved through
                    // the context.
                    TextHindRegular(text = message,
                        fontSize = 16.sp,
                        color = if (isDarkMode) (Color.Unspecified) else Color(
                            ContextCompat.getColor(
                                context,
                                R.color.addChild
                            )
                        ),
                    )

                }
            }
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp) ,
                color = CouponColors.dividerColor(),
                thickness = 1.dp
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 12.dp,
                        vertical = 4.dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons take weight 1f, so they split the row's width equally, each with
                // its own 4dp padding.
                outlinedButton(
                    context = context,
                    title = stringResource(R.string.cancel),
                    modifier = Modifier
                        .weight(1f)
                        .padding(4.dp),
                    onClick = { onCancelClicked(onDismiss) },
                )

                // The confirm label comes from the caller, while Cancel uses a fixed string
                // resource.
                filledButton(
                    title = buttonSuccessText,
                    modifier = Modifier
                        .weight(1f)
                        .padding(4.dp),
                    bgColor = CouponColors.buttonBackgroundColor(),
                    textColor = Color.Unspecified,
                    onClick = { onConfirmClicked(onDismiss) }
                )
            }
        }
    }
    }


/**
 * Reports a back-triggered dismissal as not confirmed, the same as cancel.
 */
private fun onDismissRequest(onDismiss: (isConfirm:Boolean) -> Unit) {
    onDismiss(false)
}

private fun onCancelClicked(onDismiss: (isConfirm:Boolean) -> Unit) {
    onDismiss(false)
}

/**
 * This is the only path that passes true to the caller.
 */
private fun onConfirmClicked(onDismiss: (isConfirm:Boolean) -> Unit) {
    onDismiss(true)
}
