/*
 * Dialog that shows a web page inside a card sized to the screen; subclasses supply the address
 * through getUrl. onCreate inflates the layout, sizes the card, configures the WebView and loads
 * getUrl(). Link taps are intercepted: app-scheme links and one login jump close the dialog, and
 * other links open in an outside app unless they carry auto_redirect=1. refresh swaps a dialog
 * that is showing for a new one that loads another URL.
 */
package app.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.log.Logger;

import com.zalrolix.fpuk.R;

@SuppressLint("NewApi")
public abstract class PromoWebDialog extends Dialog {
    public WebView webView;
    public ViewGroup contentLayout;
    public ImageView closeButton;
    public Context context;

    public PromoWebDialog(Context context) {
        super(context, R.style.WebViewDialog);
        this.context = context;
    }

    /**
     * Does nothing and returns null unless the given dialog is showing; otherwise cancels it and
     * shows a non-cancelable replacement whose getUrl returns url.
     */
    public static Dialog refresh(PromoWebDialog wDPromoDialog, final String url, Context context) {
        if (wDPromoDialog == null || !wDPromoDialog.isShowing()) {
            return null;
        }
        wDPromoDialog.cancel();
        wDPromoDialog = new PromoWebDialog(context) {
            @Override
            public final String getUrl() {
                return url;
            }
        };
        wDPromoDialog.setCancelable(false);
        wDPromoDialog.show();
        return wDPromoDialog;
    }

    public abstract String getUrl();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cal_dialog_promo_overlay);
        this.contentLayout = findViewById(R.id.content_layout);
        this.webView = findViewById(R.id.fragment_webview_web);
        this.closeButton = findViewById(R.id.image_close);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float cardWidth = (float) displayMetrics.widthPixels;
        float cardHeight = (float) displayMetrics.heightPixels;
        // Fit a 280x390 card into the screen, keeping its aspect ratio.
        if (cardHeight / cardWidth > 1.3928572f) {
            // The threshold 1.3928572 is 390/280. On a tall 1080 by 2400 screen at density 2.75,
            // the width becomes 1080 − 121 = 959 and the height 959 × 390 / 280 ≈ 1336; wider
            // screens take 79 dp off the height instead.
            cardWidth = cardWidth - displayMetrics.density * 44.0f;
            cardHeight = (390.0f * cardWidth) / 280.0f;
        } else {
            cardHeight = cardHeight - displayMetrics.density * 79.0f;
            cardWidth = (280.0f * cardHeight) / 390.0f;
        }
        // 12 dp on each side, added only to the outer content layout; the WebView and its parent
        // get the bare card size.
        float padding = displayMetrics.density * 12.0f * 2.0f;
        int width = (int) cardWidth;
        int height = (int) cardHeight;
        ViewGroup.LayoutParams layoutParams = this.contentLayout.getLayoutParams();
        layoutParams.width = (int) (padding + cardWidth);
        layoutParams.height = (int) (padding + cardHeight);
        this.contentLayout.setLayoutParams(layoutParams);
        ViewGroup parent = (ViewGroup) this.webView.getParent();
        if (parent != null) {
            layoutParams = parent.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            parent.setLayoutParams(layoutParams);
        }
        layoutParams = this.webView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.webView.setLayoutParams(layoutParams);
        // The cache is cleared on every creation, so the page is not served from an earlier load.
        this.webView.clearCache(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Mode 1 is MIXED_CONTENT_NEVER_ALLOW, and overscroll mode 2 below is OVER_SCROLL_NEVER.
        this.webView.getSettings().setMixedContentMode(1);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setOverScrollMode(2);
        this.webView.setBackgroundColor(0);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView webView, String str) {
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
                if (!str.startsWith("wrenda://") && !str.startsWith("wrendaapp://") && !str.startsWith("wrendaapp://")) {
                    if (str.endsWith("jump=login_instagram")) {
                        PromoWebDialog.this.dismiss();
                    } else if (PromoWebDialog.this.context != null) {
                        String autoRedirect = "auto_redirect=1";
                        // Returning false lets the WebView load auto-redirect links itself.
                        if (str.contains(autoRedirect)) {
                            return false;
                        }
                        // Other links go to an ACTION_VIEW intent and close the dialog; if no app
                        // handles the intent, the error is printed and the dialog stays open.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(str));
                            PromoWebDialog.this.context.startActivity(intent);
                            PromoWebDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.e(PromoWebDialog.class.getSimpleName(), "shouldOverrideUrlLoading--->mContext!");
                    }
                } else {
                    PromoWebDialog.this.dismiss();
                }
                // Returning true keeps the WebView from loading any link handled above.
                return true;
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PromoWebDialog.this.dismiss();
            }
        });
        this.webView.loadUrl(getUrl());
        // The back key and outside taps cannot close the dialog; only the close button or a link
        // can.
        setCancelable(false);
    }
}
