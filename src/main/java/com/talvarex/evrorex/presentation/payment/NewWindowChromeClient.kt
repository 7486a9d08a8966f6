/*
 * Chrome client for the payment WebView that prints a marker on each new-window request and then
 * leaves the request to the default WebChromeClient handling.
 */
package com.talvarex.evrorex.presentation.payment

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class NewWindowChromeClient: WebChromeClient() {
    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?
    ): Boolean {
        // Callback triggered when opening a new window
        println("Hit")
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }
}
