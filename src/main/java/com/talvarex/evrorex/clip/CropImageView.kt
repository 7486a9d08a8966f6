/*
 * Keeps two coordinate spaces. layoutImage fits the bitmap into the view, centred, and records the
 * scale factor and the picture's rectangle in view pixels (imageRect). The crop window (cropRect)
 * lives in view pixels, and every drag clamps it inside imageRect. getCroppedImage maps it back by
 * subtracting imageRect's origin and dividing by the scale. A bitmap set before the view has a
 * size is only laid out from onSizeChanged. Each layout and each aspect-ratio change puts the
 * window back to its centred default.
 */
package com.talvarex.evrorex.clip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a picture fitted into the view with a crop window over it. The window is moved by dragging
 * inside it and resized by dragging a corner; with a fixed aspect ratio it keeps that ratio.
 * [getCroppedImage] cuts the window's part out of the picture at full resolution.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class Guidelines { OFF, ON_TOUCH, ON }

    enum class CropShape { RECTANGLE, OVAL }

    /**
     * Each setter redraws at once, so a change shows without waiting for a touch.
     */
    var guidelines = Guidelines.ON_TOUCH
        set(value) { field = value; invalidate() }

    var cropShape = CropShape.RECTANGLE
        set(value) { field = value; invalidate() }

    var showCropOverlay = true
        set(value) { field = value; invalidate() }

    private var fixAspectRatio = false
    private var aspectRatioX = 1
    private var aspectRatioY = 1

    private var bitmap: Bitmap? = null
    private val imageMatrix = Matrix()
    private val imageRect = RectF()
    private val cropRect = RectF()
    /**
     * View pixels per bitmap pixel, set by layoutImage; stays 1 until a bitmap has been laid out
     * in a measured view.
     */
    private var scale = 1f

    private val density = resources.displayMetrics.density
    /**
     * A touch within this distance of a corner on both axes grabs that corner.
     */
    private val touchRadius = 24 * density
    /**
     * Smallest window side a corner drag leaves, unless the picture's edge is nearer than this.
     */
    private val minCropSize = 48 * density

    private val dimPaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val guidelinePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.argb(170, 255, 255, 255)
        strokeWidth = density
    }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** What a touch drags: nothing, the whole window, or one corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left). */
    private var dragCorner = NONE
    /**
     * Last touch position, so ACTION_MOVE can move the whole window by the finger's delta.
     */
    private var lastX = 0f
    private var lastY = 0f

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        layoutImage()
        invalidate()
    }

    fun setFixedAspectRatio(fixed: Boolean) {
        fixAspectRatio = fixed
        resetCropRect()
        invalidate()
    }

    fun setAspectRatio(x: Int, y: Int) {
        // Ratio parts below 1 are raised to 1, so the ratio never divides by zero.
        aspectRatioX = max(1, x)
        aspectRatioY = max(1, y)
        fixAspectRatio = true
        resetCropRect()
        invalidate()
    }

    /** The window's part of the picture, at the picture's own resolution; null without a picture. */
    fun getCroppedImage(): Bitmap? {
        val source = bitmap ?: return null
        // Example: a 4000x3000 picture in a 1000x1000 view has scale 0.25 and imageRect top 125. A
        // window at left 100, top 225 maps to bitmap pixel (400, 400). The clamps keep the cut
        // inside the bitmap with each side at least 1.
        val left = ((cropRect.left - imageRect.left) / scale).toInt().coerceIn(0, source.width - 1)
        val top = ((cropRect.top - imageRect.top) / scale).toInt().coerceIn(0, source.height - 1)
        val width = (cropRect.width() / scale).toInt().coerceIn(1, source.width - left)
        val height = (cropRect.height() / scale).toInt().coerceIn(1, source.height - top)
        return Bitmap.createBitmap(source, left, top, width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutImage()
    }

    private fun layoutImage() {
        val source = bitmap
        // Before the view is measured nothing can be placed; onSizeChanged calls this again once a
        // size exists.
        if (source == null || width == 0 || height == 0) return
        // The smaller of the two ratios fits the whole picture, and the spare space is split
        // evenly. Example: 4000x3000 in 1000x1000 gives 0.25, so 1000x750 offset by 125
        // vertically.
        scale = min(width.toFloat() / source.width, height.toFloat() / source.height)
        val dx = (width - source.width * scale) / 2f
        val dy = (height - source.height * scale) / 2f
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate(dx, dy)
        imageRect.set(dx, dy, dx + source.width * scale, dy + source.height * scale)
        resetCropRect()
    }

    /** The largest window of the wanted shape inside 80% of the picture, centred. */
    private fun resetCropRect() {
        // imageRect is empty until layoutImage has run, so a ratio set earlier takes effect at the
        // first layout.
        if (imageRect.isEmpty) return
        var w = imageRect.width() * 0.8f
        var h = imageRect.height() * 0.8f
        if (fixAspectRatio) {
            val ratio = aspectRatioX.toFloat() / aspectRatioY
            // The longer side is cut to match the ratio. Example: 80% of 1000x750 is 800x600; at
            // 1:1, 800/600 > 1, so the window becomes 600x600.
            if (w / h > ratio) w = h * ratio else h = w / ratio
        }
        cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        canvas.drawBitmap(source, imageMatrix, bitmapPaint)
        if (!showCropOverlay) return
        val window = Path().apply {
            if (cropShape == CropShape.OVAL) addOval(cropRect, Path.Direction.CW) else addRect(cropRect, Path.Direction.CW)
        }
        // Even-odd fill of the picture rectangle plus the window dims only the picture outside the
        // window, for both shapes.
        val outside = Path().apply {
            addRect(imageRect, Path.Direction.CW)
            addPath(window)
            fillType = Path.FillType.EVEN_ODD
        }
        canvas.drawPath(outside, dimPaint)
        // With ON_TOUCH, the thirds lines show only while a corner or the window is being dragged.
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragCorner != NONE)) {
            for (i in 1..2) {
                val x = cropRect.left + cropRect.width() * i / 3
                val y = cropRect.top + cropRect.height() * i / 3
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, guidelinePaint)
                canvas.drawLine(cropRect.left, y, cropRect.right, y, guidelinePaint)
            }
        }
        canvas.drawPath(window, borderPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragCorner = cornerAt(event.x, event.y)
                // Corners are checked first, so a touch near a corner resizes rather than moves
                // even though it is inside the window.
                if (dragCorner == NONE && cropRect.contains(event.x, event.y)) dragCorner = MOVE
                lastX = event.x
                lastY = event.y
                // Stops a scrolling parent from taking the gesture mid-drag; returning false lets
                // touches outside the window pass on.
                parent?.requestDisallowInterceptTouchEvent(dragCorner != NONE)
                invalidate()
                return dragCorner != NONE
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving uses the finger's delta; a corner drag uses the finger's absolute
                // position.
                if (dragCorner == MOVE) moveWindow(event.x - lastX, event.y - lastY)
                else if (dragCorner != NONE) moveCorner(dragCorner, event.x, event.y)
                lastX = event.x
                lastY = event.y
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragCorner = NONE
                invalidate()
                return true
            }
        }
        return false
    }

    private fun cornerAt(x: Float, y: Float): Int {
        val corners = arrayOf(
            floatArrayOf(cropRect.left, cropRect.top), floatArrayOf(cropRect.right, cropRect.top),
            floatArrayOf(cropRect.right, cropRect.bottom), floatArrayOf(cropRect.left, cropRect.bottom)
        )
        // Corners are tried in order 0 to 3 and the first within reach wins, which decides ties
        // when the window is small.
        corners.forEachIndexed { index, c -> if (abs(x - c[0]) <= touchRadius && abs(y - c[1]) <= touchRadius) return index }
        return NONE
    }

    private fun moveWindow(dx: Float, dy: Float) {
        // The delta is clamped so the window stops at the picture's edges instead of leaving them.
        val x = dx.coerceIn(imageRect.left - cropRect.left, imageRect.right - cropRect.right)
        val y = dy.coerceIn(imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom)
        cropRect.offset(x, y)
    }

    /** The dragged corner follows the finger; the opposite corner stays put. */
    private fun moveCorner(corner: Int, x: Float, y: Float) {
        val anchorX = if (corner == 0 || corner == 3) cropRect.right else cropRect.left
        val anchorY = if (corner == 0 || corner == 1) cropRect.bottom else cropRect.top
        val towardsLeft = corner == 0 || corner == 3
        val towardsTop = corner == 0 || corner == 1
        // The room from the fixed corner to the picture edge on the dragged side caps the new
        // size.
        val maxW = if (towardsLeft) anchorX - imageRect.left else imageRect.right - anchorX
        val maxH = if (towardsTop) anchorY - imageRect.top else imageRect.bottom - anchorY
        // Using min() for the lower bound keeps it from exceeding maxW near an edge, where
        // coerceIn would otherwise throw.
        var w = abs(x - anchorX).coerceIn(min(minCropSize, maxW), maxW)
        var h = abs(y - anchorY).coerceIn(min(minCropSize, maxH), maxH)
        if (fixAspectRatio) {
            val ratio = aspectRatioX.toFloat() / aspectRatioY
            // The ratio is kept by shrinking one side, so both sides stay within their caps.
            if (w / h > ratio) w = h * ratio else h = w / ratio
        }
        // The window is rebuilt from the fixed corner. Because only the distance from it is used,
        // a finger crossing over it doesn't flip the window.
        val left = if (towardsLeft) anchorX - w else anchorX
        val top = if (towardsTop) anchorY - h else anchorY
        cropRect.set(left, top, left + w, top + h)
    }

    private companion object {
        const val NONE = -1
        const val MOVE = 4
    }
}
