package attentiveui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.attentive.IdentifierStore;
import attentivesdk.IdentifierMapper;

/**
 * Attentive's sign-up creative: a WebView added to the given container view. It stays hidden
 * unless AttentiveManager makes it visible; destroying it clears webView.
 */
public final class Creative {
    public final IdentifierStore config;
    public final View container;
    public final IdentifierMapper serializer = new IdentifierMapper();
    public WebView webView;
    public Object analyticsHolder;

    public Creative(IdentifierStore config, View container) {
        this.config = config;
        this.container = container;
        if (container instanceof ViewGroup) {
            webView = new WebView(container.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.INVISIBLE);
            ((ViewGroup) container).addView(webView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
