/*
 * Passes the result of a file-picker activity to the web view's pending file-chooser callback,
 * then clears that callback so each chooser request is answered once.
 */
package livechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;

public final class LiveChatFileChooser implements ActivityResultCallback<ActivityResult> {
    public final LiveChatWebView webView;

    public LiveChatFileChooser(LiveChatWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        ValueCallback<Uri[]> valueCallback;
        ValueCallback<Uri[]> valueCallback2;
        // Only one URI is ever returned, even if several were picked.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = result.getData();
            Uri[] results = null;
            try {
                // If parsing throws, results stays null and the page receives null, the same as a
                // cancel.
                results = new Uri[]{Uri.parse(intent.getDataString())};
            } catch (Exception e) {
            }
            valueCallback2 = this.webView.filePathCallback;
            if (valueCallback2 != null) {
                valueCallback2.onReceiveValue(results);
                // Cleared so the same callback is never answered twice.
                this.webView.filePathCallback = null;
            }
            return;
        }
        // Cancelled or empty result: release the pending chooser callback
        valueCallback = this.webView.filePathCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
            this.webView.filePathCallback = null;
        }
    }
}
