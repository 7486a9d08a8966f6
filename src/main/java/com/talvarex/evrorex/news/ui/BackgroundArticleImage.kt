/*
 * Shows an article image loaded by Glide into an ImageView that Compose hosts through AndroidView.
 * The composable reads the window's container height and hands it, with the requested height,
 * ratio and URL, to createImageView. Images with a ratio of 1 or more are center-cropped. Narrower
 * ones go through BackgroundImageTarget, which fits them to the view's width.
 */
package com.talvarex.evrorex.news.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide

@Composable
fun BackgroundArticleImage(
    imageUrl: String,
    height: Int,
    ratio: Float,
    modifier: Modifier = Modifier
) {
    val windowInfo = LocalWindowInfo.current
    val windowHeight = windowInfo.containerSize.height
    // The factory runs only when the view is created, so the arguments are read at that point.
    AndroidView(
        factory = { ctx ->
            createImageView(height,windowHeight,ratio,imageUrl,ctx)
        },
        modifier = modifier
    )
}

private fun createImageView(
    height: Int,
    windowHeight: Int,
    ratio: Float,
    imageUrl: String,
    ctx: Context
): ImageView {
    val imageView = ImageView(ctx).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            minOf(height, windowHeight)
        )
        if (ratio >= 1f) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(ctx).load(imageUrl).into(this)
        } else {
            scaleType = ImageView.ScaleType.MATRIX
            Glide.with(ctx)
                .load(imageUrl)
                .into(BackgroundImageTarget(this, height))
        }
    }
    return imageView
}
