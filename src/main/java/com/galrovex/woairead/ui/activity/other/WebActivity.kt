/*
 * Opens the URL from the DATA extra in a WebView with JavaScript, DOM storage and file access
 * enabled. The header starts with the TITLE extra and is then replaced by the loaded page's title
 * when that title looks readable.
 */
package com.galrovex.woairead.ui.activity.other

import android.webkit.WebView
import android.webkit.WebViewClient

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_web
    override fun initData() {

    }

    override fun configView() {
        //支持javascript
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val appCacheDir = applicationContext.cacheDir
        val appCachePath = appCacheDir.absolutePath
        webView.settings.setAppCachePath(appCachePath)
        webView.settings.allowFileAccess = true
        webView.settings.setAppCacheEnabled(true)
        iv_back.setOnClickListener {
            finish()
        }
        val title = intent.getStringExtra(Constant.TITLE) ?: ""
        // A blank or missing extra leaves the layout's default title text in place.
        if (title.isNotBlank()) {
            tv_title.text = title
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                val pageTitle = view.title ?: return
                if (!pageTitle.contains("http://") && !pageTitle.contains("https://") && pageTitle.length < 13) {
                    tv_title.text = pageTitle
                }
            }
        }
    }

    override fun configData() {
        webView.loadUrl(intent.getStringExtra(Constant.DATA) ?: "")
    }
}
