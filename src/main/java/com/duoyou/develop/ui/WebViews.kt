/*
 * Shared WebView setup for the web screens: it turns on JavaScript and DOM storage, keeps web
 * links inside the view and hands any other scheme to the system as an ACTION_VIEW intent. When
 * withJsInterface is set, it also adds WebJsInterface as "android".
 */
package com.duoyou.develop.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Pages open inside the view; other schemes (a payment app) go to the app that handles them.
 */
fun initWebView(webView: WebView, activity: Activity, withJsInterface: Boolean) {
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The prefix test keeps both http and https in the view; returning false lets the
            // WebView load the link itself.
            if (url.startsWith("http")) return false
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
            // Returning true stops the WebView from loading the link even when no app took it;
            // that case is ignored.
            return true
        }
    }
    if (withJsInterface) webView.addJavascriptInterface(WebJsInterface(activity), "android")
}
