/*
 * Moves a page's custom view, such as a fullscreen video, into a black overlay on the activity's
 * content view, turned 90 degrees so it fills the screen in landscape, and animates it back when
 * the page leaves fullscreen. The five constructor states are shared with the composable that
 * creates this client. onShowCustomView writes the callback and overlay into them and sets the
 * fullscreen flag. onHideCustomView reads them back and clears them when its animation ends. While
 * fullscreen, layout of the enclosing RecyclerView is suppressed, and it is resumed only after the
 * overlay is removed.
 */
package com.talvarex.evrorex.news.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class FullscreenChromeClient(
    private val activity: Activity?,
    private val fullscreenState: MutableState<Boolean>,
    private val webViewState: MutableState<WebView?>,
    private val callbackState: MutableState<WebChromeClient.CustomViewCallback?>,
    private val containerState: MutableState<ViewGroup?>
) : WebChromeClient() {

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (activity == null) return

        // A second show request while already fullscreen is ignored, so the first callback and
        // container stay in state.
        if (fullscreenState.value) return

        // Layout of the list holding the WebView is frozen here and lifted again in
        // onHideCustomView's end action.
        webViewState.value?.let { webView ->
            findRecyclerViewOf(webView)?.suppressLayout(true)
        }

        callbackState.value = callback

        val container = FrameLayout(activity).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Rotate the custom view by 90 degrees so it fills the screen in landscape
        if (view != null) {
            val metrics = activity.resources.displayMetrics
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels

            // Takes the status bar height from the window insets first, then from the system
            // dimension, and last a fixed 24dp (72 px at density 3).
            var statusBarHeight = 0
            val insets = ViewCompat.getRootWindowInsets(activity.window.decorView)
            if (insets != null) {
                statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            }

            if (statusBarHeight <= 0) {
                val statusBarId = activity.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                if (statusBarId > 0) {
                    statusBarHeight = activity.resources.getDimensionPixelSize(statusBarId)
                } else {
                    statusBarHeight = (24 * metrics.density).toInt()
                }
            }

            // Width and height are swapped, so after the quarter turn the view spans the portrait
            // screen; on 1080x2340 it is laid out 2340 wide and 1080 high.
            val layoutParams = ViewGroup.LayoutParams(screenHeight, screenWidth)

            // The pivot is the centre of the swapped box, (1170, 540) in that example.
            view.pivotX = (screenHeight / 2).toFloat()
            view.pivotY = (screenWidth / 2).toFloat()

            container.addView(view, layoutParams)

            // Shifting by (-630, 630) moves the rotated centre from (1170, 540) to the screen
            // centre (540, 1170), then down by the status bar height.
            view.animate()
                .rotation(90f)
                .translationX((screenWidth - screenHeight) / 2f)
                .translationY((screenHeight - screenWidth) / 2f + statusBarHeight)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        // Throws if the activity has no content view.
        val contentLayout = activity.findViewById<ViewGroup>(android.R.id.content)!!
        contentLayout.addView(container)

        containerState.value = container
        fullscreenState.value = true
    }

    override fun onHideCustomView() {
        if (activity == null || !fullscreenState.value) return

        val container = containerState.value ?: return
        // With no child there is no view to animate back, so state is left as it is.
        if (container.childCount == 0) return

        val videoView = container.getChildAt(0)

        videoView.visibility = View.VISIBLE

        videoView.animate()
            .rotation(0f)
            .translationX(0f)
            .translationY(0f)
            .setDuration(300)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // Removal errors are swallowed so the remaining cleanup and callback still run.
                try {
                    val contentLayout = activity.findViewById<ViewGroup>(android.R.id.content)!!
                    contentLayout.removeView(container)
                } catch (e: Throwable) {}

                // Resets the pivot that onShowCustomView moved to the centre of the swapped box.
                videoView.pivotX = 0f
                videoView.pivotY = 0f

                // Tells the WebView the custom view is gone before the shared state is cleared.
                callbackState.value?.onCustomViewHidden()

                containerState.value = null
                callbackState.value = null
                fullscreenState.value = false

                webViewState.value?.let { webView ->
                    findRecyclerViewOf(webView)?.suppressLayout(false)
                }
            }
            .start()
    }
}
