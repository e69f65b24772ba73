/*
 * A WebViewClient that calls ApiClient.getOkHttpClient for the OldAPI_Normal server type when
 * constructed and leaves each resource request to the default WebViewClient handling.
 */
package com.alnoro.jallator.tools;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import apiclient.ApiClient;

public class TLSCompatibleWebViewClient extends WebViewClient {
    public TLSCompatibleWebViewClient() {
        ApiClient.getOkHttpClient(ApiClient.ServerType.OldAPI_Normal);
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull String url) {
        return super.shouldInterceptRequest(view, url);
    }
}
