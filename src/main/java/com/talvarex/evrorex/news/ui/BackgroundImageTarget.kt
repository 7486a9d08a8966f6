/*
 * Glide target that shows the loaded drawable in an ImageView and sets a matrix so that the
 * drawable's width matches the view's width. createImageView uses it, together with MATRIX scale
 * type, for images whose ratio is below 1.
 */
package com.talvarex.evrorex.news.ui

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BackgroundImageTarget(
    private val view: ImageView,
    private val height: Int
) : CustomTarget<Drawable>() {

    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        view.setImageDrawable(resource)

        val drawableWidth = resource.intrinsicWidth
        val drawableHeight = resource.intrinsicHeight
        val viewWidth = view.width

        // If the view has no width yet or either size is unknown, the drawable is still shown but
        // no matrix is applied.
        if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || height <= 0) return

        // Scale to fit the view width, anchored at the top-left corner
        val scale = viewWidth.toFloat() / drawableWidth

        val dx = 0f
        val dy = 0f

        val matrix = android.graphics.Matrix()
        // The same factor on both axes keeps the aspect ratio: a 1080-wide view and a 540-wide
        // drawable give 2.0, so the drawable's height also doubles.
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        view.imageMatrix = matrix
    }

    override fun onLoadCleared(drawable: Drawable?) {
        view.setImageDrawable(drawable)
    }
}
