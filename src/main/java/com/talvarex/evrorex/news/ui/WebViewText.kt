/*
 * Shows an article's HTML body in a WebView hosted in Compose, wrapped in a page with bundled
 * fonts, theme colors and optional CSS and script from the feed config store. Fullscreen video is
 * handled by FullscreenChromeClient through remembered states that both sides read and write; the
 * factory stores the WebView in one of them. Link taps go either to the in-app article screen or
 * to a web page activity. Requests for bundled font paths are answered from the app's assets. On
 * disposal the page's pause function is called if it exists, the WebView is unregistered and any
 * fullscreen view is taken down.
 */
package com.talvarex.evrorex.news.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity
import com.talvarex.evrorex.pdf.WebPageActivity
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.DhFeedConfigStore

@Composable
fun WebViewText(html: String, isDark: Boolean = true) {
    val bodyHtml = AppUtils2.buildImageUrl(html)
    val context = LocalContext.current
    val activity = context as? Activity
    // The system theme picks the text and link colors, while the isDark parameter picks the config
    // CSS and script; the two can differ.
    val systemIsDark = isSystemInDarkTheme()

    // These states survive recomposition and are the same objects the chrome client reads and
    // writes.
    val isFullscreen = remember { mutableStateOf(false) }
    val fullscreenContainerState = remember { mutableStateOf<ViewGroup?>(null) }
    val customViewCallbackState = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    val webViewState = remember { mutableStateOf<WebView?>(null) }


    // One client per composition; it keeps the activity captured on first composition.
    val chromeClient = remember {
        FullscreenChromeClient(
            activity = activity,
            fullscreenState = isFullscreen,
            webViewState = webViewState,
            callbackState = customViewCallbackState,
            containerState = fullscreenContainerState
        )
    }

    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                // Stored here so the chrome client and onDispose can reach this WebView.
                webViewState.value = this


                // Matched by the unregister call in onDispose.
                WebViewRegistry.register(this)

                setPadding(0, 0, 0, 0)
                setBackgroundColor(Color.TRANSPARENT)

                settings.apply {
                    cacheMode = WebSettings.LOAD_DEFAULT
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    setSupportZoom(false)
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    allowFileAccess = false
                    allowContentAccess = false
                    // Lets embedded media start without a tap.
                    mediaPlaybackRequiresUserGesture = false
                    setSupportMultipleWindows(true)
                }

                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                isScrollbarFadingEnabled = false
                overScrollMode = WebView.OVER_SCROLL_NEVER

                webChromeClient = chromeClient

                webViewClient = object : WebViewClient() {
                    // Always returns true, so the WebView never navigates away from the article
                    // itself.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (url != null) {
                            try {
                                if (url.contains("www.news-reader.example/articles/news/")) {
                                    val segments = Uri.parse(url).pathSegments
                                    // For a link ending in /articles/news/12345 the segments are
                                    // articles, news, 12345, and "12345" becomes the articleId.
                                    if (segments.size >= 3 &&
                                        segments[0] == "articles" &&
                                        segments[1] == "news") {
                                        val articleId = segments[2]
                                        val intent = Intent(ctx, DhNewsDetailActivity::class.java).apply {
                                            putExtra("articleId", articleId)
                                        }
                                        ctx.startActivity(intent)
                                        return true
                                    }
                                }
                            } catch (e: Exception) {}

                            // Reached for every other link and also when parsing the article link
                            // throws.
                            val intent = Intent(ctx, WebPageActivity::class.java).apply {
                                // With CLEAR_TOP and SINGLE_TOP, an existing WebPageActivity on
                                // the back stack is reused instead of a second one being stacked.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                                val finalUrl = if (!url.startsWith("http") && !url.startsWith("https"))
                                    "http://$url" else url
                                putExtra("url", finalUrl)
                            }
                            ctx.startActivity(intent)
                        }
                        return true
                    }

                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                        val path = request?.url?.path
                        // The stylesheet's font URLs resolve against the base URL to this path,
                        // and it is served from the app's assets instead:
                        // "/android_asset/fonts/Hind-Regular.ttf" opens asset
                        // "fonts/Hind-Regular.ttf" as font/ttf.
                        if (path != null && path.startsWith("/android_asset/fonts/")) {
                            return try {
                                val mime = if (path.endsWith(".otf")) "font/otf" else "font/ttf"
                                WebResourceResponse(mime, null, ctx.assets.open(path.removePrefix("/android_asset/")))
                            } catch (e: Exception) {
                                // A missing asset returns null, which lets the WebView load the
                                // request normally.
                                null
                            }
                        }
                        return super.shouldInterceptRequest(view, request)
                    }
                }

                // Declares a regular font for body text and a bold font for b tags, both at 150%
                // line height.
                var cssi = ""
                cssi += "<style>"
                cssi += "@font-face {"
                cssi += "font-family: 'Hind-Regular';"
                cssi += "src: url('/android_asset/fonts/Hind-Regular.ttf');"
                cssi += "font-weight: normal;"
                cssi += "font-style: normal;"
                cssi += " } "
                cssi += "body {"
                cssi += "font-family: 'Hind-Regular';"
                cssi += "line-height: 150%"
                cssi += "} "
                cssi += "@font-face {"
                cssi += "font-family: 'newshunt-bold';"
                cssi += "src: url('/android_asset/fonts/newshunt-bold.otf');"
                cssi += "font-weight: bold;"
                cssi += "font-style: normal;"
                cssi += "} "
                cssi += "b {"
                cssi += "font-family: 'newshunt-bold';"
                cssi += " font-style:bold;"
                cssi += " line-height: 150%"
                cssi += "} "
                cssi += "</style>"

                if (systemIsDark) {
                    cssi += "<style> " +
                            "body{color: #FFFFFF;} " +
                            "a {color: #4B9EFF;}" +
                            "</style>"
                } else {
                    cssi += "<style> " +
                            "body{color: #000000;}  " +
                            "a {color: #405DE6;}" +
                            "</style>"
                }

                val cssList = getStore().getCssList()
                // Index 0 of the config list is for dark and index 1 for light; if it is missing,
                // only a word-wrap rule for paragraphs is used.
                val cssString = if (isDark) cssList.getOrNull(0) else cssList.getOrNull(1)
                val formatText = "<style>" +
                        "p{word-wrap:break-word} " +
                        "</style>"
                val cssFinal = cssString ?: formatText

                val jsList = getStore().getJsScriptList()
                var javaScriptElement = if (isDark) jsList.getOrNull(0) else jsList.getOrNull(1)
                // With no script in the config, a default one adds click handlers to images that
                // have a rich-src attribute.
                if (javaScriptElement == null) {
                    javaScriptElement = "\n<script>\n" +
                            "!function(){for(var n=document.getElementsByTagName(\"img\"),t=0;t<n.length;t++)n[t].hasAttribute(\"rich-src\")&&(n[t].onclick=function(n){NHCommand.handleAction(\"nhcommand://showGallery:\"+this.src)})}();\n" +
                            "</script>\n"
                }

                // The script comes after the body so the images exist when it runs, and the config
                // CSS follows the inline CSS so its rules win on equal selectors.
                val htmlData = "<html><head><style>* {margin-left:0;margin-right:0;}</style>" +
                        cssi +
                        cssFinal +
                        "<meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale = 1.0, user-scalable=no\" /></head>" +
                        "<body class=\"font-16 \"leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">" +
                        bodyHtml +
                        "</body>" +
                        javaScriptElement +
                        "</html>"

                // A remote base URL is used so relative paths in the page resolve against it; font
                // paths are then caught by shouldInterceptRequest.
                loadDataWithBaseURL("https://api-news.dailyhunt.in", htmlData, "text/html", "utf-8", null)
            }
        }
    )

    // Keyed on Unit, so the dispose block runs once, when the composable leaves the composition.
    DisposableEffect(Unit) {
        onDispose {
            // Calls pause only when the page defines a pause function.
            webViewState.value?.evaluateJavascript("if (typeof pause === 'function') { pause(); }", null)
            webViewState.value?.let { WebViewRegistry.unregister(it) }

            // Leaving while fullscreen restores the view and clears the shared state through the
            // client's normal hide path.
            if (isFullscreen.value) {
                chromeClient.onHideCustomView()
            }
        }
    }
}

/**
 * Created on first use from the application context and then shared by every WebViewText.
 */
@get:JvmName("storeValue")
private val store by lazy { DhFeedConfigStore.fromContext(AppUtils2.application) }

private val attachedWebViews = LinkedHashSet<WebView>()

private fun getStore(): DhFeedConfigStore {
    return store
}

/**
 * Walks up the parent chain and returns the nearest RecyclerView ancestor, or null for a null view
 * or when there is none.
 */
internal fun findRecyclerViewOf(view: View?): RecyclerView? {
    var parent = view?.parent
    while (parent != null) {
        if (parent is RecyclerView) {
            return parent
        }
        parent = parent.parent
    }
    return null
}
