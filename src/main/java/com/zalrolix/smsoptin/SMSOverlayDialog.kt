/*
 * Shows an SMS opt-in promo as a dialog whose WebView is sized to a 280:430 aspect ratio, loads a
 * fixed in-app page and turns some page links into app actions. All setup happens in onCreate: it
 * inflates the binding, sizes the frame and WebView from the display metrics, configures the
 * WebView, sends sms: links to the system, closes on an exit link, then reports the display.
 * Callers must set touchDismissEnabled and smsPOFrom before the dialog is first shown, because
 * onCreate reads them only then. Subclasses cannot change this setup because onCreate is final.
 */
package com.zalrolix.smsoptin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import app.listeners.JsResultConfirmListener
import app.log.AnalyticsEvents
import app.binding2.SmsDialogPromoOverlayBinding
import app.display.ScreenUtils
import listeners.ShopTouchListener
import sms.optin.SmsPoSource
import app.toggle.EventTracker
import app.upsell.dynamic.MultiActionClickListener

import com.zalrolix.fpuk.R

/**
 * Displays an overlay (modal/popup) in reference to SMS Opt-In process.
 */
abstract class SMSOverlayDialog(mContext: Activity) : Dialog(
    mContext, R.style.WebViewDialog
) {
    
    /**
     * Margin in dp per side, used for the frame padding and for the space kept around the image
     * area.
     */
    private val marginDp: Int = 12
    var activity: Activity = mContext
    /**
     * Read only in onCreate: true adds a touch listener to the WebView, false makes the dialog
     * non-cancelable.
     */
    var touchDismissEnabled = false
    /**
     * Null until onCreate inflates the layout.
     */
    var binding: SmsDialogPromoOverlayBinding? = null
    /**
     * Entry point for the display events: its viewTag goes to EventTracker and its key to
     * AnalyticsEvents.
     */
    var smsPOFrom: SmsPoSource = SmsPoSource.SMS_PO_FROM_DRAWER
    private val sourceKey = "sms_po"

    @SuppressLint("ClickableViewAccessibility")
    public final override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val inf = LayoutInflater.from(context)
        binding = SmsDialogPromoOverlayBinding.inflate(inf, null, false)
        setContentView(binding!!.root)
        val dm = context.resources.displayMetrics
        val screenWidth = dm.widthPixels.toFloat()
        val screenHeight = dm.heightPixels.toFloat()
        val imageWidth: Float
        val imageHeight: Float
        val ratio = screenHeight / screenWidth
        // Target height-to-width ratio, 430/280 ≈ 1.536, which decides which screen edge limits
        // the image.
        val ratioToFitLargerEdge: Float = (HEIGHT_SMALL.toFloat()) / (WIDTH_SMALL.toFloat())
        // A taller screen is limited by width: the image spans the width minus 44dp ((12*2+20)dp)
        // and its height follows the ratio. Example: 1080x1920 px at density 3 gives a ratio of
        // 1.78, above 1.536, so imageWidth = 1080-132 = 948 and imageHeight = 430*948/280 ≈
        // 1455.9.
        if (ratio > ratioToFitLargerEdge) {
            imageWidth = screenWidth - (marginDp * 2 + 20) * dm.density
            imageHeight = HEIGHT_SMALL.toFloat() * imageWidth / (WIDTH_SMALL.toFloat())
        } else {
            imageHeight = screenHeight - (marginDp * 2 + 20) * dm.density
            imageWidth = (WIDTH_SMALL.toFloat()) * imageHeight / (HEIGHT_SMALL.toFloat())
        }
        // 12dp of padding per side, 72 px in the example, so the dialog is about 1020 x 1527 px
        // after truncation.
        val padding = (marginDp * dm.density) * 2
        var dialogWidth = imageWidth + padding
        var dialogHeight = imageHeight + padding
        // Tablet-like screens taller than 800dp in pixels shrink the dialog frame to 75%.
        if (ScreenUtils.isPossibleTabletDevice(context) && screenHeight > ScreenUtils.dp2px(
                800f
            )
        ) {
            dialogWidth = dialogWidth * 0.75f
            dialogHeight = dialogHeight * 0.75f
        }
        val dlgWidth = (dialogWidth).toInt()
        val dlgHeight = (dialogHeight).toInt()
        val webviewWidth = (imageWidth).toInt()
        val webviewHeight = (imageHeight).toInt()

        val urlToShow = "https://www.photoorders.example/in-app/de_garlevel_moreinfo.html"

        //small phone-size form: narrower webview and no close button
        if (urlToShow.contains("scu_phone_size=small")) {
            val displayMetrics = context.resources.displayMetrics

            // Adjust the width of the WebView to 80% of the screen width
            val width = displayMetrics.widthPixels
            val params = binding!!.webviewLayout.layoutParams as RelativeLayout.LayoutParams
            params.width = (width * 0.8).toInt()

            // Limit the width to 320dp
            if(params.width  > ScreenUtils.dipToPixels(activity, 320f)){
                params.width = ScreenUtils.dipToPixels(activity, 320f)
            }
            binding!!.webviewLayout.layoutParams = params

            //hide the close button
            binding!!.closeImage.visibility = View.INVISIBLE
        }
        else {
            // The outer layout gets the padded dialog size and the WebView container gets the bare
            // image size.
            var lp = binding!!.layout.layoutParams
            lp.width = dlgWidth
            lp.height = dlgHeight
            binding!!.layout.setLayoutParams(lp)
            lp = binding!!.webviewLayout.layoutParams
            lp.width = webviewWidth
            lp.height = webviewHeight
            binding!!.webviewLayout.setLayoutParams(lp)
        }
        // The page needs JavaScript, and mixed content is blocked, so an https page cannot load
        // plain-http resources.
        binding!!.webView.settings.javaScriptEnabled = true
        binding!!.webView.settings.useWideViewPort = true
        binding!!.webView.settings.mixedContentMode =
            WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding!!.webView.isHorizontalScrollBarEnabled = false
        binding!!.webView.isVerticalScrollBarEnabled = false
        binding!!.webView.overScrollMode = View.OVER_SCROLL_NEVER
        // fully transparent white
        binding!!.webView.setBackgroundColor(0x00FFFFFF)
        // Shows JavaScript alert() as a native AlertDialog; returning true tells the WebView the
        // alert is handled here, and the page script waits until the JsResult is answered.
        binding!!.webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView, url: String, message: String,
                result: JsResult
            ): Boolean {
                val builder = AlertDialog.Builder(
                    activity
                )
                builder.setMessage(message)
                builder.setPositiveButton(
                    R.string.ok,
                    JsResultConfirmListener(result, 1)
                )
                // Because of this, the alert can be closed only through its button.
                builder.setCancelable(false)
                builder.show()
                return true
            }
        }
        binding!!.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Any URL containing sms: is opened as ACTION_VIEW with request code 1001 and the
                // dialog closes; if that throws, the trace is printed and the dialog stays open.
                // True is returned in both cases, so the WebView never loads the URL itself.
                val url = request.url.toString()
                if (url.contains("sms:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        activity.startActivityForResult(intent, 1001)
                        this@SMSOverlayDialog.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    return true
                }
                // The custom exit link is matched without regard to case and closes the dialog.
                if (request.url.toString().equals("photoorders://exit", ignoreCase = true)) {
                    this@SMSOverlayDialog.dismiss()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        if (touchDismissEnabled) {
            binding!!.webView.setOnTouchListener(ShopTouchListener(this, 3))
        } else {
            // With touch dismissal off, Back and outside taps do nothing.
            setCancelable(false)
        }
        binding!!.closeImage.setOnClickListener(MultiActionClickListener(this, 5))


        val urlFinal = "https://www.photoorders.example/in-app/de_garlevel_moreinfo.html"
        binding!!.webView.loadUrl(urlFinal)
        // Display is reported here, once each time onCreate runs.
        EventTracker.trackEventWithParams(smsPOFrom.viewTag, sourceKey, "")
        AnalyticsEvents.smsOverlayDisplayed(smsPOFrom.key)
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
        /**
         * Reference image size; its 280:430 ratio drives the sizing in onCreate.
         */
        const val WIDTH_SMALL: Int = 280
        const val HEIGHT_SMALL: Int = 430
    }
}
