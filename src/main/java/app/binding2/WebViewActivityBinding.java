/*
 * Binds the web view activity layout, a LinearLayout root with a WebView, a nested action bar and
 * a ProgressBar. bind checks the web view, then the action bar, which it also validates through
 * WelcomeActionBarBinding.bind, then the loading bar. Any missing view ends in a
 * NullPointerException naming it. The one-argument inflate suits an activity with no parent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class WebViewActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar loadingBar;

  public WebViewActivityBinding(@NonNull LinearLayout rootView, @NonNull WebView webView,
      @NonNull ProgressBar loadingBar) {
    this.rootView = rootView;
    this.webView = webView;
    this.loadingBar = loadingBar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no parent layout params and
    // addView is skipped, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.sms_webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.sms_webview_actionbar;
      // The action bar is held as a plain View because its own type and children are checked by
      // the nested bind below.
      View smsWebviewActionbar = ViewBindings.findChildViewById(rootView, id);
      if (smsWebviewActionbar == null) {
        break missingId;
      }
      // The nested bind throws for a missing child inside the action bar, naming that child,
      // before the loading bar is checked. It also throws ClassCastException if this view is not a
      // Toolbar.
      WelcomeActionBarBinding.bind(smsWebviewActionbar);

      id = R.id.sms_webview_loading;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      return new WebViewActivityBinding((LinearLayout) rootView, webView, loadingBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
