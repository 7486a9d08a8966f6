/*
 * A PhotoView that, on every touch event, asks its parent to stop intercepting touches, so pinch
 * and drag gestures stay with the image.
 */
package com.talvarex.evrorex

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import uk.co.senab.photoview.PhotoView

class ZoomableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PhotoView(
    context, attrs, defStyleAttr
) {
    override fun setOnDoubleTapListener(newOnDoubleTapListener: GestureDetector.OnDoubleTapListener?) {
        super.setOnDoubleTapListener(newOnDoubleTapListener)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // This runs before super, so the request already applies to the current event, including
        // the initial down.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }
}
