/*
 * Draws a back-button bar across the top of a screen, meant to sit over content. With isDark it
 * fills with the theme's primary color and tints the arrow onPrimary. Otherwise it fades from
 * nearly opaque black to transparent behind a white arrow, so the arrow stays visible over any
 * backdrop.
 */
package com.talvarex.evrorex.news.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun TransparentToolbar(
    onBackClick: () -> Unit,
    topInset: Dp,
    isDark: Boolean,
    modifier: Modifier = Modifier
) {
    val surfaceColor = if (isDark)
        MaterialTheme.colorScheme.primary
    else
        Color.Transparent

    // Both stops are the same color, so the fill is flat, but background still receives a Brush in
    // both branches.
    val gradient = if (isDark) {
        Brush.verticalGradient(
            colors = listOf(surfaceColor, surfaceColor)
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(Color.Black.copy(alpha = 0.9f), Color.Transparent)
        )
    }

    // Modifier order matters: background comes before the top padding, so the fill also covers the
    // inset area. Height applies inside that padding, so a 24dp inset gives an 80dp bar.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(gradient)
            .padding(top = topInset)
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 40dp box is the click target around the 24dp icon, giving a larger touch area than
        // the icon alone.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable { onBackClick() },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier.size(24.dp),
                tint = if (isDark)
                    MaterialTheme.colorScheme.onPrimary
                else
                    Color.White
            )
        }
    }
}
