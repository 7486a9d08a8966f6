/*
 * Listens to Coil image loads and, on success, fits the loaded drawable's aspect ratio into the
 * style's fill box, then writes the resulting size into two int states that the caller holds.
 * Error, cancel and start events leave both states untouched.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableIntState
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class ImageSizingCallback(
    private val style : StoryModel.Component.ComponentStyle.StyleObject,
    private val heightState : MutableIntState,
    private val widthState : MutableIntState,

    ) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        val drawable = result.drawable
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // A missing fill height or width falls back to 150.
        val componentHeight = (style.fillStyle.height) ?: 150
        val componentWidth = style.fillStyle.width ?: 150
        // A drawable without an intrinsic size reports -1 for both sides, which gives ratio 1 and
        // the portrait branch. A zero height with a nonzero width gives Infinity, so the width
        // becomes Int.MAX_VALUE and is then capped at componentWidth.
        val aspectRatio = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()

        val adjustedHeight: Int
        val adjustedWidth: Int

        // Wider than tall: height is fixed. Example: 300x200 source, 150x150 box, ratio 1.5, width
        // 225, capped at 150.
        if (aspectRatio > 1) {
            adjustedHeight = componentHeight
            adjustedWidth = ((componentHeight*aspectRatio).toInt()).coerceAtMost(componentWidth)
            setIntState(heightState, adjustedHeight)
            setIntState(widthState, adjustedWidth)
        } else {
            // Portrait or square. Example: 200x300 source, 150x150 box, ratio about 0.67, height
            // 225, capped at 150. NaN from 0/0 converts to 0.
            adjustedHeight = ((componentWidth / aspectRatio).toInt()).coerceAtMost(componentHeight)
            adjustedWidth = componentWidth
            setIntState(widthState, adjustedWidth)
            setIntState(heightState, adjustedHeight)
        }
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {}
    override fun onCancel(request: ImageRequest) {}
    override fun onStart(request: ImageRequest) {}
}
