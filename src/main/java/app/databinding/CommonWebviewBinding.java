/*
 * Binds the views of the activity_common_webview layout to typed fields. inflate builds the view
 * tree and passes it to bind, which looks up the loading bar, video container, web view and
 * toolbar by ID. If any of the four is not found, bind throws a NullPointerException naming the
 * first missing ID, so it never returns a partial binding. The fields are set once in the
 * constructor, and getRoot returns the root layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class CommonWebviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ProgressBar smsWebviewLoading;

  @NonNull
  public final FrameLayout videoView;

  @NonNull
  public final WebView webview;

  @NonNull
  public final Toolbar webviewActionbar;

  public CommonWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar smsWebviewLoading, @NonNull FrameLayout videoView,
      @NonNull WebView webview, @NonNull Toolbar webviewActionbar) {
    this.rootView = rootView;
    this.smsWebviewLoading = smsWebviewLoading;
    this.videoView = videoView;
    this.webview = webview;
    this.webviewActionbar = webviewActionbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added below instead. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_common_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup. When a lookup fails, the break leaves id
    // naming that view for the error message.
    missingId: {
      id = R.id.sms_webview_loading;
      ProgressBar smsWebviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (smsWebviewLoading == null) {
        break missingId;
      }

      id = R.id.video_view;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_actionbar;
      Toolbar webviewActionbar = ViewBindings.findChildViewById(rootView, id);
      if (webviewActionbar == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new CommonWebviewBinding((LinearLayout) rootView, smsWebviewLoading, videoView,
          webview, webviewActionbar);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
