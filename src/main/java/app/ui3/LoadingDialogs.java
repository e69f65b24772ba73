/*
 * Shows and hides one app-wide loading indicator whose state lives in static fields. When AppState
 * reports the Gifts product, the indicator is a full-window LoadingView added to the activity's
 * decor view; otherwise it is a platform ProgressDialog. dismissProgress and isShowing make the
 * same product check, so they act on whichever kind showLoadingDialog created. Because the
 * references are static, a call can reach a view or dialog created for an earlier activity.
 */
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

public final class LoadingDialogs {
  /**
   * Set only outside Gifts mode, and replaced on each show that finds no dialog already showing.
   */
  public static ProgressDialog progressDialog;
  public static LoadingView loadingView;

  /**
   * In Gifts mode with an overlay present, this returns after hiding it and never touches
   * progressDialog; the reference is kept, but the detached view reports isShown() false
   * afterwards.
   */
  public static void dismissProgress(Activity activity) {
    if (AppState.getAppName() == ProductType.Gifts) {
      if (loadingView != null) {
        LoadingView overlay = loadingView;
        // The visible flag makes a second dismiss a no-op.
        if (overlay.visible) {
          overlay.setVisibility(View.GONE);
          overlay.visible = false;
          if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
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

  /**
   * Gifts mode answers from the overlay alone, so any leftover ProgressDialog is ignored.
   */
  public static boolean isShowing() {
    if (AppState.getAppName() == ProductType.Gifts) {
      if (loadingView != null) {
        return loadingView.isShown();
      }
      return false;
    }
    return progressDialog != null && progressDialog.isShowing();
  }

  public static final void showLoadingDialog(String title, String message, boolean cancelable, Activity activity) {
    showLoadingDialog(title, message, cancelable, activity, null);
  }

  /**
   * In Gifts mode the runnable runs after the new overlay is attached but before it is made
   * visible; outside Gifts mode it runs instead of any dialog being shown or updated.
   */
  public static final void showLoadingDialog(String title, String message, boolean cancelable, Activity activity, Runnable runnable) {
    if (AppState.getAppName() == ProductType.Gifts) {
      ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
      // Any existing overlay is hidden and detached from its parent before the static reference
      // is replaced.
      if (loadingView != null) {
        LoadingView overlay = loadingView;
        if (overlay.visible) {
          overlay.setVisibility(View.GONE);
          overlay.visible = false;
          if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
          }
        }
        // Runs whether or not the block above detached it, so an overlay still attached while
        // marked not visible is removed as well.
        viewGroup.removeView(loadingView);
        loadingView = null;
      }
      loadingView = new LoadingView(activity);
      ((FrameLayout) activity.getWindow().getDecorView()).addView(loadingView);
      // The overlay covers the whole window.
      loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      if (runnable != null) {
        runnable.run();
      }
      LoadingView overlay = loadingView;
      // The flag is kept in step with the real visibility so the hide paths above can test it.
      if (!overlay.visible) {
        overlay.visible = true;
        overlay.setVisibility(View.VISIBLE);
      }
      if (TextUtils.isEmpty(null)) {
        // This leaves the bare indicator with no title, message or background.
        LoadingView.setViewVisibility(View.GONE, overlay.normalLayout);
        View dialogRoot = overlay.dialogRoot;
        if (dialogRoot != null) {
          dialogRoot.setBackground(null);
        }
      } else {
        TextView titleView = overlay.titleView;
        if (titleView != null) {
          titleView.setText("");
          overlay.titleView.setVisibility(TextUtils.isEmpty("") != false ? View.GONE : View.VISIBLE);
        }
        TextView messageView = overlay.messageView;
        if (messageView != null) {
          messageView.setText(null);
        }
        LoadingView.setViewVisibility(View.VISIBLE, overlay.normalLayout);
        View dialogRoot = overlay.dialogRoot;
        Drawable drawable = ContextCompat.getDrawable(overlay.getContext(), R.drawable.loading_dialog_background);
        if (dialogRoot != null) {
          dialogRoot.setBackground(drawable);
        }
      }
    } else if (runnable != null) {
      runnable.run();
    } else {
      try {
        // A dialog already on screen is updated in place rather than stacked with a second one; an
        // exception here falls through to creating a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.setTitle(title);
          progressDialog.setMessage(message);
          progressDialog.setCancelable(cancelable);
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        progressDialog = new ProgressDialog(activity);
        // On a finishing activity nothing is shown, but the new unshown dialog has already
        // replaced the old reference.
        if (progressDialog.isShowing() || activity.isFinishing()) {
          return;
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
      } catch (Exception e) {
        // Failures while creating or showing are only printed; the caller gets no signal.
        e.printStackTrace();
      }
    }
  }
}
