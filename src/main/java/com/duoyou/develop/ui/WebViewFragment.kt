package com.duoyou.develop.ui

import android.os.Bundle
import android.webkit.WebView
import com.duoyou.develop.R
import com.duoyou.develop.base.BaseFragment
import com.lanvilin.duoyou.api.HttpUrlKt

/**
 * An H5 page by path under the H5 host.
 */
class WebViewFragment : BaseFragment() {
    private val mWebView by lazy { findViewById<WebView>(R.id.web_view) }

    override fun getLayoutId(): Int = R.layout.layout_web_view

    override fun initView() {
        initWebView(mWebView, requireActivity(), true)
    }

    override fun initData() {
        mWebView.loadUrl(HttpUrlKt.getH5HttpUrl(arguments?.getString("path") ?: ""))
    }

    /**
     * Reloads the page; before the view exists initData does the first load.
     */
    fun refresh() {
        if (view != null) mWebView.reload()
    }

    companion object {
        @JvmStatic
        fun newInstance(path: String) = WebViewFragment().apply {
            arguments = Bundle().apply { putString("path", path) }
        }
    }
}
