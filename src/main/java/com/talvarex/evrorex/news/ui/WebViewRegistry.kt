/*
 * Tracks WebViews through weak references so that pauseAll can run a page script call in each live
 * view without holding it in memory.
 */
package com.talvarex.evrorex.news.ui

import android.webkit.WebView
import java.lang.ref.WeakReference

object WebViewRegistry {

    private val allViews = mutableListOf<WeakReference<WebView>>()

    fun register(webView: WebView) {
        if (allViews.any { it.get() == webView }) return
        allViews.add(WeakReference(webView))
    }

    fun unregister(webView: WebView) {
        allViews.removeIf { it.get() == webView }
    }

    fun pauseAll() {
        allViews.forEach {
            try {
                // Cleared references are skipped, and a throwing view does not stop the rest.
                it.get()?.evaluateJavascript("pause()", null)
            } catch (_: Exception) {}
        }
    }
}
