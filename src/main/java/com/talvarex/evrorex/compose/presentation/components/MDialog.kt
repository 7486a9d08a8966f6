/*
 * Two overloads of an AlertDialog composable that differ only in the description type (plain
 * String or AnnotatedString) and in an optional content color on the second one. Both report the
 * outcome through the single onDismiss callback: true comes only from the positive button's
 * lambda, and false comes from the negative button or from a dismiss request. Giving a negative
 * label switches the buttons from one centred button to a right-aligned pair.
 */
package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.TextHindSemiBold

/**
 * Callers cannot tell a dismiss request from a negative-button click, because both send false.
 * With buttonNegativeText left null, the only way to get false is a dismiss request.
 */
@Composable
fun MDialog(
    title: String,
    descriptionText: String,
    buttonPositiveText: String,
    buttonNegativeText: String? = null,
    onDismiss: (Boolean) -> Unit
) {
    // The dismiss request is mapped to false so that closing the dialog without choosing is
    // treated as declining.
    AlertDialog(
        onDismissRequest = { onDismiss.invoke(false) },
        buttons = {
            if (buttonNegativeText != null) {
                // This two-button branch packs the pair against the end edge with Arrangement.End.
                // The positive button is declared first, so in a left-to-right layout it sits to
                // the left of the negative one.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 8.dp,
                            top = 0.dp,
                            end = 8.dp,
                            bottom = 12.dp
                        ),
                    horizontalArrangement = Arrangement.End
                ) {
                    // A weight of 0.5 with fill = false caps each button at half of the row's
                    // remaining width without stretching it. wrapContentWidth then lets a short
                    // label stay narrow. For example, in a 300dp-wide row each button may grow to
                    // 150dp, but a short label keeps its button smaller.
                    filledButton(
                        buttonPositiveText,
                        modifier = Modifier
                            .weight(weight = 0.5f, fill = false)
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .wrapContentWidth()
                    ) {
                        onDismiss(true)
                    }
                    filledButton(
                        buttonNegativeText,
                        modifier = Modifier
                            .weight(weight = 0.5f, fill = false)
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .wrapContentWidth()
                    ) {
                        onDismiss(false)
                    }
                }
            } else {
                // This single-button branch uses a Column so that align(CenterHorizontally) is
                // available. The button is given exactly half the dialog's width, centred, with
                // only bottom padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 12.dp
                        )
                ) {
                    filledButton(
                        buttonPositiveText,
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .align(Alignment.CenterHorizontally),

                        ) {
                        onDismiss(true)
                    }
                }
            }
        },
        title = {
            TextHindSemiBold(title)
        },
        text = {
            Text(text = descriptionText)
        }
    )
}

/**
 * Same layout and callback rules as the String overload. The description is an AnnotatedString, so
 * spans and styles inside it are kept. The color parameter defaults to
 * MaterialTheme.colors.onSurface, read from the theme at the call site, and is handed to
 * AlertDialog as contentColor.
 */
@Composable
fun MDialog(
    title: String,
    descriptionText: AnnotatedString,
    buttonPositiveText: String,
    buttonNegativeText: String? = null,
    onDismiss: (Boolean) -> Unit,
    color: Color = MaterialTheme.colors.onSurface
) {
    // The button block repeats the String overload. Any change to spacing or callback values has
    // to be made in both overloads to keep them matching.
    AlertDialog(
        onDismissRequest = { onDismiss.invoke(false) },
        buttons = {
            if (buttonNegativeText != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 8.dp,
                            top = 0.dp,
                            end = 8.dp,
                            bottom = 12.dp
                        ),
                    horizontalArrangement = Arrangement.End
                ) {
                    filledButton(
                        buttonPositiveText,
                        modifier = Modifier
                            .weight(weight = 0.5f, fill = false)
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .wrapContentWidth()
                    ) {
                        onDismiss(true)
                    }
                    filledButton(
                        buttonNegativeText,
                        modifier = Modifier
                            .weight(weight = 0.5f, fill = false)
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .wrapContentWidth()
                    ) {
                        onDismiss(false)
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 12.dp
                        )
                ) {
                    filledButton(
                        buttonPositiveText,
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .align(Alignment.CenterHorizontally),

                        ) {
                        onDismiss(true)
                    }
                }
            }
        },
        title = {
            TextHindSemiBold(title)
        },
        text = {
            Text(text = descriptionText)
        },
        contentColor = color
    )
}
