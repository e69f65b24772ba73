package app.ui3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.LoadingView;

import androidx.core.content.ContextCompat;
import app.core3.AppState;
import app.product.ProductType;

/**
 * Holds one shared loading indicator in static fields. The Gifts app overlays a LoadingView on the
 * activity's decor view, and other apps use a ProgressDialog.
 */
public final class LoadingDialogs {
  public static ProgressDialog progressDialog;
  public static LoadingView loadingView;

  /**
   * For Gifts with an existing overlay, this hides and detaches it and returns without touching
   * the dialog. If loadingView is null, it falls through to the dialog path.
   */
  public static void dismissProgress(Activity activity) {
    if (AppState.getAppName() == ProductType.Gifts) {
      if (loadingView != null) {
        LoadingView loadingView2 = loadingView;
        // The visible flag makes the hide-and-detach run once, so repeated dismiss calls do
        // nothing.
        if (loadingView2.visible) {
          loadingView2.setVisibility(View.GONE);
          loadingView2.visible = false;
          if (loadingView2.getParent() != null) {
            ((ViewGroup) loadingView2.getParent()).removeView(loadingView2);
          }
        }
        return;
      }
    }
    if (progressDialog != null && progressDialog.isShowing()) {
      // Any exception from dismiss is logged and swallowed.
      try {
        progressDialog.dismiss();
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  public static boolean isShowing() {
    if (AppState.getAppName() == ProductType.Gifts) {
      if (loadingView != null) {
        return loadingView.isShown();
      }
      return false;
    }
    return progressDialog != null && progressDialog.isShowing();
  }

  public static final void showLoadingDialog(String str, String str2, boolean z, Activity activity) {
    showLoadingDialog(str, str2, z, activity, null);
  }

  /**
   * For Gifts, title, message and cancelable are ignored. For other apps, a given runnable runs
   * instead of showing any dialog.
   */
  public static final void showLoadingDialog(String str, String str2, boolean z, Activity activity, Runnable runnable) {
    if (AppState.getAppName() == ProductType.Gifts) {
      ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
      // Any existing overlay is hidden and detached from its parent before the static reference
      // is replaced.
      if (loadingView != null) {
        LoadingView loadingView2 = loadingView;
        if (loadingView2.visible) {
          loadingView2.setVisibility(View.GONE);
          loadingView2.visible = false;
          if (loadingView2.getParent() != null) {
            ((ViewGroup) loadingView2.getParent()).removeView(loadingView2);
          }
        }
        viewGroup.removeView(loadingView);
        loadingView = null;
      }
      loadingView = new LoadingView(activity);
      ((FrameLayout) activity.getWindow().getDecorView()).addView(loadingView);
      // -1 is MATCH_PARENT, so the overlay covers the whole window.
      loadingView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      // The runnable runs after the overlay is attached but before it is made visible.
      if (runnable != null) {
        runnable.run();
      }
      LoadingView loadingView3 = loadingView;
      if (!loadingView3.visible) {
        loadingView3.visible = true;
        loadingView3.setVisibility(0);
      }
      if (TextUtils.isEmpty(null)) {
        // 8 is View.GONE. This leaves the bare indicator with no title, message or background.
        LoadingView.setViewVisibility(8, loadingView3.normalLayout);
        View view = loadingView3.dialogRoot;
        if (view != null) {
          view.setBackground(null);
        }
      } else {
        TextView textView = loadingView3.titleView;
        if (textView != null) {
          textView.setText("");
          loadingView3.titleView.setVisibility(TextUtils.isEmpty("") != false ? View.GONE : View.VISIBLE);
        }
        TextView textView2 = loadingView3.messageView;
        if (textView2 != null) {
          textView2.setText(null);
        }
        LoadingView.setViewVisibility(0, loadingView3.normalLayout);
        View view2 = loadingView3.dialogRoot;
        Drawable drawable = ContextCompat.getDrawable(loadingView3.getContext(), R.drawable.loading_dialog_background);
        if (view2 != null) {
          view2.setBackground(drawable);
        }
      }
    } else if (runnable != null) {
      runnable.run();
    } else {
      try {
        // A dialog that is already showing is updated in place rather than stacked.
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.setTitle(str);
          progressDialog.setMessage(str2);
          progressDialog.setCancelable(z);
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Showing a window for a finishing activity can throw, so a new dialog is only shown while
      // the activity is alive.
      try {
        progressDialog = new ProgressDialog(activity);
        if (progressDialog.isShowing() || activity.isFinishing()) {
          return;
        }
        progressDialog.setTitle(str);
        progressDialog.setMessage(str2);
        progressDialog.setCancelable(z);
        progressDialog.show();
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }
}
