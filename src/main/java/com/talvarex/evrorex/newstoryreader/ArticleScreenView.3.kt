package com.talvarex.evrorex.newstoryreader

import android.graphics.Color as AndroidColor
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.talvarex.evrorex.R
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

// Accessors for Int/Double state holders
private fun readIntState(state: MutableState<Int>): Int = state.value
private fun writeIntState(state: MutableState<Int>, value: Int) { state.value = value }
private fun readDoubleState(state: MutableState<Double>): Double = state.value
private fun writeDoubleState(state: MutableState<Double>, value: Double) { state.value = value }

// Appends an HTML node as styled text; [index] is the item number used for <li> inside <ol>.
private fun AnnotatedString.Builder.appendHtmlNode(node: Node, index: Int = 1) {
    if (node is TextNode) {
        // Non-breaking spaces become plain spaces so the text can wrap.
        append(decodeHtmlEntities(node.text().replace("\u00a0", " ")))
        return
    }
    if (node is Element) {
        when (node.tagName()) {
            "p" -> {
                // A paragraph holding bold text gets no trailing line break
                val hasBold = node.childNodes().any { it.nodeName() == "strong" || it.nodeName() == "b" }
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
                if (!hasBold) {
                    append("\n")
                }
            }
            "u" -> withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            "br" -> append("\n")
            "a" -> {
                // The URL annotation covers exactly the styled link text; pop() must close this
                // push or later text would carry the link too.
                pushStringAnnotation("URL", node.attr("href"))
                withStyle(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)) {
                    // Uses the flattened text, so formatting nested inside a link is dropped.
                    append(node.text())
                }
                pop()
            }
            "ol" -> {
                var itemIndex = 1
                node.childNodes().forEach { child ->
                    appendHtmlNode(child, itemIndex)
                    // Only element children advance the counter, so whitespace text between items
                    // takes no number: "<ol>\n<li>A</li>\n<li>B</li></ol>" gives "1. A" and "2.
                    // B".
                    if (child is Element) {
                        itemIndex++
                    }
                }
            }
            "li" -> {
                append("$index. ")
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
                append("\n")
            }
            "i", "em" -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            "b", "strong" -> withStyle(
                SpanStyle(
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.hindbold))
                )
            ) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            else -> node.childNodes().forEach { child ->
                appendHtmlNode(child)
            }
        }
    }
}

@Composable
fun colorFromHex(hex: String): Color {
    // Android's parseColor throws IllegalArgumentException for an unrecognised string; it accepts
    // forms like "#RRGGBB" and "#AARRGGBB".
    return Color(AndroidColor.parseColor(hex))
}

private fun parseHtml(html: String?): AnnotatedString {
    // Null or blank input skips parsing and yields empty text.
    if (html.isNullOrBlank()) return AnnotatedString("")
    return buildAnnotatedString {
        val doc = Jsoup.parse(html)
        doc.body().childNodes().forEach { node ->
            appendHtmlNode(node, 1)
        }
    }
}

private fun handleActivityResult(result: ActivityResult) {
    result.b()
}

fun toCustomLayout(customLayout: StoryModel.StoryComponent.ComponentLayout.Custom): StoryModel.CustomLayout {
    val minimumHeight = customLayout.minimumHeight
    val minimumWidth = customLayout.minimumWidth
    val ignoreDocumentMargin = customLayout.ignoreDocumentMargin
    val backgroundColor = customLayout.backgroundColor
    val margin = customLayout.margin
    // Only top and bottom are carried over; a missing margin stays null.
    val customMargin = if (margin != null) StoryModel.CustomLayout.Margin(margin.top, margin.bottom) else null
    return StoryModel.CustomLayout(minimumHeight, minimumWidth, ignoreDocumentMargin, backgroundColor, customMargin)
}
