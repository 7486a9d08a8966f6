/*
 * Lays out text that flows beside an obstacle composable, all within one SubcomposeLayout pass.
 * The obstacle slot is subcomposed and measured first. Its widest width and its tallest height
 * minus 20 form the obstacle size passed to TextFlowCanvas in the second slot, so the obstacle
 * must be measured before the text slot. Alignment decides whether the obstacle sits at x=0 or
 * against the right edge. The final box takes the text's width and the larger of the obstacle and
 * text heights.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import com.talvarex.evrorex.AppConstants

/** Where the obstacle sits beside the flowing text: at the start or at the end of the first lines. */
enum class TextFlowAlignment { TopStart, TopEnd }

/**
 * Every styling argument and onTextLayout is forwarded unchanged to TextFlowCanvas; this function
 * only sizes and positions the two slots.
 */
@Composable
fun TextFlowLayout(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    alignment: TextFlowAlignment = TextFlowAlignment.TopStart,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign = TextAlign.Start,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: (TextLayoutResult?, TextLayoutResult?) -> Unit = { _, _ -> },
    obstacleContent: @Composable () -> Unit = {}
) {
    SubcomposeLayout(modifier = modifier) { constraints ->

        val intrinsicConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        // Each root node that obstacleContent emits is measured with zero minimums, so it can
        // shrink to its natural size within the parent's maxima. If no nodes are emitted, the list
        // is empty.
        val obstaclePlaceables =
            subcompose(AppConstants.Obstacle, obstacleContent).map {
                it.measure(intrinsicConstraints)
            }

        // With no obstacle nodes, the width falls back to 0, so the text gets the full width.
        val obstacleWidth = obstaclePlaceables.maxOfOrNull { it.width} ?: 0
        // Each height is reduced by 20 before taking the maximum. A 100px obstacle therefore
        // reserves 80px of text lines. An obstacle shorter than 20px yields a negative height, and
        // having no obstacles yields 0.
        val obstacleHeight = obstaclePlaceables.maxOfOrNull { it.height - 20} ?: 0

        val obstacleOffset =
            when (alignment) {
                TextFlowAlignment.TopStart -> IntOffset.Zero
                // Pushes the obstacle to the right edge; for example, maxWidth 400 and obstacle
                // width 120 place it at x=280.
                TextFlowAlignment.TopEnd -> IntOffset(constraints.maxWidth - obstacleWidth, 0)
                else -> IntOffset.Zero
            }

        // The text slot is composed after the obstacle size is known. Only its first measurable is
        // measured.
        val textPlaceable =
            subcompose(
                AppConstants.Text,
            ) {
                // Receives the parent's original constraints, not the zero-minimum copy used for
                // measuring.
                TextFlowCanvas(
                    text = text,
                    obstacleSize = IntSize(width = obstacleWidth, height = obstacleHeight),
                    obstacleAlignment = alignment,
                    constraints =constraints ,
                    style = style,
                    color = color,
                    fontSize = fontSize,
                    fontStyle = fontStyle,
                    fontWeight = fontWeight,
                    fontFamily = fontFamily,
                    letterSpacing = letterSpacing,
                    textDecoration = textDecoration,
                    textAlign = textAlign,
                    lineHeight = lineHeight,
                    overflow = overflow,
                    softWrap = softWrap,
                    maxLines = maxLines,
                    onTextLayout = onTextLayout,
                )
            }.first().measure(intrinsicConstraints)

        // The obstacle's contribution to the height is its full height plus 14, which matches its
        // downward shift. For example, a 100px obstacle and 60px of text give a height of 114.
        layout(
            width = textPlaceable.width,
            height = maxOf(obstaclePlaceables.maxOfOrNull { it.height + 14 } ?: 0, textPlaceable.height)
        ) {
            // Obstacles are shifted down and the text pulled up so both line up visually
            obstaclePlaceables.onEach { placeable ->
                (obstacleOffset + IntOffset( x = 0, y = 14)).let{ offset ->
                    placeable.place(offset)
                }
            }

            // The text is placed 18px above the layout's top, so its first pixels can fall outside
            // the measured bounds.
            textPlaceable.place(
                x = 0 , y = -18
            )
        }
    }
}
