/*
 * Renders a news article detail screen in Compose, with a header image behind a scrolling column
 * that holds an error, a loading spinner or the article, and a toolbar above everything.
 * PostDetailPage derives the image height in pixels from the screen width and the image aspect
 * ratio. It picks which state to show and passes the scroll state and image height to
 * ArticleContentState, which pushes its content down so the image shows before the colored header
 * block. Layers are ordered with zIndex: image 0, content 1, error 1.5, toolbar 2.
 */
package com.talvarex.evrorex.news.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.clevertap.android.sdk.isNotNullAndBlank
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.DhArticleMapper.resizeImageUrl
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.DhFeedItem
import com.talvarex.evrorex.models.EnhancedColorMeta
import com.talvarex.evrorex.newstoryreader.ArticleFonts
import com.talvarex.evrorex.newstoryreader.ErrorMessageView
import com.talvarex.evrorex.newstoryreader.colorFromHex
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Lays out a header of title, source and date, and description over a gradient and a colored
 * block, then the body content; topOffset is treated as dp while imageHeight arrives in pixels.
 */
@Composable
private fun ArticleContentState(
    item: DhFeedItem,
    articles: Articles,
    topOffset: Float,
    scrollState: ScrollState,
    imageHeight: Int?,
    density: Float,
    vm: NewsDetailViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = (topOffset + 56).dp)
            .zIndex(1f)
            .verticalScroll(scrollState)
    ) {
        if (imageHeight != null && imageHeight > 0) {
            // Converts the pixel height less 120 px to dp, then subtracts the 56 dp and topOffset
            // already applied as top padding; for example, imageHeight 900, density 3 and
            // topOffset 24 give 780 / 3 - 56 - 24 = 180 dp.
            Spacer(modifier = Modifier.height(((imageHeight - 120).toFloat() / density - 56 - topOffset).dp))
        }

        Box(modifier = Modifier.fillMaxWidth()) {
            // Items without color metadata fall back to the shared default, so the color lookups
            // below always have a source.
            val enhanced = item.enhancedColorMeta ?: EnhancedColorMeta.DEFAULT_ENHANCED_COLOR_META
            val isDark = isSystemInDarkTheme()
            val bodyBg = if (isDark) colorFromHex(enhanced.bgColorDark) else colorFromHex(enhanced.bgColor)
            val titleColor = if (isDark) colorFromHex(enhanced.titleColorDark) else colorFromHex(enhanced.titleColor)

            // Gradient from transparent white into the body background
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp)
                    .background(
                        androidx.compose.ui.graphics.Brush.verticalGradient(
                            colors = listOf(Color(0x00FFFFFF), bodyBg)
                        )
                    )
            )

            // Fills the whole header Box below the 68 dp gradient with the body color, so the fade
            // ends in a solid block behind the header text drawn after it.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding(top = 68.dp)
                    .background(bodyBg)
            )

            // Header Info
            Column(modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)) {
              Spacer(modifier = Modifier.height(24.dp))
              // The title below prefers the article's title, then the feed item's title, and shows
              // "No Title" only when both are null or empty.
              val fontFamily by rememberUpdatedState(ArticleFonts.getFont("Teko-Bold"))
              // Title
              Text(
                  text = articles.title.takeIf { !it.isNullOrEmpty() } ?: item.title.takeIf { !it.isNullOrEmpty() } ?: "No Title",
                  modifier = Modifier.fillMaxWidth(),
                  style = MaterialTheme.typography.headlineMedium,
                  color = titleColor,
                  fontFamily = fontFamily,
                  textAlign = TextAlign.Center
              )

              val sourceName = item.source?.displayName
              // publishTime is passed to Date as epoch milliseconds and formatted as full month
              // name, two-digit day and four-digit year in the default locale; a null time leaves
              // dateStr null.
              val dateStr = item.publishTime?.let {
                  val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                  sdf.format(Date(it.toLong()))
              }
              // The bullet join needs both parts to pass isNotNullAndBlank(); otherwise this shows the source
              // name, else the date, else an empty string.
              val infoText = if (sourceName.isNotNullAndBlank() && dateStr.isNotNullAndBlank()) "$sourceName • $dateStr" else sourceName ?: dateStr ?: ""

              Text(
                  text = infoText,
                  modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                  style = MaterialTheme.typography.bodySmall,
                  color = if (isDark) colorFromHex(enhanced.subTitleColorDark) else colorFromHex(enhanced.subTitleColor),
                  textAlign = TextAlign.Center
              )

              // The description appears only when non-null and, unlike the lines above, is not
              // centered.
              item.description?.let { desc ->
                  Text(
                      text = desc,
                      modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                      style = MaterialTheme.typography.bodySmall,
                      color = titleColor
                  )
              }
            }
        }

        // Content
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp)) {
          // Keyed on item.id, so the view model is notified once per article while it stays
          // composed and again if the id changes.
          LaunchedEffect(item.id) { vm.onArticleComposed(item.id) }

          // The main HTML body is rendered only when it is non-blank.
          val content = if (item.content?.isNotNullAndBlank() == true) item.content else null
          content?.let { WebViewText(html = it) }

          // Null chunks are dropped; each remaining chunk gets a spacer before it and is drawn as
          // HtmlText when isTextView is set, otherwise as WebViewText.
          item.contentChunks?.filterNotNull()?.forEachIndexed { index, chunk ->
            Spacer(modifier = Modifier.padding(8.dp))
            if (chunk.isTextView) {
                HtmlText(chunk.contentText)
            } else {
                WebViewText(html = chunk.contentText)
            }
          }

          item.disclaimer?.let { WebViewText(html = it) }
          Spacer(modifier = Modifier.padding(30.dp))
        }
    }
}

/**
 * A ConnectException shows the view's default message, and any other error shows the
 * error_fetching string, both in white and centered above the content layer.
 */
@Composable
fun ErrorScreen(throwable: Throwable) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp)
            .zIndex(1.5f),
        contentAlignment = Alignment.Center
    ) {
        if (throwable is ConnectException) {
            ErrorMessageView(color = Color.White)
        } else {
            ErrorMessageView(message = stringResource(id = R.string.error_fetching), color = Color.White)
        }
    }
}

@Composable
fun PostDetailPage(
    item: DhFeedItem?,
    baseArticle: Articles,
    topOffset: Float,
    modifier: Modifier = Modifier,
    vm: NewsDetailViewModel,
    error: Throwable? = null
) {
    val scrollState = rememberScrollState()
    // Width in pixels, so the derived imageHeight is also in pixels.
    val screenWidth = LocalWindowInfo.current.containerSize.width
    val density = androidx.compose.ui.platform.LocalDensity.current.density
    val context = LocalContext.current

    // Header image height from the screen width and the image's aspect ratio
    var ratio = 1f
    var imageUrl: String? = null
    var imageHeight: Int? = null
    val imgInfo = item?.contentImageInfo
    if (imgInfo != null) {
        imageUrl = resizeImageUrl(imgInfo.url, imgInfo.width, imgInfo.height)
        // ratio stays 1, giving a square image, when either dimension is missing or zero; for
        // example, 1200 by 800 gives 1.5, and a 1080 px wide screen then gives imageHeight 720.
        if (imgInfo.width != null && imgInfo.height != null && imgInfo.width != 0 && imgInfo.height != 0) {
            ratio = imgInfo.width.toFloat() / imgInfo.height.toFloat()
        }
        imageHeight = (screenWidth / ratio).roundToInt()
    }

    // Pixel threshold: the image height less 120 px, the 56 dp toolbar and topOffset converted
    // with density; for example, 720 - 120 - 168 - 72 = 360 at density 3 with topOffset 24, and 0
    // when there is no image.
    val nestedScrollThreshold = if (imageHeight != null) imageHeight - 120 - (56 * density).toInt() - (topOffset * density).toInt() else 0
    // Compares the column's total scroll range, not the current scroll position, against the
    // threshold.
    val canScroll = scrollState.maxValue > nestedScrollThreshold

    Box(modifier = Modifier
        .fillMaxSize()) {

        // The image is drawn only when the URL is non-blank and the height positive, which is what
        // makes the non-null assertion hold.
        if (imageUrl.isNotNullAndBlank() && imageHeight != null && imageHeight > 0) {
             BackgroundArticleImage(imageUrl!!, imageHeight, ratio, Modifier.fillMaxWidth().zIndex(0f))
        }

        // An error takes precedence over any loaded item, and a null item without an error shows
        // the spinner.
        if (error != null) {
            ErrorScreen(throwable = error)
        } else if (item == null) {
            MProgressBar(spin = true)
        } else {
            ArticleContentState(item, baseArticle, topOffset, scrollState, imageHeight, density, vm)
        }

        // Drawn last with the highest zIndex, so it stays above the image, content and error
        // layers.
        TransparentToolbar(
            onBackClick = { handleBackPress(context) },
            topInset = topOffset.dp,
            isDark = canScroll,
            modifier = Modifier
                .zIndex(2f)
                .fillMaxWidth()
        )
    }
}

/**
 * The back press is forwarded only when the context is an AppCompatActivity; any other context
 * makes the click do nothing.
 */
private fun handleBackPress(context: Context) {
    if (context is AppCompatActivity) {
        context.onBackPressed()
    }
}
