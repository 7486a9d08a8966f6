package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DivderView(
    component: Component.Stroke?,
    layout: ComponentLayout?
) {
    // The colour follows the system dark theme setting.
    val color = getColor(color = component?.color, doDarkMode = isSystemInDarkTheme())
    // Component must be non-null. The stroke width sets the divider's height, and missing margins
    // give 0 dp padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = (layout?.margin?.topInDp ?: 0).dp,
                bottom = (layout?.margin?.bottomInDp ?: 0).dp
            )
            .height(component!!.width.dp)
            .background(color)
    )
}

fun getComponentTextStyle(
    componentTextStyles: Map<String, ComponentTextStyle>,
    key: String
): ComponentTextStyle? {
    // Returns null when no style exists for the key.
    return componentTextStyles[key]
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
