/*
 * Loads a remote image with Coil, cross-fading it in and keeping it in the disk cache. The same
 * theme-matched drawable shows while loading and in place of a failed load. AsyncImageComponent
 * passes only modifier and model, so its images use FillBounds scaling, centre alignment and no
 * success callback.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs

/**
 * Shows model (an image URL) with a placeholder that depends on the dark_theme_enabled
 * preference; AsyncImageComponents.java is its decompiled form.
 */
@Composable
fun MAsyncImage(
    modifier: Modifier = Modifier,
    model: Any? = null,
    contentScale: ContentScale = ContentScale.FillBounds,
    alignment: Alignment = Alignment.Center,
    onThumbSizeMeasured: ((AsyncImagePainter.State.Success) -> Unit)? = null,
) {
    val context = LocalContext.current
    // The preference is read again on every recomposition, so a theme change shows on the next
    // one. true selects the dark placeholder.
    val themeMode = UserPrefs.getInstance(context.applicationContext).getBooleanDefaultFalse("dark_theme_enabled")
    val placeholder = if (themeMode) R.drawable.stories_thumb_placeholder_dark else R.drawable.stories_thumb_placeholder
    // One drawable serves as the request placeholder and as both the placeholder and error
    // painters. onSuccess receives the Success state.
    AsyncImage(
        model = ImageRequest.Builder(context).data(model).crossfade(true)
            .diskCachePolicy(CachePolicy.ENABLED).placeholder(placeholder).build(),
        contentDescription = "MAsyncImage",
        modifier = modifier,
        placeholder = painterResource(placeholder),
        error = painterResource(placeholder),
        onSuccess = onThumbSizeMeasured,
        alignment = alignment,
        contentScale = contentScale,
        filterQuality = FilterQuality.Low,
    )
}

/** A settings list image: the same loading and placeholder as MAsyncImage. */
@Composable
fun AsyncImageComponent(modifier: Modifier = Modifier, model: Any?) = MAsyncImage(modifier = modifier, model = model)
