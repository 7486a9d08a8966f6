/*
 * Runs a timed spotlight walkthrough over an image shown in a ComposeView. Each target rectangle
 * is given in image pixels; it is mapped to view pixels, cut out of a dark overlay, labelled with
 * message lines and linked to them by an animated curved arrow. MultiTargetTooltip supplies the
 * same three-line message for every target and hands off to SpotlightOverlay. SpotlightOverlay
 * holds the shared state: the step index and a 0-to-1 arrow progress. Every change to either
 * rebuilds a full-view bitmap through drawSpotlightMessage, which cuts the hole, writes the text
 * and calls drawArrow, which calls drawArrowHead.
 */
package com.talvarex.evrorex.compose.components

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.max

/**
 * Builds one message list per rectangle, each a copy of tooltips[0], so the overlay's
 * messages.getOrElse always finds an entry for the current step.
 */
@Composable
fun MultiTargetTooltip(
    rectFList: ArrayList<RectF>,
    imageHeight: Float,
    imageWidth: Float,
    handleBackPress: Boolean?,
    composeView: ComposeView,
    onDismiss: () -> Unit
) {
    // Predefined tooltips (Default content)
    val tooltips = listOf(
        listOf("Tap highlighted stories", "to read in a mobile-friendly", "format"),

        )
    val context = LocalContext.current
    val screenSize = remember {
        with(context.resources.displayMetrics) {
            IntSize(widthPixels, heightPixels)
        }
    }

    SpotlightOverlay(
        modifier = Modifier.padding(0.dp),
        rectFList = rectFList,
        messages = List(rectFList.size) { tooltips[0] }, // Use first tooltip set
        dp = 20f,
        imageHeight = imageHeight,
        imageWidth = imageWidth,
        handleBackPress = handleBackPress,
        composeView = composeView,
        onDismiss = { onDismiss() }
    )

}

/**
 * Expects rectFList in the same pixel space as imageWidth by imageHeight, and messages indexed
 * like rectFList. With an empty rectFList the overlay is drawn with no cutout and the step never
 * advances.
 */
@Composable
fun SpotlightOverlay(
    modifier: Modifier,
    rectFList: List<RectF>,
    messages: List<List<String>>, // Multiple lines per target
    overlayColor: Color = Color.Black.copy(alpha = 0.8f),
    dp: Float = 20f,
    imageHeight: Float,
    imageWidth: Float,
    handleBackPress: Boolean?,
    composeView: ComposeView,
    onDismiss: () -> Unit = {}
) {

    val context = LocalContext.current
    // Remembered without keys, so the size is read once at first composition and later resizes are
    // not picked up. The view must already be laid out, since Bitmap.createBitmap throws for a
    // zero width or height.
    val screenSize = remember {
        context.resources.displayMetrics
        IntSize(composeView.width, composeView.height)
    }

    val systemBarsPadding = WindowInsets.systemBars.asPaddingValues()
    val density = LocalDensity.current
    val statusBarHeight = with(density) { systemBarsPadding.calculateTopPadding().toPx() }
    val navBarHeight = with(density) { systemBarsPadding.calculateBottomPadding().toPx() }

    val screenWidth = screenSize.width
    val screenHeight = screenSize.height

    // Example: a 1080 by 2400 view with an 80 px status bar and a 48 px navigation bar leaves 2400
    // - 80 - 48 = 2272 px.
    val availableHeight = screenHeight - statusBarHeight - navBarHeight
    val scale: Float
    val offsetX: Float
    val offsetY: Float

    val imageAspectRatio = imageWidth / imageHeight
    val screenAspectRatio = screenWidth.toFloat() / availableHeight

    // With that 1080 by 2272 area (aspect about 0.475), a 1080 by 1080 image (aspect 1.0) takes
    // this branch: scale 1 and offsetY (2272 - 1080) / 2 = 596. A 1000 by 3000 image (aspect
    // 0.333) takes the else branch: scale 2272 / 3000 ≈ 0.757 and offsetX (1080 - 757) / 2 ≈ 161.
    // Offsets are measured from the view's top-left corner.
    if (imageAspectRatio > screenAspectRatio) {
        arrowLengthFactor(Math.abs(imageAspectRatio - screenAspectRatio))
        // Image is wider than the available area: fit width, center vertically
        scale = screenWidth / imageWidth
        offsetY = (availableHeight - imageHeight * scale) / 2f
        offsetX = 0f
    } else {
        // Fit height, center horizontally
        scale = availableHeight / imageHeight
        offsetX = (screenWidth - imageWidth * scale) / 2f
        offsetY = 0f
    }

    // currentStep indexes both rectFList and messages. arrowProgress is read during composition,
    // so each animation frame recomposes and rebuilds the bitmap.
    var currentStep by remember { mutableStateOf(0) }
    val arrowProgress = remember { Animatable(0f) }

    // Start step animation, then move on to the next target
    LaunchedEffect(currentStep) {
        // The effect is keyed on currentStep, so each advance cancels and restarts it. Snapping to
        // 0 first makes the new target's outline and arrow start from nothing.
        arrowProgress.snapTo(0f)
        arrowProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 800, easing = LinearEasing)
        )
        // Holds the finished arrow for 800 ms, so each target shows for about 1.6 s. On the last
        // index nothing advances, the effect ends and progress stays at 1.
        delay(800)
        if (currentStep < rectFList.lastIndex) {
            currentStep++
        }
    }

    // Create overlay bitmap
    val overlayBitmap = remember(currentStep, arrowProgress.value) {
        // A new view-sized ARGB_8888 bitmap is allocated on each key change, about 1080 × 2400 × 4
        // ≈ 10.4 MB for the example view. The overlay fill must be drawn before
        // drawSpotlightMessage, because its CLEAR cutout erases pixels already on this canvas.
        Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888).apply {
            val canvas = android.graphics.Canvas(this)

            // Fills with overlayColor, by default black at alpha 0.8.
            val transparentPaint = android.graphics.Paint().apply {
                isAntiAlias = true
                color = overlayColor.toArgb()
            }
            val arrowPaint = android.graphics.Paint().apply {
                isAntiAlias = true
                color = Color.White.toArgb()
            }

            // Draw overlay
            canvas.drawRect(
                RectF(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat()),
                transparentPaint
            )

            // Draw spotlight for current step
            if (currentStep in rectFList.indices) {
                // Example with scale 0.757 and offsetX 161: an image-space left edge of 100 maps
                // to 100 × 0.757 + 161 ≈ 237 view pixels.
                val target = rectFList[currentStep]
                drawSpotlightMessage(
                    canvas = canvas,
                    rectF = RectF(
                        target.left * scale + offsetX,
                        target.top * scale + offsetY,
                        target.right * scale + offsetX,
                        target.bottom * scale + offsetY
                    ),
                    screenSize = screenSize,
                    progress = arrowProgress.value,
                    messageLines = messages.getOrElse(currentStep) { emptyList() } // Multi-line support
                )
            }
        }
    }

    Box(
        modifier = modifier.then(
            Modifier
                .clickable {
                    // Progress is exactly 1 both after the last step and during every 800 ms hold
                    // between steps, so a click in any hold also dismisses. Clicks while the arrow
                    // is still growing are ignored.
                    if (arrowProgress.value == 1f) {
                        rectFList.toCollection(ArrayList()).clear()
                        onDismiss()
                    }
                }
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawBehind {
                    drawImage(overlayBitmap.asImageBitmap())
                }
        )
    ) {
    }
}

// Returns a bucketed factor for the given aspect-ratio difference.
fun arrowLengthFactor(diff: Float): Float {
    // Thresholds are inclusive: a difference of 0.1 gives 1.2, 0.3 gives 2.2, and anything above
    // 0.4 gives 2.6.
    return when {
        diff <= 0.1f -> 1.2f
        diff <= 0.25f -> 1.6f
        diff <= 0.4f -> 2.2f
        else -> 2.6f
    }
}



// Draws a curved arrow from `fromPoint` toward `toRect` and traces the outline of
// `toRect`, both up to `progress`. The arrow head is added once progress reaches 1.
fun drawArrow(
    canvas: android.graphics.Canvas,
    fromPoint: PointF,
    toRect: RectF,
    progress: Float,
    paint: android.graphics.Paint,
    side: Int,
    screenSize: IntSize
) {
    // Aim at the middle of the bottom edge (side 0) or of the top edge

    val toPoint = PointF(
        (toRect.centerX()),
        (if (side == 0) toRect.bottom else toRect.top)
    )
    // Set when the end point moves to a side edge; it flips the curve's bend below.
    var secondArrow = false
    val space = 50
    val halfScreen = screenSize.width / 2

    // With a 1080 px view, halfScreen is 540. A target whose left edge is past 490 counts as
    // right-half, and one whose right edge is before 490 counts as left-half. A target spanning
    // 300 to 700 keeps the top or bottom edge point chosen above.
    if (toRect.left + space > halfScreen) {
        // Target on the right half: aim at its left edge
        secondArrow = true
        val toPointLeft = PointF(
            (toRect.left),
            (toRect.centerY())
        )
        toPoint.set(toPointLeft.x, toPointLeft.y)
    } else if (toRect.right + space < halfScreen) {
        // Target on the left half: aim at its right edge
        val toPointRight = PointF(
            (toRect.right),
            (toRect.centerY())
        )
        secondArrow = true
        toPoint.set(toPointRight.x, toPointRight.y)
    }

    // The control point sits 150 px to one side of the chord midpoint. Example: from (540, 1500)
    // to (800, 900) the midpoint x is 670, so controlX is 820, or 520 when secondArrow flips it;
    // controlY is (1500 + 900) / 2 = 1200.
    var controlX = if (fromPoint.x < toPoint.x) {
        ((fromPoint.x + toPoint.x) / 2f) + 150f
    } else {
        ((fromPoint.x + toPoint.x) / 2f) - 150f
    }
    if (secondArrow) {
        controlX = if (fromPoint.x < toPoint.x) {
            ((fromPoint.x + toPoint.x) / 2f) - 150f
        } else {
            ((fromPoint.x + toPoint.x) / 2f) + 150f
        }
    }
    val controlY = (fromPoint.y + toPoint.y) / 2f
    val controlPoint = PointF(controlX, controlY)

    val path = android.graphics.Path().apply {
        moveTo(fromPoint.x, fromPoint.y)
        quadTo(controlPoint.x, controlPoint.y, toPoint.x, toPoint.y)
    }

    val outlinePaint = android.graphics.Paint().apply {
        color = Color.White.toArgb()
        strokeWidth = 2f
        style = android.graphics.Paint.Style.STROKE
        isAntiAlias = true
    }
    // Starts at the bottom-left corner and runs up the left side, across the top, down the right
    // side and back. For a 200 by 100 rectangle (perimeter 600), progress 0.5 shows 300 px: the
    // left side and the top.
    val square = android.graphics.Path().apply {
        moveTo(toRect.left, toRect.bottom) // bottom left
        lineTo(toRect.left, toRect.top)    // top left
        lineTo(toRect.right, toRect.top)   // top right
        lineTo(toRect.right, toRect.bottom) // bottom right
        lineTo(toRect.left, toRect.bottom)  // back to bottom left
    }
    val pathMeasure = android.graphics.PathMeasure(path, false)
    val pathMeasureSquare = android.graphics.PathMeasure(square, false)
    // Draw the outline and the curve up to the current progress
    val partialPath = android.graphics.Path()
    pathMeasureSquare.getSegment(0f, pathMeasureSquare.length * progress, partialPath, true)
    canvas.drawPath(partialPath, outlinePaint)
    // Stops the curve 15 px short, leaving room for the head's 15 px tip. Example: a 600 px curve
    // at progress 0.5 draws 285 px. Below progress 0.025 head is not positive, getSegment returns
    // false and no curve is drawn.
    val head = (pathMeasure.length * progress) - 15
    val partialCurve = android.graphics.Path()
    pathMeasure.getSegment(0f, head, partialCurve, true)
    canvas.drawPath(partialCurve, paint)

    val headPaint = android.graphics.Paint().apply {
        color = Color.White.toArgb()
        strokeWidth = 5f
        style = android.graphics.Paint.Style.STROKE
        isAntiAlias = true
    }

    // Only true on the final frame, since the animation lands exactly on 1f, so the head never
    // appears mid-animation.
    if (progress == 1f) {
        val pos = FloatArray(2)
        val tangent = FloatArray(2)
        // Samples one pixel back from the shortened end, clamped at 0, so the head sits where the
        // drawn curve stops and points along its direction of travel.
        pathMeasure.getPosTan(max(head - 1f, 0f), pos, tangent)
        val currentPoint = PointF(pos[0], pos[1])

        // Rotate the head along the curve's tangent
        val angle = atan2(tangent[1], tangent[0]) * 180f / PI.toFloat()
        drawArrowHead(canvas, PointF(pos[0], pos[1]), angle, headPaint)
    }

}

// Draws the small arrow head at a position and angle.
fun drawArrowHead(
    canvas: android.graphics.Canvas,
    position: PointF,
    angle: Float,
    paint: android.graphics.Paint
) {
    // A chevron pointing along +x, with its tip at (15, 0) and its arms back to x = -15. After
    // rotation by the tangent angle, the tip lies 15 px ahead of position, covering the gap left
    // by the shortened curve.
    val arrowPath = android.graphics.Path().apply {
        moveTo(15f, 0f)
        lineTo(-15f, -15f)
        moveTo(15f, 0f)
        lineTo(-15f, 15f)
    }

    // Translate and rotate are undone in finally, so later drawing on the shared bitmap canvas
    // keeps its original transform even if drawing throws.
    val save = canvas.save()
    canvas.translate(position.x, position.y)
    try {
        canvas.rotate(angle)
        canvas.drawPath(arrowPath, paint)
    } finally {
        canvas.restoreToCount(save)
    }
}

// Handles the rectangle cutout and the message text, and draws the arrow
fun drawSpotlightMessage(
    canvas: android.graphics.Canvas,
    rectF: RectF,
    screenSize: IntSize,
    progress: Float,
    messageLines: List<String>
) {
    // CLEAR makes every pixel in rectF fully transparent, punching the spotlight hole through the
    // overlay the caller already drew on this bitmap.
    val cutoutPaint = android.graphics.Paint().apply {
        xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
    }
    canvas.drawRect(rectF, cutoutPaint)

    // Passed to drawArrow, which strokes the curve with it.
    val borderPaint = android.graphics.Paint().apply {
        color = Color.White.toArgb()
        strokeWidth = 5f
        style = android.graphics.Paint.Style.STROKE
        isAntiAlias = true
    }

    // CENTER alignment makes message_X the middle of each line, and drawText treats message_Y as
    // the baseline.
    val textPaint = android.graphics.Paint().apply {
        color = Color.White.toArgb()
        textSize = 50f
        isAntiAlias = true
        textAlign = android.graphics.Paint.Align.CENTER
    }

    val spacing = 10f
    val rectCenterX = rectF.centerX()
    val rectCenterY = rectF.centerY()

    val verticalOffset = 280f
    // With textSize 50 and spacing 10, each line takes 60 px, so the three default lines give
    // totalHeight 180.
    val lineHeight = textPaint.textSize + spacing

// Calculate total height of all message lines
    val totalHeight = lineHeight * messageLines.size
    val bottomY = rectCenterY + verticalOffset

    var message_X = 0f

    var message_Y = 0f
    val screenWidthPx = screenSize.width.toFloat()
    val screenHeight = screenSize.height.toFloat()

    var messageWidth = messageLines.maxByOrNull { textPaint.measureText(it) }
        ?.let { textPaint.measureText(it) }
    if (messageWidth == null) messageWidth = 0f

// Vertical Position Logic (clamp to screen height)
    var textY = bottomY
    if (textY + totalHeight > screenHeight) {
        val textAboveY = (rectCenterY - verticalOffset - totalHeight).coerceAtLeast(20f)
        textY = if (textAboveY < 0f) bottomY.coerceAtLeast(20f) else textAboveY // fallback if also too high
    }


// Horizontal Center with screen bounds clamp
    val horizontalPadding = 20f
    val centerMessageWith = (messageWidth / 2)

    // The clamped values are computed but the lines are placed relative to the target below
    var textX = rectCenterX
    textX = textX.coerceIn(
        minOf(centerMessageWith + horizontalPadding, screenWidthPx - centerMessageWith - horizontalPadding),
        maxOf(centerMessageWith + horizontalPadding, screenWidthPx - centerMessageWith - horizontalPadding)
    ).coerceIn(horizontalPadding, screenWidthPx - horizontalPadding)
    textY = (textY - 0).coerceIn(totalHeight, screenHeight - 20f)

    // Draw each line
    var oversized = false
    val horizontalIndent = 40f
    val availableWidth = screenWidthPx - horizontalIndent * 2
    val textRect = android.graphics.Rect()
    var maxWidth = 0f
    messageLines.forEachIndexed { index, line ->
        maxWidth = textPaint.measureText(line)
        message_X = screenWidthPx / 2.0f
        val spaceBelow = screenHeight - rectF.bottom
        val lineY: Float
        // A target whose top is greater than 400 gets its text above it: with top 900 the
        // baselines are 900 - 100 - 180 = 620, then 680 and 740. Otherwise, with bottom 300, the
        // baselines are 300 + 100 + 50 = 450, then 510 and 570. oversized marks the above case.
        if (rectF.top > 400f) {
            // Target is low enough: place the text above it, 100px clear of the square
            lineY = rectF.top - 100f - totalHeight
            oversized = true

        } else {
            spaceBelow.compareTo(300f)
            // Otherwise place the text 100px below the square
            lineY = rectF.bottom + 100f

        }
        if (maxWidth > availableWidth) {
            message_X = horizontalIndent + (availableWidth / 2.0f)
        }

        message_Y = lineY + (index * lineHeight)
        // Text below the target gets an extra 50px gap
        if (!oversized) {
            message_Y += 50f
        }

        canvas.drawText(line, message_X, message_Y, textPaint)
    }

    // After the loop, message_Y holds the last baseline. The arrow starts 10 px under it when the
    // text is above the target, or totalHeight above it when below (570 - 180 = 390). With no
    // lines the loop never runs and the arrow starts at (0, 0).
    if (!oversized) {
        message_Y = message_Y - totalHeight
    } else {
        message_Y = message_Y + 10f
    }
    // side 1 (text above) aims the arrow at the middle of the target's top edge and side 0 at the
    // middle of its bottom edge, unless drawArrow switches to a side edge.
    drawArrow(
        canvas = canvas,
        fromPoint = PointF(message_X, message_Y),
        toRect = rectF,
        progress = progress,
        paint = borderPaint,
        side = if (oversized) 1 else 0,
        screenSize
    )
}
