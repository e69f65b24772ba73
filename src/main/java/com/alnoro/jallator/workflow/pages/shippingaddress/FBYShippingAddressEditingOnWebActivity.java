/*
 * Shows a web page for editing the shipping address, taken from the "update_address_url" intent
 * extra, in a WebView with JavaScript on and mixed content blocked. The activity closes at once
 * when that extra is null or empty. The action bar's up button acts as back.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.tools.TLSCompatibleWebViewClient;
import com.zalrolix.fpuk.R;

public class FBYShippingAddressEditingOnWebActivity extends FBYActivity {

    public static final class EditAddressWebViewClient extends TLSCompatibleWebViewClient {

        /**
         * Adds no behaviour of its own; the result is whatever TLSCompatibleWebViewClient decides
         * for the request.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_editing_on_web);
        String updateAddressUrl = getIntent().getStringExtra("update_address_url");
        // Finishing and returning here skips all view setup, so webView stays null for this
        // instance.
        if (TextUtils.isEmpty(updateAddressUrl)) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.TXT_EDIT_SHIPPING);
        webView = findViewById(R.id.wv_content);

        EditAddressWebViewClient editAddressWebViewClient = new EditAddressWebViewClient();


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(editAddressWebViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // Pages loaded over HTTPS may not pull in HTTP sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl(updateAddressUrl);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home press goes to onBackPressed and then still falls through to the superclass
        // handler, whose result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
