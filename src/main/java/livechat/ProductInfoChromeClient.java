package livechat;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the product info page: when the page closes its window, the screen that shows
 * it closes too.
 */
public final class ProductInfoChromeClient extends WebChromeClient {
    public final Activity activity;

    public ProductInfoChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        activity.finish();
    }
}
