/*
 * Answers a WebView's request to open a new window by handing it a fresh WebView, and any link
 * that new view would load opens in a Custom Tab instead.
 */
package app.web;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.ref.WeakReference;

public final class PopupChromeClient extends WebChromeClient {

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message msg) {
        WebView wv = new WeakReference<>(new WebView(view.getContext())).get();
        if (wv != null) {
            wv.setWebViewClient(new ExternalLinkClient());
            // The new view must be set on the transport in msg.obj before sendToTarget for the
            // popup to use it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
            transport.setWebView(wv);
            msg.sendToTarget();
            return true;
        }
        else {
            return false;
        }
    }

    public static final class ExternalLinkClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            new CustomTabsIntent.Builder().build().launchUrl(view.getContext(), request.getUrl());
            // Returning true keeps the WebView from loading the URL itself.
            return true;
        }
    }
}
