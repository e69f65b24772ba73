/*
 * Shows a dialog that hosts a WebView page drawn from a URL that subclasses supply through getUrl,
 * with getLoadUrl as the URL that is actually loaded. onCreate sizes the page to a 280:390
 * portrait frame, or to a compact width when the URL asks for it. It then configures the WebView,
 * wires the close and touch handlers, and finally loads the page. The Chrome client swaps a
 * fullscreen video view in for the WebView and turns JavaScript alerts into native dialogs. Failed
 * page or resource loads are logged and sent to EventTracker.
 */
package com.alnoro.wrenda.commonlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;

import app.display.ScreenUtils;
import app.log.Logger;
import app.core3.AppPreferences;
import app.toggle.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Web View Dialog抽象类
 */
public abstract class AbsOverlayDialog extends Dialog {
    /**
     * These views are looked up in onCreate, so they stay null until the dialog has been created.
     */
    public WebView webView;
    /**
     * Read only in onCreate, so a subclass must set it after construction and before the dialog is
     * first shown.
     */
    public boolean dismissOnTouch;
    public FrameLayout videoContainer;
    public LinearLayout webContainer;
    public ViewGroup contentLayout;
    public ImageView closeButton;
    public Activity activity;


    public AbsOverlayDialog(Activity activity) {
        super(activity, R.style.WebViewDialog);
        this.activity = activity;
        dismissOnTouch = false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_lib_dialog_promo_overlay);
        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.fragment_webview_web);
        videoContainer = findViewById(R.id.video_view);
        webContainer = findViewById(R.id.fragment_webview_layout);
        closeButton = findViewById(R.id.image_close);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float pageWidth;
        float pageHeight;
        float closeButtonSide = 44;
        // Fits the largest 280:390 page that leaves 44dp of margin on the limiting side. For
        // example, 1080x2340 at density 3 has a ratio of 2.17 > 1.39, so width decides: 1080 - 132
        // = 948 wide and 390*948/280 ≈ 1320 high.
        if (height / width > 390 / 280f) {
            pageWidth = width - dm.density * closeButtonSide;
            pageHeight = 390 * pageWidth / 280f;
        } else {
            pageHeight = height - dm.density * closeButtonSide;
            pageWidth = 280 * pageHeight / 390f;
        }
        // 12dp on each side, so the outer layout is the page plus 24dp in each dimension. With the
        // example above that is 72px, giving 1020x1392.
        float padding = dm.density * 12 * 2;
        int layoutWidth = (int)(padding + pageWidth);  // padding大小保持不变
        int layoutHeight = (int) (padding + pageHeight);  // padding大小保持不变
        // The compact mode only narrows webContainer to 80% of the screen width, capped at
        // dp2px(320). For example, 1080 * 0.8 = 864. The content layout keeps its size from the
        // layout file in this mode.
        if (getUrl() != null && getUrl().contains("scu_phone_size=small")) {
            // 根据手机屏幕宽度，使用占据80%宽度的自适应弹窗
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            params.width = (int) (screenWidth * 0.8);
            // 控制适配范围，在大屏手机上最大不能宽于320dp
            if (params.width > ScreenUtils.dp2px(320f)) {
                params.width = ScreenUtils.dp2px(320f);
            }
            webContainer.setLayoutParams(params);

            // 弹窗在屏幕内部，隐藏关闭按钮
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
            contentLayoutParams.width = layoutWidth;
            contentLayoutParams.height = layoutHeight;
            contentLayout.setLayoutParams(contentLayoutParams);
            ViewGroup.LayoutParams webParams = webContainer.getLayoutParams();
            webParams.width = (int) pageWidth;
            webParams.height = (int) pageHeight;
            webContainer.setLayoutParams(webParams);
        }

        // Enable JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // An HTTPS page cannot pull HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 禁用水平和垂直滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 禁止滚动后可以超过限定的区域
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 禁用白屏背景透底
        webView.setBackgroundColor(0xffffff);
        webView.setWebViewClient(new OverlayWebViewClient());
        webView.setWebChromeClient(new OverlayChromeClient(activity));

        // Any touch on the page closes the dialog and runs onClosed. Unlike the close button, this
        // path leaves the WebView in place.
        if (dismissOnTouch) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    onClosed();

                    // Returning false lets the WebView still handle the same event.
                    return false;
                }
            });
        } else {
            // Without touch dismissal the back key cannot cancel the dialog, so the close button
            // is the way out.
            setCancelable(false);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 主动关闭
                dismiss();
                onClosed();
                // The WebView is detached from its parent before destroy, as WebView requires; it
                // cannot be reused after this.
                webContainer.removeView(webView);
                webView.destroy();
            }
        });

        // 加载调试开关
        TextView urlDebug = findViewById(R.id.tvDebugUrl);
        if (AppPreferences.instance().getBoolean("DebugShowOverlayUrl", false)) {
            urlDebug.setVisibility(View.VISIBLE);
            if (getLoadUrl().startsWith("file://")) {
                urlDebug.setText(String.format("cache: %s\nserver: %s", getLoadUrl(), getUrl()));
            } else {
                urlDebug.setText(getLoadUrl());
            }
        } else {
            urlDebug.setVisibility(View.GONE);
        }
        // 进行页面加载
        String url = getLoadUrl();
        Logger.i("OverlayDialog", "loadUrl url: " + url);
        webView.loadUrl(url);
    }

    /**
     * May return null. A value containing "scu_phone_size=small" selects the compact layout.
     */
    public abstract String getUrl();

    /**
     * 实际加载的url，默认为getUrl
     */
    public String getLoadUrl() {
        return getUrl();
    }

    public void onClosed() {  // 弹窗关闭后回调
    }

    @Override
    public void show() {
        super.show();
        Logger.i("OverlayDialog", "show");
    }

    /**
     * Reports every failing request without checking for the main frame, so broken subresources
     * are also tracked.
     */
    public static class OverlayWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            reportLoadError(request, error.getDescription().toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            reportLoadError(request, "Http error code:" + errorResponse.getStatusCode());
        }
    }

    /**
     * An inner class so it can reach the owning dialog's videoContainer and webView.
     */
    public final class OverlayChromeClient extends WebChromeClient {

        public final Context context;

        public OverlayChromeClient(Activity activity) {
            this.context = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Clears any previous custom view so only one fullscreen view is shown, and hides the
            // page while it plays.
            videoContainer.removeAllViews();
            videoContainer.addView(view);
            videoContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new JsAlertOkListener(result))
                    .setCancelable(false)
                    .show();

            return true;
        }
    }

    // 上报页面资源加载失败(错误、http错误状态)
    public static void reportLoadError(WebResourceRequest request, String errorMsg) {
        String url = request.getUrl().toString();
        Logger.i("OverlayDialog", "onReceivedError url: " + url + "  errorMsg: " + errorMsg);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("error_msg", errorMsg);
        EventTracker.getInstance();
        EventTracker.trackEventWithMap("overlay_load_error", params, null);
    }
}
