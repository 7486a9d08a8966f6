package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The spacers of Spacers.java (its decompiled form, which Java cannot compile because the layout
 * calls take Dp values), as composables, plus the named spacers the screens use.
 */
@Composable
fun BoxDividerCommon(
    modifier: Modifier = Modifier,
    height: Dp = 2.5.dp,
    color: Color = Color(0xFFF2F2F2),
    contentPadding: PaddingValues = PaddingValues(start = 15.dp, end = 5.dp),
) {
    // Modifier order is significant: currentPadding comes before the height and colour steps.
    Box(modifier.fillMaxWidth().padding(contentPadding).height(height).background(color))
}

@Composable
fun SpacerH30() = Spacer(Modifier.height(30.dp))

@Composable
fun SpacerH20() = Spacer(Modifier.height(20.dp))

@Composable
fun SpacerH10() = Spacer(Modifier.height(10.dp))

@Composable
fun SpacerH5() = Spacer(Modifier.height(5.dp))

@Composable
fun SpacerW5() = Spacer(Modifier.width(5.dp))

@Composable
fun SpacerW10() = Spacer(Modifier.width(10.dp))

/** Space between the sections of a screen. */
@Composable
fun SectionSpacer() = SpacerH20()

/** Space between the items of a section. */
@Composable
fun ItemSpacer() = SpacerH10()

@Composable
fun VerticalSpacer() = SpacerH10()

/** Keeps content below the status bar. */
@Composable
fun StatusBarSpacer() = Spacer(Modifier.windowInsetsTopHeight(WindowInsets.statusBars))

@Composable
fun DividerLine() = HorizontalDivider(thickness = 1.dp, color = Color(0xFFF2F2F2))

@Composable
fun SpacerSmall() = SpacerH5()

/** Space between the items of a row. */
@Composable
fun HorizontalSpacer() = SpacerW5()

/** Space after the last item of a header row. */
@Composable
fun HeaderEndSpacer() = SpacerW10()
