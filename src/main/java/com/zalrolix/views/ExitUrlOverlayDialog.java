/*
 * Abstract overlay dialog whose WebView closes the dialog when the page navigates to one fixed
 * exit URL. onCreate lets the base class set up first, then installs an OverlayWebViewClient
 * subclass that intercepts that single URL and hands every other request to the base client's
 * handling.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alnoro.wrenda.commonlibrary.dialog.AbsOverlayDialog;

@SuppressLint({"NewApi"})
public abstract class ExitUrlOverlayDialog extends AbsOverlayDialog {

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.webView.setWebViewClient(new AbsOverlayDialog.OverlayWebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The comparison ignores case, and nothing is intercepted while activity is null;
                // returning true keeps the WebView from loading the exit URL itself.
                if (ExitUrlOverlayDialog.this.activity != null && request.getUrl().toString().equalsIgnoreCase("freeprintsapp://exit")) {
                    ExitUrlOverlayDialog.this.dismiss();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
    }

    // The activity goes both to the base dialog and to the inherited activity field that the exit
    // check reads.
    public ExitUrlOverlayDialog(Activity activity, boolean dismissOnTouch) {
        super(activity);
        this.activity = activity;
        this.dismissOnTouch = dismissOnTouch;
    }
}
