/*
 * Inflates and binds the web authorization screen: a refresh button, a web view container, a
 * swipe-to-refresh wrapper, a loading view and a WebView. bind checks that all five children are
 * present, in that order, but keeps only the root, so callers reach the children through getRoot.
 * The one-argument inflate creates the layout without a parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InstagramAuthBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public InstagramAuthBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static InstagramAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attach false means no layout params come from a parent and
    // nothing is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstagramAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, because the inflater would otherwise return the parent.
    // Attaching is done by hand below.
    View root = inflater.inflate(R.layout.g_activity_instagram_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstagramAuthBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_refresh;
      AppCompatButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.root_webview_auth;
      ConstraintLayout rootWebviewAuth = ViewBindings.findChildViewById(rootView, id);
      if (rootWebviewAuth == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.v_loading;
      View vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }
      // The loading child must also pass LoadingViewBinding's cast to ConstraintLayout. The
      // binding it returns is dropped.
      LoadingViewBinding.bind(vLoading);

      id = R.id.web_login;
      WebView webLogin = ViewBindings.findChildViewById(rootView, id);
      if (webLogin == null) {
        break missingId;
      }

      return new InstagramAuthBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
