/*
 * Renders an HTML string as styled, clickable text in Compose through a TextView hosted by
 * AndroidView. The composable reads the system dark-theme setting and passes it to createTextView.
 * That function uses it to pick the link and text colors, and sets 16sp text with extra line
 * spacing.
 */
package com.talvarex.evrorex.news.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun HtmlText(html: String) {
    val isDarkTheme = isSystemInDarkTheme()

    // The view is built only in the factory, so the HTML and theme are applied when the view is
    // created, not on recomposition.
    AndroidView(
        factory = { context ->
            createTextView(isDarkTheme, html, context)
        }
    )
}

private fun createTextView(
    isDarkTheme: Boolean,
    html: String,
    ctx: Context
): TextView {
    val tv = TextView(ctx)
    val linkColor = if (isDarkTheme) "#4B9EFF" else "#405DE6"
    tv.setLinkTextColor(Color.parseColor(linkColor))
    // LinkMovementMethod makes the links in the parsed spans respond to taps.
    tv.movementMethod = LinkMovementMethod.getInstance()
    // The mode argument exists from API 24 on; older versions use the single-argument form.
    tv.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(html)
    }
    tv.setTextColor(if (isDarkTheme) Color.WHITE else Color.BLACK)
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    // Adds 6dp, converted to pixels for the screen density, to each line; the multiplier of 1
    // leaves normal spacing unchanged.
    tv.setLineSpacing(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            ctx.resources.displayMetrics
        ), 1f
    )
    return tv
}
