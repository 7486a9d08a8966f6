package com.talvarex.evrorex.presentation.payment

import android.annotation.SuppressLint
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.ServiceWorkerController
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvarex.evrorex.compose.components.ProgressLoader
import com.talvarex.evrorex.compose.components.findActivity
import com.talvarex.evrorex.compose.presentation.payment.BillingDetailsScreen
import java.net.URISyntaxException
import java.util.HashMap

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(subscriptionDuration: String, url: String) {
    // Copied from view.canGoBack() on each non-terminal page start.
    var canGoBack by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    // Set by the BackHandler and cleared by either dialog button.
    var showExitDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Collects the extras that are passed to setResult on success, failure or confirmed cancel.
    val intent = Intent()

    val activity = context.findActivity()
    // The factory reads this only when the WebView is created, and update is empty, so a later
    // change reaches the page only when the AndroidView is created again.
    var currentUrl by remember { mutableStateOf(url) }
    var showWebView by remember { mutableStateOf(true) }

    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    if (!showWebView) {
        BillingDetailsScreen(modifier = Modifier, subscriptionDuration = subscriptionDuration,
            onInitSuccess = { newUrl ->
                currentUrl = newUrl
                showWebView = true
            })
    }

    if (showWebView) {
        Box {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = object : WebViewClient() {
                            override fun doUpdateVisitedHistory(
                                view: WebView?,
                                url: String?,
                                isReload: Boolean
                            ) {
                                // Focus is requested so the key listener below receives hardware
                                // key events, and the listener is reinstalled on every history
                                // update.
                                view?.requestFocus()
                                view?.setOnKeyListener { _, keyCode, event ->
                                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                                        event.action == KeyEvent.ACTION_UP
                                    ) {
                                        // Back goes to the previous page while WebView history
                                        // allows it; otherwise it is forwarded to the activity
                                        // dispatcher, where the BackHandler below opens the exit
                                        // dialog.
                                        if (view.canGoBack()) {
                                            view.goBack()
                                        } else {
                                            onBackPressedDispatcher?.onBackPressed()
                                        }
                                        // Only back on ACTION_UP is consumed, so the matching
                                        // ACTION_DOWN and all other keys fall through to the
                                        // WebView.
                                        return@setOnKeyListener true
                                    } else {
                                        return@setOnKeyListener false
                                    }
                                }
                                super.doUpdateVisitedHistory(view, url, isReload)
                            }

                            override fun shouldOverrideUrlLoading(
                                view: WebView,
                                url: String
                            ): Boolean {
                                try {
                                    return handleExternalUrl(url, view, currentUrl)
                                } catch (e: Exception) {
                                    Log.e("intent", "Can't resolve url " + e.localizedMessage, e)
                                }
                                return false
                            }

                            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                println("URL:$url")
                                val currentLocalUrl = url ?: ""
                                // A substring match is used, so a query string after the success
                                // path still matches.
                                if (currentLocalUrl.contains("https://www.storefront.example/payment/gold/success")) {
                                    intent.putExtra("paymentStatus", true)
                                    // The order id is read from currentUrl, not from the page URL.
                                    // For "...?userKey=abc&orderType=x" it is "abc". If either
                                    // marker is missing, the empty default makes it "".
                                    intent.putExtra(
                                        "orderId",
                                        currentUrl.substringAfter("userKey=", "")
                                            .substringBefore("&orderType=", "")
                                    )
                                    // Both the success and the failure page return RESULT_OK. The
                                    // outcome is carried only by the paymentStatus extra.
                                    activity?.setResult(RESULT_OK, intent)
                                    activity?.finish()

                                } else if (currentLocalUrl.contains("https://www.storefront.example/payment/gold/failure")) {
                                    intent.putExtra("paymentStatus", false)
                                    intent.putExtra(
                                        "orderId",
                                        currentUrl.substringAfter("userKey=", "")
                                            .substringBefore("&orderType=", "")
                                    )
                                    activity?.setResult(RESULT_OK, intent)
                                    activity?.finish()
                                } else {
                                    // Only non-terminal pages turn the loader on. Terminal pages
                                    // finish the activity instead.
                                    canGoBack = view.canGoBack()
                                    loading = true
                                }
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // Cleared on every finished page, including redirects, before the
                                // overflow script runs.
                                loading = false

                                // Makes the page's #app element overflow visible when it exists,
                                // and logs to the page console otherwise.
                                view?.evaluateJavascript("""
                                    if (document.querySelector('#app')) {
                                      document.querySelector('#app').style.overflow = 'visible';
                                    } else {
                                      console.log('#app element not found');
                                    }
                                    """.trimIndent(), null)
                            }
                        }

                        // Remote debugging is enabled only when the app is built debuggable. The
                        // call is static, so it applies to every WebView in the process.
                        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                        settings.javaScriptEnabled = true
                        settings.loadsImagesAutomatically = true
                        settings.domStorageEnabled = true
                        settings.useWideViewPort = true
                        // History, form data, cache and cookies are wiped before the first load,
                        // so each payment session starts without state left by an earlier one.
                        clearHistory()
                        // These headers accompany only the initial loadUrl below. Later
                        // navigations inside the page are sent without them.
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["Cache-Control"] = "no-cache, no-store, must-revalidate"
                        extraHeaders["Pragma"] = "no-cache"
                        extraHeaders["Expires"] = "0"
                        clearFormData()
                        clearCache(true)
                        CookieManager.getInstance().removeAllCookies(null)
                        CookieManager.getInstance().flush()
                        // Pages loaded over HTTPS cannot load HTTP subresources.
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        CookieManager.getInstance().setAcceptCookie(true)
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                        settings.loadWithOverviewMode = true
                        // Combined with the no-cache headers, pages are always fetched from the
                        // network rather than the local cache.
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        settings.allowContentAccess = true
                        settings.allowFileAccess = true
                        settings.allowFileAccessFromFileURLs = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        // With multiple-window support on, window-open requests go to the chrome
                        // client's onCreateWindow instead of replacing the current page.
                        settings.setSupportMultipleWindows(true)
                        // Service worker settings exist only from API 24 (N).
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            ServiceWorkerController.getInstance().serviceWorkerWebSettings.allowContentAccess =
                                false
                        }


                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                        evaluateJavascript(
                            "document.body.style.display='none'; setTimeout(()=>document.body.style.display='block', 100);",
                            null
                        )
                        evaluateJavascript("console.log('Current URL: ' + window.location.href);", null)
                        // Installed before loadUrl, so the first page's window requests already
                        // reach it.
                        webChromeClient = NewWindowChromeClient()

                        loadUrl(currentUrl, extraHeaders)
                    }
                },
                update = {}
            )
            // Drawn over the WebView inside the Box and driven by the loading flag.
            ProgressLoader(loading)
            // Always enabled while the WebView is shown. It catches system back presses and those
            // forwarded from the key listener once WebView history is empty.
            BackHandler(true) {
                showExitDialog = true
            }
            if (showExitDialog) {
                AlertDialog(
                    onDismissRequest = {
                        showExitDialog = false
                    },
                    confirmButton = {
                        Text(
                            text = "Confirm",
                            modifier = Modifier
                                .clickable {
                                    // Confirming closes the dialog, marks the payment as failed,
                                    // and sets showDialog so the caller can react, then finishes
                                    // with RESULT_CANCELED.
                                    showExitDialog = false
                                    intent.putExtra("paymentStatus", false)
                                    intent.putExtra("showDialog", true)
                                    activity?.setResult(RESULT_CANCELED, intent)
                                    activity?.finish()
                                }
                                .padding(horizontal = 12.dp, vertical = 12.dp)
                        )
                    },
                    dismissButton = {
                        Text(
                            text = "Cancel",
                            modifier = Modifier
                                .clickable {
                                    // Cancel only hides the dialog, leaving the page and its state
                                    // as they were.
                                    showExitDialog = false
                                }
                                .padding(horizontal = 12.dp, vertical = 12.dp)
                        )
                    },
                    title = {
                        Text(text = "Cancel payment")
                    },
                    text = {
                        Text(text = "Are you sure you want to cancel this payment?")
                    },
                )
            }
        }
    }
}


/**
 * Public entry point used by shouldOverrideUrlLoading. It returns true when the URL was taken over
 * here and false when the WebView should load it.
 */
@Throws(URISyntaxException::class)
fun handleExternalUrl(url: String, view: WebView, currentUrl: String): Boolean {
    return openExternalScheme(url, view, currentUrl)
}

@Throws(URISyntaxException::class)
private fun openExternalScheme(url: String, view: WebView, currentUrl: String): Boolean {
    if (url.startsWith("intent://")) {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        if (intent != null) {
            // Adding the browsable category and clearing component and selector makes the parsed
            // Intent resolve only through matching intent filters, not through a component named
            // in the link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            // Only start the intent when some app can handle it
            if (view.context.packageManager.resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
                view.context.startActivity(intent)
            }
            return true
        }
    } else if (url.startsWith("upi://")) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("intent", "No app can handle url " + e.localizedMessage, e)
        }
        // Returned whether or not an app was found, so a missing handler only logs and the page
        // stays as it was.
        return true
    }
    // Any other scheme, including http and https, is left for the WebView to load in place.
    return false
}
