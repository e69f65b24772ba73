/*
 * Connects Google sign-in to the photo picker. gotoLogin starts a token request, and an
 * AtomicBoolean blocks a second request until onActivityResult sees the sign-in request code,
 * clears the flag and passes the result to GoogleAPIProvider. The nested WebViewClient watches
 * each URL the WebView is about to load. When a URL starts with the redirect prefix, it takes the
 * "code" query parameter and exchanges it for an access token. Reloading the grid on resume is
 * skipped for three card product types unless the fragment is visible.
 */
package com.zalrolix.fplib.workflow.selectphoto.gdrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.product.ProductType;

import app.context.AppController;

public class GDriveSelectPhotoFragment extends SelectPhotoFragment {
    /**
     * True from gotoLogin until the RC_SIGN_IN result arrives; if onActivityResult did not reset
     * it, every later gotoLogin call would do nothing.
     */
    private AtomicBoolean onLogin = new AtomicBoolean(false);

    @Override
    public SelectPhotoFragment.WebViewClient getWebViewClient(){
        return new WebViewClient(this);
    }

    @Override
    public void gotoLogin(){
        // only start one sign-in at a time
        if(!onLogin.get()) {
            GoogleAPIProvider.getInstance().getAccessTokenByCode(this);
            onLogin.set(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == GoogleAPIProvider.RC_SIGN_IN) {
            // Cleared before the result is handled, so a failed sign-in can be retried with
            // another gotoLogin.
            onLogin.set(false);
            GoogleAPIProvider.getInstance().handleGoogleSignInResult(requestCode, data, this);
        }
        // The superclass still receives every result, RC_SIGN_IN included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * && binds tighter than ||, so any product other than the three card types reloads whether or
     * not the fragment is visible. For example, FPCards while hidden skips the reload, and FPCards
     * while visible reloads.
     */
    @Override
    public void setupGridSourceOnResume(boolean isNeedLicProtoSdk){
        // card products only reload the grid while the fragment is visible
        if (AppController.getInstance().config.productType != ProductType.FPCards &&
                AppController.getInstance().config.productType != ProductType.InkCards &&
                AppController.getInstance().config.productType != ProductType.Postagram || isVisible())
            setupGridSource(isNeedLicProtoSdk);
    }

    /***
     * WebViewClient 用于拦截Web content中的link 如果超链接匹配"GoogleAPIProvider.kGoogleRedirectURL"
     * 获得到Auth2 code
     */
    public static class WebViewClient extends SelectPhotoFragment.WebViewClient {

        public WebViewClient(GDriveSelectPhotoFragment outer) {
            // Held weakly, so the WebView that owns this client does not keep the fragment alive.
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SelectPhotoFragment fragment = outer.get();
            // If the fragment is gone or released, the method falls through and returns false, so
            // the WebView loads the URL normally.
            if( fragment != null && !fragment.released ) {
                if (url.startsWith(GoogleAPIProvider.kGoogleRedirectURL)) {
                    String code = SelectPhotoFragment.decodeUrl(url).getString("code");
                    if (code != null && !code.isEmpty()) {
                        GoogleAPIProvider.getInstance().getAccessTokenByCode(code, fragment);
                    }
                    // The redirect is consumed even when no code is present, so the WebView never
                    // navigates to it.
                    return true;
                }
                if (url.startsWith("https://accounts.google.com")) {
                    //google accounts login url.
                    fragment.hideProgress();
                }
            }
            // False lets the WebView load the URL itself.
            return false;
        }
    }

}
