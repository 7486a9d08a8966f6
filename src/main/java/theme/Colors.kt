package theme

import androidx.compose.ui.graphics.Color

// Lower-case colour names of the story and parental screens (a file of their own, since
// dividerColor and DividerColor would clash as JVM getters in one file class).
val accentColor = Orange
val dividerColor = DividerColor
val greyTextColor = Color(0xFF8A8A8A)
val headerDividerColor = Color(0xFFCCCCCC)
val bordersPrimary = Color(0xFFD6D6D6)
val infoBackgroundLight = Color(0xFFF5F5F5)
val infoBackgroundDark = Color(0xFF2C2C2C)
