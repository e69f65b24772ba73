/*
 * Binds a promo overlay layout with a RelativeLayout root, exposing a layout holding a WebView and
 * a close image. inflate creates the overlay detached, optionally adds it and calls bind, which
 * requires fragment_webview_layout, fragment_webview_web and image_close in that order and throws
 * a NullPointerException naming the first absent one.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SmsDialogPromoOverlayBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    /**
     * Set from the same cast root view, so layout and root refer to one object.
     */
    @NonNull
    public final RelativeLayout layout;

    @NonNull
    public final LinearLayout webviewLayout;

    @NonNull
    public final WebView webView;

    @NonNull
    public final ImageView closeImage;

    public SmsDialogPromoOverlayBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout relativeLayout,
            @NonNull LinearLayout linearLayout, @NonNull WebView webView, @NonNull ImageView imageView) {
        this.root = rootView;
        this.layout = relativeLayout;
        this.webviewLayout = linearLayout;
        this.webView = webView;
        this.closeImage = imageView;
    }

    @NonNull
    public static SmsDialogPromoOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a RelativeLayout throws
            // ClassCastException even when every child is present.
            RelativeLayout relativeLayout = (RelativeLayout) rootView;

            id = R.id.fragment_webview_layout;
            LinearLayout fragmentWebviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (fragmentWebviewLayout != null) {
                id = R.id.fragment_webview_web;
                WebView fragmentWebviewWeb = ViewBindings.findChildViewById(rootView, id);
                if (fragmentWebviewWeb != null) {
                    id = R.id.image_close;
                    ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
                    if (imageClose != null) {
                        // Both the root and layout arguments come from rootView; the three found
                        // children fill webviewLayout, webView and closeImage.
                        return new SmsDialogPromoOverlayBinding((RelativeLayout) rootView, relativeLayout, fragmentWebviewLayout, fragmentWebviewWeb, imageClose);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SmsDialogPromoOverlayBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false, because addView is called on it
        // otherwise.
        View view = inflater.inflate(R.layout.md_sms_dialog_promo_overlay, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }
}
