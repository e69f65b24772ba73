package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * Subclass of {@link WebViewClient} for shopping cart page.
 *
 */
public final class UpSellWebViewClient extends WebViewClient {

    /**
     * Setting any WebViewClient keeps link loads inside this WebView rather than in an external
     * browser.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
    }
}
