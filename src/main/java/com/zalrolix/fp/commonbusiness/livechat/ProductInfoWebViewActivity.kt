/*
 * Shows a web page in a WebView, with the URL and the action bar title taken from the launching
 * intent's "WebData" and "Title" extras. JavaScript is enabled, mixed content is blocked, and a
 * progress bar is visible while a page loads. The up button goes back, and release tears the
 * WebView down.
 */
package com.zalrolix.fp.commonbusiness.livechat

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import app.core3.AppState
import app.databinding.CommonWebviewBinding
import app.log.Logger

import com.alnoro.wrenda.commonlibrary.base.BaseActivity

import livechat.ProductInfoChromeClient

/**
 * 在线客服
 */
class ProductInfoWebViewActivity : BaseActivity() {
    lateinit var binding: CommonWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommonWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppState.getLocaleManager()?.applyLocale()

        setSupportActionBar(binding.webviewActionbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // toString turns a missing extra into the text "null" rather than a Kotlin null, so such a
        // value is still logged and loaded.
        val webUrl = intent?.extras?.getString("WebData").toString()
        val title = intent?.extras?.getString("Title").toString()
        Logger.i("ProductInfoWebViewActivity", "webUrl: $webUrl")
        supportActionBar?.title = title

        val settings = binding.webview.settings
        settings.javaScriptEnabled = true

        // A page loaded over a secure connection will not load resources over an insecure one.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding.webview.apply {
            this.isHorizontalScrollBarEnabled = false
            this.isVerticalScrollBarEnabled = false
            this.overScrollMode = View.OVER_SCROLL_NEVER
            this.webViewClient = LoadingWebViewClient(binding.smsWebviewLoading)
            this.webChromeClient = ProductInfoChromeClient(this@ProductInfoWebViewActivity)
        }
        binding.webview.loadUrl(webUrl)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, unknown ones included, so no menu selection falls through to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun release() {
        // Child views are removed before the WebView is destroyed. An exception is printed and
        // swallowed, so release never throws.
        try {
            binding.webview.removeAllViews()
            binding.webview.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each navigation shows the bar in onPageStarted and hides it in onPageFinished.
     */
    class LoadingWebViewClient(progressingBar: ProgressBar) : WebViewClient() {
        var progressBar = progressingBar
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }
    }
}
