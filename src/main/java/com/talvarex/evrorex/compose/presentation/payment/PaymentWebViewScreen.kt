/*
 * Hosts a payment page in a WebView inside Compose and turns its outcome into an activity result.
 * When the captured-URL flag is false, BillingDetailsScreen renders first, and its onInitSuccess
 * callback stores the page URL and switches to the WebView branch. The WebView client checks each
 * page start for a success or failure address. On a match it copies the order key out of the
 * stored URL into a result Intent and finishes the activity, while custom-scheme links go through
 * handleUrlOverride instead of loading. A back press opens a confirmation dialog that finishes
 * with RESULT_CANCELED, and the progress bar follows the loading flag set by page start and
 * finish.
 */
package com.talvarex.evrorex.compose.presentation.payment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.ServiceWorkerController
import android.webkit.WebChromeClient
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.findActivity

/**
 * Decides whether the WebView should skip loading url: true means the link was handed to another
 * app or dropped, false lets the WebView load it normally. Exceptions from parsing or launching
 * propagate to the caller, which in this screen catches them and returns false.
 */
fun handleUrlOverride(
    url: String,
    view: WebView,
    returnUrl: String
): Boolean {
    return launchExternalIntent(url, view, returnUrl)
}

private fun launchExternalIntent(
    url: String,
    view: WebView,
    returnUrl: String
) : Boolean{
    if (url.startsWith("intent://")) {
        val detectedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        if (detectedIntent != null) {
            // Adding BROWSABLE and clearing the explicit component and selector means only
            // activities that match implicitly and accept browser launches can receive it; the
            // link cannot name a specific target class.
            detectedIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            detectedIntent.component = null
            detectedIntent.selector = null
            // The activity starts only if something resolves, but true is returned either way, so
            // the WebView never tries to load the intent scheme itself.
            val info = view.context.packageManager.resolveActivity(detectedIntent, PackageManager.MATCH_ALL)
            if (info != null) {
                view.context.startActivity(detectedIntent)
            } else {
                // No app can handle the intent; nothing is launched
                returnUrl.length
            }
            return true
        }
    } else if (url.startsWith("upi://")) {
        // UPI links open with a plain VIEW intent so an installed payment app can take over; if
        // none is installed the failure is only logged and true still keeps the WebView on its
        // current page.
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            view.context.startActivity(webIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e("intent", "No app can handle url ${e.localizedMessage}", e)
        }
        return true
    }
    // Any other scheme, including http and https, is left for the WebView to load.
    return false
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(subscriptionDuration: String, url: String) {
    // Holds the page to load; starts as the url parameter and is replaced by the URL
    // BillingDetailsScreen reports. The order key for the result is read from here, not from the
    // page currently loading.
    val urlState = remember { mutableStateOf(url) }
    val backEnabled = remember { mutableStateOf(false) }
    val pageLoading = remember { mutableStateOf(true) }
    val dialogVisible = remember { mutableStateOf(false) }
    // Selects which branch renders: true shows the WebView at once, false shows the billing form
    // first. Since it starts true, the form appears only after this flag is set false.
    val isUrlCaptured = remember { mutableStateOf(true) }

    val context = LocalContext.current
    // One result Intent shared by the success, failure and cancel paths; extras are added just
    // before setResult.
    val intent = Intent()
    val activity = context.findActivity()
    // Null when no dispatcher owner is provided, in which case the key listener's fallback back
    // press does nothing.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    if (!isUrlCaptured.value) {
        BillingDetailsScreen(
            Modifier,
            subscriptionDuration = subscriptionDuration,
            onInitSuccess = {
                urlState.value = it
                isUrlCaptured.value = true
            }
        )
    }
    if (isUrlCaptured.value) {
        Box {
            // factory runs once to build the WebView and update is empty, so later changes to
            // urlState do not reload the page.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        webViewClient = object : WebViewClient() {
                            // The key listener is reinstalled on every history change, replacing
                            // the previous one; requesting focus lets the WebView receive the key
                            // events.
                            override fun doUpdateVisitedHistory(
                                view: WebView?,
                                url: String?,
                                isReload: Boolean
                            ) {
                                view?.requestFocus()
                                view?.setOnKeyListener { v, keyCode, event ->
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        // Acting only on ACTION_UP and consuming it keeps one
                                        // press from going back twice. With no page history left,
                                        // the press goes to the activity dispatcher, where the
                                        // BackHandler registered below shows the cancel dialog.
                                        if (event.action == KeyEvent.ACTION_UP) {
                                            if (view.canGoBack()) {
                                                view.goBack()
                                            } else {
                                                onBackPressedDispatcher?.onBackPressed()
                                            }
                                            return@setOnKeyListener true
                                        }
                                    }
                                    false
                                }
                                super.doUpdateVisitedHistory(view, url, isReload)
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // Clears the loading flag set in onPageStarted, hiding the
                                // progress bar.
                                pageLoading.value = false
                                // After each load the #app element's overflow is forced to visible
                                // so content it would clip can show; if the element is absent the
                                // script only logs to the page console.
                                view?.evaluateJavascript(
                                    "if (document.querySelector('#app')) {  document.querySelector('#app').style.overflow = 'visible';} else {  console.log('#app element not found');}",
                                    null
                                )
                            }

                            override fun onPageStarted(
                                view: WebView,
                                url: String?,
                                favicon: Bitmap?
                            ) {
                                println("URL:"+url)
                                // Matching is by substring, so query strings or paths after these
                                // addresses still match. Both outcomes return RESULT_OK and differ
                                // only in paymentStatus.
                                when {
                                    url.orEmpty().contains("https://www.shop.example/payment/gold/success") -> {
                                        val orderId = "userKey="
                                        val orderType = "&orderType="
                                        // Example: with urlState "…?userKey=A12&orderType=gold"
                                        // this yields "A12"; if either marker is missing, the
                                        // empty-string defaults make the result "".
                                        val orderIdKey = urlState.value.substringAfter(orderId, "").substringBefore(orderType, "")
                                        intent.putExtra("paymentStatus", true)
                                        intent.putExtra("orderId", orderIdKey)
                                        // finish runs as soon as the result page starts loading,
                                        // so that page is never displayed.
                                        activity?.setResult(Activity.RESULT_OK, intent)
                                        activity?.finish()
                                    }

                                    url.orEmpty().contains("https://www.shop.example/payment/gold/failure") -> {
                                        val orderId = "userKey="
                                        val orderType = "&orderType="
                                        val orderIdKey = urlState.value.substringAfter(orderId, "").substringBefore(orderType, "")
                                        intent.putExtra("paymentStatus", false)
                                        intent.putExtra("orderId", orderIdKey)
                                        activity?.setResult(Activity.RESULT_OK, intent)
                                        activity?.finish()
                                    }

                                    else -> {
                                        // Any other page turns the loading flag on so the progress
                                        // bar shows, and records whether the WebView has history
                                        // to go back to.
                                        backEnabled.value = view.canGoBack()
                                        pageLoading.value = true
                                    }
                                }
                            }

                            override fun shouldOverrideUrlLoading(
                                view: WebView,
                                url: String
                            ): Boolean {
                                try {
                                    // Any exception from parsing or launching is logged and false
                                    // is returned, so the WebView then tries to load the url
                                    // itself.
                                    return handleUrlOverride(url, view, urlState.value)
                                } catch (e: Exception) {
                                    Log.e("intent", "Can't resolve url ${e.localizedMessage}", e)
                                }
                                return false
                            }
                        }
                        // Remote debugging is on only when the app was built debuggable; the
                        // setting is static and applies to every WebView in the process.
                        WebView.setWebContentsDebuggingEnabled((ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                        with(this.settings) {
                            javaScriptEnabled = true
                            loadsImagesAutomatically = true
                            domStorageEnabled = true
                            useWideViewPort = true
                        }
                        // State from earlier sessions is cleared before the first load: history,
                        // form data, memory and disk cache, and all cookies. removeAllCookies is
                        // asynchronous, and flush writes the cookie store to storage.
                        clearHistory()
                        // These headers go only with the initial loadUrl below; later navigations
                        // do not carry them, and the LOAD_NO_CACHE cache mode set further down
                        // governs those.
                        val mAdditionalHttpHeaders: MutableMap<String, String> = HashMap()
                        mAdditionalHttpHeaders["Cache-Control"] = "no-cache, no-store, must-revalidate"
                        mAdditionalHttpHeaders["Pragma"]        = "no-cache"
                        mAdditionalHttpHeaders["Expires"]       = "0"
                        this.clearFormData()
                        this.clearCache(true)
                        CookieManager.getInstance().removeAllCookies(null)
                        CookieManager.getInstance().flush()
                        // HTTPS pages may not load HTTP subresources; such requests are blocked.
                        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                        // Cookies are accepted again after the purge, and third-party cookies are
                        // allowed for this WebView.
                        CookieManager.getInstance().setAcceptCookie(true)
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                        settings.apply {
                            loadWithOverviewMode = true
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            allowContentAccess = true
                            allowFileAccess = true
                            allowFileAccessFromFileURLs = true
                            javaScriptCanOpenWindowsAutomatically = true
                            // Multiple-window support together with script-opened windows routes
                            // window.open and target=_blank links to onCreateWindow below instead
                            // of loading them in place.
                            setSupportMultipleWindows(true)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val swController = ServiceWorkerController.getInstance()
                            swController.serviceWorkerWebSettings.allowContentAccess = false
                        }
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                        this.evaluateJavascript(
                            "document.body.style.display='none'; setTimeout(()=>document.body.style.display='block', 100);",
                            null
                        )

                        this.evaluateJavascript("""
    console.log('Current URL: ' + window.location.href);
""".trimIndent(), null)
                        webChromeClient = object : WebChromeClient() {
                            override fun onCreateWindow(
                                view: WebView?,
                                isDialog: Boolean,
                                isUserGesture: Boolean,
                                resultMsg: Message?
                            ): Boolean {
                                println("Hit")
                                // The page's new window (a bank's verification step, say) loads in this view.
                                val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
                                // The child WebView is never attached to the layout; its client
                                // sends each URL the popup requests to the main WebView and
                                // cancels it in the child, so the popup's content appears in the
                                // payment view.
                                transport.webView = WebView(ctx).apply {
                                    webViewClient = object : WebViewClient() {
                                        override fun shouldOverrideUrlLoading(window: WebView, url: String): Boolean {
                                            view?.loadUrl(url)
                                            return true
                                        }
                                    }
                                }
                                // sendToTarget hands the child WebView back to the engine, and
                                // true reports that a window was supplied; the false return above
                                // means no window opens.
                                resultMsg.sendToTarget()
                                return true
                            }
                        }
                        // Loads the stored URL with the no-cache headers after the clients and
                        // settings are in place, so the first page already passes through the
                        // handlers above.
                        loadUrl(urlState.value, mAdditionalHttpHeaders)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = {
                }
            )
            MProgressBar(pageLoading.value)

            // Always enabled, so any back press reaching the dispatcher asks for confirmation
            // instead of closing the screen.
            BackHandler(enabled = true) {
                dialogVisible.value = true
            }

            if(dialogVisible.value){
                AlertDialog(
                    onDismissRequest = { dialogVisible.value = false},
                    confirmButton = {
                        Text(
                            text = "Confirm",
                            modifier = Modifier
                                .clickable {
                                    // Confirming ends the screen with RESULT_CANCELED; the caller
                                    // receives paymentStatus false and showDialog true as extras.
                                    dialogVisible.value = false
                                    intent.putExtra("paymentStatus", false)
                                    intent.putExtra("showDialog", true)
                                    activity?.setResult(Activity.RESULT_CANCELED, intent)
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
                                    // Cancel only hides the dialog and leaves the payment page as
                                    // it was.
                                    dialogVisible.value = false
                                }
                                .padding(horizontal = 12.dp, vertical = 12.dp)
                        )
                    },
                    title = {
                        Text(text = "Cancel Payment")
                    },
                    text = {
                        Text(text = "Are you sure you want to cancel this payment?")
                    })
            }
        }
    }
}
