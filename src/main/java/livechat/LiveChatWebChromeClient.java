package livechat;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;

/**
 * Opens the system file picker when the chat page asks for a file. The page's callback is kept on
 * the chat view until LiveChatFileChooser answers it.
 */
public final class LiveChatWebChromeClient extends WebChromeClient {
    public final LiveChatWebView webView;

    public LiveChatWebChromeClient(LiveChatWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A request still open is answered with nothing before the new one takes its place.
        if (webView.filePathCallback != null) {
            webView.filePathCallback.onReceiveValue(null);
        }
        webView.filePathCallback = filePathCallback;
        if (webView.activityResultLauncher == null) {
            webView.filePathCallback = null;
            return false;
        }
        try {
            webView.activityResultLauncher.launch(fileChooserParams.createIntent());
        } catch (ActivityNotFoundException e) {
            webView.filePathCallback = null;
            return false;
        }
        return true;
    }
}
