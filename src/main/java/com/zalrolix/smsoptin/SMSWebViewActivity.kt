/*
 * Displays a web page in a WebView. onCreate inflates the binding, applies the locale and sets up
 * the toolbar with an up arrow, then loads the URL taken from the intent extras.
 * ProgressWebViewClient shows the loading bar while a page loads and hides it when done. Its
 * request hook can fetch a URL through OkHttp and return the body as HTML, but only for URLs the
 * routing check rejects.
 */
package com.zalrolix.smsoptin

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDActivity

import app.binding2.WebViewActivityBinding
import app.core3.AppState
import apiclient.ApiClient

import okhttp3.OkHttpClient
import okhttp3.Request

class SMSWebViewActivity : MDActivity() {
    init {
        SMSWebViewActivity::class.simpleName
    }

    /**
     * The lint suppression covers enabling JavaScript on the WebView further down.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mdActivityTermsPrivacyBinding = WebViewActivityBinding.inflate(layoutInflater)
        setContentView(mdActivityTermsPrivacyBinding.root)
        AppState.localeManager?.applyLocale()
        setmToolbar(R.id.sms_webview_actionbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val extras = intent.extras
        val webURL = extras?.getString("WebData").toString()
        val title = extras?.getString("Title").toString()
        this.title = title
        // The client is attached before loadUrl so the progress bar callbacks also fire for the
        // first page.
        mdActivityTermsPrivacyBinding.webView.webViewClient = ProgressWebViewClient(mdActivityTermsPrivacyBinding.loadingBar)
        mdActivityTermsPrivacyBinding.webView.settings.javaScriptEnabled = true
        mdActivityTermsPrivacyBinding.webView.loadUrl(webURL)
    }
    /**
     * Assigned in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var mdActivityTermsPrivacyBinding: WebViewActivityBinding

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate behaves like the back button, and every item is
            // reported as handled.
            android.R.id.home -> this.onBackPressed()
        }
        return true
    }

    public override fun onResume() {
        super.onResume()
    }

    class ProgressWebViewClient(var progressBar: ProgressBar) : WebViewClient() {
        /**
         * Each ProgressWebViewClient builds one client, used only when a URL is fetched outside
         * the WebView's own loading.
         */
        val httpClient: OkHttpClient = ApiClient.getOkHttpClient(ApiClient.ServerType.OldAPI_Normal)

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        /**
         * WebView calls this off the UI thread, so the blocking execute() below does not stall the
         * screen.
         */
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return if (urlShouldBeHandledByWebView(url)) {
                super.shouldInterceptRequest(view, url)
            } else {
                val request = Request.Builder().url(url).build()
                return try {
                    val response = httpClient.newCall(request).execute()
                    // The body stream goes to WebView without being read here, and every response
                    // is labelled text/html in UTF-8, whatever content type the server sent.
                    val inputStream = response.body!!.byteStream()
                    // the first param to this constructor is the mime type, the second the encoding
                    WebResourceResponse("text/html", "utf-8", inputStream)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On any exception the stack trace is printed and the default WebViewClient
                    // handling is used instead.
                    super.shouldInterceptRequest(view, url)!!
                }
            }
        }

        companion object {
            /**
             * Checks whether a url should be downloaded in the normal WebView
             * flow (returns true) or whether it should be handled by a custom download
             * flow, with an HttpClient (returns false).
             */
            private fun urlShouldBeHandledByWebView(url: String): Boolean {
                // Returns true for every URL, so each request follows the WebView's normal loading
                // path.
                return true
            }
        }
    }
}
