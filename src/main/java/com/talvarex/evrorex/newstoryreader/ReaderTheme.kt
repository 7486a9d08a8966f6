package com.talvarex.evrorex.newstoryreader

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Colours, shapes, screen sizes and small views of the story reader that other screens use too.

@Composable
fun colorFromHex(hex: String): Color {
    // Android's parseColor throws IllegalArgumentException for an unrecognised string; it accepts
    // forms like "#RRGGBB" and "#AARRGGBB".
    return Color(AndroidColor.parseColor(hex))
}

@Composable
fun invertColor(color: Color): Color {
    // Strong reds are kept as they are; every other colour gets its RGB channels inverted
    if (color.red > 0.4f && color.green < 0.2f && color.blue < 0.2f) {
        return color
    }
    // Alpha is kept. For example, (0.2, 0.6, 0.8) becomes (0.8, 0.4, 0.2).
    return Color(1.0f - color.red, 1.0f - color.green, 1.0f - color.blue, color.alpha)
}

@Composable
fun getAdaptedColor(hex: String?, isDark: Boolean): Color {
    val color = hex?.let {
        val base = colorFromHex(it)
        // In dark theme the parsed color is inverted rather than used as is.
        val adapted = if (isDark) invertColor(base) else base
        adapted
    }
    // A null hex gives Color.Unspecified, so the consumer falls back to its own default color.
    return color ?: Color.Unspecified
}

/** The corners of a card's 0.3dp outline: those of the 8dp-rounded cards it is drawn on. */
val cardShape = RoundedCornerShape(8.dp)

fun cardBorderShape(): Shape = cardShape

/** A phone-sized window: narrower than 600dp. */
@Composable
fun isCompactScreen(): Boolean = LocalConfiguration.current.screenWidthDp < 600

/** A tablet-sized window: 600dp wide or more. */
@Composable
fun isLargeScreen(): Boolean = !isCompactScreen()

/** A grey bar that stands where a line of text is still to come. */
@Composable
fun articleLoadingPlaceholder() {
    Box(
        modifier = Modifier
            .fillMaxWidth(0.6f)
            .height(12.dp)
            .background(Color(0xFFE0E0E0), RoundedCornerShape(4.dp))
    )
}

/** A centred message; without one, the connection error the reader shows. */
@Composable
fun ErrorMessageView(
    message: String = "An error occurred. Please try later or check your connection",
    color: Color,
) {
    Text(text = message, color = color, textAlign = TextAlign.Center)
}
