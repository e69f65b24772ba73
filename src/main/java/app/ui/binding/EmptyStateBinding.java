/*
 * Wraps an already inflated empty-state layout whose root is a ConstraintLayout. bind first checks
 * that the description and title text views exist under that root, and only then builds a binding
 * that keeps just the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public EmptyStateBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.tv_empty_desc;
      AppCompatTextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      AppCompatTextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // The two text views are looked up only to prove they exist and are not stored. A root that
      // is not a ConstraintLayout throws ClassCastException here.
      return new EmptyStateBinding((ConstraintLayout) rootView);
    }
    // This is reached only through a break, and id holds the last id tried. That id is turned into
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
