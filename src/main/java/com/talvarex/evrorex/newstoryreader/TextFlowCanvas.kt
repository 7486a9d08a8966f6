package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

@Composable
fun TextFlowCanvas(
    text: AnnotatedString,
    obstacleSize: IntSize,
    obstacleAlignment: TextFlowAlignment,
    constraints: Constraints,
    style: TextStyle,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign = TextAlign.Justify,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: (TextLayoutResult?, TextLayoutResult?) -> Unit = { _, _ -> },
) {
    // The measurer is kept across recompositions.
    val textMeasurer = rememberTextMeasurer()

    // Arguments left unspecified or null keep the values from style.
    val mergedStyle = style.merge(
        TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontStyle = fontStyle,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textDecoration = textDecoration,
            textAlign = textAlign,
            lineHeight = lineHeight,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
    )

    val layouts = measureTextFlow(
        textMeasurer,
        text,
        obstacleSize,
        constraints.maxWidth,
        overflow,
        softWrap,
        maxLines,
        mergedStyle
    )
    // Called on every composition; either layout may be null.
    onTextLayout(layouts.topLayout, layouts.bottomLayout)

    val canvasSize = calculateCanvasSize(LocalDensity.current, layouts, obstacleSize, constraints)

    Canvas(
        modifier = Modifier.size(canvasSize)
    ) {
        // The part beside the obstacle is shifted past it horizontally
        val startX = obstacleStartX(obstacleSize, obstacleAlignment)
        translate(left = startX) {
            layouts.topLayout?.multiParagraph?.paint(drawContext.canvas, color, decoration = textDecoration)
        }
        // The rest is drawn below the part beside the obstacle
        val topHeight = layouts.topHeight.toFloat()
        translate(top = topHeight) {
            layouts.bottomLayout?.multiParagraph?.paint(drawContext.canvas, color, decoration = textDecoration)
        }
    }
}

// Width of both parts together and their summed height, kept within the constraints
private fun calculateCanvasSize(
    density: Density,
    layouts: TextFlowLayouts,
    obstacleSize: IntSize,
    constraints: Constraints
): DpSize {
    // The top part sits beside the obstacle, so its width adds to the obstacle's.
    val width = if (layouts.topLayout != null) {
        obstacleSize.width + layouts.topLayout.size.width
    } else if (layouts.bottomLayout != null) {
        layouts.bottomLayout.size.width
    } else {
        0
    }
    val height = layouts.topHeight + layouts.bottomHeight
    return with(density) {
        DpSize(constraints.constrainWidth(width).toDp(), constraints.constrainHeight(height).toDp())
    }
}

// Horizontal offset of the text beside the obstacle.
// For TopStart the obstacle sits at the start, so the text begins after its width.
private fun obstacleStartX(obstacleSize: IntSize, obstacleAlignment: TextFlowAlignment) =
    if (obstacleAlignment == TextFlowAlignment.TopStart) obstacleSize.width.toFloat() else 0f

// Helper function to find the index of the first line
// that reaches below the obstacle's bottom edge.
private fun findLineIndex(layout: TextLayoutResult, obstacleY: Int): Int {
    // Line bottoms are compared with the obstacle height, since both are measured from y 0.
    for (i in 0 until layout.lineCount) {
        // getLineBottom gives the Y coordinate of the bottom edge of the line
        if (layout.getLineBottom(i) > obstacleY) {
            return i
        }
    }
    // No line reaches below the obstacle, so all lines stay beside it
    return layout.lineCount - 1
}

// Splits the text into the lines next to the obstacle and the remaining text below it
private fun measureTextFlow(
    textMeasurer: TextMeasurer,
    text: AnnotatedString,
    obstacleSize: IntSize,
    maxWidth: Int,
    overflow: TextOverflow,
    softWrap: Boolean,
    maxLines: Int,
    style: TextStyle,
): TextFlowLayouts {
    val obstacleHeight = obstacleSize.height
    var bottomLayout: TextLayoutResult? = null
    var hasRemainder = false
    var lastOffset: Int
    val topLineCount: Int
    val topLayout: TextLayoutResult?
    if (obstacleHeight > 0) {
        // Only the width beside the obstacle is available here
        val topWidth = maxWidth - obstacleSize.width
        // Obstacle width must not exceed maxWidth, because Constraints rejects a negative width.
        val fullLayout = textMeasurer.measure(
            text,
            style,
            overflow,
            softWrap,
            maxLines,
            constraints = Constraints(maxWidth = topWidth)
        )
        // The first line reaching below the obstacle still stays beside it: line bottoms 40, 80,
        // 120 with obstacle height 100 give three top lines.
        val lineIndex = findLineIndex(fullLayout, obstacleHeight)
        val lineBottom = fullLayout.getLineBottom(lineIndex)
        topLineCount = lineIndex + 1
        val lineRight = fullLayout.getLineRight(lineIndex)
        val lineTop = fullLayout.getLineTop(lineIndex)
        // Character offset at the right end of the last line beside the obstacle; text after it
        // continues below.
        lastOffset = fullLayout.getOffsetForPosition(Offset(lineRight, lineTop))
        // Continue below only if the line limit is not used up and text remains.
        if (topLineCount < maxLines && lastOffset < text.length) {
            hasRemainder = true
        }
        val topConstraints = Constraints(maxWidth = topWidth, maxHeight = lineBottom.toInt())
        // Measured again, capped at the top lines and clipped to the last one's bottom; overflow
        // is forced to Clip when the text continues below.
        topLayout = textMeasurer.measure(
            text,
            style,
            if (hasRemainder) TextOverflow.Clip else overflow,
            softWrap,
            topLineCount,
            constraints = topConstraints
        )
    } else {
        // With no obstacle height, all text goes to the bottom layout.
        lastOffset = -1
        topLayout = null
        topLineCount = 0
        hasRemainder = true
    }
    if (hasRemainder) {
        // Step past that offset so the bottom text starts after it; from -1 this gives 0, the
        // whole text.
        lastOffset++
        bottomLayout = textMeasurer.measure(
            text.subSequence(lastOffset, text.length),
            style,
            overflow,
            softWrap,
            maxLines - topLineCount,
            constraints = Constraints(maxWidth = maxWidth)
        )
    }
    return TextFlowLayouts(topLayout, bottomLayout)
}

/**
 * The text beside the obstacle (top) and the text below it (bottom); either may be absent.
 * The heights are those of the laid-out parts, 0 for an absent part.
 */
class TextFlowLayouts(val topLayout: TextLayoutResult?, val bottomLayout: TextLayoutResult?) {
    val topHeight: Int get() = topLayout?.size?.height ?: 0
    val bottomHeight: Int get() = bottomLayout?.size?.height ?: 0
}
