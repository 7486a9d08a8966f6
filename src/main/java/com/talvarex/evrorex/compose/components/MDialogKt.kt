/*
 * Shows a modal Material3 dialog with a description and a single button, in one of two layouts
 * chosen by isAlert. Without isAlert, a centered icon and the title sit above centered text. With
 * isAlert, an info icon sits beside start-aligned text and the title is not shown. Every way of
 * closing goes through onDismiss, whose flag tells the caller whether the button of a non-alert
 * dialog was pressed.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import theme.AppScaffold
import theme.CouponColors

/**
 * BasicAlertDialog is marked experimental in Material3, so callers of it must opt in.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun MDialog(
    titleText: String,
    buttonText: String,
    desc: String,
    isAlert: Boolean = false,
    iconRes: Int? = null,
    onDismiss: (Boolean) -> Unit,
) {
    // The context is only used to reach UserPrefs below.
    val context = LocalContext.current
    val isSystemDark = isSystemInDarkTheme()
    // The app's own dark-theme setting is only read when the system is not in dark mode
    if (!isSystemDark) {
        UserPrefs.getInstance(context).getBooleanDefaultFalse("dark_theme_enabled")
    }

    AppScaffold {
        // A dismiss request, such as a back press or a tap outside, always reports false, whatever
        // isAlert is.
        BasicAlertDialog (onDismissRequest = { onDismiss(false) }) {
            Surface(
                modifier = Modifier.wrapContentWidth().wrapContentHeight(),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surface
            ) {
                Column(
                    modifier = Modifier
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // iconRes and titleText only take effect in this branch; a null iconRes falls
                    // back to the parental_pin drawable.
                    if (!isAlert) {
                        Icon(
                            painter = painterResource(
                                iconRes ?: R.drawable.parental_pin
                            ),
                            contentDescription = "",
                            tint = MaterialTheme.colorScheme.onSurface
                        )

                        SpacerH10()

                        TextHindBold(
                            titleText,
                            fontSize = 22.sp,
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Center
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The alert layout always uses ic_alert_info, so any iconRes passed with
                        // isAlert = true is ignored.
                        if (isAlert) {
                            Icon(
                                painter = painterResource(R.drawable.ic_alert_info),
                                contentDescription = "",
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                        // The spacer is added even when no icon precedes it, so non-alert text
                        // also starts with a small gap.
                        SpacerW5()
                        TextHindRegular(
                            desc,
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = if (!isAlert) TextAlign.Center else TextAlign.Start
                        )
                    }

                    SpacerH10()

                    // The button reports !isAlert: true for a non-alert dialog, false for an
                    // alert. An alert's button therefore sends the same value as an outside
                    // dismiss, and the caller cannot tell them apart.
                    filledButton(
                        text = buttonText,
                        containerColor = CouponColors.buttonColor(),
                        contentColor = Color.White,
                        onClick = {
                            onDismiss(!isAlert)
                        }
                    )

                }
            }
        }
    }
}
