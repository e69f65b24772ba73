// Stand-in for the Trustly Android SDK (not served): a WebView that opens the Trustly payment
// page at the given URL. The callback object is kept; this stand-in reports nothing through it.
package com.trustlyAndroidLibrary;

import android.app.Activity;
import android.webkit.WebView;

public class TrustlyWebView extends WebView {
    private final Object callback;

    public TrustlyWebView(Activity activity, String url, Object callback) {
        super(activity);
        this.callback = callback;
        loadUrl(url);
    }
}
