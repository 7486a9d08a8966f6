/*
 * Shows a remote magazine logo through Coil and, if it cannot be shown, a scrolling text in its
 * place. magazineLogo picks the address, switching svg or png addresses to a "_dark" variant in
 * dark mode, loads it and reports each final outcome to the caller as "Success" or "Failed".
 * magazineLogoToolbar puts it in a themed bar with a back icon at the start and the logo centred,
 * passing the title as the fallback text.
 */
package com.talvarex.evrorex

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.compose.components.findActivity
import com.talvarex.evrorex.utils.UserPrefs
import theme.AppTheme

@Composable
fun magazineLogo(
    modifier: Modifier = Modifier,
    url: String,
    isStartAligned: Boolean,
    loadingText: String? = null,
    onStateChange: (String) -> Unit = {}
) {
    val context = LocalContext.current
    // Set to true only after the request ends in Error or Empty, and cleared by Success. Other
    // states such as Loading leave it as it is, so the text appears only when no logo is drawn.
    var isLoading by remember { mutableStateOf(false) }

    val isSystemDark = isSystemInDarkTheme()

    // Dark if either the system or the stored preference says so, so the preference can force dark
    // on a light system but never force light.
    val isDark = isSystemDark || UserPrefs.getInstance(context).getBooleanDefaultFalse("dark_theme_enabled")

    // In dark mode svg/png logos are loaded from their "_dark" variant
    val darkUrl = if (url.lowercase().contains(".svg") || url.lowercase().contains(".png")) {
        if (isDark) {
            // svg is checked before png, and replace swaps every occurrence, so ".../abc.svg"
            // becomes ".../abc_dark.svg".
            when {
                url.lowercase().contains(".svg") -> url.replace(".svg", "_dark.svg")
                url.lowercase().contains(".png") -> url.replace(".png", "_dark.png")
                else -> url
            }
        } else {
            url
        }
    } else {
        url
    }

    // Start-aligned logos get 10dp on the start side and the others 12dp on the end side, never
    // both.
    val contentModifier = Modifier
        .padding(start = if (isStartAligned) 10.dp else 0.dp, end = if (isStartAligned) 0.dp else 12.dp)
        .fillMaxSize()

    // The caller's modifier is chained after the defaults, so it adds to the 20dp minimum width
    // and 16dp vertical padding rather than replacing them.
    Box(
        modifier = Modifier
            .wrapContentWidth()
            .defaultMinSize(minWidth = 20.dp)
            .padding(top = 16.dp, bottom = 16.dp)
            .then(modifier)
    ) {
        // The SVG decoder factory is added to every request so svg addresses can be decoded, and
        // the memory cache lets recomposition reuse the loaded logo.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(darkUrl)
                .crossfade(true)
                .decoderFactory(SvgDecoder.Factory())
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build(),
            contentDescription = null,
            modifier = contentModifier,
            onState = { state ->
                when (state) {
                    is AsyncImagePainter.State.Success -> {
                        isLoading = false
                        onStateChange("Success")
                    }
                    is AsyncImagePainter.State.Error -> {
                        isLoading = true
                        onStateChange("Failed")
                    }
                    is AsyncImagePainter.State.Empty -> {
                        // Empty is handled the same as Error: the text shows and the caller gets
                        // "Failed".
                        isLoading = true
                        onStateChange("Failed")
                    }
                    else -> {}
                }
            },
            contentScale = ContentScale.Fit
        )

        if (isLoading) {
            // Drawn over the image in the same Box. A null loadingText gives empty text, and
            // basicMarquee scrolls titles wider than the box.
            Text(
                text = loadingText ?: "",
                modifier = Modifier.fillMaxWidth().basicMarquee(),
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily(Font(R.font.poppins_black)),
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
fun magazineLogoToolbar(
    title: String?,
    logo: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    AppTheme {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {

            // Back button
            Image(
                painter = painterResource(id = R.drawable.new_back),
                contentDescription = "Back",
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface),
                modifier = Modifier
                    .clickable {
                        // clickable comes before padding, so the 12dp inset is part of the tap
                        // area. If no Activity is found from the context, the tap does nothing.
                        context.findActivity()?.onBackPressed()
                    }
                    .padding(start = 12.dp)
                    .align(Alignment.CenterStart)
            )

            // Logo + Text
            Box(
                modifier = Modifier
                    .padding(start = 36.dp, end = 24.dp)
                    .align(Alignment.Center)
            ) {
                // The 36dp start padding keeps the centred logo clear of the back icon. Because
                // the address ends in .svg, dark mode loads the _dark.svg file.
                magazineLogo(
                    modifier = Modifier.padding(start = 4.dp).then(modifier),
                    url = "https://cdn.logos.example/maglogos/$logo.svg",
                    isStartAligned = false,
                    loadingText = title ?: ""
                )
            }
        }
    }
}
