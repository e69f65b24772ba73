/*
 * Decides how links inside the live chat web view are handled. In chatbot mode each URL is handed
 * to an external viewer. Otherwise, URLs outside static.livechatinc.com are loaded explicitly into
 * the same web view, and livechatinc static URLs fall through to the default WebView loading.
 */
package livechat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger;

import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;

public final class LiveChatWebViewClient extends WebViewClient {
    public final LiveChatWebView webView;

    public LiveChatWebViewClient(LiveChatWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        try {
            String uriPath = uri.toString();
            Logger.i("LiveChatWebView", "shouldOverrideUrlLoading url:" + uriPath);
            // In chatbot mode links open in an external app instead of the web view
            if (LiveChatManager.isIsChatBot()) {
                String url = uriPath;
                Context context = this.webView.getContext();
                // With an empty URL or no context nothing is opened, but true is still returned,
                // so the web view does not navigate.
                if (context != null && !TextUtils.isEmpty(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // This flag lets the start succeed from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
            } else if (!uriPath.contains("static.livechatinc.com")) {
                LiveChatWebView liveChatWebView = this.webView;
                String url = uri.toString();
                liveChatWebView.loadUrl(url);
            } else {
                // Returning false lets the WebView load this URL itself.
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error returns false, so the web view falls back to loading the URL itself.
            return false;
        }
    }
}
