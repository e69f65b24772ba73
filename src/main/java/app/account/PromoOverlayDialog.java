package app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;
import com.zalrolix.fpuk.R;

import app.identify.PornIdentifyManager;

@SuppressLint("NewApi")
abstract public class PromoOverlayDialog extends Dialog {

    public WebView webView;
    public ViewGroup contentLayout;
    public ImageView closeButton;

    public PromoOverlayDialog(PornIdentifyActivity activity) {
        super(activity, R.style.WebViewDialog);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_promo_overlay);
        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.fragment_webview_web);
        closeButton = findViewById(R.id.image_close);

        // Set dialog size

        // Calculate dialog size
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float width;
        float height;
        // Picks the limiting side. When the screen is taller than the 390/280 frame, width is the
        // screen width minus 44dp and height follows the ratio; otherwise height is the screen
        // height minus 79dp and width follows. Example at density 3 on 1080x2340: 2.17 beats 1.39,
        // so width is 948 and height is 1320.
        if ((screenHeight/screenWidth) > (390f/280f)) {
            // If phone height / width > ratio of popup
            width = screenWidth - (44 * metrics.density);
            height = width * 390f / 280f;
        } else {
            height = screenHeight - (79 * metrics.density);
            width = height * 280f / 390f;
        }
        // This is twelve dp on each side. The content layout gets the frame plus this padding, for
        // example 72 px at density 3, giving 1020x1392, while the web view and its parent get the
        // unpadded frame.
        float padding = 12 * metrics.density * 2;
        int iWidth = (int) width;
        int iHeight = (int)(height);

        // Set content layout size
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = (int) (width + padding);
        params.height = (int) (height + padding);
        contentLayout.setLayoutParams(params);

        // Set web view container size
        View webViewContainer = (ViewGroup) webView.getParent();
        // getParent is null when the web view has no parent, and only then is the container resize
        // skipped.
        if (webViewContainer != null) {
            ViewGroup.LayoutParams paramss = webViewContainer.getLayoutParams();
            paramss.height = iHeight;
            paramss.width = iWidth;
            webViewContainer.setLayoutParams(paramss);
        }

        params = webView.getLayoutParams();
        params.width = iWidth;
        params.height = iHeight;
        webView.setLayoutParams(params);

        // Load HTML page

        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // An HTTPS page may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.TRANSPARENT);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The page URL is whatever getTitle() returns on PornIdentifyManager.callback, so that
        // object must already be set when the dialog is created.
        webView.loadUrl(PornIdentifyManager.callback.getTitle());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("exampleapp".equals(scheme) && "exit".equals(host)) {
                    dismiss();
                }

                return true; // Do not execute any native behavior
            }
        });

        // Back presses and outside taps do not dismiss, leaving the close image and the exit link
        // as the only ways out.
        setCancelable(false);
    }

}
