/*
 * Shows one web page under the shared base layout. initView sets up the WebView with the "android"
 * bridge, copies each page title into base_title and loads extra "url". When extra "boxsInfo" is
 * present, it is added through getUrlWithMap first. Back steps through the page history before
 * closing the screen.
 */
package com.duoyou.develop.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.duoyou.develop.R
import com.duoyou.develop.base.BaseCompatActivity
import com.lanvilin.duoyou.api.getUrlWithMap

/**
 * The page at extra "url"; extra "boxsInfo" ({ids, nums}) is handed to the combined-open page as a
 * query parameter.
 */
class WebViewActivity : BaseCompatActivity() {
    private val mWebView by lazy { findViewById<WebView>(R.id.web_view) }

    override fun getLayoutId(): Int = R.layout.layout_web_view

    override fun initView() {
        initWebView(mWebView, this, true)
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // A null title clears the text, since setText turns null into an empty string.
                setText(R.id.base_title, title)
            }
        }
        val url = intent.getStringExtra("url") ?: ""
        val boxsInfo = intent.getStringExtra("boxsInfo")
        mWebView.loadUrl(if (boxsInfo == null) url else getUrlWithMap(url, mapOf("boxsInfo" to boxsInfo)))
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else super.onBackPressed()
    }
}
