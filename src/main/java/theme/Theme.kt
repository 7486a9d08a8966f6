/*
 * Defines the app's Compose colours and the theme that applies them. AppTheme picks the light or
 * dark Material scheme and the matching CustomColors, and provides the CustomColors through
 * LocalCustomColors. Both entry points of AppScaffold only call AppTheme. CouponColors mixes fixed
 * colours with composable getters whose light or dark value follows the system setting, not the
 * darkTheme argument passed to AppTheme.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Colours are ARGB, so the leading FF means fully opaque. Orange is the primary and secondary
 * colour in both schemes.
 */
val Orange = Color(0xFFF26522)
val ButtonColor = Orange
val DividerColor = Color(0xFFE0E0E0)
val DisabledDayColor = Color(0xFF9E9E9E)
val PageTagTextColor = Color(0xFF757575)
val UncheckedTrackColor = Color(0xFFBDBDBD)
val DarkJungleGreen = Color(0xFF1A2421)

/** Colours that the Material scheme has no slot for; AppTheme provides the set for the mode. */
data class CustomColors(val headerBackground: Color)

/**
 * This default, a light header colour, applies only to content that reads the local outside
 * AppTheme; inside AppTheme the provided value wins.
 */
val LocalCustomColors = staticCompositionLocalOf { CustomColors(headerBackground = Color(0xFFF2F2F2)) }

private val LightColors = lightColorScheme(primary = Orange, secondary = Orange)
private val DarkColors = darkColorScheme(primary = Orange, secondary = Orange)

@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // The light header equals the default of LocalCustomColors, so light-mode content gets the
    // same header colour with or without AppTheme.
    val customColors = if (darkTheme) CustomColors(Color(0xFF1E1E1E)) else CustomColors(Color(0xFFF2F2F2))
    CompositionLocalProvider(LocalCustomColors provides customColors) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}

/** The app's theme around a screen: `AppScaffold { }` and `AppScaffold.Themed { }` both apply AppTheme. */
object AppScaffold {
    @Composable
    operator fun invoke(content: @Composable () -> Unit) = AppTheme(content = content)

    @Composable
    fun Themed(content: @Composable () -> Unit) = AppTheme(content = content)
}

/** Colours shared by the coupon field, buttons, cards and list items, following the light or dark mode. */
object CouponColors {
    val white = Color.White
    val secondary = Color(0xFF8A8A8A)
    val divider = DividerColor
    val highlight = Orange
    val selectedBorder = Orange
    val selectedText = Orange
    val cardBorder = Color(0xFFD6D6D6)
    val cardBackground = Color(0xFFF7F7F7)

    /**
     * Reads isSystemInDarkTheme, so every getter that uses it must be called from a composable,
     * and it returns its second colour in dark mode.
     */
    @Composable
    private fun pick(light: Color, dark: Color) = if (isSystemInDarkTheme()) dark else light

    @Composable fun accent() = Orange
    @Composable fun accentColor() = Orange
    @Composable fun buttonColor() = Orange
    @Composable fun buttonBackgroundColor() = Orange
    @Composable fun arrowTint() = pick(Color.Black, Color.White)
    @Composable fun textColor() = pick(Color.Black, Color.White)
    @Composable fun defaultColor() = pick(Color.Black, Color.White)
    @Composable fun borderColor() = pick(Color(0xFFD6D6D6), Color(0xFF444444))
    @Composable fun cardBorderColor() = pick(Color(0xFFD6D6D6), Color(0xFF444444))
    @Composable fun dividerColor() = pick(DividerColor, Color(0xFF3A3A3A))
    @Composable fun fieldBorder() = pick(Color(0xFFBDBDBD), Color(0xFF5A5A5A))
    /**
     * These two stay fixed whatever the mode, so callers choose between them.
     */
    @Composable fun darkFieldBackground() = Color(0xFF2C2C2C)
    @Composable fun lightFieldBackground() = Color(0xFFF5F5F5)
}
